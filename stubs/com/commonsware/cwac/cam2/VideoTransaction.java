// Stand-in for cwac-cam2's video request: where the recorded video is written.
package com.commonsware.cwac.cam2;

import java.io.File;

public class VideoTransaction {
    final File output;

    VideoTransaction(File output) {
        this.output = output;
    }

    public static class Builder {
        private File output;

        public Builder to(File output) {
            this.output = output;
            return this;
        }

        /**
         * This and both limit setters discard their argument here, unlike cwac-cam2.
         */
        public Builder quality(int quality) {
            return this;
        }

        public Builder sizeLimit(int sizeLimit) {
            return this;
        }

        public Builder durationLimit(int durationLimit) {
            return this;
        }

        public VideoTransaction build() {
            return new VideoTransaction(output);
        }
    }
}
