// Stand-in for cwac-cam2's controller of a device camera: one placeholder camera whose pictures and
// videos are plain placeholder files written to the path asked, reported on EventBus like the real one.
package com.commonsware.cwac.cam2;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Queue;

import de.greenrobot.event.EventBus;

public class CameraController {
    private CameraEngine engine;
    private Queue<CameraView> cameraViews;
    private VideoTransaction recording;

    public CameraController(AbstractCameraActivity.FocusMode focusMode, List<FlashMode> flashModes, boolean isVideo) {
    }

    /** The placeholder device has one camera, known once an engine is set. */
    public int getNumberOfCameras() {
        return engine == null ? 0 : 1;
    }

    public void setEngine(CameraEngine engine, CameraSelectionCriteria criteria) {
        this.engine = engine;
    }

    public CameraEngine getEngine() {
        return engine;
    }

    public void setCameraViews(Queue<CameraView> cameraViews) {
        this.cameraViews = cameraViews;
        EventBus.getDefault().post(new CameraEngine.OpenedEvent(null));
    }

    /** Asks for the preview views first; with views in place the camera opens. */
    public void start() {
        if (cameraViews == null) {
            EventBus.getDefault().post(new ControllerReadyEvent(this));
        } else {
            EventBus.getDefault().post(new CameraEngine.OpenedEvent(null));
        }
    }

    public void stop() {
        EventBus.getDefault().post(new CameraEngine.ClosedEvent(null));
    }

    public void destroy() {
        cameraViews = null;
        recording = null;
    }

    public void takePicture(PictureTransaction transaction) {
        Exception error = null;
        if (transaction.output != null) {
            Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            try {
                FileOutputStream out = new FileOutputStream(transaction.output);
                try {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                error = e;
            }
        }
        EventBus.getDefault().post(new CameraEngine.PictureTakenEvent(error));
    }

    public void recordVideo(VideoTransaction transaction) {
        recording = transaction;
    }

    /** Ends the recording: the placeholder video is written and reported. */
    public void stopVideoRecording() {
        if (recording == null) {
            return;
        }
        File output = recording.output;
        recording = null;
        Exception error = null;
        try {
            FileOutputStream out = new FileOutputStream(output);
            try {
                out.write("placeholder video".getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            error = e;
        }
        EventBus.getDefault().post(new CameraEngine.VideoTakenEvent(error));
    }

    public static class ControllerReadyEvent {
        private final CameraController controller;

        ControllerReadyEvent(CameraController controller) {
            this.controller = controller;
        }

        public boolean isEventForController(CameraController controller) {
            return this.controller == controller;
        }
    }
}
