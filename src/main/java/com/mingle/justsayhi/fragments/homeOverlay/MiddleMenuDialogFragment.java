/*
 * Shows a full-screen overlay menu with friend, fan, liked-people and new-people entries plus a
 * list of chat rooms, and hands each choice to the hosting HomeActivity or to a registered
 * callback. On view creation it shows the fan and friend counts already cached on the
 * application's user, then asks the server for fresh counts and redraws from the updated user. A
 * local broadcast receiver, registered in onViewCreated and unregistered in onDismiss, redraws the
 * same counts whenever new user info arrives. Each path that needs the user and finds none resets
 * the activities and opens the splash screen.
 */
package com.mingle.justsayhi.fragments.homeOverlay;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chartbeat.androidsdk.Tracker;
import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.chatroom.adapters.ChatRoomsAdapter;
import com.mingle.chatroom.model.Room;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.HomeActivity;
import com.mingle.justsayhi.models.FeedCount;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.utils.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the close button and the four menu items through onClick and chat-room taps through
 * onItemClick; nearly every choice dismisses the dialog before acting.
 */
public class MiddleMenuDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button btnClose;
    private ListView lstChatRoom;
    private ChatRoomsAdapter chatRoomsAdapter;

    private View itemMyFriends, itemPeopleILike, itemYourFans, itemNewPeopleNearYou;
    private TextView tvNumFans,tvNumFriends;
    private View logo;
    private OnSwipeTouchListener mOnSwipeTouchListener;

    private ArrayList<Room> lstChatRoomData;


    /**
     * Builds the swipe listener that findViews later attaches to the logo, so swiping up on the
     * logo or tapping it closes the menu.
     */
    public MiddleMenuDialogFragment() {
        mOnSwipeTouchListener = new OnSwipeTouchListener(getActivity()) {

            @Override
            public void onSwipeTop(View view) {
                dismiss();
            }

            @Override
            public void onClick(View view) {
                dismiss();
            }

        };
    }

    /**
     * The position indexes the same list the adapter was built from, so the room name and id match
     * the tapped row; the dialog closes even when no callback is set.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (callBack != null)
            callBack.chooseChatRoom(lstChatRoomData.get(position).getName(), lstChatRoomData.get(position).getId());
        dismiss();
    }

    public interface MiddleMenuDialogFragmentCallBack {
        void chooseChatRoom(String roomName, int roomId);
    }

    public MiddleMenuDialogFragmentCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(MiddleMenuDialogFragmentCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Optional receiver of chat-room choices; when null, a tapped room only closes the dialog.
     */
    MiddleMenuDialogFragmentCallBack callBack;

    /**
     * The no-title feature is requested before any content is set, as Android requires; the
     * transparent background and 0.9 dim let the darkened screen show around the layout.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.9f);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogFromTopAnimation;


        return dialog;
    }


    /**
     * super.onStart shows the dialog, and setting the window layout afterwards stretches it over
     * the whole screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * loadFeedCount fills the badges at once from cached values, and requestNewFeedCount later
     * replaces them with server values; the room list comes from the shared ChatRoomManagement
     * instance and is handed straight to the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.middle_menu_fragment, container, false);
        findViews(rootView);
        loadFeedCount();
        requestNewFeedCount();
        lstChatRoomData = ChatRoomManagement.getInstance().getRoomList();
        chatRoomsAdapter = new ChatRoomsAdapter(getActivity(), lstChatRoomData);
        lstChatRoom.setAdapter(chatRoomsAdapter);
        return rootView;
    }

    /**
     * The registration here is paired with the unregister call in onDismiss.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTIFY_NEW_USER_INFO_READY");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    /**
     * Any exception from unregistering is printed and swallowed so dismissal still completes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (receiver != null)
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Redraws only while the activity is alive and this fragment is added and not being removed,
     * so the badge views are never touched after the menu has gone.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing()
                    && MiddleMenuDialogFragment.this.isAdded() && !MiddleMenuDialogFragment.this.isRemoving()
                    && intent.getAction().equalsIgnoreCase("NOTIFY_NEW_USER_INFO_READY"))
                loadFeedCount();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof BaseFragmentActivity)
            ((BaseFragmentActivity) getActivity()).increasePageView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackView(getString(R.string.chartbeats_choose_chat_room_id), getString(R.string.chartbeats_choose_chat_room));
    }

    /**
     * Runs from onCreateView before any count is loaded, because loadFeedCount writes to the views
     * found here.
     */
    private void findViews(View rootView) {
        btnClose = (Button) rootView.findViewById(R.id.btnClose);

        lstChatRoom = (ListView) rootView.findViewById(R.id.lstChatRoom);

        itemNewPeopleNearYou = rootView.findViewById(R.id.itemNewPeopleNearYou);
        itemYourFans = rootView.findViewById(R.id.itemYourFans);
        itemPeopleILike = rootView.findViewById(R.id.itemPeopleILike);
        itemMyFriends = rootView.findViewById(R.id.itemMyFriends);

        tvNumFans = (TextView) rootView.findViewById(R.id.tvNumFans);
        tvNumFriends = (TextView) rootView.findViewById(R.id.tvNumFriends);

        logo = rootView.findViewById(R.id.logo);

        btnClose.setOnClickListener(MiddleMenuDialogFragment.this);
        lstChatRoom.setOnItemClickListener(this);

        itemNewPeopleNearYou.setOnClickListener(MiddleMenuDialogFragment.this);
        itemYourFans.setOnClickListener(MiddleMenuDialogFragment.this);
        itemPeopleILike.setOnClickListener(MiddleMenuDialogFragment.this);
        itemMyFriends.setOnClickListener(MiddleMenuDialogFragment.this);

        logo.setOnTouchListener(mOnSwipeTouchListener);
    }

    /**
     * Updates a badge only for a positive count, so a count of 3 shows "3" and makes it visible,
     * while 0 leaves that badge's text and visibility as they were.
     */
    public void loadFeedCount() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null) {
            if (user.getFans_count() > 0) {
                tvNumFans.setText(user.getFans_count() + "");
                tvNumFans.setVisibility(View.VISIBLE);
            }
            if (user.getFriends_count() > 0) {
                tvNumFriends.setText(user.getFriends_count() + "");
                tvNumFriends.setVisibility(View.VISIBLE);
            }
        } else {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        }
    }

    /**
     * The request is keyed by the user's id; a failed request is ignored and the cached counts
     * stay on screen.
     */
    public void requestNewFeedCount() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user != null) {

            Map<String, String> options = ApiUtils.defaultParams();

            ReTroFitConnector.justSayHiApi.getFeedCounts(options, user.getId(), new Callback<FeedCount>() {
                @Override
                public void success(FeedCount feedCount, Response response) {
                    // The user is read again here because it may have been cleared while the
                    // request was in flight.
                    User user = JustSayHiApplication.getApplication().getUser_2();
                    if (user != null) {
                        // All three counts are stored on the shared user, so the liked-people
                        // check in onClick also sees the fresh like count.
                        user.setLike_users_count(feedCount.getLike_users_count());
                        user.setFans_count(feedCount.getFans_count());
                        user.setFriends_count(feedCount.getFriends_count());
                        loadFeedCount();
                    } else {
                        JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } else {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        }
    }


    @Override
    public void onClick(View v) {
        // Returns early if the host activity is gone or finishing, since every branch below either
        // calls the host or shows UI on it.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity == null || homeActivity.isFinishing())
            return;


        // Closing resumes the host's current video after dismissing, provided the host is still a
        // running HomeActivity.
        if (v == btnClose) {
            dismiss();
            if (getActivity() != null && (getActivity() instanceof HomeActivity) && !getActivity().isFinishing()) {
                ((HomeActivity) getActivity()).playCurrentVideo();
            }
        } else if (v == itemMyFriends) {
            User user = JustSayHiApplication.getApplication().getUser_2();
            if (user != null) {
                // Friends open only when the count is positive; otherwise a popup reports the
                // empty list and its button does nothing but close it.
                if (user.getFriends_count() > 0) {
                    dismiss();

                    EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_show_friends_media));
                    EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_show_friends_media));

                    homeActivity.openFriends();
                } else {
                    JustSayHiUtil.showSimplePopupWithCustomView(getActivity(),
                            getString(R.string.message_friends_list_empty), "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                }
            } else {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            }

        } else if (v == itemYourFans) {
            User user = JustSayHiApplication.getApplication().getUser_2();
            if (user != null) {
                // Users without the fans feature unlocked get the unlock dialog in place of the
                // fans screen.
                if (!user.isUnlockedFansFeature()) {
                    dismiss();
                    UnlockFansFeatureDialogFragment dialog = new UnlockFansFeatureDialogFragment();
                    dialog.show(getFragmentManager(), "UnlockFansFeatureDialogFragment");

                } else {
                    dismiss();

                    // Tracking Event
                    EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_show_fans_media));
                    EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_show_fans_media));

                    homeActivity.openFans();

                }
            } else {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            }


        } else if (v == itemPeopleILike) {
            User user = JustSayHiApplication.getApplication().getUser_2();
            if (user != null) {
                // The like count decides the branch here, the same way the friend count does for
                // the friends item.
                if (user.getLike_users_count() > 0) {
                    dismiss();

                    // Tracking Event
                    EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_show_media_i_liked));
                    EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_show_media_i_liked));

                    homeActivity.openMatches();
                } else {
                    JustSayHiUtil.showSimplePopupWithCustomView(getActivity(),
                            getString(R.string.message_likes_list_empty), "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                }
            } else {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            }
        } else if (v == itemNewPeopleNearYou) {
            // New people open with no count or user check.
            dismiss();

            // Tracking Event
            EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_show_new_media));
            EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_show_new_media));

            homeActivity.openNew();
        }
    }
}
