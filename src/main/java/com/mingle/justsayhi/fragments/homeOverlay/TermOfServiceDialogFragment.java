/*
 * Untitled overlay showing the terms layout. Only the Close button is wired, and its click
 * dismisses the dialog.
 */
package com.mingle.justsayhi.fragments.homeOverlay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.global.base.BaseDialogFragment;
import com.mingle.justsayhi.R;

/**
 * About the app and its terms of service.
 */
public class TermOfServiceDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate and
        // not in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.HomeOverlayDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.term_of_service_dialog, container, false);
        rootView.findViewById(R.id.btnClose).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Any click dismisses; Close is the only view registered.
        dismiss();
    }
}
