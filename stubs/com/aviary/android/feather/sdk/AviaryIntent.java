// Stand-in for the Aviary photo editor's launch intent: it opens the stand-in editor screen.
package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AviaryIntent {

    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, FeatherActivity.class);
        }

        public Builder setData(Uri data) {
            intent.setData(data);
            return this;
        }

        public Builder withOutput(Uri output) {
            intent.putExtra("output", output);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
