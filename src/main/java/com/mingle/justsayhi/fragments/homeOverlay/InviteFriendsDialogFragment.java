/*
 * Untitled overlay offering an SMS invite and an e-mail invite. The e-mail text carries the user's
 * invite link or, if there is none, the app's URL. The SMS and e-mail buttons leave the dialog
 * open; any other click, which is the Close button, dismisses it.
 */
package com.mingle.justsayhi.fragments.homeOverlay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.global.base.BaseDialogFragment;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.utils.JustSayHiUtil;

/**
 * Invites friends by SMS or e-mail, with the user's own invite link.
 */
public class InviteFriendsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private View btnSms;
    private View btnEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.HomeOverlayDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.invite_friends_dialog, container, false);
        btnSms = rootView.findViewById(R.id.btnSms);
        btnEmail = rootView.findViewById(R.id.btnEmail);
        btnSms.setOnClickListener(this);
        btnEmail.setOnClickListener(this);
        rootView.findViewById(R.id.btnClose).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Both senders need the activity, so a click after detach does nothing, not even dismiss.
        if (getActivity() == null) {
            return;
        }
        if (v == btnSms) {
            JustSayHiUtil.sendSmsInviteMessage(getActivity(), null);
        } else if (v == btnEmail) {
            User user = JustSayHiApplication.getApplication().getUser_2();
            // The user's own link is used only when it is present and non-empty; a missing user or
            // a blank link falls back to getAppUrl.
            String inviteUrl = user != null && !TextUtils.isEmpty(user.getBranchio_url())
                    ? user.getBranchio_url() : JustSayHiUtil.getAppUrl(getActivity());
            // message_invite takes the app name and the link as its two arguments, in that order.
            String text = getString(R.string.message_invite, getString(R.string.app_name), inviteUrl);
            JustSayHiUtil.sendEmail(getActivity(), getString(R.string.invite_email_subject, getString(R.string.app_name)), text);
        } else {
            dismiss();
        }
    }
}
