package com.mingle.chatroom.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mingle.chatroom.adapters.ChatRoomMutedUsersAdapter;
import com.mingle.chatroom.model.MutedUser;
import com.mingle.justsayhi.R;

import java.util.ArrayList;

/**
 * Lists the muted users of the room so they can be unmuted. The list is the caller's own, so an
 * unmute also shows in the room's chat list.
 */
public class ChatRoomMutedUsersDialogFragment extends DialogFragment {
    private ArrayList<MutedUser> mutedUsers;
    private ChatRoomMutedUsersAdapter adapter;
    private ChatRoomMutedUsersAdapter.ChatRoomMutedUsersAdapterCallback chatRoomMutedUsersAdapterCallback;

    public static ChatRoomMutedUsersDialogFragment createNewInstance(ArrayList<MutedUser> mutedUsers) {
        ChatRoomMutedUsersDialogFragment fragment = new ChatRoomMutedUsersDialogFragment();
        fragment.mutedUsers = mutedUsers;
        return fragment;
    }

    /**
     * May be called after show, before or after the view exists.
     */
    public void setChatRoomMutedUsersAdapterCallback(ChatRoomMutedUsersAdapter.ChatRoomMutedUsersAdapterCallback chatRoomMutedUsersAdapterCallback) {
        this.chatRoomMutedUsersAdapterCallback = chatRoomMutedUsersAdapterCallback;
        if (adapter != null) {
            adapter.setChatRoomMutedUsersAdapterCallback(chatRoomMutedUsersAdapterCallback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and callback are the room's and are not saved, so a rebuilt dialog closes.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_room_muted_users_dialog, container, false);
        if (mutedUsers == null) {
            mutedUsers = new ArrayList<>();
        }
        adapter = new ChatRoomMutedUsersAdapter(getActivity(), mutedUsers);
        adapter.setChatRoomMutedUsersAdapterCallback(chatRoomMutedUsersAdapterCallback);
        ((ListView) rootView.findViewById(R.id.list_view)).setAdapter(adapter);
        return rootView;
    }
}
