/*
 * Camera screen that takes a photo on a short tap of the record button and records a video of at
 * most ten seconds while the button is held. It builds on CameraFragment: this class supplies the
 * camera facing and the output files, both named at random under the cache directory, and receives
 * the picture and video results, which it hands to RecordVideoActivity for editing or preview. A
 * one-second long-press Runnable on a Handler starts recording, and a ValueAnimator fills the
 * circular button during recording and stops the recording when it runs out.
 */
package com.mingle.justsayhi.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.cam2.AbstractCameraActivity;
import com.commonsware.cwac.cam2.CameraEngine;
import com.mingle.global.utils.ScreenUtil;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.RecordVideoActivity;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.widgets.RecordCircularProgressButton;

import java.io.File;

public class RecordVideoFragment extends CameraFragment implements
        View.OnTouchListener {
    private static final String KEY_USE_FFC = "com.mingle.justsayhi.camera.USE_FFC";
    private static final String TAG = "RecordVideoFragment";
    /**
     * The animator runs from 0 to MAX_PROGRESS over MAX_DURATION milliseconds, so the button fills
     * by one unit every 100 ms and recording stops after 10 seconds.
     */
    private static final int MAX_PROGRESS = 100;
    private static final int MAX_DURATION = 10000;

    public static int STATUS_READY_FOR_RECORD = 0;
    public static int STATUS_RECORDING = 1;
    public static int STATUS_RECORDED = 2;

    String flashMode = null;
    String photoName = null;



    private View topPadding;
    private View bottomPadding;

    RecordCircularProgressButton btnRecord;

    /**
     * The only shown place that sets KEY_USE_FFC. onCreateView and getCameraFacing read it from
     * the arguments, so a fragment created without them throws when those calls run.
     */
    public static RecordVideoFragment newRecordVideoFragment(boolean useFFC) {
        RecordVideoFragment frag = new RecordVideoFragment();
        Bundle b = new Bundle();

        b.putBoolean(KEY_USE_FFC, useFFC);
        frag.setArguments(b);

        return (frag);
    }

    // duration record
    Handler handlerDuration;
    int currentTime;
    // end duration record

    // animation processing
    ValueAnimator recordingAnimator;
    // end animation processing

    private void openVideoPreview(String videoName){
        // Assumes the host activity is a RecordVideoActivity; the path passed is the cache
        // directory joined with the name, as in getVideoOutputUri.
        RecordVideoActivity recordVideoActivity = (RecordVideoActivity)getActivity();
        recordVideoActivity.openVideoPreview(videoName, JustSayHiUtil.cacheDir() + videoName);
    }

    /**
     * Sizes the optional top and bottom spacer views to the status bar and navigation bar heights;
     * a layout lacking either spacer simply skips it. It needs getView, so it runs from
     * onViewCreated.
     */
    protected void updatePadding(){
        topPadding = getView().findViewById(R.id.padding_top);
        bottomPadding = getView().findViewById(R.id.padding_bottom);

        if(topPadding != null){
            ViewGroup.LayoutParams layoutParams = topPadding.getLayoutParams();
            layoutParams.height = ScreenUtil.getStatusBarHeight();
            topPadding.setLayoutParams(layoutParams);
        }

        if(bottomPadding != null){
            ViewGroup.LayoutParams layoutParams = bottomPadding.getLayoutParams();
            layoutParams.height = ScreenUtil.getNavigationBarHeight();
            bottomPadding.setLayoutParams(layoutParams);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        updatePadding();
    }

    public void onCreate(Bundle state) {
        super.onCreate(state);

        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The camera preview from CameraFragment is placed inside the R.id.camera container of
        // this fragment's own layout, and that layout is what gets returned.
        View cameraView = super.onCreateView(inflater, container, savedInstanceState);
        View results = inflater.inflate(R.layout.record_video_fragment, container,false);
        ((ViewGroup) results.findViewById(R.id.camera)).addView(cameraView);

        handlerRecordVideo = new Handler();
        isRecording = false;
        btnRecord = (RecordCircularProgressButton)results.findViewById(R.id.btnRecord);

        Handler handler = new Handler();
        // The touch listener is attached after a one-second delay, so touches in the first second
        // after the view is built are not handled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnRecord.setOnTouchListener(RecordVideoFragment.this);
            }
        }, 1000);

        btnRecord.setProgress(0);
        handlerDuration = new Handler();

        isUsingFrontCamera = getArguments().getBoolean(KEY_USE_FFC);


        return results;
    }

    private Handler handlerRecordVideo;

    // camera video processing
    private Runnable longPressRunable = new Runnable() {
        @Override
        public void run() {
            // Runs only if the finger stayed down for the full second, and is skipped if a
            // recording is already running.
            if(!isRecording){
                beginRecording();
                startAnimationRecording();
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v == btnRecord){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // holding the button for a second starts video recording
                    handlerRecordVideo.postDelayed(longPressRunable, 1000);
                    break;
                // A cancel only drops a pending start; a recording that already began keeps
                // running until the animator ends it.
                case MotionEvent.ACTION_CANCEL:
                    handlerRecordVideo.removeCallbacks(longPressRunable);
                    break;
                case MotionEvent.ACTION_UP:
                    // A release while recording stops the animation and the recording; a release
                    // before the second passes cancels the pending start and takes a photo
                    // instead.
                    if(isRecording){
                        stopAnimationRecording();
                        endRecording();
                    } else {
                        handlerRecordVideo.removeCallbacks(longPressRunable);
                        takeSimplePicture();
                    }
                    break;

            }
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return (false);
    }

    boolean isUsingFrontCamera;
    @Override
    protected AbstractCameraActivity.Facing getCameraFacing() {
        // Uses the front camera when the KEY_USE_FFC argument is true and the back camera
        // otherwise.
        isUsingFrontCamera = getArguments().getBoolean(KEY_USE_FFC);
        return(isUsingFrontCamera?AbstractCameraActivity.Facing.FRONT:AbstractCameraActivity.Facing.BACK);
    }

    private void generateNewPhotoName(){
        photoName = JustSayHiUtil.generateRandomName() + ".jpg";
    }

    @Override
    protected Uri getPhotoOutputUri() {
        // Each call picks a new random .jpg name and stores it in photoName. onPictureTaken
        // rebuilds the path from that field, so both refer to the same file only if no later call
        // replaced the name. Returns null if building the Uri throws.
        Uri results = null;
        generateNewPhotoName();

        File fileOutput = new File(JustSayHiUtil.cacheDir() + photoName);

        try {
            results = Uri.fromFile(fileOutput);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    void takeSimplePicture() {
        // Re-enabled in onPictureTaken, or here if takePicture throws.
        btnRecord.setEnabled(false);
        try {
            takePicture();
        }
        catch (Exception e) {
            Log.e(TAG, "Exception trying to take picture: " + e);
            btnRecord.setEnabled(true);
        }
    }

    @Override
    protected void onPictureTaken(CameraEngine.PictureTakenEvent event) {
        // On success the saved file is sent to the activity's editor; either way the button is
        // enabled again.
        if (event.exception == null) {
            btnRecord.setEnabled(true);

            String imageFilePath = JustSayHiUtil.cacheDir() + photoName;

            RecordVideoActivity act = (RecordVideoActivity)getActivity();
            act.openAviaryEditor(imageFilePath);
        }
        else {
            Log.e(TAG, "Exception trying to take picture: " + event.exception);
            btnRecord.setEnabled(true);
        }
    }

    // video
    String videoName;

    private void generateNewVideoName(){
        videoName = JustSayHiUtil.generateRandomName() + ".mp4";
    }

    @Override
    protected Uri getVideoOutputUri() {
        // Follows the same pattern as getPhotoOutputUri, with an .mp4 name kept in videoName for
        // onVideoTaken.
        Uri results = null;
        generateNewVideoName();

        File fileOutput = new File(JustSayHiUtil.cacheDir() + videoName);

        try {
            results = Uri.fromFile(fileOutput);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    private void beginRecording() {
        // Exceptions from record are logged and not rethrown, and the touch handler starts the
        // animation regardless.
        try {
            record();
        }
        catch (Exception e) {
            Log.e(TAG, "Exception trying to record", e);
        }
    }

    private void endRecording(){
        try {
            stopRecording();
        }
        catch (Exception e) {
            Log.e(TAG, "Exception trying to stop recording", e);
        }
    }

    @Override
    protected void onVideoTaken(CameraEngine.VideoTakenEvent event) {
        // On success, opens the preview for the file named by videoName; a failure is only logged
        // and the screen stays as it is.
        if (event.exception == null) {
            openVideoPreview(videoName);
        }
        else {
            Log.e(TAG, "Exception trying to record: " + event.exception);
        }
    }

    // end video
    // end camera video processing

    // animation processing
    private void startAnimationRecording(){
        // Example: 2.5 seconds in, the animated value is 25, so the button shows 25. When the
        // animator ends, recording stops without the finger being lifted.
        recordingAnimator = ValueAnimator.ofFloat(0, MAX_PROGRESS);
        recordingAnimator.setDuration(MAX_DURATION);
        recordingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Values that truncate to 100 are skipped, so the full ring is never drawn before
                // the end listener resets progress to 0.
                if((int)progress < 100)
                    btnRecord.setProgress((int)progress);
            }
        });

        recordingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached through cancel, because ValueAnimator.cancel calls onAnimationEnd
                // after onAnimationCancel.
                btnRecord.setProgress(0);
                endRecording();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        recordingAnimator.start();
    }

    private void stopAnimationRecording(){
        // The cancel also triggers onAnimationEnd above, which resets progress and calls
        // endRecording; onTouch then calls endRecording itself as well.
        recordingAnimator.cancel();
        btnRecord.setProgress(0);
    }
    // end animation processing
}
