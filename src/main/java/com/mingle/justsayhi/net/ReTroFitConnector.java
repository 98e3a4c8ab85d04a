/*
 * Builds the REST client once and exposes it as a static Retrofit proxy whose interface declares
 * the backend calls. initialize configures Gson to map camelCase Java fields to
 * lower_case_with_underscores JSON keys and to handle Date with Gson's DateTypeAdapter, wraps it
 * in a GsonConverter, and creates the proxy from a RestAdapter on an OkHttp client. After that,
 * each interface call becomes an HTTP request whose parsed result, or error, is delivered to the
 * given Callback.
 */
package com.mingle.justsayhi.net;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.mingle.inbox.model.MingleBasicUser;
import com.mingle.justsayhi.models.ConfirmResponse;
import com.mingle.justsayhi.models.CreateVideoRequest;
import com.mingle.justsayhi.models.FeedCount;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.GetInboxUserProfileRequest;
import com.mingle.justsayhi.models.LocationRequest;
import com.mingle.justsayhi.models.LoginRequest;
import com.mingle.justsayhi.models.PushNotificationRequest;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;
import com.mingle.justsayhi.models.ViewableUsersRequest;
import com.mingle.justsayhi.models.VoteReponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;

/**
 * Shares one static adapter and API proxy, like InboxReTroFitConnector. justSayHiApi stays null
 * until initialize runs.
 */
public class ReTroFitConnector {
    /**
     * Any call through it before initialize throws NullPointerException; calling initialize again
     * replaces it with a new proxy.
     */
    public static JustSayHiApi justSayHiApi;
    private static RestAdapter restAdapter;

    public static void initialize() {
        // LOWER_CASE_WITH_UNDERSCORES maps a field named authToken to the key auth_token, while
        // fields already written with underscores, such as inbox_user_id, have no capitals and
        // pass through unchanged; the date adapter applies to java.util.Date only.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();

        // LogLevel.NONE keeps requests and responses, including the auth token returned by login,
        // out of the log.
        restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setClient(new OkClient())
                .setConverter(new GsonConverter(gson))

                .setEndpoint("https://api.example")

                .build();
        // The proxy turns each annotated interface method into a request against the adapter's
        // endpoint.
        justSayHiApi = restAdapter.create(JustSayHiApi.class);
    }

    /**
     * Every method is asynchronous. options are the ApiUtils default parameters; they go in the
     * query, or in the form body of the form-encoded POSTs. UserApiUtils routes its responses on
     * the path parts /confirmation_status, /confirmation_code, /verify_confirmation_code and
     * /users/.
     */
    public interface JustSayHiApi {

        // Device login: creates the account of an unknown device id, answers the user with its
        // auth_token.
        @POST("/users/login")
        public void login(@QueryMap Map<String, String> options, @Body LoginRequest body,
                          Callback<User> callback);

        /**
         * userId fills the {user_id} segment, so 42 requests /users/42; the JSON answer is parsed
         * into User with the naming policy above.
         */
        @GET("/users/{user_id}")
        public void getUser(@QueryMap Map<String, String> options, @Path("user_id") int userId,
                            Callback<User> callback);

        /**
         * The whole User is serialized as the body; Gson's default leaves out null fields, so only
         * non-null fields are sent.
         */
        @PUT("/users/{user_id}")
        public void updateUser(@QueryMap Map<String, String> options, @Path("user_id") int userId,
                               @Body User body, Callback<User> callback);

        // Answers an empty body on success.
        @DELETE("/users/{user_id}")
        public void deleteAccount(@Path("user_id") int userId, @QueryMap Map<String, String> options,
                                  Callback<Void> callback);

        /**
         * Here userId comes before options in the parameter list, unlike getUser, so callers must
         * pass arguments in this order.
         */
        @GET("/users/{user_id}/confirmation_status")
        public void checkConfirmStatus(@Path("user_id") int userId, @QueryMap Map<String, String> options,
                                       Callback<ConfirmResponse> callback);

        // fields: phone_number
        @FormUrlEncoded
        @POST("/users/{user_id}/confirmation_code")
        public void requestConfirmCode(@Path("user_id") int userId, @FieldMap Map<String, String> fields,
                                       Callback<Void> callback);

