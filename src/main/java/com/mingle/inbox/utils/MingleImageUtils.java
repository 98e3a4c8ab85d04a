/*
 * Prepares inbox media and uploads it to an Amazon S3 bucket with public-read access, and saves or
 * registers images on the device. Photos, from a file or a bitmap, are shrunk to about 480 pixels,
 * EXIF-rotated when read from a file, JPEG-encoded into memory and uploaded with a known length;
 * video and audio are streamed from their files. Upload methods catch every exception and report
 * only the SUCCESSFUL_MESSAGE or ERROR_MESSAGE string. Bitmaps handed in are recycled through
 * ImageUtil.recycling, so callers must not use them afterwards.
 */
package com.mingle.inbox.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.mingle.global.utils.ImageUtil;
import com.mingle.global.net.AmazonS3Connector;
import com.mingle.justsayhi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MingleImageUtils {
    /**
     * Status strings returned by the upload methods; callers compare them with equals.
     */
    public static final String SUCCESSFUL_MESSAGE = "successful";
    public static final String ERROR_MESSAGE = "error";


    /**
     * Target size in pixels for the longer side of uploaded photos.
     */
    public static final int MAX_IMAGE_SIZE = 480;
    /**
     * JPEG quality passed to compress, on its 0 to 100 scale.
     */
    public static final int JPEG_COMPRESS_RATION = 100;

    /**
     * Divides each side by reqSize, rounds, and keeps the larger ratio, e.g. 3000x4000 with 480
     * gives round(6.25)=6 and round(8.33)=8, so 8.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Images with both sides within reqSize keep a sample size of 1 and decode at full size.
        if (height > reqSize || width > reqSize) {
            final int halfHeight = Math.round((float) height / reqSize);
            final int halfWidth = Math.round((float) width / reqSize);

            inSampleSize = (halfHeight > halfWidth) ? halfHeight : halfWidth;
        }
        return inSampleSize;
    }

    // Upload Photo from photoFilePath
    public static String uploadPhotoToS3(String photoFilePath, String photoFileName, String uploadAddress, AmazonS3Client s3Client) {
        String returnStatus;
        try {
            // Resize
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoFilePath, options);
            options.inSampleSize = calculateInSampleSize(options, MAX_IMAGE_SIZE);
            options.inJustDecodeBounds = false;
            // The real decode; an undecodable file yields null, which later throws and is reported
            // as ERROR_MESSAGE.
            Bitmap bitmap = BitmapFactory.decodeFile(photoFilePath, options);

            // Resolve orientation
            bitmap = getRightRotationBitmap(photoFilePath, bitmap);

            // Compress bitmap to a JPEG byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESS_RATION, bos);

            ObjectMetadata objectMetadata = new ObjectMetadata();
            objectMetadata.setContentType("image/jpeg");
            // Length comes from the in-memory buffer, so the request declares its exact size up
            // front.
            long contentLength = bos.size();
            objectMetadata.setContentLength(contentLength);

            // The object key is uploadAddress, a slash, then the file name.
            PutObjectRequest putObjectRequest = new PutObjectRequest("jsh-production", uploadAddress + "/" + photoFileName, new ByteArrayInputStream(bos.toByteArray()), objectMetadata);
            putObjectRequest.setCannedAcl(CannedAccessControlList.PublicRead);

            s3Client.putObject(putObjectRequest);

            // Release bitmap
            ImageUtil.recycling(bitmap);
            returnStatus = SUCCESSFUL_MESSAGE;
        } catch (Exception e) {
            returnStatus = ERROR_MESSAGE;
        }

        return returnStatus;
    }


    // Upload Photo from a bitmap
    public static String uploadPhotoToS3(Bitmap bitmap, String photoFileName, String uploadAddress, AmazonS3Client s3Client) {
        String returnStatus;
        try {
            // On success the caller's bitmap is always recycled, either right after scaling or,
            // when no scaling was needed, as resizeBitmap at the end.
            Bitmap resizeBitmap;
            // The longer side becomes 480 and the other stays in proportion, e.g. 960x1280 becomes 360x480.
            int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // The Math.max(1, ...) guards keep extreme shapes valid, e.g. 2000x1 would otherwise
            // scale to 480x0.
            if (bitmap.getWidth() > MAX_IMAGE_SIZE || bitmap.getHeight() > MAX_IMAGE_SIZE)
                resizeBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, MAX_IMAGE_SIZE * bitmap.getWidth() / maxSide), Math.max(1, MAX_IMAGE_SIZE * bitmap.getHeight() / maxSide), true);
            else
                resizeBitmap = bitmap;
            // Release bitmap
            if (resizeBitmap != bitmap)
                ImageUtil.recycling(bitmap);
            // Compress bitmap to a JPEG byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESS_RATION, bos);

            ObjectMetadata objectMetadata = new ObjectMetadata();
            objectMetadata.setContentType("image/jpeg");
            long contentLength = bos.size();
            objectMetadata.setContentLength(contentLength);

            PutObjectRequest putObjectRequest = new PutObjectRequest("jsh-production", uploadAddress + "/" + photoFileName, new ByteArrayInputStream(bos.toByteArray()), objectMetadata);
            putObjectRequest.setCannedAcl(CannedAccessControlList.PublicRead);

            s3Client.putObject(putObjectRequest);
            ImageUtil.recycling(resizeBitmap);
            returnStatus = SUCCESSFUL_MESSAGE;
        } catch (Exception e) {
            returnStatus = ERROR_MESSAGE;
        }

        return returnStatus;
    }


    //Fix photo orientation
    public static Bitmap getRightRotationBitmap(String photoFilePath, Bitmap bitmap) {
        int orientation = 1;
        try{
            ExifInterface ei = new ExifInterface(photoFilePath);
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotateNumber;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateNumber = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateNumber = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateNumber = 270;
                    break;
                default:
                    rotateNumber = 0;

            }
            if (rotateNumber != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateNumber);
                // A 90 or 270 degree rotation swaps width and height in the new bitmap.
                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source is recycled only when a separate rotated copy exists, so the returned
                // bitmap is never a recycled one.
                if (null != bitmap && bitmap != rotateBitmap) {
                    // Release bitmap
                    ImageUtil.recycling(bitmap);
                }
                bitmap = rotateBitmap;
            }
        }catch (Exception e){

        }


        return bitmap;
    }

    /**
     * Reads the whole file into memory, then uploads it as a stream through the ContentResolver
     * with the content length taken from the file size and type "video/mp4".
     */
    public static String uploadVideoToS3(Context context, String videoFilePath, String videoName, String uploadAddress, AmazonS3Client s3Client) {
        ContentResolver contentResolver = context.getContentResolver();
        String returnStatus;
        try {
            InputStream inputStream;
            long contentLength;
            File fileVideo = new File(videoFilePath);
            int size = (int) fileVideo.length();
            byte[] bytes = new byte[size];
            try {
                final BufferedInputStream buf = new BufferedInputStream(new FileInputStream(fileVideo));
                // Read errors here are only printed; the upload still proceeds with the length
                // from the file size.
                buf.read(bytes, 0, bytes.length);
                buf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A file Uri opened through the ContentResolver gives the stream handed to the S3
            // request.
            inputStream = contentResolver.openInputStream(Uri.fromFile(new File(videoFilePath)));
            contentLength = bytes.length;
            ObjectMetadata objectMetadata = new ObjectMetadata();
            objectMetadata.setContentType("video/mp4");
            objectMetadata.setContentLength(contentLength);
            PutObjectRequest putObjectRequest = new PutObjectRequest("jsh-production", uploadAddress + "/" + videoName, inputStream, objectMetadata);
            putObjectRequest.setCannedAcl(CannedAccessControlList.PublicRead);
            s3Client.putObject(putObjectRequest);
            returnStatus = SUCCESSFUL_MESSAGE;
        } catch (Exception e) {
            returnStatus = ERROR_MESSAGE;
        }
        return returnStatus;
    }

    //Upload Audio to S3 Bucket from audioFilePath
    public static String uploadAudioToS3(String audioFilePath, String audioFileName, String uploadAddress, AmazonS3Client s3Client) {

        String returnStatus;
        File audioFile = new File(audioFilePath);
        try {
            // Open the audio file
            FileInputStream inputStream = new FileInputStream(audioFile);
            ObjectMetadata objectMetadata = new ObjectMetadata();
            objectMetadata.setContentType("audio/3gpp");
            // Amazon S3 Create object Request
            PutObjectRequest putObjectRequest = new PutObjectRequest("jsh-production", uploadAddress + "/" + audioFileName, inputStream, objectMetadata);
            putObjectRequest.setCannedAcl(CannedAccessControlList.PublicRead);
            s3Client.putObject(putObjectRequest);
            returnStatus = SUCCESSFUL_MESSAGE;
        } catch (Exception e) {
            returnStatus = ERROR_MESSAGE;
        }
        return returnStatus;
    }

    /**
     * Broadcasts a media scan for the file so the gallery picks it up; any exception is ignored.
     */
    public static void addPicToGallery(Context context, String mCurrentPhotoPath) {
        try {
            // Add the photo to gallery.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(mCurrentPhotoPath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
        }
    }

    // Default display options for loading images
    public static final DisplayImageOptions displayOptionNormal = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();

    /**
     * Writes the bitmap as PNG to a "mingle" folder on external storage, named by the current time
     * in milliseconds, then requests a media scan and shows a toast. The bitmap is recycled
     * whether or not saving worked.
     */
    public static void saveBitmapToSDCard(Context context, Bitmap bitmapImage) {
        boolean isSuccess = false;
        File sdCardDirectory = Environment.getExternalStorageDirectory();
        File image = new File(sdCardDirectory, "mingle/" + System.currentTimeMillis() + ".png");
        try {
            // Create folder and file if they don't exist
            if (!image.exists()) {
                // mkdirs creates the "mingle" folder on first use.
                image.getParentFile().mkdirs();
                image.createNewFile();
            }
            // Encode the file as a PNG image.
            FileOutputStream outStream = new FileOutputStream(image);
            try {
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                outStream.flush();
            } finally {
                outStream.close();
            }
            // Success is set once the file is written and closed, so a failing scan broadcast
            // afterwards still reports success.
            isSuccess = true;
            // add the image to the system gallery
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(image);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // free memory
        ImageUtil.recycling(bitmapImage);
        // Toast needs a thread with a Looper, so this method is meant for the main thread.
        if (isSuccess) {
            Toast.makeText(context, context.getString(R.string.inbox_message_save_photo_success), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getString(R.string.inbox_message_save_photo_failed), Toast.LENGTH_LONG).show();
        }
    }

}
