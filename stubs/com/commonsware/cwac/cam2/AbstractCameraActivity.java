// Stand-in for cwac-cam2's camera activity: only the facing and focus choices the app passes on.
package com.commonsware.cwac.cam2;

public abstract class AbstractCameraActivity {

    public enum Facing {
        BACK, FRONT
    }

    public enum FocusMode {
        OFF
    }
}
