/*
 * A ListView adapter that draws chat messages in three row layouts: system notices (type 0), the
 * current user's own messages on the right (type 1) and other users' messages on the left (type
 * 2). getView asks getItemViewType for the layout and reuses a recycled row only when its
 * ViewHolder has the same type. It then fills text and time through the parse method for that
 * type, and adds photo, audio and video sections for whatever attachments the message carries.
 * Remote media URLs are built from the conversation id, the sender's inbox user id and the
 * attachment name. Local messages use paths on the device instead.
 */
package com.mingle.inbox.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mingle.global.utils.KeyboardUtil;
import com.mingle.inbox.activities.VideoPlayerActivity;
import com.mingle.inbox.model.MingleBasicUser;
import com.mingle.inbox.model.MingleConversation;
import com.mingle.inbox.model.MingleMessage;
import com.mingle.inbox.utils.InboxDateTimeUtils;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.inbox.utils.MingleImageUtils;
import com.mingle.inbox.widgets.ConversationPhotosViewPagerAdapter;
import com.mingle.inbox.widgets.EmojiTagLinkTextView;
import com.mingle.inbox.widgets.InboxPostMessageBoxView;
import com.mingle.inbox.widgets.PopUpPhotoViewPagerAdapter;
import com.mingle.inbox.widgets.StreamingMediaAllowOnePlayer;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MingleMessageAdapter extends BaseAdapter {
	/**
	 * Backing rows, read directly on every call; entries may be null and are still counted by
	 * getCount.
	 */
	ArrayList<MingleMessage> list;
	LayoutInflater inflater;
	Activity context;
	/**
	 * Compared by inbox user id in getItemViewType to decide which messages are the user's own.
	 */
	User userInfo;
	MingleConversation conversation;
	InboxPostMessageBoxView postMessageBox;

	public MingleMessageAdapter(Activity context, ArrayList<MingleMessage> list, User userInfo,
			MingleConversation conversation, InboxPostMessageBoxView postmessageBox) {
		this.context = context;
		this.list = list;
		this.userInfo = userInfo;
		this.conversation = conversation;
		inflater = LayoutInflater.from(context);
		this.postMessageBox = postmessageBox;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Only swaps the reference; the ListView shows the new rows once the adapter is notified of
	 * the change.
	 */
	public void setList(ArrayList<MingleMessage> list) {
		this.list = list;
	}

	@Override
	public int getItemViewType(int position) {
		MingleMessage message = list.get(position);
		// Null entries are drawn as a bare View with no holder, so they are kept out of recycling.
		if (message == null) {
			return IGNORE_ITEM_VIEW_TYPE;
		}
		// Worked cases: a sender whose inbox id equals userInfo's gives 1; any other sender with a
		// nonzero id gives 2; no sender, or id 0, gives 0 (system).
		MingleBasicUser user = message.getUser();
		return user != null && user.getInbox_user_id() == userInfo.getInbox_user_id() ? 1
				: user != null && user.getId() != 0 ? 2 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the three values 0, 1 and 2 from getItemViewType; IGNORE_ITEM_VIEW_TYPE is
		// not counted.
		return 3;
	}

	/**
	 * Binds only the text and time views, because the system layout is looked up for nothing else.
	 */
	private ViewHolder createSystemMessageHodler(View view, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// getView compares this tag with the wanted type to decide whether a recycled row can be
		// reused.
		holder.type = 0;
		holder.messageTextContent = (EmojiTagLinkTextView) view
				.findViewById(R.id.system_message_content);
		holder.timeDescription = (TextView) view.findViewById(R.id.message_time);
		return holder;
	}

	private ViewHolder createLeftMessageHodler(View view, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		holder.type = 2;
		holder.messageTextContent = (EmojiTagLinkTextView) view
				.findViewById(R.id.message_text_content);
		holder.timeDescription = (TextView) view.findViewById(R.id.message_time);
		holder.photosViewPager = (ViewPager) view.findViewById(R.id.message_photos_viewpager);
		holder.videoLayout = (RelativeLayout) view.findViewById(R.id.message_video_view);
		holder.audioPlayer = (StreamingMediaAllowOnePlayer) view.findViewById(R.id.message_audio_player);
		holder.videoThumbnail = (ImageView) view.findViewById(R.id.message_video_thumnail);
		return holder;
	}

	/**
	 * Same as the left holder, plus the upload progress bar that only the right-side layout binds.
	 */
	private ViewHolder createRightMessageHodler(View view, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		holder.type = 1;
		holder.messageTextContent = (EmojiTagLinkTextView) view
				.findViewById(R.id.message_text_content);
		holder.timeDescription = (TextView) view.findViewById(R.id.message_time);
		holder.photosViewPager = (ViewPager) view.findViewById(R.id.message_photos_viewpager);
		holder.videoLayout = (RelativeLayout) view.findViewById(R.id.message_video_view);
		holder.audioPlayer = (StreamingMediaAllowOnePlayer) view.findViewById(R.id.message_audio_player);
		holder.videoThumbnail = (ImageView) view.findViewById(R.id.message_video_thumnail);
		holder.videoUploadProgress = (ProgressBar) view.findViewById(R.id.video_upload_progress);
		return holder;
	}

	/**
	 * The time text is computed and set but kept hidden.
	 */
	private void parseSystemMessage(ViewHolder holder, MingleMessage item) {
		holder.messageTextContent.setVisibility(View.VISIBLE);
		holder.messageTextContent.setText(item.getContent());
		holder.timeDescription.setText(InboxDateTimeUtils.getTimeFromFormatedTime(context,
				item.getCreated_at()));
		holder.timeDescription.setVisibility(View.GONE);
	}

	private void parseLeftMessage(ViewHolder holder, MingleMessage item) {
		// A null or empty body hides the text view and clears it, so a recycled row does not show
		// the previous message's text.
		if (item.getContent() != null && !item.getContent().equals("")) {
			holder.messageTextContent.setVisibility(View.VISIBLE);
			holder.messageTextContent.setMingleText(item.getContent());
		} else {
			holder.messageTextContent.setVisibility(View.GONE);
			holder.messageTextContent.setMingleText("");
		}
		
		holder.timeDescription.setText(InboxDateTimeUtils.getTimeFromFormatedTime(context,
				item.getCreated_at()));
		// Every media section is hidden here so a recycled row starts clean; getView shows again
		// only the sections this message has, so this must run before the attachment methods.
		holder.timeDescription.setVisibility(View.GONE);
		holder.audioPlayer.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		holder.photosViewPager.setVisibility(View.GONE);
	}

	private void parseRightMessage(ViewHolder holder, MingleMessage item) {
		if (item.getContent() != null && !item.getContent().equals("")) {
			holder.messageTextContent.setVisibility(View.VISIBLE);
			holder.messageTextContent.setMingleText(item.getContent());
		} else {
			holder.messageTextContent.setVisibility(View.GONE);
			holder.messageTextContent.setMingleText("");
		}
		
		holder.timeDescription.setText(InboxDateTimeUtils.getTimeFromFormatedTime(context,
				item.getCreated_at()));
		holder.timeDescription.setVisibility(View.GONE);
		holder.audioPlayer.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		holder.photosViewPager.setVisibility(View.GONE);
		
		// Outgoing messages show the progress bar while isVideoProcess is true and hide it
		// otherwise.
		if (item.isVideoProcess()) {
			holder.videoUploadProgress.setVisibility(View.VISIBLE);
		} else {
			holder.videoUploadProgress.setVisibility(View.GONE);
		}
	}

	private void parsePhotoHolder(ViewHolder holder, final MingleMessage item) {
		holder.photosViewPager.setVisibility(View.VISIBLE);

		// With clipping off and 60 px right padding, the edge of the next photo stays visible as a
		// hint to swipe.
		holder.photosViewPager.setClipToPadding(false);
		holder.photosViewPager.setPadding(0, 0, 60, 0);
		holder.photosViewPager.setPageMargin(10);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View dialogLayout = inflater.inflate(R.layout.photos_viewpager_dialog_layout, null);

				// The tapped page's tag is parsed as an integer string and gives the photo index
				// to open in the full-screen dialog.
				final int pos = Integer.parseInt((String) v.getTag());
				AlertDialog.Builder alert = new AlertDialog.Builder(context);

				final AlertDialog alertDialog = alert.create();
				// The dialog is shown and made full screen first; the pager layout is set as its
				// content at the end of the click.
				alertDialog.show();
				InboxUtils.makeDialogFullScreen(alertDialog);

				ViewPager viewPager = (ViewPager) dialogLayout.findViewById(R.id.photo_viewpager);
				
                if(item.isLocal() && ((String) item.getPhotoPaths().get(0)).contains("http")){
				   viewPager.setAdapter(new PopUpPhotoViewPagerAdapter(context, item.getPhotoPaths(), "", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				}));}
				
                else if(item.isLocal()){
					   viewPager.setAdapter(new PopUpPhotoViewPagerAdapter(context, item.getPhotoPaths(), "file://", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					}));
					}
                
                else{
				viewPager.setAdapter(new PopUpPhotoViewPagerAdapter(context, item.getAttached_photos(),
						"https://media.example/conversation_" + item.getConversation_id() + "/user_"
								+ item.getUser().getInbox_user_id() + "/", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						}));}
                
                // Opens the dialog on the photo that was tapped inline.
                viewPager.setCurrentItem(pos);
				alertDialog.setContentView(dialogLayout); 

			}
		};
		
		// Same three-way source choice as the dialog, for the inline pager, with the shared click
		// listener on each page.
		if(item.isLocal() && ((String) item.getPhotoPaths().get(0)).contains("http")){
			   holder.photosViewPager.setAdapter(new ConversationPhotosViewPagerAdapter(context, item.getPhotoPaths(), "", listener));
			}
		
         else if(item.isLocal()){
			   holder.photosViewPager.setAdapter(new ConversationPhotosViewPagerAdapter(context, item.getPhotoPaths(), "file://", listener));
			}
		
         else{
		holder.photosViewPager.setAdapter(new ConversationPhotosViewPagerAdapter(context,
				item.getAttached_photos(), "https://media.example/conversation_"
						+ item.getConversation_id() + "/user_" + item.getUser().getInbox_user_id()
						+ "/", listener));
         }

		// A recycled row may have been scrolled, so the inline pager is reset to the first photo.
		holder.photosViewPager.setCurrentItem(0);

	}

	/**
	 * Local audio is given its device path through setDataSource. Remote audio gets a URL through
	 * setMediaInfo; a name already containing ".m4a" is used as is, otherwise ".m4a" is appended
	 * (name "abc" becomes ".../abc.m4a"). Durations are converted to seconds, and the row position
	 * is passed to the player.
	 */
	private void parseAudioHolder(ViewHolder holder, MingleMessage item, int position) {

		holder.audioPlayer.setVisibility(View.VISIBLE);
		if(item.isLocal()){
			 holder.audioPlayer.setDataSource(item.getAudioPath(), InboxUtils.getDurationInSecondFromString(item.getAttached_audio().getDuration()), position);
		}
		else if (getItem(position).getAttached_audio().getName().concat("").contains(".m4a")) {
			holder.audioPlayer.setMediaInfo("https://media.example/conversation_"
					+ item.getConversation_id() + "/user_" + item.getUser().getInbox_user_id()
					+ "/" + getItem(position).getAttached_audio().getName().concat(""), InboxUtils
					.getDurationInSecondFromString(getItem(position).getAttached_audio()
							.getDuration()), position);
		} else {
			holder.audioPlayer.setMediaInfo("https://media.example/conversation_"
					+ item.getConversation_id() + "/user_" + item.getUser().getInbox_user_id()
					+ "/" + getItem(position).getAttached_audio().getName().concat("") + ".m4a",
					InboxUtils.getDurationInSecondFromString(getItem(position)
							.getAttached_audio().getDuration()), position);
		}
	}

	private void hideKeyBoard() {
		// Only acts while the activity is alive and some view has focus, since the window token
		// comes from the focused view.
		if (context != null && !((Activity) context).isFinishing()
				&& context.getCurrentFocus() != null) {
			KeyboardUtil.hideKeyboard(JustSayHiApplication.getAppContext(), context
					.getCurrentFocus().getWindowToken());
		}
	}

	/**
	 * Remote thumbnails load asynchronously from the attachment name plus ".jpg". Local thumbnails
	 * are made from the video file at MINI_KIND size while the row is being bound.
	 */
	private void parseVideoHolder(ViewHolder holder, final MingleMessage item) {

		holder.videoLayout.setVisibility(View.VISIBLE);
		if (! item.isLocal()) {
			ImageLoader.getInstance().displayImage(
					"https://media.example/conversation_"
							+ item.getConversation_id() + "/user_"
							+ item.getUser().getInbox_user_id() + "/"
							+ item.getAttached_video().getName() + ".jpg",
					holder.videoThumbnail, MingleImageUtils.displayOptionNormal);
		} else {
			Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(item.getVideoPath(),
					MediaStore.Video.Thumbnails.MINI_KIND);
			holder.videoThumbnail.setImageBitmap(videoThumb);
		}
		// A tap hides the keyboard, then opens VideoPlayerActivity with "video_url" set to the
		// remote name plus ".mp4", or to the local file path.
		holder.videoThumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyBoard();
				if (! item.isLocal()) {
					Intent intent = new Intent(context, VideoPlayerActivity.class);
					intent.putExtra(
							"video_url",
							"https://media.example/conversation_"
									+ item.getConversation_id() + "/user_"
									+ item.getUser().getInbox_user_id() + "/"
									+ item.getAttached_video().getName() + ".mp4");
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, VideoPlayerActivity.class);
					intent.putExtra("video_url", item.getVideoPath());
					context.startActivity(intent);
				}

			}
		});

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null entry always gets a new empty View; its ignored view type keeps it out of
		// recycling, so no holder is needed.
		MingleMessage item = list.get(position);
		ViewHolder holder = null;
		if (item == null) {
			convertView = new View(context);
			return convertView;
		}

		int itemType = getItemViewType(position);
		// A recycled row is reused only when its holder type matches; otherwise the right layout
		// is inflated and a new holder is tagged onto it.
		if (convertView == null || ((ViewHolder) convertView.getTag()).type != itemType) {
			
			switch (itemType) {
			case 0:
				convertView = inflater.inflate(R.layout.system_message_item, parent, false);
				holder = createSystemMessageHodler(convertView, parent);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.rightside_message_item, parent, false);
				holder = createRightMessageHodler(convertView, parent);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.leftside_message_item, parent, false);
				holder = createLeftMessageHodler(convertView, parent);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (itemType) {
		case 0:
			parseSystemMessage(holder, item);
			break;
		case 1:
			parseRightMessage(holder, item);
			break;
		case 2:
			parseLeftMessage(holder, item);
			break;
		}

		// The attachment checks are independent, so a message with photos, audio and video shows
		// all three sections.
		if (item.getAttached_photos() != null && item.getAttached_photos().size() > 0) {
			parsePhotoHolder(holder, item);
		}

		if (item.getAttached_audio() != null && item.getAttached_audio().getName() != null) {
			parseAudioHolder(holder, item, position);
		}

		if (item.getAttached_video() != null && item.getAttached_video().getName() != null) {
			parseVideoHolder(holder, item);
		}
		
		return convertView;
	}

	@Override
	public MingleMessage getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow a message when the list changes.
		return position;
	}

	/**
	 * Holds the row's looked-up views; views that a layout does not bind stay null, and type
	 * records which layout the row was built from.
	 */
	static final class ViewHolder {
		int type;
		EmojiTagLinkTextView messageTextContent;
		TextView timeDescription;
		ViewPager photosViewPager;
		RelativeLayout videoLayout;
		StreamingMediaAllowOnePlayer audioPlayer;
		ImageView videoThumbnail;
		ProgressBar videoUploadProgress;
	}

}
