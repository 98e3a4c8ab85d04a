/*
 * Shows a prompt asking the user to upload a video or photo, as an overlay in a given container of
 * the host activity. The fragment registers itself as its own callback, so the skip and camera
 * choices from the superclass arrive in this class. Either choice resumes the host's current video
 * and then removes the overlay with an exit animation that matches the host. The camera choice
 * first opens RecordVideoActivity.
 */
package com.mingle.justsayhi.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.HomeActivity;
import com.mingle.justsayhi.activities.RecordVideoActivity;
import com.mingle.justsayhi.activities.UserPublicProfileActivity;
import com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment;

public class AskUploadVideoPhotoFragment extends FeedAskUploadVideoPhotoFragment implements FeedAskUploadVideoPhotoFragment.AskUploadVideoPhotoCallBack {
    public static void setupToActivity(FragmentActivity activity, int containerId) {
        AskUploadVideoPhotoFragment fragment = new AskUploadVideoPhotoFragment();
        // Routes the superclass's skip and camera callbacks to askUploadVideoPhotoSkip and
        // askUploadVideoPhotoShowCamera below.
        fragment.setAskUploadVideoPhotoCallBack(fragment);

        Bundle bundle = new Bundle();
        // The full key strings are written out literally. They must match, character for
        // character, the keys the superclass reads; a typo leaves that flag unset.
        bundle.putBoolean("com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment.showSkipButton", true);
        bundle.putBoolean("com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment.showContent", true);
        fragment.setArguments(bundle);

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Only the enter animation is set here: HomeActivity slides up and any other host slides
        // down. The exit slot is 0 because removeMe sets its own exit animation.
        if (activity instanceof HomeActivity)
            ft.setCustomAnimations(R.anim.fragment_slide_up_show, 0);
        else
            ft.setCustomAnimations(R.anim.fragment_slide_down_show, 0);
        ft.add(containerId, fragment).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Sends taps anywhere on the root view to this fragment's onClick, which is inherited from
        // the superclass.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void askUploadVideoPhotoSkip() {
        replayVideo();
        removeMe();
    }

    @Override
    public void askUploadVideoPhotoShowCamera() {
        Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
        // The overlay is still replayed and removed after the camera activity starts, so it is
        // gone when the user comes back.
        startActivity(intent);

        replayVideo();
        removeMe();
    }

    /**
     * The exit animation mirrors the entry: HomeActivity slides down and UserPublicProfileActivity
     * slides up. Any other host gets no exit animation.
     */
    private void removeMe() {
        FragmentActivity activity = getActivity();

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (activity instanceof HomeActivity)
            ft.setCustomAnimations(0, R.anim.fragment_slide_down_hide);
        else if (activity instanceof UserPublicProfileActivity)
            ft.setCustomAnimations(0, R.anim.fragment_slide_up_hide);
        ft.remove(AskUploadVideoPhotoFragment.this).commit();
    }

    private void replayVideo() {
        FragmentActivity activity = getActivity();
        // Only these two host types have a video to resume; any other host is left untouched.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).playCurrentVideo();
        } else if (activity instanceof UserPublicProfileActivity) {
            ((UserPublicProfileActivity) activity).playCurrentVideo();
        }
    }
}
