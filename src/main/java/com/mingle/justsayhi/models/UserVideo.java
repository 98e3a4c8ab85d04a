/*
 * Video record of a user, together with local download state: download id, progress, a downloaded
 * flag and a retry count. Static helpers turn a video into its remote path and URL, a thumbnail
 * path and URL, and a local cache path or Uri, all built from user_id and name. createRealmProject
 * copies only the server-side fields into an RUserVideo, so the download state exists only in
 * memory.
 */
package com.mingle.justsayhi.models;

import android.net.Uri;

import com.mingle.justsayhi.models.realm.RUserVideo;
import com.mingle.justsayhi.utils.JustSayHiUtil;

import java.util.List;

public class UserVideo extends UserMedia {
    public static int MAX_DOWNLOAD_RETRY = 3;
    /**
     * Value -1 that download_id starts with, meaning no download id has been assigned yet.
     */
    public static int INVALID_DOWNLOAD_ID = -1;
    private String video_status;
    private String name;
    private String location;
    private int user_id;
    private int flag_count;
    private String created_at;
    private String updated_at;
    private int play_count;
    private int like_count;

    private int download_id = INVALID_DOWNLOAD_ID;
    private int progress = 0;
    private boolean isDownloaded = false;
    private int numRetry = 0;

    public String getVideo_status() {
        return video_status;
    }

    public void setVideo_status(String video_status) {
        this.video_status = video_status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getFlag_count() {
        return flag_count;
    }

    public void setFlag_count(int flag_count) {
        this.flag_count = flag_count;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getPlay_count() {
        return play_count;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    /**
     * Prepends a fixed host to fullVideoPath. A null video leaves the host alone.
     */
    public static String fullVideoUrl(UserVideo userVideo) {
        return "http://cdn.example" + fullVideoPath(userVideo);
    }

    /**
     * Example: user_id 7 and name clip.mp4 give /user_7/clip.mp4. A null video gives an empty
     * string.
     */
    public static String fullVideoPath(UserVideo userVideo) {
        return userVideo == null ? "" : "/user_" + userVideo.getUser_id() + "/" + userVideo.getName();
    }

    /**
     * Gets the thumbnail by replacing every .mp4 in the name with .jpg, so clip.mp4 for user 7
     * becomes /user_7/clip.jpg. A name without .mp4 is used unchanged. Only the video is checked
     * for null, so the name must be non-null.
     */
    public static String thumnailPath(UserVideo userVideo) {
        if (userVideo == null) {
            return "";
        } else {
            String thumnails = userVideo.getName().replace(".mp4", ".jpg");
            return "/user_" + userVideo.getUser_id() + "/" + thumnails;
        }
    }

    /**
     * Same fixed host as fullVideoUrl, followed by the thumbnail path.
     */
    public static String fullThumnailPath(UserVideo userVideo) {
        return "http://cdn.example" + thumnailPath(userVideo);
    }

    /**
     * Joins the cache directory and the file name directly, with no separator added here. The
     * local file therefore has the same name as the remote one, without the user_ folder.
     */
    public static String fullVideoLocalString(UserVideo userVideo) {
        return userVideo == null ? "" : JustSayHiUtil.cacheDir() + userVideo.getName();
    }
    /**
     * Parses the string from fullVideoLocalString into a Uri.
     */
    public static Uri videoLocalUri(UserVideo userVideo){
        return Uri.parse(fullVideoLocalString(userVideo));
    }

    /**
     * Returns the first video with a matching id, or null when none matches. The list must not be
     * null.
     */
    public static UserVideo findUserVideoById(List<UserVideo> userVideos, int id) {
        for (UserVideo userVideo : userVideos) {
            if (userVideo.getId() == id) {
                return userVideo;
            }
        }
        return null;
    }

    @Override
    public RUserVideo createRealmProject() {
        RUserVideo userVideo = new RUserVideo();
        userVideo.setId(id);
        userVideo.setIs_primary(is_primary);
        userVideo.setResponse_note(response_note);
        userVideo.setVideo_status(video_status);
        userVideo.setName(name);
        userVideo.setLocation(location);
        userVideo.setUser_id(user_id);
        userVideo.setFlag_count(flag_count);
        userVideo.setCreated_at(created_at);
        userVideo.setUpdated_at(updated_at);
        userVideo.setPlay_count(play_count);
        userVideo.setLike_count(like_count);
        return userVideo;
    }

    public int getDownload_id() {
        return download_id;
    }

    public void setDownload_id(int download_id) {
        this.download_id = download_id;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public int getNumRetry() {
        return numRetry;
    }

    public void setNumRetry(int numRetry) {
        this.numRetry = numRetry;
    }


}
