/*
 * Lets the user pick a photo from their Facebook albums and returns it as a local file. On
 * creation it logs in through FacebookHelper if needed, then loads album pages and the profile
 * name. Pages accumulate in albums and go to the adapter once the last page arrives. Tapping an
 * album opens FacebookImagesActivity for a result carrying a photo URL. That photo is downloaded
 * into the cache directory, and the file's Uri is returned as the result data with RESULT_OK.
 */
package com.mingle.justsayhi.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.adapters.FacebookAlbumAdapter;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.utils.facebook.FacebookHelper;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.actions.Cursor;
import com.sromku.simple.fb.entities.Album;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnAlbumsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.xone.annotations.DisableTips;

import java.util.ArrayList;
import java.util.List;

@DisableTips
public final class FacebookAlbumActivity extends BaseFragmentActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener {
	private FacebookHelper facebookHelper;
	private List<Album> albums;
	private FacebookAlbumAdapter adapter;

	private ListView listView;
	private TextView tvFacebookName;
	private Button btnClose;
	private TextView tvEmptyMesage;

	/**
	 * This request code separates the photo-picking result from the activity results that
	 * SimpleFacebook handles.
	 */
	private final static int REQUEST_CHOOSE_PHOTO_FROM_ALBUM = 1;

	private ThinDownloadManager downloadManager;
	/**
	 * destUri is set by createDownloadRequest and read by downloadStatusListener when the download
	 * completes. A newer request replaces it.
	 */
	Uri destUri;
	String resultUrl;

	/**
	 * what to do when logged in facebook account in our app
	 */
	private OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onLogin(String accessToken, List<Permission> acceptedPermissions,
		                    List<Permission> declinedPermissions) {
			// A fresh login starts the same loading sequence as onCreate does when a session
			// already exists.
			showLoading();
			facebookHelper.mSimpleFacebook.getAlbums(new AlbumsListener());
			getMe();
		}
		@Override
		public void onCancel() {
		}

		@Override
		public void onFail(String reason) {
		}

		@Override
		public void onException(Throwable throwable) {
		}

	};
	private DownloadStatusListener downloadStatusListener = new DownloadStatusListener() {
		@Override
		public void onDownloadComplete(int id) {
			// destUri points at the downloaded file, set when the request was created. A failed
			// download hides the loading state.
			if (destUri != null) {
				Intent resultIntent = new Intent();
				resultIntent.setData(destUri);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		}

		@Override
		public void onDownloadFailed(int id, int errorCode, String errorMessage) {
			hideLoading();
		}

		@Override
		public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {

		}
	};

	/**
	 * Only the "name" field is requested. A null profile leaves the name label untouched.
	 */
	private void getMe() {
		Profile.Properties properties = new Profile.Properties.Builder()
				.add("name")
				.build();
		facebookHelper.mSimpleFacebook.getProfile(properties, new OnProfileListener() {
			@Override
			public void onComplete(Profile response) {
				super.onComplete(response);
				if (response != null) {
					tvFacebookName.setText(response.getName());
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_albums_activity);
		getWindow().setBackgroundDrawable(null);
		updatePadding();
		albums = new ArrayList<Album>();
		adapter = new FacebookAlbumAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		tvFacebookName = (TextView) findViewById(R.id.tvFacebookName);
		btnClose = (Button) findViewById(R.id.btnClose);
		tvEmptyMesage = (TextView) findViewById(R.id.tvEmptyMesage);

		listView.setAdapter(adapter);

		facebookHelper = new FacebookHelper(this, onLoginListener);

		listView.setOnItemClickListener(this);
		btnClose.setOnClickListener(this);

		// facebookHelper.onResume is called before isLogin is checked, so mSimpleFacebook is
		// ready. This lets an existing session skip the login flow.
		facebookHelper.onResume();
		if (facebookHelper.mSimpleFacebook.isLogin()) {
			showLoading();
			facebookHelper.mSimpleFacebook.getAlbums(new AlbumsListener());
			getMe();
		} else {
			facebookHelper.login();
		}

	/* start the downloadManager */
		downloadManager = new ThinDownloadManager(1);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This releases the download manager created in onCreate when the activity is destroyed.
		downloadManager.release();
	}

	protected void updateUI() {
	}

	/**
	 * create a download request into the cache directory
	 */
	private DownloadRequest createDownloadRequest(String downloadUrl,
	                                              DownloadStatusListener downloadStatusListener) {
		Uri downloadUri = Uri.parse(downloadUrl);
		// The destination is the cache directory joined with a generated name, so each pick gets
		// its own file path.
		destUri = Uri.parse(JustSayHiUtil.cacheDir() +
				JustSayHiUtil.generateRandomName());
		DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
				.setDestinationURI(destUri)
				.setPriority(DownloadRequest.Priority.HIGH)
				.setDownloadListener(downloadStatusListener);

		return downloadRequest;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHOOSE_PHOTO_FROM_ALBUM) {
			if (resultCode == RESULT_OK) {
				// An OK result without this extra starts no download.
				resultUrl = data.getStringExtra("com.mingle.justsayhi.FACEBOOK_PHOTO_URL");
				if (resultUrl != null) {
					showLoading();

					DownloadRequest downloadRequest = createDownloadRequest(resultUrl, downloadStatusListener);
					downloadManager.add(downloadRequest);
				}
			}
		} else {
			// Every other request code is passed to SimpleFacebook, which completes its login flow
			// from these results.
			facebookHelper.mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
		}

	}

	private class AlbumsListener extends OnAlbumsListener {
		@Override
		public void onThinking() {
			showLoading();
		}

		@Override
		public void onException(Throwable throwable) {
			hideLoading();
		}

		@Override
		public void onFail(String reason) {
			hideLoading();
		}

		@Override
		public void onComplete(List<Album> albums) {
			super.onComplete(albums);

			hideLoading();

			// Each page is appended, so earlier pages are kept while later ones arrive.
			FacebookAlbumActivity.this.albums.addAll(albums);
			hideLoading();

			// While more pages remain, the cursor asks for the next one. The adapter is only
			// filled after the final page, and the empty message is shown if no album arrived at
			// all.
			if (hasNext()) {
				enableLoadMore(getCursor());
			} else {
				if (FacebookAlbumActivity.this.albums != null && FacebookAlbumActivity.this.albums.size() > 0) {
					adapter.setLstImages(FacebookAlbumActivity.this.albums);

					tvEmptyMesage.setVisibility(View.GONE);
				} else {
					tvEmptyMesage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// The position indexes albums directly, the same list given to the adapter.
		Album album = albums.get(position);

		if (album != null) {
			Intent msg = new Intent(this, FacebookImagesActivity.class);
			msg.putExtra("com.mingle.justsayhi.FACEBOOK_ALBUM_ID", album.getId());
			msg.putExtra("com.mingle.justsayhi.FACEBOOK_ALBUM_NAME", album.getName());
			startActivityForResult(msg, REQUEST_CHOOSE_PHOTO_FROM_ALBUM);
		}

	}

	@Override
	public void onClick(View view) {
		// Closing returns RESULT_CANCELED with no data.
		if (view == btnClose) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * cursor.next requests the following page of albums.
	 */
	private void enableLoadMore(Cursor<List<Album>> cursor) {
		cursor.next();
	}

}
