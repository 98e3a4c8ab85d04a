/*
 * Keeps one Pusher client and one listener object for the app, connects the client, and turns
 * incoming Pusher events into stored-user updates and local broadcasts. A static connection
 * listener calls reconnectPusher on any error, or on any state other than connected or connecting.
 * reconnectPusher reconnects only while the network is up and the app is in the foreground.
 * subscribe binds a per-user channel named from the stored user's id, and subscribeAppChannel
 * binds an app-wide channel; each first unsubscribes the same name. onEvent dispatches by event
 * name to room kicks, system notifications, room-list reloads and channel-setting refreshes.
 */
package com.mingle.justsayhi.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.amazonaws.com.google.gson.Gson;
import com.amazonaws.com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.global.utils.ContextUtil;
import com.mingle.global.utils.NetworkUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.models.ChannelSettings;
import com.mingle.justsayhi.models.User;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

public class PusherManagement implements ChannelEventListener {

	public static final String TAG = "JSH.PUSHER";

	public final static String PUSHER_ROOM_KICK = "room_user_kicked";
	public final static String PUSHER_SYSTEM_USER_NOTIFICATION = "system_user_notification";
	public final static String PUSHER_REFRESH_CHANNEL_INFO = "refresh_channel_info";
	public final static String PUSHER_RELOAD_ROOM_LIST = "refresh_room_list";

	private static Pusher pusher;

	/**
	 * Created lazily under the class lock, so concurrent callers share one client.
	 */
	public synchronized static Pusher getPusherInstance() {
		if (pusher == null)
			pusher = new Pusher("YOUR_PUSHER_APP_KEY");
		return pusher;
	}

	private static PusherManagement pusherManagement;

	/**
	 * This single instance is bound as the ChannelEventListener for every subscribed event.
	 */
	public synchronized static PusherManagement getInstance() {

		if (pusherManagement == null)
			pusherManagement = new PusherManagement();

		return pusherManagement;
	}

	/**
	 * Static, so the same handler is passed on every connect call, from connectPusher and from
	 * reconnectPusher.
	 */
	private static ConnectionEventListener connectionEventListener = new ConnectionEventListener() {

		@Override
		public void onConnectionStateChange(
				ConnectionStateChange connectionStateChange) {

			Log.e(TAG,
					"State changed to "
							+ connectionStateChange.getCurrentState()
							+ " from "
							+ connectionStateChange.getPreviousState());

			// Any other state, such as disconnected, triggers a reconnect attempt; reconnectPusher
			// itself decides whether the network and foreground allow it.
			if (connectionStateChange.getCurrentState() != ConnectionState.CONNECTED
					&& connectionStateChange.getCurrentState() != ConnectionState.CONNECTING) {
				reconnectPusher();
			}
		}

		@Override
		public void onError(String message, String code, Exception exception) {
			reconnectPusher();
		}
	};

