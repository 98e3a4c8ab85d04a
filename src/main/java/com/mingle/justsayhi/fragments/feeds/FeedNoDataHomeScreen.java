/*
 * Shows a placeholder screen for an empty home feed; its only action is a button that opens the
 * invite-friends dialog.
 */
package com.mingle.justsayhi.fragments.feeds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.global.base.BaseFragment;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.homeOverlay.InviteFriendsDialogFragment;

public class FeedNoDataHomeScreen extends BaseFragment implements View.OnClickListener {
    private View btnInvite;

    /**
     * Binds the invite button and routes its clicks to this fragment's onClick.
     */
    private void findViews(View v) {
        btnInvite = v.findViewById(R.id.btnSendInvite);
        btnInvite.setOnClickListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.feed_why_not_info_home_screen, container, false);
        findViews(results);
        return results;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the fragment has lost its activity are ignored, so no dialog is
        // shown then.
        if (getActivity() != null) {
            if (v == btnInvite) {
                InviteFriendsDialogFragment inviteFriendsDialogFragment = new InviteFriendsDialogFragment();
                inviteFriendsDialogFragment.show(getFragmentManager(), "InviteFriendsDialogFragment");
            }
        }
    }
}
