/*
 * Shows the signed-in user's videos and photos in a swipeable pager and lets the user add, delete
 * or mark one as primary. createLstData builds lstData from the application's current User with
 * the primary item first; the pager adapter displays that list, and refreshData sets the page
 * counter and action buttons for the selected page. Delete and make-primary each pass through a
 * confirm dialog and then a server call, and on success the fragment edits the User's media lists
 * and primary ids and rebuilds lstData. Deleting the primary item chains into making a replacement
 * primary. A local broadcast, registered in onStart and unregistered in onStop, rebuilds the pager
 * when new user info arrives.
 */
package com.mingle.justsayhi.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.MyVideoActivity;
import com.mingle.justsayhi.activities.RecordVideoActivity;
import com.mingle.justsayhi.adapters.MyProfileMutiMediaAdapter;
import com.mingle.justsayhi.models.LoginRequest;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.UserMedia;
import com.mingle.justsayhi.models.UserPhoto;
import com.mingle.justsayhi.models.UserVideo;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.JustSayHiUtil;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyVideoFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code for the media recorder launched from the add button; onActivityResult only
     * handles results carrying this code and passes all others to the superclass.
     */
    private static final int ADD_MORE_MEDIA = 0;
    private ViewPager lstContent;
    private View btnAddMedia;
    private View btnDelete;
    private RelativeLayout btnMakePrimary;
    private ImageView imgMakePrimary;
    /**
     * Mixed list of UserVideo and UserPhoto items backing the pager, shared by every method below.
     * createLstData clears and refills this same list instead of assigning a new one, so the
     * instance handed to the adapter in onCreateView remains the one the fragment updates before
     * calling notifyDataSetChanged.
     */
    private ArrayList<UserMedia> lstData;
    private MyProfileMutiMediaAdapter myVideoAdapter;
    private View layoutNotApproved;

    private View layoutMuti;
    private TextView tvMuti;

    /**
     * Only page selection matters here; the scroll callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Counts a page view on the hosting activity when it is a live BaseFragmentActivity, then
        // recomputes the counter and button states for the newly shown item.
        public void onPageSelected(int position) {
            if (getActivity() != null && !getActivity().isFinishing()
                    && getActivity() instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) getActivity()).increasePageView();
            }

            refreshData(position);

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }

    };

    /**
     * Sets the counter text and chooses one of the four button states for the item at
     * currentPosition. The position must be a valid index into lstData. The counter is one-based,
     * so position 2 of a five-item list shows "3/5".
     */
    private void refreshData(final int currentPosition) {
        final User user = JustSayHiApplication.getApplication().getUser_2();
        // A missing user record sends the app back to the splash screen, and nothing else in this
        // method runs.
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {

            // With a single item the counter layout is hidden, so its text is left alone.
            if (lstData.size() > 1) {
                layoutMuti.setVisibility(View.VISIBLE);
                tvMuti.setText(currentPosition + 1 + "/" + lstData.size());
            } else {
                layoutMuti.setVisibility(View.GONE);
            }

            // Items that are not videos are cast to UserPhoto, so lstData is expected to hold only
            // these two types.
            if (lstData.get(currentPosition) instanceof UserVideo) {
                UserVideo userVideo = (UserVideo) lstData.get(currentPosition);

                // Being the primary item takes precedence over any status, so a primary item never
                // shows the not-approved or deleted state. Status strings are compared
                // case-insensitively, and an unrecognised status falls through to the normal
                // state.
                if (userVideo.getId() == user.getPrimary_video_id()) {
                    updatePrimaryUI();
                } else if (UserMedia.UNAPPROVED.equalsIgnoreCase(userVideo
                        .getVideo_status())) {
                    updateNotApprovedUI();
                } else if (UserMedia.BANNED.equalsIgnoreCase(userVideo
                        .getVideo_status())
                        || UserMedia.DELETED.equalsIgnoreCase(userVideo
                        .getVideo_status())) {
                    updateDeleteUI();
                } else {
                    updateNormalUI();
                }
            } else {
                UserPhoto userPhoto = (UserPhoto) lstData.get(currentPosition);
                if (userPhoto.getId() == user.getPrimary_photo_id()) {
                    updatePrimaryUI();
                } else if (UserMedia.UNAPPROVED.equalsIgnoreCase(userPhoto
                        .getPhoto_status())) {
                    updateNotApprovedUI();
                } else if (UserMedia.BANNED.equalsIgnoreCase(userPhoto
                        .getPhoto_status())
                        || UserMedia.DELETED.equalsIgnoreCase(userPhoto
                        .getPhoto_status())) {
                    updateDeleteUI();
                } else {
                    updateNormalUI();
                }
            }

        }

    }

    /**
     * Primary state: the make-primary button stays visible but is disabled and shows the selected
     * icon, because the item already holds that role. Delete stays available, as it does in every
     * state.
     */
    private void updatePrimaryUI() {
        btnMakePrimary.setEnabled(false);
        imgMakePrimary.setImageResource(R.drawable.hi_primary_ico_selected);
        btnMakePrimary.setBackgroundResource(R.drawable.hi_circle_icon);
        btnMakePrimary.setVisibility(View.VISIBLE);
        layoutNotApproved.setVisibility(View.GONE);

        btnDelete.setVisibility(View.VISIBLE);
    }

    /**
     * Unapproved state: the make-primary button is disabled and hidden, and the not-approved
     * notice is shown in its place.
     */
    private void updateNotApprovedUI() {
        imgMakePrimary.setImageResource(R.drawable.hi_primary_ico_disable);
        btnMakePrimary.setBackgroundResource(R.drawable.hi_circle_icon_disable);
        btnMakePrimary.setEnabled(false);
        btnMakePrimary.setVisibility(View.GONE);

        layoutNotApproved.setVisibility(View.VISIBLE);

        btnDelete.setVisibility(View.VISIBLE);
    }

    /**
     * Banned or deleted state: the make-primary button and the not-approved notice are both
     * hidden, which leaves only the delete button.
     */
    private void updateDeleteUI() {
        imgMakePrimary.setImageResource(R.drawable.hi_primary_ico_disable);
        btnMakePrimary.setBackgroundResource(R.drawable.hi_circle_icon_disable);
        btnMakePrimary.setEnabled(false);
        btnMakePrimary.setVisibility(View.GONE);

        layoutNotApproved.setVisibility(View.GONE);

        btnDelete.setVisibility(View.VISIBLE);
    }

    /**
     * Normal state: the make-primary button is enabled with the plain icon. This is the only state
     * that re-enables it after one of the other states disabled it.
     */
    private void updateNormalUI() {
        imgMakePrimary.setImageResource(R.drawable.hi_primary_ico);
        btnMakePrimary.setBackgroundResource(R.drawable.hi_circle_icon);
        btnMakePrimary.setEnabled(true);
        btnMakePrimary.setVisibility(View.VISIBLE);

        layoutNotApproved.setVisibility(View.GONE);

        btnDelete.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds lstData from the current User, videos first and then photos, with the primary item
     * moved to index 0. The list stays null if the user is missing on the first call, and
     * onCreateView checks for that.
     */
    private void createLstData() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            // Reusing the existing list keeps the adapter and lstData pointing at the same object.
            if (lstData != null)
                lstData.clear();
            else
                lstData = new ArrayList<UserMedia>();

            if (user.getVideos() != null) {
                for (UserVideo video : user.getVideos()) {
                    // The first item goes into the empty list, so it already sits at index 0.
                    // Afterwards the primary item is inserted at the front and the rest are
                    // appended. For example, video ids 4, 8, 2 with primary 8 give the order 8, 4,
                    // 2.
                    if (lstData.size() == 0) {
                        lstData.add(video);
                    } else if (video.getId() == user.getPrimary_video_id()) {
                        lstData.add(0, video);
                    } else {

                        lstData.add(video);
                    }
                }
            }

            // Photos are handled after videos, so a photo matching the primary photo id is
            // inserted at index 0 ahead of every video. If both primary ids match items, the photo
            // ends up first.
            if (user.getPhotos() != null) {
                for (UserPhoto photo : user.getPhotos()) {
                    if (lstData.size() == 0) {
                        lstData.add(photo);
                    } else if (photo.getId() == user.getPrimary_photo_id()) {
                        lstData.add(0, photo);
                    } else {
                        lstData.add(photo);
                    }
                }
            }
        }
    }

    // Picks the replacement primary: the newest video if any, otherwise the newest photo
    private UserMedia findNextPrimary(UserMedia deleteMedia) {
        // Starts from the first item that is not being deleted. The result stays null when lstData
        // is empty or holds only deleteMedia, and callers treat null as having nothing to promote.
        UserMedia result = null;
        for (UserMedia media : lstData) {
            if (media != deleteMedia) {
                result = media;
                break;
            }
        }

        if (result != null) {
            // A video always replaces a photo result, a larger-id video replaces a video, and a
            // photo only replaces a smaller-id photo. For example, photo 5, video 3, video 7,
            // photo 9 with video 7 being deleted goes: start at photo 5; video 3 replaces it;
            // photo 9 cannot replace a video; the result is video 3.
            for (UserMedia media : lstData) {
                if (media != deleteMedia) {
                    if (media instanceof UserPhoto) {
                        if (result instanceof UserPhoto
                                && result.getId() < media.getId()) {
                            result = media;
                        }
                    } else if (result instanceof UserVideo) {
                        if (result.getId() < media.getId()) {
                            result = media;
                        }
                    } else {
                        result = media;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Inflates the layout, connects the pager to its listener and adapter, and binds the action
     * buttons. The buttons are found and given click listeners only when a list could be built, so
     * refreshData(0) must run after they are assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.my_video_fragment, container, false);
        lstContent = (ViewPager) results.findViewById(R.id.lstContent);
        layoutMuti = results.findViewById(R.id.layoutMuti);
        tvMuti = (TextView) results.findViewById(R.id.tvMuti);
        layoutNotApproved = results.findViewById(R.id.layoutNotApproved);

        // set page change
        lstContent.setOnPageChangeListener(pageChangeListener);
        lstContent.setPageMargin(0);

        // refresh data
        createLstData();
        // createLstData leaves lstData null only when no user was available, and in that case the
        // splash screen is opened instead of building the pager.
        if (lstData == null)
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        else {

            // The counter starts at "1/n" because the pager opens on the first item.
            if (lstData.size() > 1) {
                layoutMuti.setVisibility(View.VISIBLE);
                tvMuti.setText("1/" + lstData.size());
            } else {
                layoutMuti.setVisibility(View.GONE);
            }
            myVideoAdapter = new MyProfileMutiMediaAdapter(getFragmentManager(), getActivity(),
                    lstData);
            lstContent.setAdapter(myVideoAdapter);

            btnAddMedia = results.findViewById(R.id.btnAddMedia);
            btnDelete = results.findViewById(R.id.btnDelete);
            btnMakePrimary = (RelativeLayout) results.findViewById(R.id.btnMakePrimary);
            imgMakePrimary = (ImageView) results.findViewById(R.id.imgMakePrimary);

            btnAddMedia.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
            btnMakePrimary.setOnClickListener(this);

            // Sets the initial button state for index 0, which createLstData fills with the
            // primary item when one matches.
            refreshData(0);
        }

        return results;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets a fresh user record rebuild the pager. Registered on every start once the pager is
        // built, and unregistered in onStop.
        if (myVideoAdapter != null) {
            // Listens for the action also checked in onReceive. onStop unregisters it, so a
            // stopped fragment does not rebuild the list.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("NOTIFY_NEW_USER_INFO_READY");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering happens even when onStart skipped registration because no adapter existed,
        // and the try block absorbs any exception raised by that call.
        if (receiver != null) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            } catch (Exception e) {

            }

        }
    }

    /**
     * Rebuilds the list from the updated User, returns the pager to the first (primary) item and
     * refreshes the buttons. It acts only while the fragment is attached to a running activity and
     * is not being removed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing()
                    && isAdded() && !isRemoving()) {
                if (intent.getAction().equalsIgnoreCase(
                        "NOTIFY_NEW_USER_INFO_READY")) {
                    createLstData();
                    myVideoAdapter.notifyDataSetChanged();
                    lstContent.setCurrentItem(0);

                    refreshData(0);

                }
            }

        }
    };

    /**
     * After the recorder returns RESULT_OK the list is rebuilt from the User and the pager moves
     * to the last index, with the buttons refreshed for that same position.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_MORE_MEDIA) {
            if (resultCode == Activity.RESULT_OK) {
                createLstData();
                myVideoAdapter.notifyDataSetChanged();
                lstContent.setCurrentItem(lstData.size() - 1);
                refreshData(lstData.size() - 1);

            }
        } else
            super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        // Adding media is refused with a popup while an upload is in progress. Otherwise the
        // current page's playback is paused before the recorder opens.
        if (v == btnAddMedia) {
            if (JustSayHiApplication.getApplication().isUploading()) {
                JustSayHiUtil.showSimplePopupWithCustomView(getActivity(),
                        getString(R.string.message_while_uploading), "",
                        new View.OnClickListener() {

                            public void onClick(View arg0) {

                            }
                        });
            } else {
                pauseVideoPlayback();

                Intent intent = new Intent(getActivity(),
                        RecordVideoActivity.class);
                startActivityForResult(intent, ADD_MORE_MEDIA);
            }
        } else if (v == btnDelete) {
            int currentPosition = lstContent.getCurrentItem();
            // Guards against a pager position beyond the list size before the item is read.
            if (currentPosition < lstData.size()) {
                UserMedia deleteMedia = lstData.get(currentPosition);
                deleteMedia(deleteMedia);
            }

        } else if (v == btnMakePrimary) {

            // The position is captured at click time, and the confirm callback reads lstData at
            // that index again when OK is pressed.
            final int currentPosition = lstContent.getCurrentItem();

            if (currentPosition < lstData.size()) {
                UserMedia updateMedia = lstData.get(currentPosition);

                String message;
                if (updateMedia instanceof UserVideo)
                    message = getString(R.string.my_video_confirm_to_make_primary_video);
                else
                    message = getString(R.string.my_video_confirm_to_make_primary_photo);

                JustSayHiUtil.showSimpleConfirmPopupWithCustomView(
                        getActivity(), "", message,
                        getString(R.string.button_ok),
                        getString(R.string.dialog_button_cancel),
                        new View.OnClickListener() {

                            // Shows the activity's loading indicator before the request. The
                            // make-primary callbacks are responsible for hiding it again.
                            public void onClick(View v) {
                                UserMedia updateMedia = lstData
                                        .get(currentPosition);

                                ((MyVideoActivity) getActivity()).showLoading();
                                makeMediaPrimary(updateMedia, null);
                            }
                        }, new View.OnClickListener() {

                            public void onClick(View arg0) {

                            }
                        });

            }

        }

    }

    /**
     * Routes to the photo or video request by the item's runtime type. deletedMedia is null for a
     * plain make-primary tap. It is set when this runs after the old primary was deleted, and the
     * success callbacks then also remove that item from the User's lists.
     */
    private void makeMediaPrimary(final UserMedia updateMedia,
                                  final UserMedia deletedMedia) {
        if (updateMedia instanceof UserPhoto) {
            makePhotoPrimary((UserPhoto) updateMedia, deletedMedia);
        } else {
            makeVideoPrimary((UserVideo) updateMedia, deletedMedia);
        }

    }

    /**
     * Sends the make-primary request for a video, authenticated by the user's device id and auth
     * token. Once the server accepts it, the local User is updated to match and the pager is
     * rebuilt.
     */
    private void makeVideoPrimary(final UserVideo updateMedia,
                                  final UserMedia deletedMedia) {
        if (updateMedia != null) {
            User user = JustSayHiApplication.getApplication().getUser_2();
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            } else {

                LoginRequest baseRequest = new LoginRequest();
                baseRequest.setDevice_id(user.getDevice_id());
                baseRequest.setAuth_token(user.getAuth_token());

                ReTroFitConnector.justSayHiApi.makeVideoPrimary(
                        ApiUtils.defaultParams(), updateMedia.getId(),
                        baseRequest, new Callback<Void>() {
                            public void success(Void result, Response arg1) {
                                if (getActivity() != null)
                                    ((MyVideoActivity) getActivity()).hideLoading();
                                User user = JustSayHiApplication
                                        .getApplication().getUser_2();
                                if (user == null) {
                                    JustSayHiUtil
                                            .resetActivitiesAndOpenSplashScreen();
                                } else {
                                    // Setting the primary video and zeroing the primary photo id
                                    // means createLstData moves only this video to index 0. That
                                    // is why the pager and buttons are reset to position 0
                                    // afterwards.
                                    user.setPrimary_video_id(updateMedia.getId());
                                    user.setPrimary_photo_id(0);
                                    // When this call follows deleting the old primary, the deleted
                                    // item is removed from the matching list on the User before
                                    // the rebuild, so it does not reappear.
                                    if (deletedMedia != null) {
                                        if (deletedMedia instanceof UserVideo)
                                            user.getVideos().remove(
                                                    deletedMedia);
                                        else
                                            user.getPhotos()
                                                    .remove(deletedMedia);
                                    }
                                    createLstData();
                                    myVideoAdapter.notifyDataSetChanged();
                                    lstContent.setCurrentItem(0);

                                    refreshData(0);
                                }

                            }

                            // On failure the loading indicator is hidden and the user's primary
                            // ids stay as they were. An item already deleted is still removed.
                            public void failure(RetrofitError arg0) {
                                ((MyVideoActivity) getActivity()).hideLoading();
                                if (deletedMedia != null)
                                    refreshAfterDelete(deletedMedia);
                            }
                        });
            }
        }
    }

    /**
     * Mirror of makeVideoPrimary for photos: it sets the primary photo id, clears the primary
     * video id to 0, removes any deleted item and rebuilds the pager at index 0.
     */
    private void makePhotoPrimary(final UserPhoto updateMedia,
                                  final UserMedia deletedMedia) {
        if (updateMedia != null) {
            User user = JustSayHiApplication.getApplication().getUser_2();
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            } else {

                LoginRequest baseRequest = new LoginRequest();
                baseRequest.setDevice_id(user.getDevice_id());
                baseRequest.setAuth_token(user.getAuth_token());

                ReTroFitConnector.justSayHiApi.makePhotoPrimary(
                        ApiUtils.defaultParams(), updateMedia.getId(),
                        baseRequest, new Callback<Void>() {
                            public void success(Void result, Response arg1) {
                                ((MyVideoActivity) getActivity()).hideLoading();
                                User user = JustSayHiApplication
                                        .getApplication().getUser_2();
                                if (user == null) {
                                    JustSayHiUtil
                                            .resetActivitiesAndOpenSplashScreen();
                                } else {
                                    user.setPrimary_photo_id(updateMedia.getId());
                                    user.setPrimary_video_id(0);
                                    if (deletedMedia != null) {
                                        if (deletedMedia instanceof UserVideo)
                                            user.getVideos().remove(
                                                    deletedMedia);
                                        else
                                            user.getPhotos()
                                                    .remove(deletedMedia);
                                    }
                                    createLstData();
                                    myVideoAdapter.notifyDataSetChanged();
                                    lstContent.setCurrentItem(0);

                                    refreshData(0);
                                }

                            }

                            public void failure(RetrofitError arg0) {
                                ((MyVideoActivity) getActivity()).hideLoading();
                                if (deletedMedia != null)
                                    refreshAfterDelete(deletedMedia);
                            }
                        });
            }
        }
    }

    /**
     * Asks for confirmation with a message that depends on the media type. On OK it shows the
     * loading indicator and deletes the item, flagging whether it is the current primary so that a
     * replacement can be chosen.
     */
    private void deleteMedia(final UserMedia delete) {
        String message;
        if (delete instanceof UserVideo)
            message = getString(R.string.my_video_confirm_to_delete_video);
        else
            message = getString(R.string.my_video_confirm_to_delete_photo);
        JustSayHiUtil.showSimpleConfirmPopupWithCustomView(getActivity(), "",
                message, getString(R.string.button_ok),
                getString(R.string.dialog_button_cancel), new View.OnClickListener() {

                    public void onClick(View v) {
                        User user = JustSayHiApplication.getApplication()
                                .getUser_2();
                        if (user == null) {
                            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                        } else {
                            ((MyVideoActivity) getActivity()).showLoading();
                            // Ids are compared only with the primary id of the same media type, so
                            // a photo and a video with equal ids are not confused.
                            if (delete instanceof UserPhoto) {
                                if (delete.getId() == user
                                        .getPrimary_photo_id()) {
                                    deletePhoto((UserPhoto) delete, true);
                                } else {
                                    deletePhoto((UserPhoto) delete, false);
                                }
                            } else if (delete instanceof UserVideo) {
                                if (delete.getId() == user
                                        .getPrimary_video_id()) {
                                    deleteVideo((UserVideo) delete, true);
                                } else {
                                    deleteVideo((UserVideo) delete, false);
                                }
                            }
                        }

                    }
                }, new View.OnClickListener() {

                    public void onClick(View arg0) {

                    }
                });

    }

    /**
     * Removes a deleted item from both lstData and the User's matching list, then notifies the
     * adapter.
     */
    private void refreshAfterDelete(UserMedia delete) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {

            lstData.remove(delete);
            myVideoAdapter.notifyDataSetChanged();

            if (delete instanceof UserVideo) {
                user.getVideos().remove(delete);
            } else {
                user.getPhotos().remove(delete);
            }

            // Removing the last remaining item closes the activity. Otherwise the buttons are
            // refreshed for whatever page the pager now shows.
            if (lstData.size() == 0) {
                getActivity().finish();
            } else {
                refreshData(lstContent.getCurrentItem());
            }

        }

    }

    /**
     * Deletes a video on the server. On failure only the loading indicator is hidden, so the item
     * stays in every list.
     */
    private void deleteVideo(final UserVideo delete, final boolean updatePrimary) {
        if (delete != null) {

            ReTroFitConnector.justSayHiApi.deleteVideo(
                    ApiUtils.defaultParams(), delete.getId(), new Callback<Void>() {

                        public void success(Void result, Response arg1) {
                            // A non-primary deletion is finished locally straight away. For a
                            // primary, findNextPrimary runs while the deleted item is still in
                            // lstData, which is why it skips that item. The loading indicator then
                            // stays up until the make-primary callback hides it.
                            if (!updatePrimary) {
                                refreshAfterDelete(delete);
                                ((MyVideoActivity) getActivity())
                                        .hideLoading();
                            } else {
                                UserMedia primary = findNextPrimary(delete);
                                if (primary != null) {
                                    makeMediaPrimary(primary, delete);
                                } else {
                                    refreshAfterDelete(delete);
                                    // Reached only when no other item exists, so once the deleted
                                    // video is removed the screen closes.
                                    getActivity().finish();
                                }

                            }

                        }

                        public void failure(RetrofitError arg0) {
                            ((MyVideoActivity) getActivity()).hideLoading();

                        }
                    });
        }
    }

    /**
     * Same flow as deleteVideo for photos: a non-primary deletion refreshes the lists directly,
     * and a primary deletion promotes the item chosen by findNextPrimary or closes the screen when
     * none remains.
     */
    private void deletePhoto(final UserPhoto delete, final boolean updatePrimary) {
        if (delete != null) {

            ReTroFitConnector.justSayHiApi.deletePhoto(
                    ApiUtils.defaultParams(), delete.getId(), new Callback<Void>() {

                        public void success(Void result, Response arg1) {
                            if (!updatePrimary) {
                                refreshAfterDelete(delete);
                                ((MyVideoActivity) getActivity())
                                        .hideLoading();
                            } else {
                                UserMedia primary = findNextPrimary(delete);
                                if (primary != null) {
                                    makeMediaPrimary(primary, delete);
                                } else {
                                    refreshAfterDelete(delete);
                                    getActivity().finish();
                                }

                            }

                        }

                        public void failure(RetrofitError arg0) {
                            ((MyVideoActivity) getActivity()).hideLoading();

                        }
                    });
        }
    }

    /**
     * Pauses the video on the visible page. The page fragment is looked up by a tag built from the
     * pager id and the current index, for example index 2 gives "android:switcher:" + the pager id
     * + ":2". Only a MyVideoOrPhotoFragment found under that tag is paused.
     */
    public void pauseVideoPlayback() {
        if (lstContent != null) {
            Fragment fragment = getFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.lstContent + ":"
                            + lstContent.getCurrentItem());
            if (fragment != null && fragment instanceof MyVideoOrPhotoFragment) {
                ((MyVideoOrPhotoFragment) fragment).pauseVideoPlayback();
            }
        }

    }

    /**
     * Resumes playback on the visible page, using the same tag lookup and type check as
     * pauseVideoPlayback. It does nothing before onCreateView has set the pager.
     */
    public void startVideoPlayback() {
        if (lstContent != null) {
            Fragment fragment = getFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.lstContent + ":"
                            + lstContent.getCurrentItem());
            if (fragment != null && fragment instanceof MyVideoOrPhotoFragment) {
                ((MyVideoOrPhotoFragment) fragment).startVideoPlayback();
            }
        }
    }
}
