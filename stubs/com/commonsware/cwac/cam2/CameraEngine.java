// Stand-in for cwac-cam2's camera engine and the EventBus events that report what the camera did.
package com.commonsware.cwac.cam2;

import android.content.Context;

public class CameraEngine {

    public static CameraEngine buildInstance(Context context, boolean forceClassic) {
        return new CameraEngine();
    }

    public void setDebug(boolean debug) {
    }

    /** A camera event; exception is null when the step succeeded. */
    public static class Event {
        public final Exception exception;

        Event(Exception exception) {
            this.exception = exception;
        }
    }

    public static class OpenedEvent extends Event {
        OpenedEvent(Exception exception) {
            super(exception);
        }
    }

    public static class ClosedEvent extends Event {
        ClosedEvent(Exception exception) {
            super(exception);
        }
    }

    public static class PictureTakenEvent extends Event {
        PictureTakenEvent(Exception exception) {
            super(exception);
        }
    }

    public static class VideoTakenEvent extends Event {
        VideoTakenEvent(Exception exception) {
            super(exception);
        }
    }
}
