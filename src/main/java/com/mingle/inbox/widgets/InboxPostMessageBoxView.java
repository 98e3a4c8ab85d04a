/*
 * Builds the inbox compose bar: a text field with an inline emoticon pager and a popup emoticon
 * dialog, a send button, a photo/video button that opens the camera activity, and a press-and-hold
 * audio recorder. The host calls setActivity or setFragment, setOnPostClick and
 * setOnAudioRecordFinishedListener, and passes camera results to onActivityResult, which fills
 * thumbnailsLayout and photos or videoPath. Audio state lives in recordingStatus. The touch
 * handler, the 100 ms progress ticks, the record dialog buttons and the MediaPlayer callback all
 * read and change it. setPostAudioButtonResource runs after each text or attachment change to pick
 * between the send and audio buttons.
 */
package com.mingle.inbox.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneria.EmojiEditText;
import com.mingle.global.utils.KeyboardUtil;
import com.mingle.inbox.activities.InboxCameraActivity;
import com.mingle.inbox.adapters.EmotionIconAdapter;
import com.mingle.inbox.interfaces.IOnAudioRecordFinishedListener;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.inbox.utils.MingleImageUtils;
import com.mingle.justsayhi.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.IconPageIndicator;

import java.io.IOException;
import java.util.ArrayList;

public class InboxPostMessageBoxView extends LinearLayout
{
	private Button btnCancel;
	private TextView btnSendAudio;
	private Button btnPlay;
	private RelativeLayout layoutSendAudio;
	EditText messageEditText;
	ImageView postMessage;
	LinearLayout postMessageLayout;
	ImageView emotionButton;
	ImageView photoButton;
	ImageView audioButton;
	ViewPager emotionIconPager;
	LinearLayout thumbnailsLayout;
	LinearLayout inputLayout;
	IconPageIndicator emotionIconIndicator;
	LinearLayout inputBarLayout;
	Context context;

	Activity activity;
	Fragment fragment;
	private LayoutInflater inflater;
	View.OnClickListener onPostClick;

	public static final String BUNDLE_BROWSE_PHOTO = "browse_photo";
	public static final String BUNDLE_CAPTURED_PHOTO_PATH = "captured_photo_path";
	public static final String BUNDLE_CAPTURED_VIDEO_PATH = "captured_video";

	public static final int REQUEST_CODE_MINGLE_CAMERA_ACTIVITY = 0;

	public static final int EXTRA_VIDEO_DURATION_LIMIT = 10;
	public static final int EXTRA_AUDIO_DURATION_LIMIT = 90;
	public static final int MAX_CONTENT_LENGTH = 500;
	/**
	 * Values for recordingStatus. PREPARE holds before recording and after a failed one. RECORDING
	 * holds while the MediaRecorder runs. FINISH follows a successful stop. PLAYING holds while
	 * the file plays back, and btnPlay moves between FINISH and PLAYING.
	 */
	public final int STATUS_PREPARE = 0;
	public final int STATUS_RECORDING = 1;
	public final int STATUS_FINISH = 2;
	public final int STATUS_PLAYING = 3;
	/**
	 * Non-null from a finished recording until Cancel in the record dialog. The photo button
	 * checks it and refuses a camera attachment while audio is pending.
	 */
	String audioRandomFileName;
	/**
	 * Grows by 100 on each progress tick rather than being read from a clock, so it counts ticks.
	 */
	int audioFileLengthInMilisecond;
	String audioFilePath;
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	int recordingStatus;
	/**
	 * An empty string means no video is attached. The camera result sets it, and removing the
	 * video thumbnail resets it to empty.
	 */
	String videoPath = "";	
	String randomVideoName = "";
	AlertDialog audioRecordDialog;
	protected String capturedFilePath;
	TextView audioRecordDurationTv;
	int microHeight = 0;
	/**
	 * Set when the long-press runnable opens the record dialog. On release the touch handler reads
	 * it to decide whether a recording must be finished, then clears it.
	 */
	boolean audioRecordDialogShowed = false;
	ImageView microIcon;
	ImageView microIcon2;
	IOnAudioRecordFinishedListener onAudioRecordFinishedListener;
	int screenHeight = 0;
	/**
	 * emojiDialog is built on the first toggle and reused after that. isEmoticonDialogShowing
	 * records whether it is up, so the toggle path and the dismiss listener agree.
	 */
	boolean isEmoticonDialogShowing = false;
	AlertDialog emojiDialog = null;
	boolean isMediaEnable = true;
	boolean isSpecialRoom = false;

