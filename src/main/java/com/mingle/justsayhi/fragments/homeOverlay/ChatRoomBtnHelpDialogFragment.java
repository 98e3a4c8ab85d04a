package com.mingle.justsayhi.fragments.homeOverlay;

import com.mingle.justsayhi.R;

/**
 * One-time help overlay on the chat-room button; a tap anywhere closes it.
 */
public class ChatRoomBtnHelpDialogFragment extends LikeBtnHelpDialogFragment {

    @Override
    protected int getHelpText() {
        return R.string.chatroom_btn_help_text;
    }
}
