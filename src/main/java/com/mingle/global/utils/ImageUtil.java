package com.mingle.global.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mingle.inbox.utils.MingleImageUtils;

public class ImageUtil {

    /** The sample size that brings the decoded bounds in options within reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int heightRatio = Math.round((float) options.outHeight / reqHeight);
            int widthRatio = Math.round((float) options.outWidth / reqWidth);
            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    public static Bitmap getRightRotationBitmap(String photoFilePath, Bitmap bitmap) {
        return MingleImageUtils.getRightRotationBitmap(photoFilePath, bitmap);
    }

    /** Frees the bitmap's pixels; a null or already recycled bitmap is left alone. */
    public static void recycling(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
