/*
 * Backs the inbox conversation list, keeping the full list as given and a filteredList that every
 * count, item and row lookup reads from. filter rebuilds filteredList by a case-insensitive match
 * on each conversation's derived name, and removeConversation deletes from filteredList only.
 * getView fills a recycled row from the conversation's other participant, its name, a preview of
 * the last message and its unread state. It reports avatar taps to an optional
 * OnSenderAvatarClickListener by position.
 */
package com.mingle.inbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneria.EmojiTextView;
import com.mingle.global.widgets.LetterImageView;
import com.mingle.inbox.model.MingleBasicUser;
import com.mingle.inbox.model.MingleConversation;
import com.mingle.inbox.model.MingleMessage;
import com.mingle.inbox.utils.InboxDateTimeUtils;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.utils.JustSayHiUtil;

import java.util.ArrayList;

public class InboxAdapter extends BaseAdapter {
	/**
	 * These are the values getItemViewType returns, so they must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	public static final int LIKED = 0;
	public static final int DISLIKED = 1;
	Context context;
	ArrayList<MingleConversation> list;
	ArrayList<MingleConversation> filteredList;
	LayoutInflater inflater;
	User currentUser;
	
	public InboxAdapter(Context context, ArrayList<MingleConversation> list, User currentUser) {
		super();
		this.context = context;
		this.list = list;
		// filter runs before currentUser is assigned; with an empty string it takes the copy-all
		// branch, which never reads currentUser.
		filter("");
		inflater = LayoutInflater.from(context);
		this.currentUser = currentUser;
	}
	
	/**
	 * Filter Conversation List by Name
	 */
	public void filter(String filterText) {
		if (null == filteredList) {
			filteredList = new ArrayList<MingleConversation>();
		}
		// filteredList is cleared and reused rather than replaced, and it holds references to the
		// same conversation objects as list.
		filteredList.clear();
		
		// Null or empty text shows every conversation. Otherwise a conversation stays only if its
		// name contains the text ignoring case, so "ann" matches "Joanna", and a null name never
		// matches.
		if (null != filterText && !"".equalsIgnoreCase(filterText)) {
			for (int i = 0; i < list.size(); i++) {
				String conversationName = InboxUtils.getConversationNameFromUser(currentUser.getInbox_user_id(), list.get(i).getUsers());
				if (null != conversationName && 
						conversationName.toLowerCase().contains(filterText.toLowerCase())) {
					filteredList.add(list.get(i));
				}
			}
		} else {
			filteredList.addAll(list);
		}
	}
	
	/**
	 * Remove a conversation from handling list
	 */
	public void removeConversation(int conversationId) {
		// Only the first conversation with a matching id is removed, and list is untouched, so the
		// next filter call brings it back; this method does not call notifyDataSetChanged.
		if (filteredList != null && filteredList.size() > 0) {
			for (int i = 0; i < filteredList.size(); i++) {
				if (filteredList.get(i).getId() == conversationId) {
					filteredList.remove(i);
					break;
				}
			}
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		MingleBasicUser friend = getFriendUserFromConversation(filteredList.get(position));
		// A row is LIKED only when the other participant is found and the inbox management allows
		// chatting to that user id; a null friend gives DISLIKED.
		return null != friend && JustSayHiApplication.getApplication().getInboxManagement().canChatToUserId(friend.getId()) ? LIKED : DISLIKED;
	}
	
	private MingleBasicUser getFriendUserFromConversation(MingleConversation conversation) {
		// Compares against the application's user rather than the currentUser field, and returns
		// the first non-null participant with a different inbox id.
		User mainUser = JustSayHiApplication.getApplication().getUser_2();
		if (null != mainUser) {
			for (int i = 0; i < conversation.getUsers().size(); i++) {
				if (null != conversation.getUsers() &&  null != conversation.getUsers().get(i)
						&& conversation.getUsers().get(i).getInbox_user_id() != mainUser.getInbox_user_id()) {
					return conversation.getUsers().get(i);
				}
			}
		} else {
			// With no application user, the app is sent back to the splash screen and no friend is
			// returned.
			JustSayHiUtil
					.resetActivitiesAndOpenSplashScreen();
			return null;
		}
		return null;
	}

	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public MingleConversation getItem(int position) {
		return filteredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	final class ViewHolder {
		TextView messageSubject;
		EmojiTextView messageBrief;
		TextView time;
		LetterImageView senderAvatar;
		RelativeLayout inboxBorder;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MingleConversation conversation = filteredList.get(position);
		ArrayList<MingleMessage> messages = conversation.getMessages();
		ArrayList<MingleBasicUser> users = conversation.getUsers();
		
		/*
		 * if last message content of a conversation is null => set content to ""
		 */
		if (null != messages && messages.size() > 0 && null == messages.get(messages.size()-1).getContent()) {
			// Normalising here lets the preview code below call equals on the content without a
			// null check.
			messages.get(messages.size()-1).setContent("");
		}
		
		ViewHolder viewHolder;
		// A recycled view with no tag, or one tagged "EMPTY", carries no ViewHolder, so a fresh
		// row is inflated instead of casting its tag.
		if (convertView == null || convertView.getTag() == null || convertView.getTag().equals("EMPTY")) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.inbox_list_item, null);
			viewHolder.senderAvatar = (LetterImageView) convertView.findViewById(R.id.inbox_sender_user_avatar);
			viewHolder.messageSubject = (TextView) convertView.findViewById(R.id.inbox_user_name);
			viewHolder.messageBrief = (EmojiTextView) convertView.findViewById(R.id.inbox_message_brief);
			viewHolder.time = (TextView) convertView.findViewById(R.id.inbox_time_description);
			viewHolder.inboxBorder = (RelativeLayout) convertView.findViewById(R.id.inbox_avatar_border);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String conversationName = "";
		
		if (users.size() > 0) {
			// The avatar comes from the first participant whose inbox id differs from currentUser;
			// if none differs, this binding sets no avatar image or click listener.
			viewHolder.senderAvatar.setVisibility(View.VISIBLE);
			MingleBasicUser user = null;
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).getInbox_user_id() != currentUser.getInbox_user_id()) {
					user = users.get(i);
					break;
				}
			}
			
