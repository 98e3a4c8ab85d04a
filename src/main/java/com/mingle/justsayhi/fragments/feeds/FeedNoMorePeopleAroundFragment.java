/*
 * Shows an end-of-feed screen with an invite-friends button and a swipe-up arrow hint that appears
 * and animates two seconds after the view is built.
 */
package com.mingle.justsayhi.fragments.feeds;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mingle.global.base.BaseFragment;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.homeOverlay.InviteFriendsDialogFragment;
import com.mingle.justsayhi.widgets.ArrowAnimationControl;

public class FeedNoMorePeopleAroundFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout btnSendInvite;
    private ArrowAnimationControl layoutSwipeUp;

    /**
     * Binds the invite button to this fragment's click handler and schedules the arrow hint to
     * appear later.
     */
    private void findViews(View v) {

        btnSendInvite = (RelativeLayout) v.findViewById(R.id.btnSendInvite);
        layoutSwipeUp = (ArrowAnimationControl) v.findViewById(R.id.layoutSwipeUp);

        btnSendInvite.setOnClickListener(this);


        // The Handler posts to the main thread's queue. After 2000 ms the arrow is shown and
        // animated only if the fragment is still added, visible and not being removed; otherwise
        // it keeps its layout visibility.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdded()&&isVisible()&&!isRemoving()){
                    layoutSwipeUp.setVisibility(View.VISIBLE);
                    layoutSwipeUp.startAnimation();
                }


            }
        },2000);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.no_more_people_around_fragment, container, false);
        findViews(results);
        return results;
    }

    /**
     * getActivity() must be non-null when the button is tapped, because the dialog is shown
     * through the activity's support fragment manager.
     */
    @Override
    public void onClick(View v) {

        if (v == btnSendInvite) {
            InviteFriendsDialogFragment inviteFriendsDialogFragment = new InviteFriendsDialogFragment();
            inviteFriendsDialogFragment.show(getActivity().getSupportFragmentManager(), "InviteFriendsDialogFragment");
        }
    }
}
