/*
 * Shows a full-screen dialog listing the conditions for entering the chat room: location,
 * confirmed account, photo, video and media. On every resume, each row is shown only if
 * ChatRoomManagement requires that condition, and its checkbox image shows whether the condition
 * is met. Tapping a row whose condition is unmet asks the callback to open the matching flow, and
 * tapping the background asks it to close the dialog. With no callback set, every tap does
 * nothing.
 */
package com.mingle.chatroom.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.justsayhi.R;

/**
 * Reads all of its state from the ChatRoomManagement singleton; the only state it keeps itself is
 * views and the callback.
 */
public class ChatroomConditionsFragment extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private View haveLocationView;
    private View confirmAccountView;
    private View havePhotoView;
    private View haveVideoView;
    private View haveMediaView;
    private ImageView haveLocationCheckBox;
    private ImageView confirmAccountCheckBox;
    private ImageView havePhotoCheckBox;
    private ImageView haveVideoCheckBox;
    private ImageView haveMediaCheckBox;

    /**
     * The host must call this after creating the fragment; the field is not saved in the arguments
     * or the saved state, so a recreated instance has no callback until it is set again.
     */
    public void setChatroomConditionsCallBack(ChatroomConditionsCallBack chatroomConditionsCallBack) {
        this.chatroomConditionsCallBack = chatroomConditionsCallBack;
    }

    private ChatroomConditionsCallBack chatroomConditionsCallBack;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain untitled dialog with a transparent background, so the inflated layout supplies
        // all visible styling, and the screen behind it dimmed to 40 percent.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        // Fade animation used when the dialog window opens and closes.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogFadeAnimation;
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chatroom_conditions_fragment, container, false);
        findViews();
        // Views must be found before listeners are attached to them.
        initEvents();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The conditions are read again on each resume, so returning from a flow opened by a row
        // updates its checkmark.
        updateUI();
    }

    private void findViews() {
        haveLocationView = rootView.findViewById(R.id.viewHaveLocation);
        confirmAccountView = rootView.findViewById(R.id.viewConfirmAccount);
        havePhotoView = rootView.findViewById(R.id.viewHavePhoto);
        haveVideoView = rootView.findViewById(R.id.viewHaveVideo);
        haveMediaView = rootView.findViewById(R.id.viewHaveMedia);

        haveLocationCheckBox = (ImageView) rootView.findViewById(R.id.cbHaveLocation);
        confirmAccountCheckBox = (ImageView) rootView.findViewById(R.id.cbConfirmAccount);
        havePhotoCheckBox = (ImageView) rootView.findViewById(R.id.cbHavePhoto);
        haveVideoCheckBox = (ImageView) rootView.findViewById(R.id.cbHaveVideo);
        haveMediaCheckBox = (ImageView) rootView.findViewById(R.id.cbHaveMedia);
    }

    /**
     * Each of the five rows follows the same rule: hidden when not required, otherwise visible
     * with a checked image when met and an unchecked one when not.
     */
    private void updateUI() {

        // For example, when location is required but unavailable, the row shows cb_blue and a tap
        // on it opens the location flow.
        if (ChatRoomManagement.getInstance().isRequireLocation()) {
            haveLocationView.setVisibility(View.VISIBLE);
            if (ChatRoomManagement.getInstance().isLocationAvailable()) {
                haveLocationCheckBox.setImageResource(R.drawable.cb_blue_checked);
            } else {
                haveLocationCheckBox.setImageResource(R.drawable.cb_blue);
            }
        } else {
            haveLocationView.setVisibility(View.GONE);
        }

        if (ChatRoomManagement.getInstance().isRequireConfirmed()) {
            confirmAccountView.setVisibility(View.VISIBLE);
            if (ChatRoomManagement.getInstance().isConfirmed()) {
                confirmAccountCheckBox.setImageResource(R.drawable.cb_blue_checked);
            } else {
                confirmAccountCheckBox.setImageResource(R.drawable.cb_blue);
            }
        } else {
            confirmAccountView.setVisibility(View.GONE);
        }

        if (ChatRoomManagement.getInstance().isRequirePhoto()) {
            havePhotoView.setVisibility(View.VISIBLE);
            if (ChatRoomManagement.getInstance().isPhotoAvailable()) {
                havePhotoCheckBox.setImageResource(R.drawable.cb_blue_checked);
            } else {
                havePhotoCheckBox.setImageResource(R.drawable.cb_blue);
            }
        } else {
            havePhotoView.setVisibility(View.GONE);
        }

        if (ChatRoomManagement.getInstance().isRequireVideo()) {
            haveVideoView.setVisibility(View.VISIBLE);
            if (ChatRoomManagement.getInstance().isVideoAvailable()) {
                haveVideoCheckBox.setImageResource(R.drawable.cb_blue_checked);
            } else {
                haveVideoCheckBox.setImageResource(R.drawable.cb_blue);
            }
        } else {
            haveVideoView.setVisibility(View.GONE);
        }

        if (ChatRoomManagement.getInstance().isRequireMedia()) {
            haveMediaView.setVisibility(View.VISIBLE);
            if (ChatRoomManagement.getInstance().isMediaAvailable()) {
                haveMediaCheckBox.setImageResource(R.drawable.cb_blue_checked);
            } else {
                haveMediaCheckBox.setImageResource(R.drawable.cb_blue);
            }
        } else {
            haveMediaView.setVisibility(View.GONE);
        }
    }

    private void initEvents() {
        haveLocationView.setOnClickListener(this);
        confirmAccountView.setOnClickListener(this);
        havePhotoView.setOnClickListener(this);
        haveVideoView.setOnClickListener(this);
        haveMediaView.setOnClickListener(this);
        // The root view closes the dialog; the rows have their own click listeners, so taps on
        // them are handled there and do not reach the root.
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compared by reference to tell background taps from row taps; the rows are then told
        // apart by id.
        if (v == rootView) {
            if (chatroomConditionsCallBack != null) {
                chatroomConditionsCallBack.closeChatroomConditions();
            }
        } else {
            switch (v.getId()) {
                case R.id.viewHaveLocation:
                    // A row whose condition is already met ignores the tap; the same check guards
                    // each case below.
                    if (!ChatRoomManagement.getInstance().isLocationAvailable() && chatroomConditionsCallBack != null) {
                        chatroomConditionsCallBack.openEnableLocation();
                    }
                    break;
                case R.id.viewConfirmAccount:
                    if (!ChatRoomManagement.getInstance().isConfirmed() && chatroomConditionsCallBack != null) {
                        chatroomConditionsCallBack.openConfirmAccount();
                    }
                    break;
                case R.id.viewHavePhoto:
                    if (!ChatRoomManagement.getInstance().isPhotoAvailable() && chatroomConditionsCallBack != null) {
                        chatroomConditionsCallBack.openCapturePhoto();
                    }
                    break;
                case R.id.viewHaveVideo:
                    if (!ChatRoomManagement.getInstance().isVideoAvailable() && chatroomConditionsCallBack != null) {
                        chatroomConditionsCallBack.openRecordVideo();
                    }
                    break;
                case R.id.viewHaveMedia:
                    if (!ChatRoomManagement.getInstance().isMediaAvailable() && chatroomConditionsCallBack != null) {
                        chatroomConditionsCallBack.openRecordMedia();
                    }
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * One open method for each condition row, plus closeChatroomConditions for taps on the
     * background.
     */
    public interface ChatroomConditionsCallBack {
        void openEnableLocation();

        void openConfirmAccount();

        void openCapturePhoto();

        void openRecordVideo();

        void openRecordMedia();

        void closeChatroomConditions();
    }
}
