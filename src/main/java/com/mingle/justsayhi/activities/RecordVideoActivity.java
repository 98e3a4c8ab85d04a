/*
 * Runs the capture screen: a recording fragment sits in R.id.container and is swapped for a video
 * or image preview fragment, and the public methods publish, publishPhoto, retake and
 * hideImagePreview lead out of a preview. Media can also be imported from the gallery, a Facebook
 * album activity or an Instagram images activity. onActivityResult sends picked images through the
 * image editor (or straight to the preview) and picked videos through a size check into the video
 * preview. Publishing creates a server record first, then adds it to the in-memory user, hands the
 * local file to the application for upload and finishes with RESULT_OK. A help overlay fades in on
 * first launch and fades out on tap.
 */
package com.mingle.justsayhi.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.chartbeat.androidsdk.Tracker;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.global.utils.PopupUtils;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.ImagePreviewFragment;
import com.mingle.justsayhi.fragments.RecordVideoFragment;
import com.mingle.justsayhi.fragments.RecordVideoPreviewFragment;
import com.mingle.justsayhi.models.CreateVideoRequest;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.UserMedia;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.FileUtils;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.steelkiwi.instagramhelper.InstagramHelper;
import com.xone.annotations.DisableTips;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import retrofit.RetrofitError;
import retrofit.client.Response;