			if (null != user) {
				InboxUtils.setImageForAvatar(user.getName(), viewHolder.senderAvatar);
				
				if (user.getProfile_photo_url() != null) {
					// With a photo URL the avatar switches to image mode and loads the URL;
					// otherwise it keeps what setImageForAvatar set from the name.
					viewHolder.senderAvatar.setMode(LetterImageView.MODE_IMAGE);
					viewHolder.senderAvatar.setImageUrl(user.getProfile_photo_url());
				}
				/*
				 * Set SenderAvatar Click Listener
				 */
				viewHolder.senderAvatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// The listener is rebound on every getView call, so the captured position
						// matches this row's current place in filteredList.
						if (null != onSenderAvatarClickListener) {
							onSenderAvatarClickListener.onClick(position);
						}
					}
				});
			}
			
			// An explicit conversation name wins over one derived from the participants; with no
			// participants the subject stays empty.
			if (null != filteredList.get(position).getName()) {
				conversationName = filteredList.get(position).getName();
			} else {
				conversationName = InboxUtils.getConversationNameFromUser(currentUser.getInbox_user_id(), users);
			}
		}
		viewHolder.messageSubject.setText(conversationName);
		
		if (messages.size() > 0) {
			MingleMessage lastMessage = messages.get(messages.size()-1);
			
			// The preview order is text content, then photos, then audio, then video, else empty.
			// Each attachment case picks the sent or received string by whether the last message's
			// sender is currentUser, so a photo-only message from another user shows the
			// photos-received string.
			if (!lastMessage.getContent().equals("")) {
				viewHolder.messageBrief.setEmojiText(lastMessage.getContent());
			} else if (null != lastMessage.getAttached_photos() && lastMessage.getAttached_photos().size() != 0) {
				if (null != lastMessage.getUser() && lastMessage.getUser().getInbox_user_id() == currentUser.getInbox_user_id()) {
					viewHolder.messageBrief.setEmojiText(context.getResources().getString(R.string.inbox_conversation_message_photos_attached_sent));
				} else {
					viewHolder.messageBrief.setEmojiText(context.getResources().getString(R.string.inbox_conversation_message_photos_attached_received));
				}
			} else if (null != lastMessage.getAttached_audio() && null != lastMessage.getAttached_audio().getName()) {
				if (null != lastMessage.getUser() && lastMessage.getUser().getInbox_user_id() == currentUser.getInbox_user_id()) {
					viewHolder.messageBrief.setEmojiText(context.getResources().getString(R.string.inbox_conversation_message_audio_attached_sent));
				} else {
					viewHolder.messageBrief.setEmojiText(context.getResources().getString(R.string.inbox_conversation_message_audio_attached_received));
				}
			} else if (null != lastMessage.getAttached_video() && null != lastMessage.getAttached_video().getName()) {
				if (null != lastMessage.getUser() && lastMessage.getUser().getInbox_user_id() == currentUser.getInbox_user_id()) {
					viewHolder.messageBrief.setEmojiText(context.getResources().getString(R.string.inbox_conversation_message_video_attached_sent));
				} else {
					viewHolder.messageBrief.setEmojiText(context.getResources().getString(R.string.inbox_conversation_message_video_attached_received));
				}
			} else {
				viewHolder.messageBrief.setEmojiText("");
			}
			
		} else {
			viewHolder.messageBrief.setEmojiText("");
		}
		
		// Unread conversations get a white preview and an orange border; read ones get a gray
		// preview and a gray border, while the subject is white either way.
		if (InboxUtils.isUnreadConversation(conversation)) {
			viewHolder.messageSubject.setTextColor(context.getResources().getColor(R.color.white_color));
			viewHolder.messageBrief.setTextColor(context.getResources().getColor(R.color.white_color));
			viewHolder.inboxBorder.setBackgroundResource(R.drawable.orange_border_line);
		} else {
			viewHolder.messageSubject.setTextColor(context.getResources().getColor(R.color.white_color));
			viewHolder.messageBrief.setTextColor(context.getResources().getColor(R.color.gray_text_color));
			viewHolder.inboxBorder.setBackgroundResource(R.drawable.gray_border_line);
		}
		// The time label is built from the conversation's last-message timestamp, not from the
		// last entry in messages.
		viewHolder.time.setText(InboxDateTimeUtils.getTimeFromFormatedTime(context, conversation.getLast_message_created_at()));
		
		return convertView;
	}
	
	OnSenderAvatarClickListener onSenderAvatarClickListener;

	public void setOnSenderAvatarClickListener(
			OnSenderAvatarClickListener onSenderAvatarClickListener) {
		this.onSenderAvatarClickListener = onSenderAvatarClickListener;
	}

	public interface OnSenderAvatarClickListener {
		/**
		 * Receives a position in filteredList, which getItem maps back to the conversation as long
		 * as the filter has not changed since.
		 */
		public void onClick(int conversationPostion);
	}
	
}
