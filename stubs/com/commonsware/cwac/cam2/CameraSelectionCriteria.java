// Stand-in for cwac-cam2's camera choice; the placeholder device has one camera, whatever is asked.
package com.commonsware.cwac.cam2;

public class CameraSelectionCriteria {

    public static class Builder {

        public Builder facing(AbstractCameraActivity.Facing facing) {
            return this;
        }

        public Builder facingExactMatch(boolean exactMatch) {
            return this;
        }

        public CameraSelectionCriteria build() {
            return new CameraSelectionCriteria();
        }
    }
}