	boolean isAudioEnable;
	boolean isVideoEnable;
	boolean isPhotoEnable;
	boolean isTextEnable;
	boolean isLinkEnable;
	/**
	 * Cap checked against photos.size() before a captured photo is added. The field is static and
	 * not final, so a change applies to every instance.
	 */
	public static int LIMIT_PHOTO_COUNT = 5;
	/**
	 * photos holds paths in the same order as the photo thumbnails in thumbnailsLayout. Each
	 * thumbnail's tag is its index as a string, which is how a removal finds the matching path.
	 */
	ArrayList<String> photos = new ArrayList<String>();
	ArrayList<String> randomPhotoNames = new ArrayList<String>();

	public boolean isSpecialRoom()
	{
		return isSpecialRoom;
	}

	public void setSpecialRoom(boolean isSpecialRoom)
	{
		this.isSpecialRoom = isSpecialRoom;
	}

	public void enableChat()
	{
		enableMedia(true);

		messageEditText.setHint(context.getString(R.string.inbox_conversation_text_hint_type_something_here));
		messageEditText.setEnabled(true);

		emotionButton.setVisibility(View.VISIBLE);
	}

	public void disableChat(String text)
	{
		enableMedia(false);

		messageEditText.setHint(text);
		messageEditText.setEnabled(false);
		emotionButton.setVisibility(View.GONE);
	}

	/**
	 * With media on, the photo and audio buttons show and send is hidden. With media off, send is
	 * the only action button left.
	 */
	public void enableMedia(boolean isEnable)
	{
		isMediaEnable = isEnable;
		if (isEnable)
		{
			photoButton.setVisibility(View.VISIBLE);
			audioButton.setVisibility(View.VISIBLE);
			postMessage.setVisibility(View.GONE);
		}
		else
		{
			photoButton.setVisibility(View.GONE);
			audioButton.setVisibility(View.GONE);
			postMessage.setVisibility(View.VISIBLE);
		}

		// Clearing the text goes through the TextWatcher from setTextChange, so
		// setPostAudioButtonResource can readjust the send and audio buttons after the visibility
		// set above.
		messageEditText.setText("");
	}

	/**
	 * Starts InboxCameraActivity through the fragment when one is set, so the result returns to
	 * that fragment, and otherwise through the activity. Either way the host must forward the
	 * result to onActivityResult. setActivity or setFragment must have been called first.
	 */
	protected void showMingleCameraActivity()
	{
		Intent startCameraIntent = new Intent(context, InboxCameraActivity.class);
		if (fragment != null)
			fragment.startActivityForResult(startCameraIntent, REQUEST_CODE_MINGLE_CAMERA_ACTIVITY);
		else
			activity.startActivityForResult(startCameraIntent, REQUEST_CODE_MINGLE_CAMERA_ACTIVITY);
	}

	/**
	 * Builds the same view hierarchy as the two-argument constructor. It sets no focus, emoticon,
	 * photo or audio-touch listeners, and leaves the is*Enable flags at their default false.
	 */
	public InboxPostMessageBoxView(Context context)
	{
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(com.mingle.justsayhi.R.layout.inbox_post_message_box_layout, this);
		messageEditText = (EmojiEditText) this.findViewById(com.mingle.justsayhi.R.id.post_message_content);
		postMessage = (ImageView) this.findViewById(com.mingle.justsayhi.R.id.post_message_send);
		// Initial output path. recordAudio replaces it with a fresh timestamped name for each
		// recording.
		audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myaudio_" + System.currentTimeMillis() + ".m4a";
		postMessageLayout = (LinearLayout) this.findViewById(com.mingle.justsayhi.R.id.post_message_layout);
		emotionButton = (ImageView) this.findViewById(com.mingle.justsayhi.R.id.new_message_emotion);
		photoButton = (ImageView) this.findViewById(com.mingle.justsayhi.R.id.new_message_photo);
		audioButton = (ImageView) this.findViewById(com.mingle.justsayhi.R.id.new_message_audio);
		emotionIconPager = (ViewPager) this.findViewById(R.id.emotion_icon_pager);
		thumbnailsLayout = (LinearLayout) this.findViewById(R.id.message_photo_layout);
		inputLayout = (LinearLayout) this.findViewById(R.id.input_message_layout);
		// The inline pager and indicator are set up here. The popup built by initEmojiDialog gets
		// its own pager over the same edit text.
		emotionIconPager.setAdapter(new EmotionIconAdapter(context, messageEditText));
		emotionIconIndicator = (IconPageIndicator) this.findViewById(R.id.emotion_icon_indicator);
		emotionIconIndicator.setViewPager(emotionIconPager);
		inputBarLayout = (LinearLayout) this.findViewById(R.id.input_bar_layout);
		recordingStatus = this.STATUS_PREPARE;

		setTextChange();
		setPostAudioButtonResource();
	}

