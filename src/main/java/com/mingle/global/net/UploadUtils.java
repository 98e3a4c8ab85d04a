/*
 * Uploads a video, a photo or a generic file to a fixed S3 bucket under the key uploadAdress + "/"
 * + name, marked public-read, and reports the outcome as a status string instead of throwing. The
 * video and file paths send a ContentResolver stream through the shared AmazonS3Connector client.
 * The photo path downsamples, rotates and re-encodes the image as JPEG in memory and sends it with
 * the caller's client.
 */
package com.mingle.global.net;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.mingle.global.utils.ImageUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UploadUtils {

	/**
	 * These are the return values of every upload method, and any exception inside an upload
	 * yields ERROR_MESSAGE.
	 */
	public static final String ERROR_MESSAGE = "error";
	public static final String SUCCESSFUL_MESSAGE = "successful";
	/**
	 * Target width and height in pixels passed to ImageUtil.calculateInSampleSize when shrinking
	 * photos.
	 */
	public static final int MAX_IMAGE_SIZE = 480;
	public static final int JPEG_COMPRESS_RATION = 100;

	public static String uploadVideoToS3(Context context, String videoFilePath, String videoName, String uploadAdress, AmazonS3Client s3Client) {
		ContentResolver cr = context.getContentResolver();
		try {
			File file = new File(videoFilePath);
			int size = (int) file.length();
			// The buffer is sized from file.length() narrowed to int, and its length later becomes
			// the declared Content-Length.
			byte[] bytes = new byte[size];
			// Read failures are only logged here. A missing file then fails again at
			// openInputStream below, which reaches the outer catch and returns ERROR_MESSAGE.
			try {
				BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
				buf.read(bytes, 0, bytes.length);
				buf.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A fresh stream over the same path supplies the upload body, because the bytes read
			// above are used only for their count.
			InputStream is = cr.openInputStream(Uri.fromFile(new File(videoFilePath)));

			Long contentLength = Long.valueOf(bytes.length); // Content-Length
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentType("video/mp4");
			metadata.setContentLength(contentLength);

			PutObjectRequest por = new PutObjectRequest("jsh-staging", uploadAdress + "/" + videoName, is, metadata);
			por.setCannedAcl(CannedAccessControlList.PublicRead);
			AmazonS3Connector.getS3Client().putObject(por);
			return UploadUtils.SUCCESSFUL_MESSAGE;
		} catch (Exception e) {
			return ERROR_MESSAGE;
		}

	}

	/**
	 * Decodes in two passes. The first pass, with inJustDecodeBounds, reads only the dimensions,
	 * and the sample size is picked from them against MAX_IMAGE_SIZE. The second pass then decodes
	 * the reduced bitmap.
	 */
	public static String uploadPhotoToS3(Context context, String photoFilePath, String photoFileName, String uploadAdress, AmazonS3Client s3Client) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(photoFilePath, options);
			options.inSampleSize = ImageUtil.calculateInSampleSize(options, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
			options.inJustDecodeBounds = false;
			Bitmap oldBitmap = BitmapFactory.decodeFile(photoFilePath, options);
			oldBitmap = ImageUtil.getRightRotationBitmap(photoFilePath, oldBitmap);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			oldBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESS_RATION, bos);

			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentType("image/jpeg");
			long contentLength = bos.size();
			metadata.setContentLength(contentLength);

			PutObjectRequest por = new PutObjectRequest("jsh-staging", uploadAdress + "/" + photoFileName, new ByteArrayInputStream(bos.toByteArray()), metadata);
			por.setCannedAcl(CannedAccessControlList.PublicRead);
			s3Client.putObject(por);
			// The bitmap is recycled only after putObject returns; if the upload throws, this line
			// is skipped.
			ImageUtil.recycling(oldBitmap);
			return SUCCESSFUL_MESSAGE;
		} catch (Exception e) {
			return ERROR_MESSAGE;
		}
	}

	/**
	 * Same flow as the video upload, but with the content type text/plain instead of video/mp4.
	 */
	public static String uploadFileToS3(Context context, String filePath, String fileName, String uploadAdress, AmazonS3Client s3Client) {
		ContentResolver cr = context.getContentResolver();
		try {
			File file = new File(filePath);
			int size = (int) file.length();
			byte[] bytes = new byte[size];
			try {
				BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
				buf.read(bytes, 0, bytes.length);
				buf.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			InputStream is = cr.openInputStream(Uri.fromFile(new File(filePath)));
			Long contentLength = Long.valueOf(bytes.length); // Content-Length
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentType("text/plain");
			metadata.setContentLength(contentLength);

			PutObjectRequest por = new PutObjectRequest("jsh-staging", uploadAdress + "/" + fileName, is, metadata);
			por.setCannedAcl(CannedAccessControlList.PublicRead);
			AmazonS3Connector.getS3Client().putObject(por);
			return UploadUtils.SUCCESSFUL_MESSAGE;
		} catch (Exception e) {
			return ERROR_MESSAGE;
		}

	}

}
