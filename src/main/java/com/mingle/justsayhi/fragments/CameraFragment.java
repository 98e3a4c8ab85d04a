/*
 * Wraps a cwac-cam2 CameraController in a platform Fragment. The controller is created in
 * onCreateView, started in onStart, stopped in onStop and destroyed in onDestroy. Camera results
 * and lifecycle events arrive on the default EventBus only between onStart and onStop, and
 * captured photos and videos are passed on to the empty onPictureTaken and onVideoTaken hooks.
 * Protected getters supply the defaults: back camera, focus off, flash off, photo mode, classic
 * engine, high quality and zero limits. Subclasses override these getters to change behaviour.
 * Output files get timestamped names in the public DCIM directory.
 */
package com.mingle.justsayhi.fragments;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.commonsware.cwac.cam2.AbstractCameraActivity;
import com.commonsware.cwac.cam2.CameraController;
import com.commonsware.cwac.cam2.CameraEngine;
import com.commonsware.cwac.cam2.CameraSelectionCriteria;
import com.commonsware.cwac.cam2.CameraView;
import com.commonsware.cwac.cam2.FlashMode;
import com.commonsware.cwac.cam2.PictureTransaction;
import com.commonsware.cwac.cam2.VideoTransaction;
import com.mingle.justsayhi.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CameraFragment extends Fragment {

    /**
     * Set by record and cleared by stopRecording. It makes a repeated call to either method do
     * nothing.
     */
    protected boolean isRecording = false;
    private FrameLayout previewStack;
    private CameraView cameraView = null;
    /**
     * Null until init runs from onCreateView, which is why each lifecycle method checks it before
     * use.
     */
    private CameraController mCameraController;
    private View rootView;

    /**
     * An empty public constructor, which the framework needs to re-create the fragment.
     */
    public CameraFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.camera_fragment, container, false);

        previewStack = (FrameLayout) rootView.findViewById(R.id.previewStack);
        cameraView = (CameraView) rootView.findViewById(R.id.cameraView);

        // Runs after both views are found, because prepController uses cameraView and
        // previewStack.
        init();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration comes before the controller starts, so the ready, opened and result events
        // that follow reach the onEventMainThread handlers. The non-sticky default bus delivers
        // only to subscribers registered at posting time.
        EventBus.getDefault().register(this);

        if (mCameraController != null) {
            mCameraController.start();
        }
    }

    @Override
    public void onStop() {
        // The reverse of onStart: the controller stops first, then the fragment stops listening.
        if (mCameraController != null) {
            mCameraController.stop();
        }

        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mCameraController != null) {
            mCameraController.destroy();
        }

        super.onDestroy();
    }

    private void init() {
        // The controller is built from the overridable focus, flash and video settings, so
        // overrides must be ready before onCreateView.
        mCameraController = new CameraController(getFocusMode(), getFlashModes(), isVideo());

        // Camera views are attached now only if the controller already reports cameras. Otherwise
        // the ControllerReadyEvent handler calls prepController later.
        if (mCameraController != null && mCameraController.getNumberOfCameras() > 0) {
            prepController();
        }

        CameraSelectionCriteria criteria = new CameraSelectionCriteria.Builder().facing(getCameraFacing()).facingExactMatch(isFacingExactMatch()).build();

        // The engine type depends on isForceClassic, which is true by default.
        mCameraController.setEngine(CameraEngine.buildInstance(getActivity(), isForceClassic()), criteria);
        mCameraController.getEngine().setDebug(false);
    }

    /**
     * Builds one preview view per camera. The view from the layout serves camera 0, and each
     * further camera gets a new invisible view added to previewStack. Example: with 2 cameras the
     * list is [cameraView, one hidden view].
     */
    private void prepController() {
        boolean mirrorPreview = isMirrorPreview();
        LinkedList<CameraView> cameraViews = new LinkedList<>();

        cameraView.setMirror(mirrorPreview);
        cameraViews.add(cameraView);

        // Starts at 1 because index 0 reuses the layout's cameraView.
        for (int i = 1; i < mCameraController.getNumberOfCameras(); i++) {

            CameraView cv = new CameraView(getActivity());

            cv.setVisibility(View.INVISIBLE);
            cv.setMirror(mirrorPreview);
            previewStack.addView(cv);
            cameraViews.add(cv);
        }

        mCameraController.setCameraViews(cameraViews);
    }

    protected AbstractCameraActivity.Facing getCameraFacing() {
        return AbstractCameraActivity.Facing.BACK;
    }

    protected AbstractCameraActivity.FocusMode getFocusMode() {
        return AbstractCameraActivity.FocusMode.OFF;
    }

    protected List<FlashMode> getFlashModes() {
        List<FlashMode> flashModes = new ArrayList<>();
        flashModes.add(FlashMode.OFF);

        return flashModes;
    }

    protected boolean isVideo() {
        return false;
    }

    protected boolean isForceClassic() {
        return true;
    }

    protected boolean isFacingExactMatch() {
        return false;
    }

    protected boolean isUpdateMediaStore() {
        return false;
    }

    protected boolean isMirrorPreview() {
        return false;
    }

    /**
     * HIGH becomes 1 through getValue when record builds the transaction.
     */
    protected Quality getVideoQuality() {
        return Quality.HIGH;
    }

    /**
     * Passed unchanged to sizeLimit in record, as getVideoDurationLimit's value is to
     * durationLimit.
     */
    protected int getVideoSizeLimit() {
        return 0;
    }

    protected int getVideoDurationLimit() {
        return 0;
    }

    public boolean isRecording() {
        return isRecording;
    }

    protected Uri getVideoOutputUri() {
        return initVideoOutputUri();
    }

    private Uri initVideoOutputUri() {// for video transactions to take a video, it should have an output uri where to save the recorded video
        // Names use the time to the second in the US locale, so the digits stay ASCII whatever the
        // device locale is, for example Video_ plus the date, an underscore, the time, then .mp4.
        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String videoName = "Video_" + ts + ".mp4";

        Uri videoOutputUri = null;
        File videoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + videoName);

        // If the conversion throws, the trace is printed and null is returned.
        try {
            videoOutputUri = Uri.fromFile(videoFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoOutputUri;
    }

    protected void record() throws Exception {// to start recording video
        // Nothing happens while a recording is already running.
        if (!isRecording) {
            VideoTransaction.Builder b = new VideoTransaction.Builder();

            Uri output = getVideoOutputUri();
            Quality quality = getVideoQuality();
            int videoSizeLimit = getVideoSizeLimit();
            int videoDurationLimit = getVideoDurationLimit();

            // The Uri is turned back into a File through its path. Size and duration limits come
            // from the overridable getters.
            b.to(new File(output.getPath())).quality(quality.getValue()).sizeLimit(videoSizeLimit).durationLimit(videoDurationLimit);

            mCameraController.recordVideo(b.build());

            // The flag is set only after recordVideo returns. If that call throws, the exception
            // reaches the caller and the flag stays false.
            isRecording = true;
        }
    }

    protected void stopRecording() throws Exception {// to stop recording video
        if (isRecording) {
            mCameraController.stopVideoRecording();
            isRecording = false;
        }
    }

    /**
     * An empty hook for subclasses, called from the VideoTakenEvent handler on the main thread.
     */
    protected void onVideoTaken(CameraEngine.VideoTakenEvent event) {
    }

    protected Uri getPhotoOutputUri() {
        return initPhotoOutputUri();
    }

    private Uri initPhotoOutputUri() {
        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String photoName = "Photo_" + ts + ".jpg";

        Uri photoOutputUri = null;
        File photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + photoName);

        try {
            photoOutputUri = Uri.fromFile(photoFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return photoOutputUri;
    }

    protected void takePicture() throws Exception {
        boolean updateMediaStore = isUpdateMediaStore();
        Uri output = getPhotoOutputUri();

        PictureTransaction.Builder b = new PictureTransaction.Builder();

        // A null output Uri leaves the transaction without a destination instead of failing here.
        if (output != null) {
            b.toUri(getActivity(), output, updateMediaStore);
        }

        mCameraController.takePicture(b.build());
    }

    protected void onPictureTaken(CameraEngine.PictureTakenEvent event) {
    }

    /**
     * Event handlers of EventBus
     */
    public void onEventMainThread(CameraController.ControllerReadyEvent event) {
        // The default bus is shared, so ready events from other controllers are ignored.
        if (event.isEventForController(mCameraController)) {
            prepController();
        }
    }

    public void onEventMainThread(CameraEngine.OpenedEvent event) {
        // A toast is shown only when opening failed, meaning the event carries an exception; a
        // successful open is ignored.
        if (event.exception != null) {
            Toast.makeText(getActivity(), "Sorry, but you cannot use the camera now!", Toast.LENGTH_LONG).show();
        }
    }

    public void onEventMainThread(CameraEngine.ClosedEvent event) {
        if (event.exception != null) {
            Toast.makeText(getActivity(), "Sorry, but you cannot close the camera now!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Forwards to the overridable hook; the base version does nothing.
     */
    public void onEventMainThread(CameraEngine.PictureTakenEvent event) {
        onPictureTaken(event);
    }

    public void onEventMainThread(CameraEngine.VideoTakenEvent event) {
        onVideoTaken(event);
    }

    /**
     * Maps the quality levels to the integers passed to the video builder: LOW is 0 and HIGH is 1.
     */
    private enum Quality {
        LOW(0), HIGH(1);

        private final int value;

        Quality(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }
}