	public InboxPostMessageBoxView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		inflater = LayoutInflater.from(context);
		inflater.inflate(com.mingle.justsayhi.R.layout.inbox_post_message_box_layout, this);
		messageEditText = (EmojiEditText) this.findViewById(com.mingle.justsayhi.R.id.post_message_content);
		postMessage = (ImageView) this.findViewById(com.mingle.justsayhi.R.id.post_message_send);
		audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myaudio_" + System.currentTimeMillis() + ".m4a";
		postMessageLayout = (LinearLayout) this.findViewById(com.mingle.justsayhi.R.id.post_message_layout);
		emotionButton = (ImageView) this.findViewById(com.mingle.justsayhi.R.id.new_message_emotion);
		photoButton = (ImageView) this.findViewById(com.mingle.justsayhi.R.id.new_message_photo);
		audioButton = (ImageView) this.findViewById(com.mingle.justsayhi.R.id.new_message_audio);
		emotionIconPager = (ViewPager) this.findViewById(R.id.emotion_icon_pager);
		thumbnailsLayout = (LinearLayout) this.findViewById(R.id.message_photo_layout);
		inputLayout = (LinearLayout) this.findViewById(R.id.input_message_layout);
		emotionIconPager.setAdapter(new EmotionIconAdapter(context, messageEditText));
		emotionIconIndicator = (IconPageIndicator) this.findViewById(R.id.emotion_icon_indicator);
		emotionIconIndicator.setViewPager(emotionIconPager);
		inputBarLayout = (LinearLayout) this.findViewById(R.id.input_bar_layout);
		recordingStatus = this.STATUS_PREPARE;
		isAudioEnable = true;
		isVideoEnable = true;
		isPhotoEnable = true;
		isTextEnable = true;
		isLinkEnable = true;

		setTextChange();
		setPostAudioButtonResource();

