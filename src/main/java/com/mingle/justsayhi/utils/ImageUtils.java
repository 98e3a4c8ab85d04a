/*
 * Provides shared display settings for Universal Image Loader and loads a user's profile picture
 * into an ImageView. The primary video thumbnail is preferred over the primary photo.
 */
package com.mingle.justsayhi.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mingle.global.widgets.LetterImageView;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageUtils {
	/**
	 * Built lazily on the first call to defaultImageOptions, then returned to every later caller.
	 */
	private static DisplayImageOptions displayOption = null;

	/**
	 * Caches on disk and in memory. The launcher icon shows for failed or empty URLs, and the
	 * loading drawable shows while an image loads.
	 */
	public static DisplayImageOptions defaultImageOptions() {
		if (displayOption == null) {
			displayOption = new DisplayImageOptions.Builder()
					.cacheOnDisk(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.showImageOnFail(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnLoading(R.drawable.loading)
					.considerExifParams(true).resetViewBeforeLoading(true)
					.build();
		}

		return displayOption;
	}

	public static void showUserProfile(User user, final ImageView view) {
		// Prefer the primary video thumbnail, fall back to the primary photo
		String imageUrl = null;

		if (user.getVideos().size() > 0 && user.getPrimary_video_id() > 0) {
			UserVideo video = UserVideo.findUserVideoById(user.getVideos(),
					user.getPrimary_video_id());
			if (video != null) {
				imageUrl = UserVideo.fullThumnailPath(video);
			}
		}

		// Runs only when no video thumbnail was found; for example, a primary video id that
		// matches no video still falls through to the photo.
		if (imageUrl == null && user.getPhotos().size() > 0
				&& user.getPrimary_photo_id() > 0) {
			UserPhoto avatar = UserPhoto.findUserPhotoById(user.getPhotos(),
					user.getPrimary_photo_id());
			if (avatar != null) {
				imageUrl = UserPhoto.fullPhotoUrl(avatar);
			}
		}

		// With neither source found, the view is left untouched.
		if (imageUrl != null) {

			// LetterImageView loads through its own setImageUrl; other views go through the shared
			// ImageLoader.
			if (view instanceof LetterImageView) {
				((LetterImageView) view).setImageUrl(imageUrl);
			} else {
				ImageLoader.getInstance().displayImage(imageUrl, view);
			}
		}
	}
}
