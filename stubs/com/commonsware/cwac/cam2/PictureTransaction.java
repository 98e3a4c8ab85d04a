// Stand-in for cwac-cam2's picture request: where the taken picture is written.
package com.commonsware.cwac.cam2;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class PictureTransaction {
    final File output;

    PictureTransaction(File output) {
        this.output = output;
    }

    public static class Builder {
        private File output;

        public Builder toUri(Context context, Uri uri, boolean updateMediaStore) {
            // Ignores updateMediaStore, which cwac-cam2 uses to register the picture.
            output = new File(uri.getPath());
            return this;
        }

        public PictureTransaction build() {
            return new PictureTransaction(output);
        }
    }
}