@DisableTips
public class RecordVideoActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * REQUEST_AVIARY_EDITOR marks the editor's result, which goes on to the image preview.
     */
    private static final int RESULT_LOAD_IMAGE = 1001;
    private static final int RESULT_LOAD_VIDEO = 1002;
    private static final int RESULT_LOAD_FROM_FACEBOOK = 1003;
    private static final int RESULT_LOAD_FROM_INSTAGRAM = 1004;
    private static final int REQUEST_AVIARY_EDITOR = 1005;
    /**
     * findHelpViews sets this key to true before the first display, so the overlay is skipped on
     * every later launch while the preference holds.
     */
    private static final String PREFERENCE_IS_SHOW_CAMERA_HELP = "com.mingle.justsayhi.PREFERENCE_IS_SHOW_CAMERA_HELP";
    /**
     * Length of each help overlay fade in milliseconds, the unit ObjectAnimator.setDuration takes.
     */
    private static int TIME_FADE = 500;

    /**
     * The recording fragment last placed in the container; retake and the flip button put it back,
     * and its isRecording state gates flipping, closing and gallery import.
     */
    private RecordVideoFragment current = null;
    /**
     * Always built with the front-camera flag false, in onCreate or on a flip if still null, and
     * reused on later flips.
     */
    private RecordVideoFragment std = null;
    /**
     * Built on the first flip with the front-camera flag true, then kept, so flipping back and
     * forth reuses both fragment instances.
     */
    private RecordVideoFragment ffc = null;
    /**
     * Created only by openVideoPreview and openImagePreview; until one of them runs it is null and
     * the publish methods skip showing it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        increasePageView();
        setContentView(R.layout.record_video_activity);
        getWindow().setBackgroundDrawable(null);
        updatePadding();
        btnFlip = (Button) findViewById(R.id.btnFlip);
        layoutImport = findViewById(R.id.layoutImport);
        btnClose = (Button) findViewById(R.id.btnClose);
        btnImportFromGallery = findViewById(R.id.btnImportFromGallery);
        btnImportFromFacebook = findViewById(R.id.btnImportFromFacebook);
        btnImportFromInstagram = findViewById(R.id.btnImportFromInstagram);
        btnFlip.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnImportFromGallery.setOnClickListener(this);
        btnImportFromFacebook.setOnClickListener(this);
        btnImportFromInstagram.setOnClickListener(this);
        // Starts with the flag false and std shown, which is the state onClick expects when it
        // picks ffc on the first flip.
        this.isUsingFrontCamera = false;
        std = RecordVideoFragment.newRecordVideoFragment(isUsingFrontCamera);
        current = std;
        getFragmentManager().beginTransaction().replace(R.id.container, current).commit();
        // Called after setContentView because it looks up the overlay views with findViewById.
        findHelpViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventsTrackingUtil.sendUpsightEvent(getApplicationContext(), getString(R.string.event_show_camera_view));
        Tracker.trackView(getString(R.string.chartbeats_capture_view_id), getString(R.string.chartbeats_capture_view));
        // Checked on every resume, so returning from a picker or the editor also re-checks the
        // user; a missing user goes to the splash screen, invalid data shows a popup whose button
        // finishes this activity.
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else if (!User.isValidData(user)) {
            JustSayHiUtil.showSimplePopupWithCustomView(this, "Your data is invalid. Please go to settings and fill it.", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Each open call builds a fresh preview fragment and stores it here, replacing the previous
     * one.
     */
    ImagePreviewFragment imagePreviewFragment;
    RecordVideoPreviewFragment recordVideoPreviewFragment;
    /**
     * Upper limit for imported gallery videos, compared with FileUtils.getFileSize in
     * onActivityResult; a size of exactly 20000000 passes, 20000001 shows the too-large popup.
     */
    public static long MAX_FILE_SIZE = 20000000;

    /**
     * Replaces the recorder with a video preview, passing the name and path as fragment arguments;
     * flip and import stay hidden until retake shows them again, and a new progress dialog is made
     * for publish to use.
     */
    public void openVideoPreview(String videoName, String fullLocalPath) {
        Bundle arg = new Bundle();
        arg.putString("com.mingle.justsayhi.fragments.RecordVideoPreviewFragment.ARG_VIDEO_NAME", videoName);
        arg.putString("com.mingle.justsayhi.fragments.RecordVideoPreviewFragment.ARG_VIDEO_PATH", fullLocalPath);
        recordVideoPreviewFragment = new RecordVideoPreviewFragment();
        recordVideoPreviewFragment.setArguments(arg);
        getFragmentManager().beginTransaction().replace(R.id.container, recordVideoPreviewFragment).commit();
        btnFlip.setVisibility(View.GONE);
        layoutImport.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.message_please_wait));
    }

    /**
     * Shows the import and flip controls and delegates to retake, which sets the same visibility
     * again.
     */
    public void hideImagePreview() {
        layoutImport.setVisibility(View.VISIBLE);
        btnFlip.setVisibility(View.VISIBLE);
        retake();
    }

    /**
     * Puts back the same fragment instance held in current, so the camera last chosen with flip is
     * kept.
     */
    public void retake() {
        getFragmentManager().beginTransaction().replace(R.id.container, current).commit();
        btnFlip.setVisibility(View.VISIBLE);
        layoutImport.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the progress dialog, asks the server to create a video record with the user's device
     * id, auth token, name and optional location, and continues in the callback.
     */
    public void publish(String videoName, String fullLocalPath) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            if (progressDialog != null) {
                progressDialog.show();
            }
            CreateVideoRequest createVideoRequest = new CreateVideoRequest();
            createVideoRequest.setDevice_id(user.getDevice_id());
            createVideoRequest.setAuth_token(user.getAuth_token());
            createVideoRequest.setName(videoName);
            // Location is only added when a name was stored in preferences; otherwise the request
            // leaves it unset.
            String locationName = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.location_name");
            if (locationName != null) {
                createVideoRequest.setLocation(locationName);
            }
            ReTroFitConnector.justSayHiApi.createVideo(ApiUtils.defaultParams(), createVideoRequest, new retrofit.Callback<UserVideo>() {
                @Override
                public void success(UserVideo userVideo, Response response) {
                    // Reads the application's user again when the response arrives instead of
                    // reusing the one from the start, so a user cleared in the meantime leads to
                    // the splash screen.
                    User user = JustSayHiApplication.getApplication().getUser_2();
                    if (user == null) {
                        JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                    } else {
                        ArrayList<UserVideo> listVideos = user.getVideos();
                        // A null list is replaced by a new one attached to the user, so the new
                        // video is stored on the user.
                        if (listVideos == null) {
                            listVideos = new ArrayList<UserVideo>();
                            JustSayHiApplication.getApplication().getUser_2().setVideos(listVideos);
                        }
                        listVideos.add(userVideo);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The status is set on the same object already added to the list, so the
                        // list entry shows UNAPPROVED as well.
                        userVideo.setVideo_status(UserMedia.UNAPPROVED);
                        // Upload of the local file starts only after the server record exists; the
                        // activity then ends with RESULT_OK.
                        JustSayHiApplication.getApplication().uploadVideo(userVideo, videoName, fullLocalPath);
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request only closes the dialog; the preview stays open so publish
                    // can be called again.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Same flow as publish, but sends the request to createPhoto, adds the result to the user's
     * photo list and uploads through uploadPhoto.
     */
    public void publishPhoto(String photoName, String fullLocalPath) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            if (progressDialog != null) {
                progressDialog.show();
            }
            CreateVideoRequest createVideoRequest = new CreateVideoRequest();
            createVideoRequest.setDevice_id(user.getDevice_id());
            createVideoRequest.setAuth_token(user.getAuth_token());
            createVideoRequest.setName(photoName);
            String locationName = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.location_name");
            if (locationName != null) {
                createVideoRequest.setLocation(locationName);
            }
            ReTroFitConnector.justSayHiApi.createPhoto(ApiUtils.defaultParams(), createVideoRequest, new retrofit.Callback<UserPhoto>() {
                @Override
                public void success(UserPhoto userPhoto, Response response) {
                    User user = JustSayHiApplication.getApplication().getUser_2();
                    if (user == null) {
                        JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                    } else {
                        ArrayList<UserPhoto> listPhotos = user.getPhotos();
                        if (listPhotos == null) {
                            listPhotos = new ArrayList<UserPhoto>();
                            user.setPhotos(listPhotos);
                        }
                        listPhotos.add(userPhoto);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        userPhoto.setPhoto_status(UserMedia.UNAPPROVED);
                        JustSayHiApplication.getApplication().uploadPhoto(userPhoto, photoName, fullLocalPath);
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Hides the import and flip controls, then opens the image preview, which hides them again and
     * creates the progress dialog.
     */
    public void loadImagePreview(String imageFile) {
        layoutImport.setVisibility(View.GONE);
        btnFlip.setVisibility(View.GONE);
        openImagePreview(imageFile);
    }

    /**
     * Opens the image editor on the given path, or goes straight to the image preview on devices
     * reporting a 64-bit ABI.
     */
    public void openAviaryEditor(String imagePath) {
        // for now we do not support avairy editor for 64bit devices
        boolean isSupport64bit = false;
        // SUPPORTED_ABIS is only read from Lollipop on; on older versions the flag stays false and
        // the editor is tried. Example: a device listing "arm64-v8a" sets the flag and skips the
        // editor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if (abi.contains("64")) {
                    isSupport64bit = true;
                    break;
                }
            }
        }
        if (isSupport64bit) {
            loadImagePreview(imagePath);
        }
        else {
            // The plain file path is parsed into a Uri for the editor's input.
            Uri imagePathUri = Uri.parse(imagePath);
            if (imagePathUri != null) {
                try {
                    // The editor writes its result to a new file in the cache, so the input file
                    // is kept.
                    Intent imageEditorIntent = new AviaryIntent.Builder(this).setData(imagePathUri)
                            .withOutput(Uri.parse(JustSayHiUtil.cacheDir() + JustSayHiUtil.generateRandomName() + ".jpg"))
                            .build();
                    // The edited image comes back in onActivityResult under REQUEST_AVIARY_EDITOR,
                    // where its path opens the preview.
                    startActivityForResult(imageEditorIntent, REQUEST_AVIARY_EDITOR);
                } catch (NoSuchMethodError | NoSuchElementException e) {
                    // Fall back to the plain preview when the editor cannot be started
                    loadImagePreview(imagePath);
                }
            }
        }
    }

    /**
     * Builds a new image preview fragment with the image path as its argument, hides flip and
     * import, and creates the progress dialog publishPhoto shows.
     */
    public void openImagePreview(String imageName) {
        Bundle arg = new Bundle();
        arg.putString("com.mingle.justsayhi.fragments.RecordVideoPreviewFragment.ARG_IMAGE_NAME", imageName);
        imagePreviewFragment = new ImagePreviewFragment();
        imagePreviewFragment.setArguments(arg);
        getFragmentManager().beginTransaction().replace(R.id.container, imagePreviewFragment).commit();
        btnFlip.setVisibility(View.GONE);
        layoutImport.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.message_please_wait));
    }

    /**
     * Bound in onCreate; onClick tells the buttons apart by comparing the clicked view with these
     * references.
     */
    Button btnFlip;
    View layoutImport;
    Button btnClose;
    View btnImportFromGallery;
    View btnImportFromFacebook;
    View btnImportFromInstagram;
    /**
     * True while ffc is the current fragment; only the flip branch of onClick toggles it.
     */
    boolean isUsingFrontCamera;

    @Override
    public void onClick(View view) {
        // The flip, close and gallery branches do nothing while the current fragment is recording.
        if (view == btnFlip) {
            // Prevent switch camera if we're recording
            if (current == null || !current.isRecording()) {
                // Picks the fragment for the other camera. Example: from the start state (false)
                // ffc is built with !false = true and shown, the flag becomes true, and the next
                // flip returns to std.
                if (isUsingFrontCamera) {
                    if (std == null) {
                        std = RecordVideoFragment.newRecordVideoFragment(!this.isUsingFrontCamera);
                    }
                    current = std;
                } else {
                    if (ffc == null) {
                        ffc = RecordVideoFragment.newRecordVideoFragment(!this.isUsingFrontCamera);
                    }
                    current = ffc;
                }
                // The flag is toggled after choosing, so the !isUsingFrontCamera passed above
                // refers to the camera being switched to.
                isUsingFrontCamera = !isUsingFrontCamera;
                getFragmentManager().beginTransaction().replace(R.id.container, current).commit();
            }
        } else if (view == btnClose) {
            if (current == null || !current.isRecording()) {
                // Ends without a result other than RESULT_CANCELED, so a caller can tell a close
                // from a publish.
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (view == btnImportFromGallery) {
            if (current == null || !current.isRecording()) {
                // Slide-up with two choices: the first opens the system image picker, the second
                // the video picker, each returning to onActivityResult with its own request code.
                PopupUtils.showSimpleOptions2ItemSlideUp(
                        RecordVideoActivity.this,
                        getString(R.string.camera_title_record_option),
                        getString(R.string.camera_text_record_option_photos),
                        getString(R.string.camera_text_record_option_videos),
                        getString(R.string.dialog_button_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(i, RESULT_LOAD_IMAGE);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(i, RESULT_LOAD_VIDEO);
                            }
                        },
                        null);
            }
        } else if (view == btnImportFromFacebook) {
            // The album activity returns the chosen image's Uri, handled with the Instagram result
            // in onActivityResult.
            Intent msg = new Intent(this, FacebookAlbumActivity.class);
            startActivityForResult(msg, RESULT_LOAD_FROM_FACEBOOK);
        } else if (view == btnImportFromInstagram) {
            // Signs in first; the result 7373 opens the picker.
            InstagramHelper.loginFromActivity(this);
        }
    }

    /**
     * Reached only from onActivityResult when request code 7373 comes back with RESULT_OK.
     */
    private void openInstagram() {
        Intent msg = new Intent(this, InstagramImagesActivity.class);
        startActivityForResult(msg, RESULT_LOAD_FROM_INSTAGRAM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked gallery image is turned into a file path and passed to openAviaryEditor; any
        // exception is logged and the screen stays on the recorder.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                Uri selectedImage = data.getData();

                String picturePath = FileUtils.getPath(this, selectedImage);
                openAviaryEditor(picturePath);
            } catch (Exception e) {
                Log.e("RecordVideoActivity", "File select error", e);
            }
        } else if (requestCode == RESULT_LOAD_VIDEO && resultCode == RESULT_OK && data != null) {
            try {
                Uri selectedImage = data.getData();
                String picturePath = FileUtils.getPath(this, selectedImage);
                // The random name is what the video is published as; the file itself stays at its
                // picked path.
                String filename = JustSayHiUtil.generateRandomName() + ".mp4";
                // Example: a file size of 25000000 exceeds MAX_FILE_SIZE, so the popup appears and
                // no preview opens.
                if (FileUtils.getFileSize(picturePath) <= MAX_FILE_SIZE) {
                    openVideoPreview(filename, picturePath);
                } else {
                    JustSayHiUtil.showSimplePopupWithCustomView(this, getString(R.string.camera_message_video_so_large), "", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }
            } catch (Exception e) {
                Log.e("RecordVideoActivity", "File select error", e);
            }

        } else if (requestCode == 7373 && resultCode == RESULT_OK) {
            // authorization finished, open the Instagram picker
            openInstagram();
        } else if ((requestCode == RESULT_LOAD_FROM_FACEBOOK || requestCode == RESULT_LOAD_FROM_INSTAGRAM) && resultCode == RESULT_OK && data != null) {
            // The returned Uri's path is used directly as a file path for the editor.
            Uri selectedImage = data.getData();
            String picturePath = selectedImage.getPath();
            openAviaryEditor(picturePath);
        }
        else if (requestCode == REQUEST_AVIARY_EDITOR && resultCode == RESULT_OK) {
            // The editor's output Uri path, the cache file set in openAviaryEditor, opens the
            // image preview.
            Uri selectedImage = data.getData();
            String picturePath = selectedImage.getPath();
            loadImagePreview(picturePath);
        }
    }

    /**
     * Overlay views, looked up only on the launch where the help is shown; otherwise they stay
     * null.
     */
    private RelativeLayout helpView;
    private RelativeLayout helpView1;

    /**
     * The flag is saved before the overlay is shown, so it will not appear again even if this
     * screen closes during the animation.
     */
    private void findHelpViews() {
        boolean isShowedHelpText = PreferenceUtil.getBoolSharePreferenceForKey(PREFERENCE_IS_SHOW_CAMERA_HELP);
        if (!isShowedHelpText) {
            PreferenceUtil.saveToPreference(getApplicationContext(), PREFERENCE_IS_SHOW_CAMERA_HELP, true);
            helpView = (RelativeLayout) findViewById(R.id.helpView);
            helpView1 = (RelativeLayout) findViewById(R.id.helpView1);
            showHelpView1();
        }
    }

    /**
     * Makes both views visible and fades helpView1 in; the tap listener is attached only when the
     * fade ends, so taps during the fade-in do nothing.
     */
    private void showHelpView1() {
        helpView.setVisibility(View.VISIBLE);
        helpView1.setVisibility(View.VISIBLE);
        ObjectAnimator animHelp1 = ObjectAnimator.ofFloat(helpView1, "alpha", 0f, 1f);
        animHelp1.setDuration(TIME_FADE);
        animHelp1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideHelpView1();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animHelp1.start();
    }

    /**
     * helpView is disabled for the fade-out so extra taps are ignored, then re-enabled and hidden
     * when the animation ends.
     */
    private void hideHelpView1() {
        helpView.setEnabled(false);
        ObjectAnimator animHelp1 = ObjectAnimator.ofFloat(helpView1, "alpha", 1f, 0f);
        animHelp1.setDuration(TIME_FADE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animHelp1);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                helpView.setEnabled(true);
                helpView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.start();
    }
}
