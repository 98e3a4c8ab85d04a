/*
 * Lists the users muted in a chat room from a shared list, one row per user with name and avatar.
 * Tapping an avatar opens a slide-up menu whose options either ask the callback to open that
 * user's profile or unmute the user. Unmuting saves the entry to the chat-room Realm with its
 * muted flag cleared, removes it from the list and refreshes the rows before the callback is given
 * the user id.
 */
package com.mingle.chatroom.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.chatroom.model.MutedUser;
import com.mingle.chatroom.utils.ImageUtil;
import com.mingle.global.utils.PopupUtils;
import com.mingle.global.widgets.LetterImageView;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.realm.RealmHelper;

import io.realm.Realm;

import java.util.List;

public class ChatRoomMutedUsersAdapter extends BaseAdapter
{
	private ChatRoomMutedUsersAdapterCallback chatRoomMutedUsersAdapterCallback;

	public void setChatRoomMutedUsersAdapterCallback(ChatRoomMutedUsersAdapterCallback chatRoomMutedUsersAdapterCallback) {
		this.chatRoomMutedUsersAdapterCallback = chatRoomMutedUsersAdapterCallback;
	}

	private List<MutedUser> mutedUsers;
    
	private Activity context;
	
	LayoutInflater inflater;
	
	/**
	 * The list is kept by reference, so unMuteUser's removals also change the caller's list.
	 */
	public ChatRoomMutedUsersAdapter(Activity context, List<MutedUser> mutedUsers) {
		this.context = context;
		this.mutedUsers = mutedUsers;
		
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
        return mutedUsers.size();
	}

	@Override
	public MutedUser getItem(int position) {
		// Null only on an empty list; otherwise the position must be in range.
		return mutedUsers.size() > 0 ? mutedUsers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// All rows share one layout, so any recycled view and its holder can be reused as they
		// are.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_room_mute_item, parent, false);

			holder = new ViewHolder();
			holder.senderAvatar = (LetterImageView)convertView.findViewById(R.id.img_profile);
			holder.senderName = (TextView)convertView.findViewById(R.id.tvName);
			holder.senderAvatar.setOval(true);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

        MutedUser mutedUser = mutedUsers.get(position);
        
    	holder.senderName.setText(mutedUser.getUser_name());
    	holder.senderAvatar.setImageUrl(ImageUtil.fullUrl(mutedUser.getUser_profile_media_path()));
    	holder.senderAvatar.setUserName(mutedUser.getUser_name());
    	
    	// Set again on every bind so the menu acts on this row's position; the user is read again
    	// through getItem when an option is tapped.
    	holder.senderAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String strFirstOption = context.getString(R.string.chatroom_view_profile);
				String strSecondOption = context.getString(R.string.chatroom_unmute_this_user);
				String strThridOption = context.getString(R.string.dialog_button_cancel);
				
				PopupUtils.showSimpleOptions2ItemSlideUp(ChatRoomMutedUsersAdapter.this.context, null, strFirstOption, strSecondOption, strThridOption, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUserProfile(getItem(position).getUser_id());
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MutedUser mutedUser = getItem(position);
						unMuteUser(mutedUser);
					}
				}, null);
			}
		});
        
		return convertView;
	}
    
	private void unMuteUser(MutedUser mutedUser) {
		// The flag is cleared on the same object that is then saved, so the stored record is
		// overwritten as unmuted rather than deleted.
		mutedUser.setMuted(false);
		
		RealmHelper.saveLocalSync(Realm.getInstance(ChatRoomManagement.getInstance().getRealmChatRoomConfiguration()), mutedUser.createRealmProject());
		// Removing the entry lowers getCount by one, and notifyDataSetChanged rebinds the rows at
		// their shifted positions.
		mutedUsers.remove(mutedUser);
		
		notifyDataSetChanged();
		
		if (chatRoomMutedUsersAdapterCallback != null) {
			chatRoomMutedUsersAdapterCallback.chatRoomMutedUsersAdapterUnMuteUserId(mutedUser.getUser_id());
		}
	}
	
	private void openUserProfile(int roomUserId) {
		if (chatRoomMutedUsersAdapterCallback != null) {
			chatRoomMutedUsersAdapterCallback.chatRoomMutedUsersAdapterOpenUserProfile(roomUserId);
		}
	}
	
    static final class ViewHolder{
		LetterImageView senderAvatar;
        TextView senderName;
    }

    public static interface ChatRoomMutedUsersAdapterCallback {
    	void chatRoomMutedUsersAdapterOpenUserProfile(int roomUserId);
    	void chatRoomMutedUsersAdapterUnMuteUserId(int roomUserUserId);
    }
}
