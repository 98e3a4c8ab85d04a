/*
 * Keeps one shared S3 client in a static field, built with fixed credentials on the first get
 * unless the setter has already installed one.
 */
package com.mingle.global.net;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;

public class AmazonS3Connector {

	private static AmazonS3Client s3Client = null;

	public static AmazonS3Client getS3Client() {
		if (s3Client == null) {
			s3Client = new AmazonS3Client(new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY", "YOUR_AWS_SECRET_KEY"));
		}
		return s3Client;
	}

	public static void setS3Client(AmazonS3Client s3Client) {
		AmazonS3Connector.s3Client = s3Client;
	}
}
