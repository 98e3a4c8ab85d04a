/*
 * Untitled overlay with a Visit button that opens OUR_NETWORK_URL and a Close button that
 * dismisses. The optional callback is called from onDismiss, so it hears every dismissal, not only
 * the one from the Close button.
 */
package com.mingle.justsayhi.fragments.homeOverlay;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.global.base.BaseDialogFragment;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.constants.JustSayHiConstants;

/**
 * Shows the sister apps of our network, with a link to their page. The callback hears when the
 * dialog closes.
 */
public class OurNetworkDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public interface OurNetworkDialogCallback {
        void closeOurNetworkDialog();
    }

    /**
     * May stay null. Set it before the dialog can be dismissed, or that dismissal goes unreported.
     */
    private OurNetworkDialogCallback callback;
    private View btnVisit;

    public void setCallback(OurNetworkDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.HomeOverlayDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.our_network_dialog, container, false);
        btnVisit = rootView.findViewById(R.id.btnVisit);
        btnVisit.setOnClickListener(this);
        rootView.findViewById(R.id.btnClose).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Visit does not dismiss, so the user comes back to the dialog after the browser.
        if (v == btnVisit) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(JustSayHiConstants.OUR_NETWORK_URL)));
            } catch (ActivityNotFoundException e) {
                // no browser: the dialog stays
            }
        } else {
            // Close ends here, and onDismiss then notifies the callback.
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismissal runs first, so the callback reacts to a dialog that is already
        // closing.
        super.onDismiss(dialog);
        // A null check, because setCallback is optional.
        if (callback != null) {
            callback.closeOurNetworkDialog();
        }
    }
}
