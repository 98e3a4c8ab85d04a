/*
 * Base for ordinary fragments, matching the dialog base. Local-event hooks run on attach and
 * detach, status-bar and navigation-bar spacer views are sized after view creation, and API
 * callbacks are no-ops to override. It keeps one progress dialog that hideLoading only hides;
 * onDetach dismisses and drops it, along with reflectively nulling the child fragment manager
 * field.
 */
package com.mingle.global.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.mingle.global.utils.ScreenUtil;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.net.retrofitWrapper.UIActionHandler;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment implements UIActionHandler {
    protected void subscribeLocalEvent() {

    }

    protected void unSubscribeLocalEvent() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        subscribeLocalEvent();
    }


    /**
     * Resolved once per class load. It stays null if the field is absent, in which case onDetach
     * leaves the child manager alone.
     */
    private static final Field sChildFragmentManagerField;

    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e("JustSayHi", "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unSubscribeLocalEvent();
        // The dialog was built on the activity being left, so it is dismissed and cleared here;
        // the next showLoading creates one for the new activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (sChildFragmentManagerField != null) {
            try {
                sChildFragmentManagerField.set(this, null);
            } catch (Exception e) {
                Log.e("JustSayHi", "Error setting mChildFragmentManager field", e);
            }
        }
    }

    private View topPadding;
    private View bottomPadding;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updatePadding();
    }

    /**
     * Spacers are optional and looked up by id each time. getView() must be non-null when this is
     * called.
     */
    protected void updatePadding() {
        topPadding = getView().findViewById(R.id.padding_top);
        bottomPadding = getView().findViewById(R.id.padding_bottom);
        if (topPadding != null) {
            ViewGroup.LayoutParams params = topPadding.getLayoutParams();
            params.height = ScreenUtil.getStatusBarHeight();
            topPadding.setLayoutParams(params);
        }
        if (bottomPadding != null) {
            ViewGroup.LayoutParams params = bottomPadding.getLayoutParams();
            params.height = ScreenUtil.getNavigationBarHeight();
            bottomPadding.setLayoutParams(params);
        }
    }

    @Override
    public void apiResponseSuccess(Object o, int action) {
        //override receive event data
    }

    @Override
    public void apiResponseFailed(String errorMessage, JsonObject json) {

    }

    protected ProgressDialog progressDialog;

    /**
     * The dialog is created on the first call and reused after that; nothing happens while the
     * fragment is not added.
     */
    public void showLoading() {
        if (getActivity() != null && isAdded()) {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(getActivity(), R.style.StyledDialog);

            progressDialog.show();
        }
    }

    public void hideLoading() {
        if (getActivity() != null && isAdded() && progressDialog != null) {
            // hide() keeps the dialog window for reuse, so it is only released in onDetach.
            progressDialog.hide();
        }
    }

}
