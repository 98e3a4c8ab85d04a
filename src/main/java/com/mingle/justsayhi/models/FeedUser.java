/*
 * Holds one entry of a user feed: profile data (id, name, coordinates, play and like totals, photo
 * and video lists) plus client-side state for the card, such as download progress, retry count and
 * the watched, voted and flagged flags. The primary photo and video are not stored as objects.
 * getPrimary_photo and getPrimary_video find them on each call by matching primary_photo_id or
 * primary_video_id against the ids in the lists. uiType picks which of the TYPE_ constants the
 * entry is shown as.
 */
package com.mingle.justsayhi.models;

import java.util.ArrayList;

public class FeedUser {
    public static String BROADCAST_DOWNLOADED_VIDEO = "com.mingle.justsayhi.BROADCAST_DOWNLOADED_VIDEO";
    public static String BROADCAST_DOWNLOADING_VIDEO = "com.mingle.justsayhi.BROADCAST_DOWNLOADING_VIDEO";
    public static String BROADCAST_ARG_DOWNLOAD_ID = "com.mingle.justsayhi.BROADCAST_ARG_DOWNLOAD_ID";
    public static String BROADCAST_ARG_DOWNLOAD_PROGRESS = "com.mingle.justsayhi.BROADCAST_ARG_DOWNLOAD_PROGRESS";

    /**
     * Defaults to TYPE_NORMAL (0). The TYPE_ constants are static, so they are already set when
     * this instance field is initialised, even though they are declared further down.
     */
    private int uiType = TYPE_NORMAL;

    private int id;
    private String name;
    private double longitude;
    private double latitude;
    private int total_play_count;
    private int total_like_count;
    /**
     * Zero is the default, so until it is set getPrimary_video only finds a video whose id is also
     * 0.
     */
    private int primary_video_id = 0;
    /**
     * Zero is the default, so until it is set getPrimary_photo only finds a photo whose id is also
     * 0.
     */
    private int primary_photo_id = 0;
    private boolean valid_user_age;
    private ArrayList<UserPhoto> photos;
    private ArrayList<UserVideo> videos;

    private int progress = 0;
    /**
     * Has no initialiser, so it reads 0 until setDownload_id is called.
     */
    private int download_id;
    private boolean isWatched = false;
    private boolean isVoted = false;
    private boolean isDownloaded = false;
    /**
     * Retry counter changed only through setNumRetry. This class never increments it or compares
     * it with MAX_DOWNLOAD_RETRY.
     */
    private int numRetry = 0;
    public static int MAX_DOWNLOAD_RETRY = 3;

    private boolean isFlaged = false;

    private boolean isNoMorePeopleAround = false;

    private String location;
    //System
    int inbox_user_id;


    /**
     * Values for uiType. setUiType accepts any int and does not check that it is one of these.
     */
    public static int TYPE_NORMAL = 0;
    public static int TYPE_WHY_NOT = 1;
    public static int TYPE_ASK_UPLOAD = 2;
    public static int TYPE_WIZARD_HELP = 3;
    public static int TYPE_NO_MORE_PEOPLE_AROUND = 4;


    public ArrayList<UserPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<UserPhoto> photos) {
        this.photos = photos;
    }

    public ArrayList<UserVideo> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<UserVideo> videos) {
        this.videos = videos;
    }

    public int getInbox_user_id() {
        return inbox_user_id;
    }

    public void setInbox_user_id(int inbox_user_id) {
        this.inbox_user_id = inbox_user_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getPrimary_video_id() {
        return primary_video_id;
    }

    public void setPrimary_video_id(int primary_video_id) {
        this.primary_video_id = primary_video_id;
    }

    public int getPrimary_photo_id() {
        return primary_photo_id;
    }

    public void setPrimary_photo_id(int primary_photo_id) {
        this.primary_photo_id = primary_photo_id;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getTotal_play_count() {
        return total_play_count;
    }

    public void setTotal_play_count(int total_play_count) {
        this.total_play_count = total_play_count;
    }

    public int getTotal_like_count() {
        return total_like_count;
    }

    public void setTotal_like_count(int total_like_count) {
        this.total_like_count = total_like_count;
    }

    public boolean isValid_user_age() {
        return valid_user_age;
    }

    public void setValid_user_age(boolean valid_user_age) {
        this.valid_user_age = valid_user_age;
    }


    /**
     * Linear search of photos for the first entry whose id equals primary_photo_id. It returns
     * null when the list is null or nothing matches. Example: photos with ids 5 and 9 and
     * primary_photo_id 9 return the second photo, while primary_photo_id 0 returns null. The
     * result is recomputed on every call, so it follows later changes to the list or the id.
     */
    public UserPhoto getPrimary_photo(){
        if (photos!=null){
            for (int i = 0 ; i < photos.size(); i++){
                if (primary_photo_id == photos.get(i).getId()){
                    return photos.get(i);
                }
            }
            return null;
        }else {
            return null;
        }
    }

    /**
     * Same lookup as getPrimary_photo, over videos and primary_video_id: the first match wins, and
     * a null list or no match gives null.
     */
    public UserVideo getPrimary_video(){
        if (videos!=null){
            for (int i = 0 ; i < videos.size(); i++){
                if (primary_video_id == videos.get(i).getId()){
                    return videos.get(i);
                }
            }
            return null;
        }else {
            return null;
        }
    }


    public int getNumRetry() {
        return numRetry;
    }

    public void setNumRetry(int numRetry) {
        this.numRetry = numRetry;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public boolean isWatched() {
        return isWatched;
    }

    public void setWatched(boolean watched) {
        isWatched = watched;
    }

    public int getDownload_id() {
        return download_id;
    }

    public void setDownload_id(int download_id) {
        this.download_id = download_id;
    }

    public int getUiType() {
        return uiType;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    public boolean isVoted() {
        return isVoted;
    }

    public void setVoted(boolean voted) {
        isVoted = voted;
    }

    public boolean isFlaged() {
        return isFlaged;
    }

    public void setFlaged(boolean flaged) {
        isFlaged = flaged;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isNoMorePeopleAround() {
        return isNoMorePeopleAround;
    }

    public void setIsNoMorePeopleAround(boolean noMorePeopleAround) {
        isNoMorePeopleAround = noMorePeopleAround;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
