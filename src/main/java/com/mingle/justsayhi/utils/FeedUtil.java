/*
 * Sends like, unlike and flag requests for a feed user's primary video or photo, and keeps local
 * state in step with them. Before any like, voteUser reads a Realm record of when this user was
 * last unliked. canLikeUser blocks a new like until a day has passed, and
 * showPleaseWaitToLikeAgainDialog shows the remaining time instead. Unlikes write that record
 * through unLikeUser, which also clears the voted flag in the cached feed list through
 * updateFeedUserStatus. The overloads that take the Hi button and progress bar swap the button
 * image and show loading before the request. When the server answers, they update the current
 * user's liked ids, join, create or leave inbox conversations, and broadcast a conversation-status
 * change.
 */
package com.mingle.justsayhi.utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mingle.global.utils.ArrayUtil;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.HomeActivity;
import com.mingle.justsayhi.activities.UserPublicProfileActivity;
import com.mingle.justsayhi.fragments.AskUploadVideoPhotoFragment;
import com.mingle.justsayhi.models.FeedUser;
import com.mingle.justsayhi.models.LoginRequest;
import com.mingle.justsayhi.models.UnLikedUser;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.VoteReponse;
import com.mingle.justsayhi.models.realm.RUnLikedUser;
import com.mingle.justsayhi.models.realm.RealmHelper;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Util class to help like/unlike a user
 */
public class FeedUtil {
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in an int before it widens
     * to long. It is both the wait that canLikeUser enforces and the base from which
     * showPleaseWaitToLikeAgainDialog subtracts the elapsed time.
     */
    private static final long TIME_PERIOD = 24 * 60 * 60 * 1000;

    /**
     * Shows the spinner and disables the Hi button so taps are ignored while a request is pending.
     * hideLoading is the only place in this class that enables it again.
     */
    private static void showLoading(final ProgressBar loadingButton, final ImageView buttonHi) {
        loadingButton.setVisibility(View.VISIBLE);
        buttonHi.setEnabled(false);
    }

    /**
     * Reverses showLoading. Callers run it from every response branch, including the nested inbox
     * callbacks, so the button comes back whether the request succeeded or failed.
     */
    private static void hideLoading(final ProgressBar loadingButton, final ImageView buttonHi) {
        loadingButton.setVisibility(View.GONE);
        buttonHi.setEnabled(true);
    }

    /**
     * Offers the upload prompt to users with no media after they like or unlike someone. The
     * preference flag gates everything: when it is false nothing else runs, including the
     * null-user check.
     */
    private static void checkToShowAskUploadMedia(final FragmentActivity activity) {
        if (PreferenceUtil.getBoolSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_IS_SHOW_LIKE_HELP") == false) {
            return;
        }
        // A missing current user resets the activity stack to the splash screen and skips the
        // prompt.
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }
        // Media counts as empty only when both videos and photos are null or empty. One photo and
        // no videos is enough to skip the prompt.
        boolean isEmptyMedia = (user.getVideos() == null || user.getVideos().size() == 0)
                && (user.getPhotos() == null || user.getPhotos().size() == 0);

