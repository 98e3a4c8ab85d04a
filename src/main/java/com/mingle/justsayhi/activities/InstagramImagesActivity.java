/*
 * Lets the user pick one of their recent Instagram photos and hands it back as a local file.
 * onCreate starts GetInstagramImagesTask, which fetches the recent-media JSON on a background
 * thread into mediaRecent; on success, finishWith builds a three-column asymmetric grid over that
 * data. A tap records the selected position, and the select button downloads that photo's
 * standard-resolution image into the cache directory. The download listener then returns the
 * file's Uri as result data with RESULT_OK, while close, an invalid selection or a failed download
 * return RESULT_CANCELED.
 */
package com.mingle.justsayhi.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.google.gson.Gson;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.adapters.InstagramListAdapter;
import com.mingle.justsayhi.models.JSHAsymmetricItem;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.steelkiwi.instagramhelper.model.InstagramMediaRecent;
import com.steelkiwi.instagramhelper.model.InstagramMediaRecentData;
import com.steelkiwi.instagramhelper.utils.SharedPrefUtils;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.xone.annotations.DisableTips;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

@DisableTips
public class InstagramImagesActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    public static final String MEDIA_RECENT = "media/recent";
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;

    /**
     * The parsed response, written by the background task and read on the UI thread to build the
     * grid and resolve a selection; it stays null if the request fails.
     */
    private InstagramMediaRecent mediaRecent;

    private InstagramListAdapter adapter;
    private AsymmetricGridView listView;
    private View btnSelect;
    private View btnClose;
    private TextView tvInstagramName;
    private ArrayList<JSHAsymmetricItem> instagramAsymmetricItems;
    private AsymmetricGridViewAdapter asymmetricGridViewAdapter;
    /**
     * Destination of the current download, set in createDownloadRequest and returned to the caller
     * when the download completes.
     */
    Uri destUri;
    String resultUrl;

    private ThinDownloadManager downloadManager;
    private DownloadStatusListener downloadStatusListener = new DownloadStatusListener() {
        @Override
        public void onDownloadComplete(int id) {
            // Completion is reported only when a destination exists; createDownloadRequest sets
            // one before each request is queued.
            if (destUri != null) {
                Intent resultIntent = new Intent();
                resultIntent.setData(destUri);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }

        @Override
        public void onDownloadFailed(int id, int errorCode, String errorMessage) {
            // Any download error ends the screen as cancelled, with no retry.
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instagram_images);
        getWindow().setBackgroundDrawable(null);
        updatePadding();
        listView = (AsymmetricGridView) findViewById(R.id.listView);
        btnSelect = findViewById(R.id.btnSelect);
        btnClose = findViewById(R.id.btnClose);
        tvInstagramName = (TextView) findViewById(R.id.tvInstagramName);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        btnSelect.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // The name comes from the Instagram user stored in shared preferences, so a stored login
        // is needed before this screen opens.
        tvInstagramName.setText(SharedPrefUtils.getInstagramUser(this).getData().getUsername());
        instagramAsymmetricItems = new ArrayList<JSHAsymmetricItem>();
        GetInstagramImagesTask instagramImagesTask = new GetInstagramImagesTask();
        // Loading runs off the UI thread; the grid stays empty until onPostExecute.
        instagramImagesTask.execute();
        // With one worker, queued downloads run one at a time.
        downloadManager = new ThinDownloadManager(1);
        currentOffset = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the download manager once the screen is destroyed.
        downloadManager.release();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    private DownloadRequest createDownloadRequest(String uri, DownloadStatusListener downloadStatusListener) {
        Uri downloadUri = Uri.parse(uri);
        // Each pick writes to a new, randomly named file in the app cache directory instead of
        // reusing an earlier one.
        destUri = Uri.parse(JustSayHiUtil.cacheDir() + JustSayHiUtil.generateRandomName());
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(destUri).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(downloadStatusListener);
        return downloadRequest;
    }

    /**
     * Offset handed to JSHAsymmetricItem.moarItems; it is set to 0 in onCreate.
     */
    int currentOffset;

    @Override
    public void onClick(View v) {
        if (v == btnClose) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == btnSelect) {
            // Each level of the parsed JSON is null-checked because any of them may be absent.
            // adapter and mediaRecent stay null until loading succeeds, and -1 means no tap yet;
            // all of these take the cancel path.
            if (adapter != null && mediaRecent != null
                    && adapter.getSelectedPosition() != -1
                    && mediaRecent.getData() != null
                    && mediaRecent.getData().get(adapter.getSelectedPosition()) != null
                    && ((InstagramMediaRecentData) mediaRecent.getData().get(adapter.getSelectedPosition())).getImages() != null
                    && ((InstagramMediaRecentData) mediaRecent.getData().get(adapter.getSelectedPosition())).getImages().getStandard_resolution() != null
                    && ((InstagramMediaRecentData) mediaRecent.getData().get(adapter.getSelectedPosition())).getImages().getStandard_resolution().getUrl() != null) {
                // The spinner stays up until the download listener finishes the screen.
                showLoading();
                resultUrl = ((InstagramMediaRecentData) mediaRecent.getData().get(adapter.getSelectedPosition())).getImages().getStandard_resolution().getUrl();
                DownloadRequest downloadRequest = createDownloadRequest(resultUrl, downloadStatusListener);
                downloadManager.add(downloadRequest);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private class GetInstagramImagesTask extends AsyncTask<Void, Void, Void> {
        public static final String GET = "GET";
        /**
         * Set on the background thread so onPostExecute can skip building the grid after a failed
         * request.
         */
        private boolean errorHappened;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection conn = null;
            BufferedReader br = null;
            try {
                // The stored access token decides whose media is fetched: the endpoint returns the
                // recent media of the token's own user.
                URL url = new URL("https://api.instagram.com/v1/users/self/media/recent?access_token=" + SharedPrefUtils.getToken(InstagramImagesActivity.this));
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(GET);
                conn.setDoInput(true);
                conn.connect();
                // Any status other than 200 counts as a failure, and the body is not read.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        // Lines are joined back with newlines so Gson parses the whole body as one
                        // document.
                        sb.append(line + "\n");
                    }
                    br.close();
                    Gson gson = new Gson();
                    mediaRecent = gson.fromJson(sb.toString(), InstagramMediaRecent.class);
                } else {
                    errorHappened = true;
                    // finishWith(ERROR) only breaks out of its switch, so after a failed response
                    // the grid simply stays empty.
                    finishWith(ERROR);
                }
            } catch (Exception e) {
                errorHappened = true;
                finishWith(ERROR);
                e.printStackTrace();
            } finally {
                // The reader is already closed after a successful read; closing it again here
                // covers the failure paths, and any IOException is ignored.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread, which is why the grid is built here rather than
            // in doInBackground.
            if (!errorHappened) {
                finishWith(SUCCESS);
            }
        }
    }

    /**
     * For SUCCESS this sets three columns, builds one layout item per media entry through
     * moarItems and resets the selection to -1. ERROR leaves the screen as it is.
     */
    private void finishWith(int code) {
        switch (code) {
            case SUCCESS:
                listView.setRequestedColumnCount(3);
                listView.determineColumns();
                instagramAsymmetricItems = JSHAsymmetricItem.moarItems(mediaRecent.getData().size(), currentOffset);
                adapter = new InstagramListAdapter(InstagramImagesActivity.this, mediaRecent.getData(), instagramAsymmetricItems);
                adapter.setSelectedPosition(-1);
                asymmetricGridViewAdapter =
                        new AsymmetricGridViewAdapter<>(InstagramImagesActivity.this, listView, adapter);
                listView.setAdapter(asymmetricGridViewAdapter);
                adapter.notifyDataSetChanged();
                break;
            case ERROR:
                break;
        }
    }
}
