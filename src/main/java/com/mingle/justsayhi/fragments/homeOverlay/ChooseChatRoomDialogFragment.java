package com.mingle.justsayhi.fragments.homeOverlay;

/**
 * Holds the callback of a room choice. The room list itself is MiddleMenuDialogFragment's, which
 * hands the choice on to HomeActivity.chooseChatWithRoomId.
 */
public class ChooseChatRoomDialogFragment {

    public interface ChooseChatRoomDialogFragmentCallBack {
        void chooseChatWithRoomId(String roomName, int roomId);
    }
}