        if (isEmptyMedia) {
            // Only these two activity types get the prompt; any other FragmentActivity passes
            // through with nothing shown. The current video is paused before the fragment is
            // placed into dialog_container, so it does not keep playing underneath.
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).pauseCurrentVideo();
                AskUploadVideoPhotoFragment.setupToActivity(activity, R.id.dialog_container);
            } else if (activity instanceof UserPublicProfileActivity) {
                ((UserPublicProfileActivity) activity).pauseCurrentVideo();
                AskUploadVideoPhotoFragment.setupToActivity(activity, R.id.dialog_container);
            }

        }
    }

    /**
     * Like variant where the caller owns the response handling through cb and an optional progress
     * dialog. Unlike the button overloads, it does not touch the user's liked ids or the inbox;
     * that is left to cb. The dialog is used only on the blocked path, where it is hidden before
     * the wait popup appears.
     */
    public static void voteUser(final FragmentActivity activity, final FeedUser feedUser,
                                final ProgressDialog dialog, final Callback<VoteReponse> cb) {
        // The same timestamp feeds both the eligibility check and the remaining-time message, so
        // the two agree.
        long realTime = System.currentTimeMillis();
        // The Realm is opened only for this lookup and closed right away. The returned UnLikedUser
        // is read afterwards, after the close.
        Realm realm = Realm.getInstance(JustSayHiApplication.getApplication().getRealmUserConfiguration());
        UnLikedUser unLikedUser = getUnLikedUserInRealm(realm, feedUser.getId());
        realm.close();

        // Passes when this user was never unliked locally or the last unlike is at least a day
        // old.
        if (canLikeUser(unLikedUser, feedUser, realTime)) {
            final User user = JustSayHiApplication.getApplication().getUser_2();
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                return;
            }

            EventsTrackingUtil.sendUpsightEvent(activity.getApplicationContext(), activity.getString(R.string.event_likes_given));
            EventsTrackingUtil.sendAmplitudeEvent(activity.getString(R.string.amplitude_event_like_clicked),
                    "Days_on_app",
                    DateTimeUtils.getDayOnApp(user.getCreated_at()));

            // Runs before the request is sent, so the upload prompt can appear while the like is
            // still in flight.
            checkToShowAskUploadMedia(activity);

            // The feed item is marked voted before the server replies. If neither a video nor a
            // photo id qualifies below, no request is sent and cb is never called.
            feedUser.setVoted(true);

            // The device id and auth token of the current user form the request body of every
            // vote, unvote and flag call in this class.
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setDevice_id(user.getDevice_id());
            loginRequest.setAuth_token(user.getAuth_token());

            //api like
            if (feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0) {
                // Video takes priority: a user with both a primary video and a primary photo is
                // liked through the video. The media object must be non-null and its id positive.
                // Retrofit 1 delivers the result to cb asynchronously.
                ReTroFitConnector.justSayHiApi.voteVideo(ApiUtils.defaultParams(), feedUser.getPrimary_video_id(), loginRequest, cb);
            } else if (feedUser.getPrimary_photo() != null && feedUser.getPrimary_photo_id() > 0) {
                ReTroFitConnector.justSayHiApi.votePhoto(ApiUtils.defaultParams(), feedUser.getPrimary_photo_id(), loginRequest, cb);
            }
        } else {
            if (dialog != null) {
                dialog.hide();
            }

            // unLikedUser is non-null here because canLikeUser returns true for null, so the
            // remaining-time calculation can read its timestamp.
            showPleaseWaitToLikeAgainDialog(activity, unLikedUser, realTime);
        }
    }

    /**
     * Unlike variant that leaves response handling to cb. Tracking events are sent before the user
     * check, so they fire even when the app is sent back to the splash screen.
     */
    public static void unvoteUser(final FragmentActivity activity, final FeedUser feedUser,
                                  final Callback<VoteReponse> cb) {
        EventsTrackingUtil.sendUpsightEvent(activity.getApplicationContext(), activity.getString(R.string.event_unlikes_given));
        EventsTrackingUtil.sendAmplitudeEvent(activity.getString(R.string.amplitude_event_unlike_clicked));

        final User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        checkToShowAskUploadMedia(activity);

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setDevice_id(user.getDevice_id());
        loginRequest.setAuth_token(user.getAuth_token());

        //api unvote
        if (feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0) {
            ReTroFitConnector.justSayHiApi.unvoteVideo(ApiUtils.defaultParams(), feedUser.getPrimary_video_id(), loginRequest, cb);
        } else if (feedUser.getPrimary_photo() != null && feedUser.getPrimary_photo_id() > 0) {
            ReTroFitConnector.justSayHiApi.unvotePhoto(ApiUtils.defaultParams(), feedUser.getPrimary_photo_id(), loginRequest, cb);
        }

        // Runs right after the request is queued, not inside cb. The 24-hour lock and the cleared
        // voted flag therefore take effect before the server has answered.
        unLikeUser(feedUser);
    }

    /**
     * Flags the primary video, or failing that the primary photo, with the outcome going to cb.
     * The id sent comes from the media object's getId(), while the guard checks the separate
     * primary id field.
     */
    public static void flagUser(final FragmentActivity activity, final FeedUser feedUser, final Callback<Void> cb) {
        final User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        //api flag
        if (feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0) {
            // The login body is built inside each branch, so nothing is built when the user has no
            // qualifying media, and in that case cb is never called.
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setDevice_id(user.getDevice_id());
            loginRequest.setAuth_token(user.getAuth_token());
            ReTroFitConnector.justSayHiApi.flagVideo(ApiUtils.defaultParams(), feedUser.getPrimary_video().getId(), loginRequest, cb);
        } else if (feedUser.getPrimary_photo() != null && feedUser.getPrimary_photo_id() > 0) {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setDevice_id(user.getDevice_id());
            loginRequest.setAuth_token(user.getAuth_token());
            ReTroFitConnector.justSayHiApi.flagPhoto(ApiUtils.defaultParams(), feedUser.getPrimary_photo().getId(), loginRequest, cb);
        }
    }

    /**
     * Unlike variant that drives the Hi button itself. The image switches to the unselected state
     * and the spinner shows before the server answers; a failure puts the selected image back.
     */
    public static void unvoteUser(final FragmentActivity activity, final FeedUser feedUser,
                                  final ImageView buttonHi, final ProgressBar loadingButton) {

        EventsTrackingUtil.sendUpsightEvent(activity.getApplicationContext(), activity.getString(R.string.event_unlikes_given));
        EventsTrackingUtil.sendAmplitudeEvent(activity.getString(R.string.amplitude_event_unlike_clicked));

        buttonHi.setImageResource(R.drawable.hi_button_selector);
        showLoading(loadingButton, buttonHi);

        final User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        checkToShowAskUploadMedia(activity);

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setDevice_id(user.getDevice_id());
        loginRequest.setAuth_token(user.getAuth_token());

        // On success it updates the liked ids, the local unlike lock, the inbox conversation and
        // the broadcast listeners. The spinner hides only once leaving the conversation finishes,
        // whether that call succeeds or fails.
        Callback<VoteReponse> cb = new Callback<VoteReponse>() {
            @Override
            public void success(VoteReponse voteReponse, Response response) {
                // removeArrayItem's result replaces the stored list, so the user's liked ids no
                // longer include this feed user.
                user.setLiked_user_ids(ArrayUtil.removeArrayItem(user.getLiked_user_ids(), feedUser.getId()));
                // Writes the unlike time only after the server accepts. The cb overload instead
                // writes it right after queuing the request.
                unLikeUser(feedUser);
                JustSayHiApplication.getApplication().getInboxManagement().leaveConversationWithUserInboxId(feedUser.getInbox_user_id(), new Callback<Void>() {
                    @Override
                    public void success(Void aVoid, Response response) {
                        hideLoading(loadingButton, buttonHi);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideLoading(loadingButton, buttonHi);
                    }
                });

                // Sent straight after starting the leave call, so listeners hear of the change
                // before the leave request completes.
                LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).
                        sendBroadcast(new Intent("com.mingle.inbox.broadcast.BROADCAST_ACTION_CONVERSATION_STATUS_CHANGED"));
            }

            @Override
            public void failure(RetrofitError error) {
                // Restores the selected image, matching the button's state before the tap.
                buttonHi.setImageResource(R.drawable.hi_button_selected);
                hideLoading(loadingButton, buttonHi);
            }
        };

        //api unvote
        if (feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0) {
            ReTroFitConnector.justSayHiApi.unvoteVideo(ApiUtils.defaultParams(), feedUser.getPrimary_video_id(), loginRequest, cb);
        } else if (feedUser.getPrimary_photo() != null && feedUser.getPrimary_photo_id() > 0) {
            ReTroFitConnector.justSayHiApi.unvotePhoto(ApiUtils.defaultParams(), feedUser.getPrimary_photo_id(), loginRequest, cb);
        }

    }

    /**
     * Like variant that drives the Hi button. On success it records the like in the user's liked
     * ids and then handles a possible match: a new match gets a matched-message conversation, and
     * an existing one is joined. A failure puts the unselected image back.
     */
    public static void voteUser(final FragmentActivity activity, final FeedUser feedUser,
                                final ImageView buttonHi, final ProgressBar loadingButton) {
        long realTime = System.currentTimeMillis();
        Realm realm = Realm.getInstance(JustSayHiApplication.getApplication().getRealmUserConfiguration());
        UnLikedUser unLikedUser = getUnLikedUserInRealm(realm, feedUser.getId());
        realm.close();

        if (canLikeUser(unLikedUser, feedUser, realTime)) {

            final User user = JustSayHiApplication.getApplication().getUser_2();
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                return;
            }

            EventsTrackingUtil.sendUpsightEvent(activity.getApplicationContext(), activity.getString(R.string.event_likes_given));
            EventsTrackingUtil.sendAmplitudeEvent(activity.getString(R.string.amplitude_event_like_clicked),
                    "Days_on_app",
                    DateTimeUtils.getDayOnApp(user.getCreated_at()));

            // The button shows liked before the request is sent.
            buttonHi.setImageResource(R.drawable.hi_button_selected);
            showLoading(loadingButton, buttonHi);

            checkToShowAskUploadMedia(activity);

            feedUser.setVoted(true);

            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setDevice_id(user.getDevice_id());
            loginRequest.setAuth_token(user.getAuth_token());

            Callback<VoteReponse> cb = new Callback<VoteReponse>() {
                @Override
                public void success(VoteReponse voteReponse, Response response) {
                    // addArrayItem's result replaces the list, so the liked ids include this feed
                    // user from now on.
                    user.setLiked_user_ids(ArrayUtil.addArrayItem(user.getLiked_user_ids(), feedUser.getId()));

                    //Response from server
                    if (voteReponse != null && voteReponse.isMatched()) {
                        // shouldCreateMatchedMessageWithUserInboxId chooses between starting a
                        // fresh conversation and joining one. Only the fresh branch is tracked as
                        // a match made.
                        if (JustSayHiApplication.getApplication().getInboxManagement()
                                .shouldCreateMatchedMessageWithUserInboxId(voteReponse.getInbox_user_id())) {

                            EventsTrackingUtil.sendUpsightEvent(activity.getApplicationContext(), activity.getString(R.string.event_matches_made));
                            // Reads the account age from the application's user again, not from
                            // the captured user.
                            EventsTrackingUtil.sendAmplitudeEvent(activity.getString(R.string.amplitude_event_matches_made),
                                    "Days_on_app",
                                    DateTimeUtils.getDayOnApp(JustSayHiApplication.getApplication().getUser_2().getCreated_at()));
                            //Create the matched message
                            JustSayHiApplication.getApplication().getInboxManagement().requestNewConversation(
                                    activity,
                                    JustSayHiApplication.getAppContext().getString(R.string.inbox_message_you_two_have_been_matched),
                                    voteReponse.getInbox_user_id(), user.getInbox_user_id());

                            // Hidden right after requestNewConversation starts, without waiting
                            // for it to finish. The join branch instead waits for its callback.
                            hideLoading(loadingButton, buttonHi);
                        } else {
                            //Just join the chat
                            JustSayHiApplication.getApplication().getInboxManagement().joinConversationWithUserInboxId(voteReponse.getInbox_user_id(), new Callback<Void>() {
                                @Override
                                public void success(Void aVoid, Response response) {
                                    hideLoading(loadingButton, buttonHi);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    hideLoading(loadingButton, buttonHi);
                                }
                            });
                        }

                    } else {
                        // No match, or a null response body: the only step left is hiding the
                        // spinner.
                        hideLoading(loadingButton, buttonHi);
                    }

                    // Broadcast on every successful like, whether or not it made a match.
                    LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).
                            sendBroadcast(new Intent("com.mingle.inbox.broadcast.BROADCAST_ACTION_CONVERSATION_STATUS_CHANGED"));
                }

                @Override
                public void failure(RetrofitError error) {
                    buttonHi.setImageResource(R.drawable.hi_button_selector);
                    hideLoading(loadingButton, buttonHi);
                }
            };

            //api like
            if (feedUser.getPrimary_video() != null && feedUser.getPrimary_video_id() > 0) {
                ReTroFitConnector.justSayHiApi.voteVideo(ApiUtils.defaultParams(), feedUser.getPrimary_video_id(), loginRequest, cb);
            } else if (feedUser.getPrimary_photo() != null && feedUser.getPrimary_photo_id() > 0) {
                ReTroFitConnector.justSayHiApi.votePhoto(ApiUtils.defaultParams(), feedUser.getPrimary_photo_id(), loginRequest, cb);
            }
        } else {
            // Blocked: the button image and spinner are left unchanged, and only the popup with
            // the remaining wait appears. For example, an unlike 20 hours ago leaves 4 hours.
            showPleaseWaitToLikeAgainDialog(activity, unLikedUser, realTime);
        }
    }


    /**
     * Unlike by explicit media. The caller chooses the id and whether it is a video, so no
     * primary-media checks run and a request is always sent. unLikeUser runs right after queuing
     * the request, not on success.
     */
    public static void unvoteUser(final FragmentActivity activity, final FeedUser feedUser, final int medidId,
                                  final boolean isVideo, final ImageView buttonHi, final ProgressBar loadingButton) {

        EventsTrackingUtil.sendUpsightEvent(activity.getApplicationContext(), activity.getString(R.string.event_unlikes_given));
        EventsTrackingUtil.sendAmplitudeEvent(activity.getString(R.string.amplitude_event_unlike_clicked));

        buttonHi.setImageResource(R.drawable.hi_button_selector);
        showLoading(loadingButton, buttonHi);

        final User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        checkToShowAskUploadMedia(activity);

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setDevice_id(user.getDevice_id());
        loginRequest.setAuth_token(user.getAuth_token());

        Callback<VoteReponse> cb = new Callback<VoteReponse>() {
            @Override
            public void success(VoteReponse voteReponse, Response response) {
                // Only the liked ids change here. The unlike lock is written by the unLikeUser
                // call that follows the request.
                user.setLiked_user_ids(ArrayUtil.removeArrayItem(user.getLiked_user_ids(), feedUser.getId()));
                JustSayHiApplication.getApplication().getInboxManagement().leaveConversationWithUserInboxId(feedUser.getInbox_user_id(), new Callback<Void>() {
                    @Override
                    public void success(Void aVoid, Response response) {
                        hideLoading(loadingButton, buttonHi);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideLoading(loadingButton, buttonHi);
                    }
                });
                LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).
                        sendBroadcast(new Intent("com.mingle.inbox.broadcast.BROADCAST_ACTION_CONVERSATION_STATUS_CHANGED"));
            }

            @Override
            public void failure(RetrofitError error) {
                buttonHi.setImageResource(R.drawable.hi_button_selected);
                hideLoading(loadingButton, buttonHi);
            }
        };

        //api unvote
        if (isVideo) {
            // The choice between video and photo comes only from isVideo, and medidId is used as
            // given.
            ReTroFitConnector.justSayHiApi.unvoteVideo(ApiUtils.defaultParams(), medidId, loginRequest, cb);
        } else {
            ReTroFitConnector.justSayHiApi.unvotePhoto(ApiUtils.defaultParams(), medidId, loginRequest, cb);
        }

        unLikeUser(feedUser);
    }

    /**
     * Like by explicit media. It uses the same eligibility check and response handling as the
     * button overload above, but the endpoint and id come from isVideo and medidId instead of the
     * feed user's primary media.
     */
    public static void voteUser(final FragmentActivity activity, final FeedUser feedUser,
                                final int medidId, final boolean isVideo, final ImageView buttonHi, final ProgressBar loadingButton) {

        long realTime = System.currentTimeMillis();
        Realm realm = Realm.getInstance(JustSayHiApplication.getApplication().getRealmUserConfiguration());
        UnLikedUser unLikedUser = getUnLikedUserInRealm(realm, feedUser.getId());
        realm.close();

        if (canLikeUser(unLikedUser, feedUser, realTime)) {

            final User user = JustSayHiApplication.getApplication().getUser_2();
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                return;
            }

            EventsTrackingUtil.sendUpsightEvent(activity.getApplicationContext(), activity.getString(R.string.event_likes_given));
            EventsTrackingUtil.sendAmplitudeEvent(activity.getString(R.string.amplitude_event_like_clicked),
                    "Days_on_app",
                    DateTimeUtils.getDayOnApp(user.getCreated_at()));

            buttonHi.setImageResource(R.drawable.hi_button_selected);
            showLoading(loadingButton, buttonHi);

            checkToShowAskUploadMedia(activity);

            feedUser.setVoted(true);

            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setDevice_id(user.getDevice_id());
            loginRequest.setAuth_token(user.getAuth_token());

            Callback<VoteReponse> cb = new Callback<VoteReponse>() {
                @Override
                public void success(VoteReponse voteReponse, Response response) {
                    user.setLiked_user_ids(ArrayUtil.addArrayItem(user.getLiked_user_ids(), feedUser.getId()));

                    //Response from server
                    if (voteReponse != null && voteReponse.isMatched()) {
                        if (JustSayHiApplication.getApplication().getInboxManagement()
                                .shouldCreateMatchedMessageWithUserInboxId(voteReponse.getInbox_user_id())) {

                            EventsTrackingUtil.sendUpsightEvent(activity.getApplicationContext(), activity.getString(R.string.event_matches_made));
                            EventsTrackingUtil.sendAmplitudeEvent(activity.getString(R.string.amplitude_event_matches_made),
                                    "Days_on_app",
                                    DateTimeUtils.getDayOnApp(JustSayHiApplication.getApplication().getUser_2().getCreated_at()));

                            //Create the matched message
                            JustSayHiApplication.getApplication().getInboxManagement().requestNewConversation(
                                    activity,
                                    JustSayHiApplication.getAppContext().getString(R.string.inbox_message_you_two_have_been_matched),
                                    voteReponse.getInbox_user_id(), user.getInbox_user_id());

                            hideLoading(loadingButton, buttonHi);
                        } else {
                            //Just join the chat
                            JustSayHiApplication.getApplication().getInboxManagement().joinConversationWithUserInboxId(voteReponse.getInbox_user_id(), new Callback<Void>() {
                                @Override
                                public void success(Void aVoid, Response response) {
                                    hideLoading(loadingButton, buttonHi);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    hideLoading(loadingButton, buttonHi);
                                }
                            });
                        }

                    } else {
                        hideLoading(loadingButton, buttonHi);
                    }

                    LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).
                            sendBroadcast(new Intent("com.mingle.inbox.broadcast.BROADCAST_ACTION_CONVERSATION_STATUS_CHANGED"));
                }

                @Override
                public void failure(RetrofitError error) {
                    buttonHi.setImageResource(R.drawable.hi_button_selector);
                    hideLoading(loadingButton, buttonHi);
                }
            };

            //api like
            if (isVideo) {
                ReTroFitConnector.justSayHiApi.voteVideo(ApiUtils.defaultParams(), medidId, loginRequest, cb);
            } else {
                ReTroFitConnector.justSayHiApi.votePhoto(ApiUtils.defaultParams(), medidId, loginRequest, cb);
            }
        } else {
            showPleaseWaitToLikeAgainDialog(activity, unLikedUser, realTime);
        }
    }

    /**
     * Returns true when no unlike is recorded. With a record, the ids must match and at least
     * TIME_PERIOD must have passed. For example, an unlike at 1,000,000 checked at 87,400,000
     * gives 86,400,000, exactly one day, so true; one millisecond earlier gives false. The record
     * is looked up by the same id, so for callers in this class the ids match.
     */
    private static boolean canLikeUser(UnLikedUser unLikedUser, FeedUser feedUser, long currentTimeStam) {
        boolean result = (unLikedUser == null);
        if (!result) {
            if (unLikedUser.getId() == feedUser.getId()) {
                long timePeriod = currentTimeStam - unLikedUser.getTimeStamp();
                if (timePeriod >= TIME_PERIOD) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Stores the unlike time for this user id, which starts the 24-hour wait that canLikeUser
     * checks. Callers invoke this right after sending the unvote request, or once the server
     * confirms it.
     */
    private static void unLikeUser(final FeedUser feedUser) {
        // Takes the timestamp from the local clock at the moment of the call, which canLikeUser
        // later compares against. It is saved through RealmHelper.saveLocalSync on a fresh Realm
        // instance, where the like methods' lookup will find it.
        RUnLikedUser rUnLikedUser = new RUnLikedUser();
        rUnLikedUser.setId(feedUser.getId());
        rUnLikedUser.setTimeStamp(System.currentTimeMillis());
        RealmHelper.saveLocalSync(Realm.getInstance(JustSayHiApplication.getApplication().getRealmUserConfiguration()), rUnLikedUser);
        // Then clears the voted flag in the cached feed so lists show the user as not liked.
        updateFeedUserStatus(feedUser);
    }

    /**
     * Builds the remaining-wait text in the largest whole unit that is above zero. With 4.5 hours
     * left, toHours gives 4, so it reads 4 hour(s). With 90 seconds left, toHours is 0 and
     * toMinutes is 1, so it reads 1 minute(s). Values are truncated, not rounded.
     */
    private static void showPleaseWaitToLikeAgainDialog(FragmentActivity activity, UnLikedUser unLikedUser, long currentTimeStam) {
        String timeStr = "";
        // Remaining wait is one day minus the time since the unlike. canLikeUser has already
        // returned false, so for a matching id this is positive.
        long timePeriod = TIME_PERIOD - (currentTimeStam - unLikedUser.getTimeStamp());

        if (TimeUnit.MILLISECONDS.toHours(timePeriod) > 0) {
            timeStr = String.format(activity.getString(R.string.please_wait_to_like_this_user_again),
                    TimeUnit.MILLISECONDS.toHours(timePeriod),
                    "hour(s)");
        } else if (TimeUnit.MILLISECONDS.toMinutes(timePeriod) > 0) {
            timeStr = String.format(activity.getString(R.string.please_wait_to_like_this_user_again),
                    TimeUnit.MILLISECONDS.toMinutes(timePeriod),
                    "minute(s)");
        } else if (TimeUnit.MILLISECONDS.toSeconds(timePeriod) > 0) {
            timeStr = String.format(activity.getString(R.string.please_wait_to_like_this_user_again),
                    TimeUnit.MILLISECONDS.toSeconds(timePeriod),
                    "second(s)");
        }

        // If less than one second remains, no branch above matches and the popup gets the empty
        // string. The click listener does nothing.
        JustSayHiUtil.showSimplePopupWithCustomView(activity, timeStr, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Finds the first stored unlike record whose id field equals id, or returns null when this
     * user has no record. createNormalObject turns the Realm record into an UnLikedUser.
     */
    private static UnLikedUser getUnLikedUserInRealm(Realm realm, int id) {
        Object result = realm.where(RUnLikedUser.class).equalTo("id", id).findFirst();
        return (result == null) ? null : RUnLikedUser.createNormalObject((RUnLikedUser) result);
    }

    /**
     * Drops the feed user's id from the current user's liked ids when it is present, then marks
     * the matching cached feed entry as not voted.
     */
    private static void updateFeedUserStatus(final FeedUser feedUser) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        ArrayList<FeedUser> lstVideoData = JustSayHiApplication.getApplication().getLstVideoData();

        //Update user like list
        if (ArrayUtil.arrayContains(user.getLiked_user_ids(), feedUser.getId())) {
            ArrayUtil.removeArrayItem(user.getLiked_user_ids(), feedUser.getId());
        }

        //Update status in feed list
        if (lstVideoData != null && lstVideoData.size() > 0) {
            // Stops at the first entry with the same id, so any later duplicate keeps its flag.
            for (int i = 0; i < lstVideoData.size(); i++) {
                if (lstVideoData.get(i).getId() == feedUser.getId()) {
                    lstVideoData.get(i).setVoted(false);
                    break;
                }
            }
        }
    }
}
