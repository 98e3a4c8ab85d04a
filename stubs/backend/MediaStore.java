// Stand-in for Amazon S3 (buckets jsh-staging and jsh-production) and the media hosts that serve the stored files.
package backend;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

class MediaStore {
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private static final Map<String, String> types = new HashMap<String, String>();

    /**
     * No request signature or credentials are checked here, unlike S3, which refuses
     * unauthenticated requests unless the bucket allows them.
     */
    static void handle(Backend.Call c) {
        if (c.host.endsWith("s3.amazonaws.com")) {
            String bucket = c.host.equals("s3.amazonaws.com") ? c.seg[0] : c.host.substring(0, c.host.indexOf(".s3"));
            String key = c.host.equals("s3.amazonaws.com") ? c.path.substring(bucket.length() + 2) : c.path.substring(1);
            if (c.method.equals("PUT")) {
                put(bucket, key, c.body, c.contentType);
                c.headers.put("ETag", "\"" + md5(c.body) + "\"");
                c.empty();
            } else if (c.method.equals("GET") && files.containsKey(bucket + "/" + key)) {
                c.bytes(types.get(bucket + "/" + key), files.get(bucket + "/" + key));
            }
        } else if (c.method.equals("GET")) {
            String key = c.path.substring(1);
            for (String bucket : new String[]{"jsh-staging", "jsh-production"}) {
                if (files.containsKey(bucket + "/" + key)) {
                    c.bytes(types.get(bucket + "/" + key), files.get(bucket + "/" + key));
                    return;
                }
            }
        }
    }

    static void put(String bucket, String key, byte[] data, String type) {
        files.put(bucket + "/" + key, data);
        types.put(bucket + "/" + key, type.isEmpty() ? "application/octet-stream" : type);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
