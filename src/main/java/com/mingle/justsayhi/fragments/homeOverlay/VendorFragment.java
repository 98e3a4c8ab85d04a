/*
 * Shows a full-screen dialog where the user types a code and sends it to the server together with
 * this device's identifier. Tapping the backdrop hides the keyboard and removes the fragment with
 * a fade. An empty code triggers an error popup instead of a request. On success the dialog closes
 * and a preference flag is saved as true; on failure the server error is shown.
 */
package com.mingle.justsayhi.fragments.homeOverlay;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.mingle.global.base.BaseDialogFragment;
import com.mingle.global.utils.ContextUtil;
import com.mingle.global.utils.KeyboardUtil;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.JustSayHiUtil;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VendorFragment extends BaseDialogFragment implements View.OnClickListener{

    private View rootView;

    private Button btnSendVendor;
    private EditText etVendorCode;

    /**
     * The no-title feature is requested before content is set; the lighter 0.4 dim and the fade
     * animation set this dialog apart from the menu overlay.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogFadeAnimation;


        return dialog;
    }

    /**
     * The layout is set after super.onStart has shown the dialog so that the window fills the
     * screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vendor_fragment, container, false);
        findViews();
        initEvents();
        return rootView;
    }

    /**
     * Only taps on the root view itself or on the send button reach the branches below, and both
     * hide the keyboard first.
     */
    @Override
    public void onClick(View v) {
        if (v == rootView){
            KeyboardUtil.hideKeyboard(getActivity(), etVendorCode.getWindowToken());
            closeMe();
        } else if (v == btnSendVendor){
            KeyboardUtil.hideKeyboard(getActivity(), etVendorCode.getWindowToken());
            // The text is not trimmed, so a code made only of spaces passes this check and is
            // submitted.
            if (etVendorCode.getText().toString().isEmpty()){
                JustSayHiUtil.showSimplePopupWithCustomView(getActivity(),
                        getString(R.string.vendor_dialog_message_cannt_empty), "Error",
                        null);
            } else {
                submitVendor();
            }
        }
    }

    private void findViews() {
        btnSendVendor = (Button) rootView.findViewById(R.id.btnSend);
        etVendorCode = (EditText) rootView.findViewById(R.id.etVendorCode);
    }

    private void initEvents(){
        btnSendVendor.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    /**
     * Removes this fragment through the activity's support fragment manager so the fade in and
     * fade out animations play.
     */
    private void closeMe(){
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.remove(this).commit();
    }

    /**
     * The request body is the default parameters plus "vendor_code" and "device_identifier", and a
     * second, separate set of default parameters goes as its own argument.
     */
    private void submitVendor(){
        showLoading();
        Map<String, String> map = ApiUtils.defaultParams();
        map.put("vendor_code", etVendorCode.getText().toString());
        map.put("device_identifier", ContextUtil.realDeviceId(JustSayHiApplication.getAppContext()));
        ReTroFitConnector.justSayHiApi.submitVendor(ApiUtils.defaultParams(), map, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                // The loading indicator is hidden before the activity check, so it is cleared even
                // when the dialog cannot be closed.
                hideLoading();
                if (getActivity() != null) {
                    closeMe();
                }
                // The flag is saved whether or not the dialog could be closed.
                PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.PREFERENCE_VENDOR_SHOW", true);
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                JustSayHiUtil.showMessageError(getActivity(), error, null);
            }
        });
    }
}