		// Focusing the text field hides the inline emoticon pager and its indicator.
		messageEditText.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					emotionIconPager.setVisibility(GONE);
					emotionIconIndicator.setVisibility(GONE);
				}
			}
		});
		emotionButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				toggleEmoticonDialogLayout();
			}
		});

		photoButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// A pending video or recorded audio blocks a new camera attachment. An alert is
				// shown with 1 when a video is attached and 2 when audio is; otherwise the camera
				// opens.
				if (!videoPath.equals(""))
				{
					InboxUtils.showAttachedAlertDialog(activity, 1);
				}
				else
				{
					if (audioRandomFileName != null)
					{
						InboxUtils.showAttachedAlertDialog(activity, 2);
					}
					else
					{
						showMingleCameraActivity();
					}
				}
			}
		});

		setAudioRecordEvent();
	}

	private void setTextChange()
	{
		messageEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				setPostAudioButtonResource();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
	}

	/**
	 * Text or any thumbnail shows send and hides audio; INVISIBLE keeps the audio button's space.
	 * With nothing to send, send hides and audio shows, unless audio is disabled, in which case
	 * send stays visible. The audio button is changed only while isMediaEnable is true, so the
	 * GONE set by enableMedia(false) is left alone.
	 */
	protected void setPostAudioButtonResource()
	{
		if (!messageEditText.getText().toString().isEmpty() || thumbnailsLayout.getChildCount() != 0)
		{
			postMessage.setVisibility(View.VISIBLE);
			if (isMediaEnable)
				audioButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			postMessage.setVisibility(View.INVISIBLE);

			if (isAudioEnable)
			{
				if (isMediaEnable)
					audioButton.setVisibility(View.VISIBLE);
			}
			else
			{
				if (isMediaEnable)
					audioButton.setVisibility(View.INVISIBLE);
				postMessage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Records microphone audio as AAC in MPEG-4 to a new timestamped file under external storage,
	 * capped by setMaxDuration at 90 s, then starts the progress ticks. recordingStatus is set
	 * first so recordProgressUpdater, called at the end, sees RECORDING and schedules the first
	 * tick.
	 */
	public void recordAudio()
	{
		try
		{
			recordingStatus = STATUS_RECORDING;
			mediaRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, output format, then output file and encoder,
			// then prepare and start. Calls out of order throw IllegalStateException.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myaudio_" + System.currentTimeMillis() + ".m4a";
			mediaRecorder.setOutputFile(audioFilePath);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setMaxDuration(EXTRA_AUDIO_DURATION_LIMIT * 1000);
			mediaRecorder.prepare();
			mediaRecorder.start();
			audioFileLengthInMilisecond = 0;
			recordProgressUpdater();
		}
		catch (Exception e)
		{
			// A failure returns to STATUS_PREPARE and drops the recorder. On release the touch
			// handler then finds no FINISH and closes the dialog.
			recordingStatus = 0;
			if (mediaRecorder != null)
			{
				mediaRecorder.release();
				mediaRecorder = null;
			}
			e.printStackTrace();
		}
	}

	/**
	 * While recording and under 90 s, posts one tick 100 ms ahead. Each tick adds 100 ms, updates
	 * the duration label and the microphone level, and calls back here to post the next. When the
	 * count reaches 90,000 ms (90000 / 1000 = 90), the toast reports EXTRA_AUDIO_DURATION_LIMIT /
	 * 60, which is 1 by integer division, and the recording is finished. If status has left
	 * RECORDING, the chain simply stops.
	 */
	public void recordProgressUpdater()
	{
		Runnable notification = new Runnable()
		{
			@Override
			public void run()
			{
				if (recordingStatus == STATUS_RECORDING)
				{
					audioFileLengthInMilisecond += 100;
					audioRecordDurationTv.setText(InboxUtils.getAudioDurationInMilisecond(audioFileLengthInMilisecond) + " s");
					int maxAmpLitude = mediaRecorder.getMaxAmplitude();

					// Maps the amplitude (0 to 32767) to a height fraction in tenths; louder input
					// means a shorter microIcon2. Example: 16383 gives (19383*10)/32767 = 5.9,
					// cast to 5, so 1 - 0.5 = 0.5. 0 gives 0.9, cast to 0, so 1.0. Any value from
					// 29767 up gives 10, so 0.
					float heightPercentage = 1 - (int) (((maxAmpLitude + 3000) * 10) / 32767.0f) * 1.0f / 10;
					// microIcon2 gets that fraction of microIcon's current height. requestLayout
					// makes the changed layout height take effect.
					microIcon2.getLayoutParams().height = (int) (microIcon.getHeight() * heightPercentage);
					microIcon2.invalidate();
					microIcon2.requestLayout();
					recordProgressUpdater();
				}
			}
		};

		if (recordingStatus == STATUS_RECORDING && audioFileLengthInMilisecond / 1000 < EXTRA_AUDIO_DURATION_LIMIT)
		{
			// new Handler() binds to the calling thread's Looper, so the chain must start on a
			// thread that has one, and every tick runs there.
			final Handler h = new Handler();
			int delay = 100;

			h.postDelayed(notification, delay);
		}
		else
		{
			if (audioFileLengthInMilisecond / 1000 >= EXTRA_AUDIO_DURATION_LIMIT)
			{
				Toast.makeText(context, context.getString(R.string.inbox_conversation_message_audio_duration_reach_limit, EXTRA_AUDIO_DURATION_LIMIT / 60), Toast.LENGTH_SHORT).show();
				finishRecordAudioFile();
			}
		}
	}

	/**
	 * Acts only on a successful result from the camera request. A video path wins: every thumbnail
	 * and photo is dropped and a single video thumbnail replaces them. Otherwise a captured, not
	 * browsed, photo is added to the gallery and, while under LIMIT_PHOTO_COUNT, appended as a
	 * thumbnail. The buttons are refreshed at the end, except on the early return.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_CODE_MINGLE_CAMERA_ACTIVITY && resultCode == Activity.RESULT_OK)
		{
			String tempVideoPath = data.getStringExtra(BUNDLE_CAPTURED_VIDEO_PATH);
			if (tempVideoPath != null && !tempVideoPath.isEmpty())
			{
				final MessagePhotoItemView item = new MessagePhotoItemView(context, null);
				item.setItemType(1);
				item.setListener(new OnClickListener()
				{
					public void onClick(View view)
					{
						thumbnailsLayout.removeView(item);
						videoPath = "";
						setPostAudioButtonResource();
					}
				});

				// Clearing the layout first leaves the video as the only child, so
				// setPostAudioButtonResource sees one attachment.
				thumbnailsLayout.removeAllViews();
				photos.clear();
				thumbnailsLayout.addView(item);
				videoPath = tempVideoPath;

				// The thumbnail is a frame taken from the video file at MINI_KIND size.
				Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
				item.getImageView().setImageBitmap(videoThumb);
			}
			else
			{
				boolean isBrowsePhoto = data.getBooleanExtra(BUNDLE_BROWSE_PHOTO, false);

				// A browsed photo adds nothing in this method.
				if (!isBrowsePhoto)
				{
					capturedFilePath = data.getStringExtra(BUNDLE_CAPTURED_PHOTO_PATH);
					MingleImageUtils.addPicToGallery(context, capturedFilePath);

					// With the cap of 5, a sixth capture still reaches the gallery above but is
					// not attached, and the return skips the button refresh below.
					if (photos.size() == LIMIT_PHOTO_COUNT)
					{
						Toast.makeText(context, context.getString(R.string.inbox_conversation_message_limit_photo_count_message, LIMIT_PHOTO_COUNT), Toast.LENGTH_SHORT).show();
						return;
					}
					else
					{
						final MessagePhotoItemView item = new MessagePhotoItemView(context, null);
						// The tag is the child index this thumbnail is about to take. It equals
						// the photo's index in photos, because both lists grow together.
						item.setTag("" + thumbnailsLayout.getChildCount());
						item.setListener(new OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								thumbnailsLayout.removeView(item);
								// parseInt yields an int, so this is the remove(int index)
								// overload, not remove(Object). The children after the removed one
								// are then retagged with their new positions. Example: with tags
								// 0, 1, 2, removing tag 1 drops photos[1], and the child now at
								// index 1 is retagged "1".
								photos.remove(Integer.parseInt((String) item.getTag()));
								for (int i = Integer.parseInt((String) item.getTag()); i < thumbnailsLayout.getChildCount(); i++)
								{
									thumbnailsLayout.getChildAt(i).setTag("" + i);
								}
								setPostAudioButtonResource();
							}
						});

						thumbnailsLayout.addView(item);

						String filePathToDisplay = capturedFilePath;
						photos.add(filePathToDisplay);

						ImageLoader.getInstance().displayImage("file://" + filePathToDisplay, item.getImageView(), MingleImageUtils.displayOptionNormal);
					}
				}

			}
		}

		setPostAudioButtonResource();
	}

	/**
	 * Also enables or disables the text field and the send button; the other buttons keep their
	 * state.
	 */
	public void setEnabled(boolean isEnabled)
	{
		super.setEnabled(isEnabled);
		messageEditText.setEnabled(isEnabled);
		postMessage.setEnabled(isEnabled);
	}

	/**
	 * Dismisses the popup when it is up. Otherwise it hides the keyboard and shows the popup 200
	 * ms later, building it on first use and repositioning it on later shows.
	 */
	public void toggleEmoticonDialogLayout()
	{
		if (isEmoticonDialogShowing)
		{
			if (emojiDialog != null && isEmoticonDialogShowing)
			{
				emojiDialog.dismiss();
				emotionButton.setImageResource(R.drawable.ic_emoticoninline);

				isEmoticonDialogShowing = false;
			}
		}
		else
		{
			if (messageEditText.getWindowToken() != null)
				KeyboardUtil.hideKeyboard(context, messageEditText.getWindowToken());
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					if (emojiDialog == null)
						initEmojiDialog();
					else
					{
						setDialogPosition(emojiDialog);
						emojiDialog.show();
						isEmoticonDialogShowing = true;
						emotionButton.setImageResource(R.drawable.ic_emoticoninline_selected);
					}
				}
			}, 200);

		}
	}

	/**
	 * show() runs before setContentView and positioning, so the AlertDialog's window exists when
	 * its content is replaced. Clearing FLAG_DIM_BEHIND keeps the screen behind undimmed, and a
	 * touch outside or back cancels the popup.
	 */
	private void initEmojiDialog()
	{
		final View layout = LayoutInflater.from(context).inflate(R.layout.emoticon_dialog_layout, null);
		ViewPager emotionIconPager = (ViewPager) layout.findViewById(R.id.emotion_icon_pager);
		emotionIconPager.setAdapter(new EmotionIconAdapter(context, messageEditText));
		IconPageIndicator emotionIconIndicator = (IconPageIndicator) layout.findViewById(R.id.emotion_icon_indicator);
		emotionIconIndicator.setViewPager(emotionIconPager);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.FullWidth);
		emojiDialog = dialogBuilder.create();
		emojiDialog.show();
		setDialogPosition(emojiDialog);
		emojiDialog.setContentView(layout);
		emojiDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		emojiDialog.setCancelable(true);
		emojiDialog.setCanceledOnTouchOutside(true);
		isEmoticonDialogShowing = true;
		emotionButton.setImageResource(R.drawable.ic_emoticoninline_selected);

		// Covers dismissals by outside touch or back by resetting the flag and the icon. Because
		// of the flag check, a dismiss already handled by toggleEmoticonDialogLayout does nothing
		// here.
		emojiDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				if (emojiDialog != null && isEmoticonDialogShowing)
				{
					emojiDialog.dismiss();
					emotionButton.setImageResource(R.drawable.ic_emoticoninline);
					isEmoticonDialogShowing = false;
				}
			}
		});
	}

	/**
	 * Needs activity from setActivity or setFragment. setDialogPosition reaches it only while
	 * screenHeight is still 0.
	 */
	public void getScreenHeight()
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
	}

	/**
	 * Stretches the dialog to full width at the bottom of the screen. It is lifted by the input
	 * bar's height plus 10 pixels so it sits above the bar, and takes its height from the
	 * emoticon_container_height dimension.
	 */
	public void setDialogPosition(AlertDialog alertDialog)
	{

		if (screenHeight == 0)
			getScreenHeight();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(alertDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.gravity = Gravity.BOTTOM;

		int locInView[] = { 0, 0 };
		postMessageLayout.getLocationOnScreen(locInView);
		lp.y = postMessageLayout.getHeight() + 10;
		lp.height = getResources().getDimensionPixelSize(R.dimen.emoticon_container_height);
		// update the layout
		alertDialog.getWindow().setAttributes(lp);
		alertDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Called on touch release and from the 90 s limit. A second call after the limit finds
	 * mediaRecorder null, throws inside the try and leaves recordingStatus unchanged, so a
	 * recording stopped by the limit still reads FINISH on release.
	 */
	public void finishRecordAudioFile()
	{

		try
		{
			// Any exception is swallowed. A recorder that fails to stop is released and
			// recordingStatus goes back to STATUS_PREPARE, so STATUS_FINISH is set only after a
			// successful stop.
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
			recordingStatus = STATUS_FINISH;
		}
		catch (Exception e)
		{
			if (mediaRecorder != null)
			{
				mediaRecorder.release();
				mediaRecorder = null;
				recordingStatus = STATUS_PREPARE;
			}
		}

	}

	/**
	 * Builds the full-screen record dialog on first use and keeps its views: the duration label,
	 * the two microphone images, and the buttons via findViewsOnAudioRecordDialog. Later calls
	 * re-show it. The flag is set first so the release after the long press finishes the
	 * recording.
	 */
	private void showRecordLayout()
	{

		audioRecordDialogShowed = true;
		if (audioRecordDialog == null)
		{
			final View layout = LayoutInflater.from(context).inflate(R.layout.new_audio_record_dialog_layout, null);
			findViewsOnAudioRecordDialog(layout);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			audioRecordDialog = dialogBuilder.create();
			audioRecordDialog.show();
			InboxUtils.makeDialogFullScreen(audioRecordDialog);
			audioRecordDialog.setContentView(layout);

			audioRecordDurationTv = (TextView) layout.findViewById(R.id.audio_record_time_textview);
			microIcon = (ImageView) layout.findViewById(R.id.audio_record_micro_image);
			microIcon2 = (ImageView) layout.findViewById(R.id.audio_record_micro_image2);
			microHeight = microIcon.getMeasuredHeight();
			audioRecordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			audioRecordDialog.setCancelable(true);
			audioRecordDialog.setCanceledOnTouchOutside(true);
		}
		else
		{
			InboxUtils.makeDialogFullScreen(audioRecordDialog);
			audioRecordDialog.show();
		}
	}

	/**
	 * All three buttons share audioButtonOnClickListener, which tells them apart by identity.
	 */
	private void findViewsOnAudioRecordDialog(View layout)
	{
		layoutSendAudio = (RelativeLayout) layout.findViewById(R.id.layoutSendAudio);
		btnCancel = (Button) layout.findViewById(R.id.btnCancel);
		btnSendAudio = (TextView) layout.findViewById(R.id.btnSendAudio);
		btnPlay = (Button) layout.findViewById(R.id.btnPlay);
		btnCancel.setOnClickListener(audioButtonOnClickListener);
		btnPlay.setOnClickListener(audioButtonOnClickListener);
		btnSendAudio.setOnClickListener(audioButtonOnClickListener);
	}

	/**
	 * Releases any previous player and plays audioFilePath from the start. The completion callback
	 * resets the play icon and returns to FINISH only while the state is still PLAYING. Exceptions
	 * are printed and otherwise ignored.
	 */
	public void playAudio()
	{
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{

			@Override
			public void onCompletion(MediaPlayer mp)
			{
				if (recordingStatus == STATUS_PLAYING)
				{
					btnPlay.setBackgroundResource(R.drawable.input_bar_button_audio_play);
					recordingStatus = STATUS_FINISH;
				}

			}
		});
		try
		{
			mediaPlayer.setDataSource(audioFilePath);
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Holding for 1 s opens the record dialog and starts recording; a release or cancel before
	 * then just drops the pending runnable. On release after recording, a successful stop shows
	 * the send row and assigns a new audioRandomFileName, and a failed recording closes the
	 * dialog. Returning true consumes every event, so the button never gets a click.
	 */
	private void setAudioRecordEvent()
	{
		final Handler handler = new Handler();
		Runnable mLongPressed = new Runnable()
		{
			public void run()
			{
				showRecordLayout();
				recordAudio();
			}
		};
		audioButton.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Start long press
					handler.postDelayed(mLongPressed, 1000);
				}
				if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
				{
					// Cancel long press
					handler.removeCallbacks(mLongPressed);
					if (audioRecordDialogShowed)
					{
						finishRecordAudioFile();
						if (recordingStatus == STATUS_FINISH)
						{
							showRecordedDoneLayout(true);
							audioRandomFileName = InboxUtils.generateRandomName();
						}
						else
							hideRecordLayout();
					}
					audioRecordDialogShowed = false;
				}
				return true;
			}
		});
	}

	/**
	 * Cancel hides the dialog and clears audioRandomFileName, which unblocks the photo button.
	 * Send hides it and notifies onAudioRecordFinishedListener; the recording stays reachable
	 * through getAudioFilePath and getAudioRandomFileName. Both stop playback if it is running,
	 * and Play moves between FINISH and PLAYING.
	 */
	OnClickListener audioButtonOnClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (v == btnCancel)
			{
				showRecordedDoneLayout(false);
				hideRecordLayout();
				audioRandomFileName = null;
				if (recordingStatus == STATUS_PLAYING)
				{
					btnPlay.setBackgroundResource(R.drawable.input_bar_button_audio_play);
					recordingStatus = STATUS_FINISH;
					try
					{
						// Any exception from stop is ignored; the state was already set to FINISH
						// above.
						mediaPlayer.stop();
					}
					catch (Exception e)
					{
					}
				}
			}

			else if (v == btnSendAudio)
			{
				hideRecordLayout();
				showRecordedDoneLayout(false);
				if (onAudioRecordFinishedListener != null)
				{
					onAudioRecordFinishedListener.onRecordFinished();
				}

				if (recordingStatus == STATUS_PLAYING)
				{
					btnPlay.setBackgroundResource(R.drawable.input_bar_button_audio_play);
					recordingStatus = STATUS_FINISH;
					try
					{
						mediaPlayer.stop();
					}
					catch (Exception e)
					{
					}
				}
			}

			else if (v == btnPlay)
			{
				if (recordingStatus == STATUS_FINISH)
				{
					btnPlay.setBackgroundResource(R.drawable.input_bar_button_audio_stop);
					recordingStatus = STATUS_PLAYING;
					playAudio();
				}
				else if (recordingStatus == STATUS_PLAYING)
				{
					btnPlay.setBackgroundResource(R.drawable.input_bar_button_audio_play);
					recordingStatus = STATUS_FINISH;
					try
					{
						mediaPlayer.stop();
					}
					catch (Exception e)
					{
					}
				}
			}

		}
	};

	private void hideRecordLayout()
	{
		if (audioRecordDialog != null && audioRecordDialog.isShowing())
		{
			audioRecordDialog.dismiss();

		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the row's space in the dialog layout.
	 */
	private void showRecordedDoneLayout(boolean isShow)
	{
		if (isShow)
		{
			layoutSendAudio.setVisibility(View.VISIBLE);
		}
		else
		{
			layoutSendAudio.setVisibility(View.INVISIBLE);
		}
	}

	public ArrayList<String> getRandomPhotoNames()
	{
		return randomPhotoNames;
	}

	public String getVideoPath()
	{
		return videoPath;
	}

	public void setVideoPath(String videoPath)
	{
		this.videoPath = videoPath;
	}

	public String getRandomVideoName()
	{
		return randomVideoName;
	}

	public void setRandomVideoName(String randomVideoName)
	{
		this.randomVideoName = randomVideoName;
	}

	public EditText getMessageEditText()
	{
		return messageEditText;
	}

	public ImageView getPostMessage()
	{
		return postMessage;
	}

	public void setPostMessage(ImageView postMessage)
	{
		this.postMessage = postMessage;
	}

	public void setMessageEditText(EditText messageEditText)
	{
		this.messageEditText = messageEditText;
	}

	public String getAudioRandomFileName()
	{
		return audioRandomFileName;
	}

	/**
	 * Whole seconds, truncated: 4,900 ms gives 4.
	 */
	public int getAudioFileLengthInSecond()
	{
		return audioFileLengthInMilisecond / 1000;
	}

	public ArrayList<String> getPhotos()
	{
		return photos;
	}

	public String getAudioFilePath()
	{
		return audioFilePath;
	}

	public ViewPager getEmotionIconPager()
	{
		return emotionIconPager;
	}

	public void setEmotionIconPager(ViewPager emotionIconPager)
	{
		this.emotionIconPager = emotionIconPager;
	}

	public ImageView getEmotionButton()
	{
		return emotionButton;
	}

	public void setEmotionButton(ImageView emotionButton)
	{
		this.emotionButton = emotionButton;
	}

	public IconPageIndicator getEmotionIconIndicator()
	{
		return emotionIconIndicator;
	}

	public void setEmotionIconIndicator(IconPageIndicator emotionIconIndicator)
	{
		this.emotionIconIndicator = emotionIconIndicator;
	}

	public void setAudioRandomFileName(String audioRandomFileName)
	{
		this.audioRandomFileName = audioRandomFileName;
	}

	public IOnAudioRecordFinishedListener getOnAudioRecordFinishedListener()
	{
		return onAudioRecordFinishedListener;
	}

	public void setOnAudioRecordFinishedListener(IOnAudioRecordFinishedListener onAudioRecordFinishedListener)
	{
		this.onAudioRecordFinishedListener = onAudioRecordFinishedListener;
	}

	/**
	 * Replaces the list without touching thumbnailsLayout, so tags and indexes match only if the
	 * caller keeps both in step.
	 */
	public void setPhotos(ArrayList<String> photos)
	{
		this.photos = photos;
	}

	public void setAudioFilePath(String audioFilePath)
	{
		this.audioFilePath = audioFilePath;
	}

	/**
	 * Wraps the listener in a length check. 501 or more characters shows a popup instead of
	 * posting, while 500 passes. The buttons are refreshed after the listener runs.
	 */
	public void setOnPostClick(final OnClickListener onPostClick)
	{
		this.onPostClick = onPostClick;
		this.postMessage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (messageEditText.getText().toString().length() > MAX_CONTENT_LENGTH)
				{
					InboxUtils.showSimplePopup(context, R.string.inbox_conversation_message_content_limit_notification);
				}
				else
				{
					onPostClick.onClick(view);
					setPostAudioButtonResource();
				}

			}
		});
	}

	public LinearLayout getThumbnailsLayout()
	{
		return thumbnailsLayout;
	}

	public void setThumbnailsLayout(LinearLayout thumbnailsLayout)
	{
		this.thumbnailsLayout = thumbnailsLayout;
	}

	/**
	 * The activity comes from fragment.getActivity(), which is null while the fragment is
	 * detached, so call this after attachment.
	 */
	public void setFragment(Fragment fragment)
	{
		this.fragment = fragment;
		activity = fragment.getActivity();
	}

	/**
	 * Clears any fragment so camera results go to the activity.
	 */
	public void setActivity(final Activity activity)
	{
		this.activity = activity;
		this.fragment = null;
	}

	public void enablePhoto(boolean isEnable)
	{
		isPhotoEnable = isEnable;
		setPhotoButtonVisibility();
	}

	public void enableVideo(boolean isEnable)
	{
		isVideoEnable = isEnable;
		setPhotoButtonVisibility();
	}

	/**
	 * Text entry is disabled only when links and text are both disallowed.
	 */
	public void enableLinksAndText(boolean isLinkEnable, boolean isTextEnable)
	{
		this.isLinkEnable = isLinkEnable;
		this.isTextEnable = isTextEnable;

		if (!this.isLinkEnable && !this.isTextEnable)
		{
			messageEditText.setEnabled(false);
			messageEditText.setHint(R.string.inbox_conversation_text_hint_text_not_allowed);
			emotionButton.setVisibility(View.GONE);
		}
		else
		{
			messageEditText.setEnabled(true);
			messageEditText.setHint(R.string.inbox_conversation_text_hint_type_something_here);
			emotionButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refreshes the buttons at once, since this flag decides between send and audio when the input
	 * is empty.
	 */
	public void enableAudio(boolean isEnable)
	{
		isAudioEnable = isEnable;
		setPostAudioButtonResource();
	}

	/**
	 * The photo button shows when either photos or video are allowed, since the camera result may
	 * carry either.
	 */
	public void setPhotoButtonVisibility()
	{
		if (!isPhotoEnable && !isVideoEnable)
			photoButton.setVisibility(View.GONE);
		else
			photoButton.setVisibility(View.VISIBLE);
	}
}