        // fields: phone_number, confirmation_code, calling_code, name
        @FormUrlEncoded
        @POST("/users/{user_id}/verify_confirmation_code")
        public void verifyConfirmWithCode(@Path("user_id") int userId, @FieldMap Map<String, String> fields,
                                          Callback<Void> callback);

        /**
         * The new position travels in the LocationRequest body; the Void callback reports only
         * success or failure.
         */
        @PUT("/users/{user_id}/location")
        public void updateLocation(@QueryMap Map<String, String> options, @Path("user_id") int userId,
                                   @Body LocationRequest body, Callback<Void> callback);

        // fields: flagged_user_id, note
        @FormUrlEncoded
        @POST("/users/{user_id}/flag")
        public void flagUser(@Path("user_id") int userId, @FieldMap Map<String, String> fields,
                             Callback<Void> callback);

        // fields: package_name, product_id, product_token, transaction_id
        @FormUrlEncoded
        @POST("/users/{user_id}/unlock_fans")
        public void updateUnlockFanByBuyingProduct(@Path("user_id") int userId, @FieldMap Map<String, String> fields,
                                                   Callback<Void> callback);

        /**
         * A POST although it reads data, because the selection criteria travel in the
         * ViewableUsersRequest body; the answer is a list of FeedUser.
         */
        @POST("/users/{user_id}/viewable_users")
        public void getViewableUsers(@QueryMap Map<String, String> options, @Path("user_id") int userId,
                                     @Body ViewableUsersRequest body, Callback<ArrayList<FeedUser>> callback);

        // options: page
        @GET("/users/{user_id}/likes")
        public void getLikesUsers(@QueryMap Map<String, String> options, @Path("user_id") int userId,
                                  Callback<ArrayList<FeedUser>> callback);

        /**
         * Same call shape and response type as getLikesUsers; only the path differs.
         */
        @GET("/users/{user_id}/fans")
        public void getFansUsers(@QueryMap Map<String, String> options, @Path("user_id") int userId,
                                 Callback<ArrayList<FeedUser>> callback);

        /**
         * Same call shape and response type as getLikesUsers, for the user's friends.
         */
        @GET("/users/{user_id}/friends")
        public void getFriendsUsers(@QueryMap Map<String, String> options, @Path("user_id") int userId,
                                    Callback<ArrayList<FeedUser>> callback);

        /**
         * Returns the per-feed counts for the user as one FeedCount object rather than a list.
         */
        @GET("/users/{user_id}/feed_counts")
        public void getFeedCounts(@QueryMap Map<String, String> options, @Path("user_id") int userId,
                                  Callback<FeedCount> callback);

        // options: room_user_ids, sent as "[7, 8]"
        @GET("/profiles")
        public void getUserProfile(@QueryMap Map<String, Object> options,
                                   Callback<ArrayList<FeedUser>> callback);

        // options: ids (app user id, MingleBasicUser.getId())
        @GET("/profiles/by_ids")
        public void getUserProfileByIds(@QueryMap Map<String, Object> options,
                                        Callback<ArrayList<FeedUser>> callback);

        // options: room_user_ids, sent as "[7, 8]"
        @GET("/room_users")
        public void getRoomUserProfile(@QueryMap Map<String, Object> options,
                                       Callback<ArrayList<MingleBasicUser>> callback);

        /**
         * Posts the requested ids in a GetInboxUserProfileRequest body and answers the same
         * element type as getRoomUserProfile.
         */
        @POST("/inbox_users")
        public void getInboxUserProfile(@QueryMap Map<String, String> options, @Body GetInboxUserProfileRequest body,
                                        Callback<ArrayList<MingleBasicUser>> callback);

        /**
         * Sends a PushNotificationRequest; the Void callback carries only success or failure.
         */
        @POST("/push_notifications")
        public void pushNotications(@QueryMap Map<String, String> options, @Body PushNotificationRequest body,
                                    Callback<Void> callback);

        // body: the default parameters plus vendor_code and device_identifier
        @POST("/vendors")
        public void submitVendor(@QueryMap Map<String, String> options, @Body Map<String, String> body,
                                 Callback<Void> callback);

