/*
 * Binds a room's chat posts to a list. Posts from the current user, whose id is read from shared
 * preferences, use the right-side layout and all others the left-side one, and one empty row
 * follows the last post. Left rows of muted senders are collapsed. Tapping a left-side avatar
 * opens a slide-up menu whose options ask the callback to open the sender's profile or mute the
 * sender. Muting writes to the chat-room Realm, appends to the shared mutedUsers list, refreshes
 * the list and notifies the callback, unless a recent stored mute makes it show a countdown popup.
 */
package com.mingle.chatroom.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.chatroom.model.ChatPost;
import com.mingle.chatroom.model.MutedUser;
import com.mingle.chatroom.model.realm.RMutedUser;
import com.mingle.chatroom.utils.ImageUtil;
import com.mingle.global.utils.PopupUtils;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.global.widgets.LetterImageView;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.realm.RealmHelper;
import com.mingle.justsayhi.utils.JustSayHiUtil;

import io.realm.Realm;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatAdapter extends BaseAdapter
{	
	/**
	 * Row type codes; getView also stores them in each holder to decide whether a recycled row
	 * fits.
	 */
	private static final int RIGHT_TYPE = 1;
	private static final int LEFT_TYPE = 0;
	private static final int EMTPY_TYPE = 2;
	
	/**
	 * 24*60*60*1000 = 86,400,000 ms, which fits in an int before being widened to long.
	 */
	private static final long TIME_PERIOD = 24*60*60*1000; // 24h
	
	private ChatAdapterCallback chatAdapterCallback;

	public void setChatAdapterCallback(ChatAdapterCallback chatAdapterCallback) {
		this.chatAdapterCallback = chatAdapterCallback;
	}

	private List<ChatPost> chatPostList;
    private int myUserId;
	private int roomId;
    
	private Activity context;
	/**
	 * Held by reference: muteUser appends to it, and shouldHideChatPost scans it on every bind of
	 * a left row.
	 */
	private List<MutedUser> mutedUsers;
	
	LayoutInflater inflater;
	
	public ChatAdapter(Activity context, List<ChatPost> chatPostList, int roomId, List<MutedUser> mutedUsers) {
		this.context = context;
		this.chatPostList = chatPostList;
		this.mutedUsers = mutedUsers;
		// Posts whose user id equals this value are drawn on the right.
		this.myUserId = PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_USER_ID_KEY");
		
		inflater = LayoutInflater.from(context);
		
		this.roomId = roomId;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The extra position added by getCount has no post, so it is typed before getItem is
		// called.
		if (position == chatPostList.size()) {
			int type = EMTPY_TYPE;
			return type;
		}
		
		ChatPost chatPost = getItem(position);
		int type;
		if(chatPost.getUser_id() == this.myUserId){
			type = RIGHT_TYPE;
		}else{
			type = LEFT_TYPE;
		}
		return type;
	}
	
	@Override
	public int getCount() {
		// One more than the number of posts, for the trailing empty row; an empty list still shows
		// that one row.
		return chatPostList.size() + 1;
	}

	@Override
	public ChatPost getItem(int position) {
		// Null for the trailing empty row, so callers must check the type first.
		return (position == chatPostList.size())?null:chatPostList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// No row is selectable; the only interaction is through the avatar click listener.
		return false;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		int type = getItemViewType(position);		
		
		// A recycled row is reused only if its holder's type matches. For example, a right-side
		// view offered for a left post is re-inflated, because its holder has no avatar or name
		// views.
		if (convertView == null ||((ViewHolder)convertView.getTag()).type != type) {
			switch (type) {
				case LEFT_TYPE:
					convertView = inflater.inflate(R.layout.chat_room_leftside_message_item, parent, false);
					
					holder = new ViewHolder();
					holder.avatarBorder = (RelativeLayout)convertView.findViewById(R.id.avatar_border);
					holder.messageBorder = (RelativeLayout)convertView.findViewById(R.id.message_border);
					holder.senderAvatar = (LetterImageView)convertView.findViewById(R.id.img_profile);
					holder.senderName = (TextView)convertView.findViewById(R.id.tvName);
					holder.message = (TextView)convertView.findViewById(R.id.tvMessage);
					holder.senderAvatar.setOval(true);
					
					break;
					
				case RIGHT_TYPE:
					convertView = inflater.inflate(R.layout.chat_room_rightside_message_item, parent, false);
					
					holder = new ViewHolder();
					holder.message = (TextView)convertView.findViewById(R.id.tvMessage);
					
					break;

				case EMTPY_TYPE:
					convertView = inflater.inflate(R.layout.chat_room_empty_item, parent, false);
					
					// The empty row has nothing to bind, so its holder stays empty and neither
					// switch below touches it.
					holder = new ViewHolder();
					break;
			}
			
			holder.type = type;
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

        ChatPost item = getItem(position);

		switch (type) {
			case LEFT_TYPE:
				//Check muted user
				if (shouldHideChatPost(item)) {
					// Both parts are hidden rather than the row removed, so the count and
					// positions stay unchanged.
					holder.avatarBorder.setVisibility(View.GONE);
					holder.messageBorder.setVisibility(View.GONE);
				} else {
					holder.avatarBorder.setVisibility(View.VISIBLE);
					holder.messageBorder.setVisibility(View.VISIBLE);
					
					holder.senderName.setText(item.getUser_name());
					holder.message.setText(item.getContent());
					holder.senderAvatar.setImageUrl(ImageUtil.fullUrl(item.getUser_profile_media_path()));
					holder.senderAvatar.setUserName(item.getUser_name());
				}
                
				break;
				
			case RIGHT_TYPE:
				holder.message.setText(item.getContent());
				break;
		}
		
		if (type == LEFT_TYPE) {
			// A new listener is set on every bind because recycled views would still point at
			// their previous position; the post is read again through getItem when an option is
			// tapped.
			holder.senderAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String strFirstOption = context.getString(R.string.chatroom_view_profile);
					String strSecondOption = context.getString(R.string.chatroom_mute_this_user);
					String strThridOption = context.getString(R.string.dialog_button_cancel);
					
					PopupUtils.showSimpleOptions2ItemSlideUp(ChatAdapter.this.context, null, strFirstOption, strSecondOption, strThridOption, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUserProfile(getItem(position).getUser_id());
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							muteUser(getItem(position));
						}
					}, null);
				}
			});
		}
        
		return convertView;
	}

	/**
	 * Returns the muted flag of the first entry whose id matches exactly and whose name and media
	 * path match ignoring case; with no match the post is shown. For example, if the sender's name
	 * changed after muting, that entry no longer matches and the post shows.
	 */
	private boolean shouldHideChatPost(ChatPost chatPost) {
		//check muted
		boolean isHideMutedList = false;
		
		for (MutedUser mutedUser : mutedUsers) {
			if (mutedUser.getUser_id() == chatPost.getUser_id() &&
					mutedUser.getUser_name().equalsIgnoreCase(chatPost.getUser_name()) &&
					mutedUser.getUser_profile_media_path().equalsIgnoreCase(chatPost.getUser_profile_media_path())
				) {
				isHideMutedList = mutedUser.isMuted();
				break;
			}
		}
		
		return isHideMutedList;
	}
    
	private void muteUser(ChatPost chatPost) {
		// A new entry flagged as muted, built from the post's id, name and media path.
		MutedUser mutedUser = new MutedUser(chatPost.getUser_id(), chatPost.getUser_name(), chatPost.getUser_profile_media_path(), true);
		
		Realm realm = Realm.getInstance(ChatRoomManagement.getInstance().getRealmChatRoomConfiguration());
		
		// The stored record is copied into a plain MutedUser while the Realm is open, so its muted
		// time can still be read after close.
		MutedUser realmMutedUser = getMutedUserInRealm(realm, mutedUser.getUser_id());
		
		realm.close();
		
		// Saves when no record is stored for this user id, or when the new muted time is at least
		// TIME_PERIOD later than the stored one; otherwise the user is told how long to wait.
		if (realmMutedUser == null || (mutedUser.getUser_id() == chatPost.getUser_id() &&
							mutedUser.getUser_name().equalsIgnoreCase(chatPost.getUser_name()) &&
							mutedUser.getUser_profile_media_path().equalsIgnoreCase(chatPost.getUser_profile_media_path()) &&
				                   (mutedUser.getMuted_time() - realmMutedUser.getMuted_time() >= TIME_PERIOD)
		        ))
		{
			// Opens a new Realm for the write, because the one used for the lookup is already
			// closed.
			RealmHelper.saveLocalSync(Realm.getInstance(ChatRoomManagement.getInstance().getRealmChatRoomConfiguration()), mutedUser.createRealmProject());
			mutedUsers.add(mutedUser);
			
			notifyDataSetChanged();
			
			if (chatAdapterCallback != null) {
				chatAdapterCallback.chatAdapterMutedRoomUserId(roomId, mutedUser.getUser_id());
			}
		} else {
			// The popup is shown only while the activity is still running.
			if (context != null &&
					(context instanceof Activity) &&
					!context.isFinishing()) {
				String strMessage = "";
				
				// Remaining wait in ms. E.g. a stored mute 10 h older than the new one: 86,400,000
				// − 36,000,000 = 50,400,000 ms, shown as 14 hour(s). With 30 s left, hours and
				// minutes truncate to 0, so it shows 30 second(s); under one second the message
				// stays empty.
				long diff = TIME_PERIOD - (mutedUser.getMuted_time() - realmMutedUser.getMuted_time());

				if (TimeUnit.MILLISECONDS.toHours(diff) > 0) {
					strMessage = String.format(context.getString(R.string.please_wait_to_mute_this_user_again), 
							TimeUnit.MILLISECONDS.toHours(diff), "hour(s)");
				} else if (TimeUnit.MILLISECONDS.toMinutes(diff) > 0) {
					strMessage = String.format(context.getString(R.string.please_wait_to_mute_this_user_again), 
							TimeUnit.MILLISECONDS.toMinutes(diff), "minute(s)");
				} else if (TimeUnit.MILLISECONDS.toSeconds(diff) > 0) {
					strMessage = String.format(context.getString(R.string.please_wait_to_mute_this_user_again), 
							TimeUnit.MILLISECONDS.toSeconds(diff), "second(s)");
				}
				
				JustSayHiUtil.showSimplePopupWithCustomView(context,
                        strMessage,
                        "",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
			}
		}
	}
	
	private void openUserProfile(int roomUserId) {
		if (chatAdapterCallback != null) {
			chatAdapterCallback.chatAdapterOpenUserProfile(roomUserId);
		}
	}
	
	/**
	 * First stored record with this user_id, or null when none is stored.
	 */
	private MutedUser getMutedUserInRealm(Realm realm, int user_id) {
		RMutedUser current = realm.where(RMutedUser.class).equalTo("user_id", user_id).findFirst();
			
		return current == null? null:RMutedUser.createNormalObject(current);
	}
    
    /**
     * type holds the layout the row was inflated with and is checked before the row is reused.
     */
    static final class ViewHolder{
    	int type;
		RelativeLayout avatarBorder;
		RelativeLayout messageBorder;
		LetterImageView senderAvatar;
        TextView senderName;
        TextView message;
    }

    public static interface ChatAdapterCallback {
    	void chatAdapterOpenUserProfile(int roomUserId);
    	void chatAdapterMutedRoomUserId(int roomId, int roomUserUserId);
    }
}
