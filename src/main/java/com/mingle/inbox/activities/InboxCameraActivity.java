/*
 * Runs a capture screen that swaps fragments in R.id.container between a live camera fragment
 * (back or front), an image preview and a video preview, and hands the chosen photo or video path
 * back to its caller through setResult. Media can also come from the gallery picker (photo or
 * video) or from a Facebook album activity. Picked photos go through the Aviary editor before
 * preview, except on devices reporting a 64-bit ABI, while picked videos go straight to preview.
 * The field current holds the camera fragment that retake restores, and flip, import and close do
 * nothing while it reports it is recording.
 */
package com.mingle.inbox.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.global.utils.PopupUtils;
import com.mingle.inbox.fragments.InboxCameraFragment;
import com.mingle.inbox.fragments.InboxImagePreviewFragment;
import com.mingle.inbox.fragments.InboxVideoPreviewFragment;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.FacebookAlbumActivity;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.xone.annotations.DisableTips;

@DisableTips
public class InboxCameraActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * layoutImport wraps the import buttons; it is hidden together with btnFlip while a preview is
	 * shown and made visible again by retake.
	 */
	View btnImportFromGallery, btnImportFromFacebook, layoutImport;

	Button btnClose, btnFlip;

	/**
	 * Tells which camera current shows; onClick flips it only after swapping the fragment.
	 */
	boolean isUsingFrontCamera;

	private InboxCameraFragment current = null;

	/**
	 * Back-camera fragment, built with newInboxCameraFragment(false); ffc is the front one, built
	 * only on the first flip and then reused on later flips.
	 */
	private InboxCameraFragment std = null;
	private InboxCameraFragment ffc = null;

	/**
	 * Request codes that onActivityResult uses to route each returned result.
	 */
	private static final int RESULT_LOAD_IMAGE = 1001;
	private static final int RESULT_LOAD_VIDEO = 1002;
	private static final int RESULT_LOAD_FROM_FACEBOOK = 1003;
	private static final int RESULT_LOAD_FROM_INSTAGRAM = 1004;
	private static final int REQUEST_AVIARY_EDITOR = 1005;

	InboxImagePreviewFragment inboxImagePreviewFragment;

	/**
	 * Extra keys of the result Intent read by the caller; sendPhoto always sets
	 * BUNDLE_BROWSE_PHOTO to false.
	 */
	public static final String BUNDLE_CAPTURED_VIDEO_PATH = "captured_video";
	public static final String BUNDLE_CAPTURED_PHOTO_PATH = "captured_photo_path";
	public static final String BUNDLE_BROWSE_PHOTO = "browse_photo";

	public static final String BUNDLE_VIDEO_ENABLE = "video_enable";
	public static final String BUNDLE_PHOTO_ENABLE = "photo_enable";

	InboxVideoPreviewFragment inboxVideoPreviewFragment;

	/**
	 * Replaces the camera with a video preview, passing the display name and the local file path
	 * under the fragment's argument keys and keeping the fragment in a field. Flip and import are
	 * hidden so the camera controls can't act during preview.
	 */
	public void openVideoPreview(String videoName, String fullLocalPath) {

		Bundle arg = new Bundle();
		arg.putString("com.mingle.justsayhi.fragments.InboxVideoPreviewFragment.ARG_VIDEO_NAME", videoName);
		arg.putString("com.mingle.justsayhi.fragments.InboxVideoPreviewFragment.ARG_VIDEO_PATH", fullLocalPath);

		// Create new fragment and transaction
		Fragment newFragment = new InboxVideoPreviewFragment();
		newFragment.setArguments(arg);
		inboxVideoPreviewFragment = (InboxVideoPreviewFragment) newFragment;

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		// Replace whatever is in the container with this fragment
		transaction.replace(R.id.container, newFragment);

		// Commit the transaction
		transaction.commit();

		// Hide reverse cam
		btnFlip.setVisibility(View.GONE);
		layoutImport.setVisibility(View.GONE);

	}

	/**
	 * Same flow as openVideoPreview but for an image; only the image name is passed to the
	 * fragment.
	 */
	public void openImagePreview(String imageName) {

		Bundle arg = new Bundle();
		arg.putString("com.mingle.justsayhi.fragments.InboxImagePreviewFragment.ARG_IMAGE_NAME", imageName);
		// Create new fragment and transaction
		Fragment newFragment = new InboxImagePreviewFragment();
		newFragment.setArguments(arg);
		inboxImagePreviewFragment = (InboxImagePreviewFragment) newFragment;

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		// Replace whatever is in the container with this fragment
		transaction.replace(R.id.container, newFragment);

		// Commit the transaction
		transaction.commit();

		// Hide reverse cam
		btnFlip.setVisibility(View.GONE);
		layoutImport.setVisibility(View.GONE);
	}

	/**
	 * Reattaches the same camera fragment instance that was showing before the preview, so the
	 * back or front choice survives a preview.
	 */
	public void retake() {
		getFragmentManager().beginTransaction().replace(R.id.container, current)
				.commit();
		// make visible reverse cam btn
		btnFlip.setVisibility(View.VISIBLE);
		layoutImport.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox_camera_activity);
		updatePadding();
		btnFlip = (Button) findViewById(R.id.btnFlip);
		btnImportFromGallery = findViewById(R.id.btnImportFromGallery);
		btnImportFromFacebook = findViewById(R.id.btnImportFromFacebook);
		layoutImport = findViewById(R.id.layoutImport);
		btnClose = (Button) findViewById(R.id.btnClose);

		btnFlip.setOnClickListener(this);
		btnImportFromGallery.setOnClickListener(this);
		btnImportFromFacebook.setOnClickListener(this);
		btnClose.setOnClickListener(this);

		// Starts on the back camera; ffc stays null until the user flips.
		isUsingFrontCamera = false;
		std = InboxCameraFragment.newInboxCameraFragment(isUsingFrontCamera);
		current = std;
		getFragmentManager().beginTransaction()
				.replace(R.id.container, current).commit();
	}

	/**
	 * Entry point for edited photos and for photos that skip the editor.
	 */
	public void loadImagePreview(String imageFile) {
		layoutImport.setVisibility(View.GONE);
		btnFlip.setVisibility(View.GONE);
		openImagePreview(imageFile);
	}

	public void hideImagePreview() {
		layoutImport.setVisibility(View.VISIBLE);
		btnFlip.setVisibility(View.VISIBLE);
		retake();
	}

	@Override
	public void onClick(View v) {
		if (v == btnFlip) {
			// Flipping is blocked while recording so the recording fragment isn't detached
			// mid-capture. Example: isUsingFrontCamera false, so ffc is created with
			// newInboxCameraFragment(true), current becomes ffc and the flag becomes true.
			if (current == null || !current.isRecording()) {
				if (isUsingFrontCamera) {
					if (std == null)
						std = InboxCameraFragment
								.newInboxCameraFragment(!isUsingFrontCamera);
					current = std;
				} else {
					if (ffc == null)
						ffc = InboxCameraFragment
								.newInboxCameraFragment(!isUsingFrontCamera);
					current = ffc;
				}
				isUsingFrontCamera = !isUsingFrontCamera;
				getFragmentManager().beginTransaction()
						.replace(R.id.container, current).commit();
			}
		} else if (v == btnImportFromGallery) {
			if (current == null || !current.isRecording()) {
				if (current == null || !current.isRecording()) {
					// Slide-up sheet offering photos or videos; each option opens the system
					// picker on the external media store with its own request code, and the result
					// arrives in onActivityResult.
					PopupUtils
							.showSimpleOptions2ItemSlideUp(
									InboxCameraActivity.this,
									getString(R.string.camera_title_record_option),
									getString(R.string.camera_text_record_option_photos),
									getString(R.string.camera_text_record_option_videos),
									getString(R.string.dialog_button_cancel),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent i = new Intent(
													Intent.ACTION_PICK,
													android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(
													i,
													RESULT_LOAD_IMAGE);

										}
									}, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent i = new Intent(
													Intent.ACTION_PICK,
													android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(
													i,
													RESULT_LOAD_VIDEO);

										}
									}, null);
				}
			}
		} else if (v == btnClose) {
			if (current == null || !current.isRecording()) {
				finish();
			}

		} else if (v == btnImportFromFacebook) {
			if (current == null || !current.isRecording()) {
				Intent msg = new Intent(this, FacebookAlbumActivity.class);
				startActivityForResult(msg, RESULT_LOAD_FROM_FACEBOOK);
			}
		}
	}

	/**
	 * Final step for a video: the caller reads the path under BUNDLE_CAPTURED_VIDEO_PATH, and the
	 * activity closes.
	 */
	public void sendVideo(String filePath) {
		// Send the video path back to the calling activity

		Intent intent = new Intent();
		intent.putExtra(BUNDLE_CAPTURED_VIDEO_PATH, filePath);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void sendPhoto(String filePath) {
		// Send the photo path back to the calling activity

		Intent intent = new Intent();
		intent.putExtra(BUNDLE_CAPTURED_PHOTO_PATH, filePath);
		intent.putExtra(BUNDLE_BROWSE_PHOTO, false);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The file path in the given column of a picked content URI, or null when the provider has no
	 * such column or no row.
	 */
	private String pickedFilePath(Uri uri, String column) {
		String path = null;
		// Asks the content provider for just the one column of the picked row.
		Cursor cursor = getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(column);
			// getColumnIndex returns -1 for a missing column, and an empty cursor fails
			// moveToFirst; either case leaves path null. The cursor is closed whenever the query
			// returned one.
			if (cursor.moveToFirst() && columnIndex >= 0)
				path = cursor.getString(columnIndex);
			cursor.close();
		}
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every branch except the editor one needs RESULT_OK and non-null data, so a cancelled
		// picker leaves the camera screen as it was.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& data != null) {

			Uri selectedImage = data.getData();
			String picturePath = pickedFilePath(selectedImage, MediaStore.Images.Media.DATA);
			// A null path, when the provider has no file column, is ignored and no editor opens.
			if (picturePath != null)
				openAviaryEditor(picturePath);
		} else if (requestCode == RESULT_LOAD_VIDEO && resultCode == RESULT_OK
				&& data != null) {

			Uri selectedImage = data.getData();
			String picturePath = pickedFilePath(selectedImage, MediaStore.Video.Media.DATA);
			if (picturePath != null) {
				// The preview name is the generated prefix followed by the file's last path
				// segment; for /sdcard/DCIM/clip.mp4 that is the prefix plus clip.mp4.
				String filename = JustSayHiUtil.generateResourcePrefix()
						+ picturePath.substring(picturePath.lastIndexOf("/") + 1);

				// launch preview, from there send back if needed
				openVideoPreview(filename, picturePath);
			}

		} else if ((requestCode == RESULT_LOAD_FROM_FACEBOOK || requestCode == RESULT_LOAD_FROM_INSTAGRAM)
				&& resultCode == RESULT_OK && data != null) {

			Uri selectedImage = data.getData();

			// These activities return a Uri whose path part is used as the local file path of the
			// image.
			String picturePath = selectedImage.getPath();

			openAviaryEditor(picturePath);
		} else if (requestCode == REQUEST_AVIARY_EDITOR && resultCode == RESULT_OK) {

			Uri selectedImage = data.getData();

			// The path of the editor's output Uri, which openAviaryEditor set to a new cache file.
			String picturePath = selectedImage.getPath();

			loadImagePreview(picturePath);
		}
	}

	/**
	 * Opens the Aviary editor on the given image, or previews the image directly when the device
	 * is 64-bit.
	 */
	public void openAviaryEditor(String imageName) {
		// check whether device is 64 bit version
		boolean is64BitDevices = false;
		// SUPPORTED_ABIS exists only from Lollipop on; on older devices the flag stays false, so
		// the editor is always used there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String[] abis = android.os.Build.SUPPORTED_ABIS;
			for (String s : abis) {
				// Any ABI name containing 64, such as arm64-v8a, marks the device as 64-bit.
				if (s.contains("64")) {
					is64BitDevices = true;
					break;
				}
			}
		}

		boolean launchEditor = !is64BitDevices;

		if (launchEditor) {
			Uri imageUri = Uri.parse(imageName);

			Intent imageEditorIntent;

			if (imageUri != null) {

				// The edited image goes to a new file in the cache, so the picked file is kept.
				imageEditorIntent = new AviaryIntent.Builder(this)
						.setData(imageUri).withOutput(Uri.parse(JustSayHiUtil.cacheDir() + JustSayHiUtil.generateRandomName() + ".jpg")).build();

				startActivityForResult(imageEditorIntent, REQUEST_AVIARY_EDITOR);

			}
		} else {
			// On 64-bit devices the picked image is previewed unedited, from its original path.
			loadImagePreview(imageName);
		}
	}

}