        /**
         * Registers an uploaded video described by CreateVideoRequest and answers the created
         * UserVideo with its server id.
         */
        @POST("/videos")
        public void createVideo(@QueryMap Map<String, String> options, @Body CreateVideoRequest body,
                                Callback<UserVideo> callback);

        /**
         * Takes the same CreateVideoRequest body type as createVideo but answers a UserPhoto.
         */
        @POST("/photos")
        public void createPhoto(@QueryMap Map<String, String> options, @Body CreateVideoRequest body,
                                Callback<UserPhoto> callback);

        /**
         * Deletes the video by id on the server only; the Void callback reports success or
         * failure.
         */
        @DELETE("/videos/{video_id}")
        public void deleteVideo(@QueryMap Map<String, String> options, @Path("video_id") int videoId,
                                Callback<Void> callback);

        /**
         * Deletes the photo by id on the server only; the Void callback reports success or
         * failure.
         */
        @DELETE("/photos/{photo_id}")
        public void deletePhoto(@QueryMap Map<String, String> options, @Path("photo_id") int photoId,
                                Callback<Void> callback);

        /**
         * The body reuses LoginRequest; the VoteReponse answer tells the caller whether a
         * conversation can be opened.
         */
        @POST("/videos/{video_id}/vote")
        public void voteVideo(@QueryMap Map<String, String> options, @Path("video_id") int videoId,
                              @Body LoginRequest body, Callback<VoteReponse> callback);

        /**
         * Photo counterpart of voteVideo with the same body and answer types.
         */
        @POST("/photos/{photo_id}/vote")
        public void votePhoto(@QueryMap Map<String, String> options, @Path("photo_id") int photoId,
                              @Body LoginRequest body, Callback<VoteReponse> callback);

        /**
         * Unvoting also answers a VoteReponse, so the caller can use the same response handling as
         * for voting.
         */
        @POST("/videos/{video_id}/unvote")
        public void unvoteVideo(@QueryMap Map<String, String> options, @Path("video_id") int videoId,
                                @Body LoginRequest body, Callback<VoteReponse> callback);

        /**
         * Photo counterpart of unvoteVideo with the same body and answer types.
         */
        @POST("/photos/{photo_id}/unvote")
        public void unvotePhoto(@QueryMap Map<String, String> options, @Path("photo_id") int photoId,
                                @Body LoginRequest body, Callback<VoteReponse> callback);

        /**
         * Media flags send a LoginRequest JSON body, while flagUser sends form fields.
         */
        @POST("/videos/{video_id}/flag")
        public void flagVideo(@QueryMap Map<String, String> options, @Path("video_id") int videoId,
                              @Body LoginRequest body, Callback<Void> callback);

        /**
         * Photo counterpart of flagVideo; the Void callback carries only success or failure.
         */
        @POST("/photos/{photo_id}/flag")
        public void flagPhoto(@QueryMap Map<String, String> options, @Path("photo_id") int photoId,
                              @Body LoginRequest body, Callback<Void> callback);

        /**
         * Records on the server that the video was viewed; nothing comes back but success or
         * failure.
         */
        @POST("/videos/{video_id}/watched")
        public void markVideoWatched(@QueryMap Map<String, String> options, @Path("video_id") int videoId,
                                     @Body LoginRequest body, Callback<Void> callback);

        /**
         * Photo counterpart of markVideoWatched.
         */
        @POST("/photos/{photo_id}/watched")
        public void markPhotoWatched(@QueryMap Map<String, String> options, @Path("photo_id") int photoId,
                                     @Body LoginRequest body, Callback<Void> callback);

        /**
         * Sets the primary video on the server only; this call does not change any locally stored
         * is_primary flag.
         */
        @POST("/videos/{video_id}/primary")
        public void makeVideoPrimary(@QueryMap Map<String, String> options, @Path("video_id") int videoId,
                                     @Body LoginRequest body, Callback<Void> callback);

        /**
         * Photo counterpart of makeVideoPrimary; local photo rows are left unchanged by this call.
         */
        @POST("/photos/{photo_id}/primary")
        public void makePhotoPrimary(@QueryMap Map<String, String> options, @Path("photo_id") int photoId,
                                     @Body LoginRequest body, Callback<Void> callback);
    }
}
