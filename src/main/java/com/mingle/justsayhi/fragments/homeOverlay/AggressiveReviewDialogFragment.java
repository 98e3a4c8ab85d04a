/*
 * Untitled overlay dialog asking for a store review; its message carries the unlock duration from
 * the signed-in user's channel settings. Either button dismisses it, and Review first opens the
 * app's store page.
 */
package com.mingle.justsayhi.fragments.homeOverlay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mingle.global.base.BaseDialogFragment;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.User;

/**
 * Asks the user to review the app in the store, which unlocks the fans for the channel's review
 * duration; "Review" opens the store page.
 */
public class AggressiveReviewDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private View btnReview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.HomeOverlayDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aggressive_review_dialog, container, false);
        TextView tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
        User user = JustSayHiApplication.getApplication().getUser_2();
        // With no user or no channel settings the message shows 0 days instead of failing.
        int days = user != null && user.getChannel_setting() != null
                ? user.getChannel_setting().getUnlock_fans_by_review_duration() : 0;
        tvMessage.setText(getString(R.string.aggressive_review_message, days));
        btnReview = rootView.findViewById(R.id.btnReview);
        btnReview.setOnClickListener(this);
        rootView.findViewById(R.id.btnClose).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // getActivity is null once the fragment is detached, and the package name comes from it,
        // so a late click only dismisses.
        if (v == btnReview && getActivity() != null) {
            String packageName = getActivity().getPackageName();
            try {
                // The market: link needs an app-store handler. Without one,
                // ActivityNotFoundException sends the same package id to the web store page
                // instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
        // Runs for both buttons, so Close only dismisses, and Review dismisses after starting the
        // store.
        dismiss();
    }
}