	public static void connectPusher() {

		try {
			Pusher pusher = getPusherInstance();
			// Listens to all connection states; any exception is only printed.
			pusher.connect(connectionEventListener, ConnectionState.ALL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reconnectPusher() {

		try {

			if (NetworkUtil.isConnected(JustSayHiApplication.getAppContext())
					&& ContextUtil.isAppOnForeground(JustSayHiApplication
							.getAppContext())) {

				Pusher pusher = PusherManagement.getPusherInstance();

				// Skips connect when the client is already connected or connecting, so a callback
				// arriving mid-connect does not call connect again.
				if (pusher.getConnection().getState() != ConnectionState.CONNECTED
						&& pusher.getConnection().getState() != ConnectionState.CONNECTING) {

					PusherManagement.getPusherInstance().connect(
							connectionEventListener);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no stored user, the app is reset to the splash screen instead of subscribing.
	 */
	public void subscribe() {

		User user = JustSayHiApplication.getApplication().getUser_2();

		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return;
		}

		unsubscribe();
		// Channel name is user_ plus the id, so id 42 gives user_42, the same name unsubscribe
		// removes.
		Channel channel = getPusherInstance().subscribe(
				"user_" + user.getId());
		channel.bind(PUSHER_ROOM_KICK, this);
		channel.bind(PUSHER_SYSTEM_USER_NOTIFICATION, this);
	}

	public void subscribeAppChannel() {

		// Unsubscribes the fixed app channel before subscribing to it again and binding the
		// room-list and channel-info events.
		unsubscribeAppChannel();

		final String CHANNEL_NAME = "protestantmingle";

		Channel channel = getPusherInstance().subscribe(CHANNEL_NAME);

		channel.bind(PUSHER_RELOAD_ROOM_LIST, this);
		channel.bind(PUSHER_REFRESH_CHANNEL_INFO, this);

	}

	public void unsubscribeAppChannel() {

		final String CHANNEL_NAME = "protestantmingle";

		getPusherInstance().unsubscribe(CHANNEL_NAME);
	}

	public void unsubscribe() {

		User user = JustSayHiApplication.getApplication().getUser_2();

		// The channel name needs a stored user; without one this also resets to the splash screen.
		if (user == null) {
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return;
		}

		getPusherInstance().unsubscribe("user_" + user.getId());
	}

	@Override
	public void onEvent(String channelName, String eventName, String data) {
		Log.e(TAG, "Pusher name: " + eventName + "\nPusher data: " + data
				+ "\nPusher Channel: " + channelName);

		// Events with null data are dropped before dispatch. The room-kick name is matched
		// exactly, while the other event names are compared ignoring case.
		if (data == null)
			return;

		// This user is kicked out of room
		if (PUSHER_ROOM_KICK.equals(eventName)) {

			User savedUser = JustSayHiApplication.getApplication().getUser_2();
			if (savedUser == null) {
				JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
				return;
			}

			// Copies whichever kick fields are present onto the stored user before broadcasting,
			// so receivers of the kick broadcast can read them from the user. Missing keys leave
			// the old values.
			JsonParser parse = new JsonParser();
			JsonObject object = parse.parse(data).getAsJsonObject();

			if (object.has("kick_interval")) {
				long kick_interval = object.get("kick_interval").getAsLong();
				savedUser.setKick_interval(kick_interval);
			}

			if (object.has("kick_message")) {
				String kick_message = object.get("kick_message").getAsString();
				savedUser.setKick_message(kick_message);
			}

			if (object.has("kicked_at")) {
				String kicked_at = object.get("kicked_at").getAsString();
				savedUser.setKicked_at(kicked_at);
			}

			LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext())
					.sendBroadcast(new Intent(
							JustSayHiLocalEvents.NOTIFY_USER_KICKED_OUT_ROOM));
		}
		// System Notification to this user
		else if (PUSHER_SYSTEM_USER_NOTIFICATION.equalsIgnoreCase(eventName)) {

			JsonParser parse = new JsonParser();
			JsonObject object = parse.parse(data).getAsJsonObject();

			// A payload without a message is ignored entirely, even if it asks for a reload.
			if (object.has("message")) {
				String msg = object.get("message").getAsString();

				boolean reload_user_info = false;

				// Flags are read as strings and are true only for text equal to true ignoring
				// case. An absent flag stays false, so by default no reload is requested and the
				// message is shown.
				if (object.has("reload_user_info")) {
					reload_user_info = object.get("reload_user_info")
							.getAsString().equalsIgnoreCase("true");
				}

				boolean silent_notification = false;

				if (object.has("silent_notification")) {
					silent_notification = object.get("silent_notification")
							.getAsString().equalsIgnoreCase("true");
				}

				// The reload broadcast is sent before the in-app message is shown.
				if (reload_user_info) {
					// ask user to reload profile
					LocalBroadcastManager
							.getInstance(
									JustSayHiApplication.getApplication()
											.getApplicationContext())
							.sendBroadcast(
									new Intent(
											JustSayHiLocalEvents.NOTIFY_SHOULD_UPDATE_USER_INFO));
				}
				// show message

				if (!silent_notification) {

					JustSayHiUtil.sendInAppNotification(JustSayHiApplication
							.getApplication().getApplicationContext(), msg);
				}
			}
		}
		// Reload room list
		else if (PUSHER_RELOAD_ROOM_LIST.equalsIgnoreCase(eventName)) {

			// ask content update room list
			ChatRoomManagement.getInstance().requestRoomList();

		}
		// Refresh channel info
		else if (PUSHER_REFRESH_CHANNEL_INFO.equalsIgnoreCase(eventName)) {

			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			// The whole payload becomes ChannelSettings and replaces the stored user's settings.
			// Those are the settings the EventsTrackingUtil senders read to decide which analytics
			// services are enabled.
			ChannelSettings channel = gson.fromJson(data, ChannelSettings.class);

			User savedUser = JustSayHiApplication.getApplication().getUser_2();
			if (savedUser == null) {
				JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
				return;
			}

			savedUser.setChannel_setting(channel);

			// The broadcast goes out only when the application and its context are available.
			if (JustSayHiApplication.getApplication() != null
					&& JustSayHiApplication.getApplication()
							.getApplicationContext() != null)
				LocalBroadcastManager
						.getInstance(
								JustSayHiApplication.getApplication()
										.getApplicationContext()).sendBroadcast(
								new Intent(
										JustSayHiLocalEvents.NOTIFY_REFRESH_CHANNEL));
		}

	}

	/**
	 * A successful subscription triggers no action.
	 */
	@Override
	public void onSubscriptionSucceeded(String channelName) {
	}

}
