/*
 * Keeps the signed-in user's inbox in memory as a list of conversations and an unread counter, and
 * keeps it in step with the server, a Realm database named "inbox", and the user's Pusher channel.
 * init builds the list, subscribes to the channel and builds the Realm configuration, so it must
 * run before any method that opens a Realm or reads conversationInfos. Pusher
 * "inbox_message_created" events go through solveConversationNewMesageEventPusher into the normal
 * or system message path. That path either patches a conversation already in the list or fetches
 * an unknown one with refreshConversationById. REST callbacks fetch conversations and profiles,
 * merge them into the list, upsert them into Realm and reload the list from Realm, and local
 * broadcasts tell screens what changed.
 */
package com.mingle.inbox.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.mingle.global.utils.ArrayUtil;
import com.mingle.global.utils.ContextUtil;
import com.mingle.global.utils.NetworkUtil;
import com.mingle.inbox.InboxReTroFitConnector;
import com.mingle.inbox.model.InboxMessageRequest;
import com.mingle.inbox.model.MessageRequestObj;
import com.mingle.inbox.model.MingleBasicUser;
import com.mingle.inbox.model.MingleConversation;
import com.mingle.inbox.model.MingleMessage;
import com.mingle.inbox.model.realm.RMingleBasicUser;
import com.mingle.inbox.model.realm.RMingleConversation;
import com.mingle.inbox.model.realm.RMingleMessage;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.GetInboxUserProfileRequest;
import com.mingle.justsayhi.models.PushNotificationRequest;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.DateTimeUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Most methods that need the signed-in user return early and send the app back to the splash
 * screen when getUser_2 returns null.
 */
public class InboxManagement {
	/**
	 * Action of the local broadcast sent whenever numberOfUnreadConversations is recounted or
	 * bumped by one.
	 */
	public static final String UNREAD_MESSAGES_COUNT_CHANGED = "UNREAD_MESSAGES_COUNT_CHANGED";
	/**
	 * Action of the local broadcast sent after a bulk fetch or a profile refresh has rewritten
	 * conversationInfos.
	 */
	public static final String INBOX_SCREEN_NEED_UPDATED = "INBOX_SCREEN_NEED_UPDATED";

	/**
	 * countNumberOfUnreadConversation rebuilds this from the list, and the pusher and refresh
	 * paths add one only when a conversation flips from read to unread.
	 */
	private int numberOfUnreadConversations;
	/**
	 * Kept ordered by InboxUtils.sortInboxConversationsByTime, and loadLatestConversations treats
	 * the first element as the newest.
	 */
	ArrayList<MingleConversation> conversationInfos;
	/**
	 * closeInboxRealm closes each open Realm held here that is not inside a transaction, then
	 * empties the list.
	 */
	public ArrayList<Realm> lstRealm;
	/**
	 * Null until init runs; every Realm opened in this class is built from this configuration.
	 */
	public RealmConfiguration realmInboxConfiguration;

	/**
	 * Reconnects on any error or on any state other than CONNECTED or CONNECTING, through
	 * reconnectPusher, which retries only when online and in the foreground.
	 */
	private ConnectionEventListener connectionEventListener = new ConnectionEventListener() {
		@Override
		public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
			Log.d(PusherHelper.TAG, "State changed to " + connectionStateChange.getCurrentState() + " from " + connectionStateChange.getPreviousState());
			if(connectionStateChange.getCurrentState()!= ConnectionState.CONNECTED && connectionStateChange.getCurrentState()!= ConnectionState.CONNECTING){
				reconnectPusher();
			}

		}

		@Override
		public void onError(String s, String s1, Exception e) {
			Log.d(PusherHelper.TAG, "There was a problem connecting!");
			reconnectPusher();
		}
	};
	/**
	 * Bound in initPusher to "inbox_message_created"; the event name is checked again here, and
	 * null payloads are dropped before parsing.
	 */
	ChannelEventListener channelEventListener =new ChannelEventListener() {
		@Override
		public void onSubscriptionSucceeded(String s) {

		}

		@Override
		public void onEvent(String channelName, String pusherName, final String resultData) {
			Log.e(PusherHelper.TAG, "Pusher name: " + pusherName + "\nPusher data: " + resultData + "\nPusher Channel: "+channelName);
			if((resultData!=null) && "inbox_message_created".equals(pusherName)){
				solveConversationNewMesageEventPusher(resultData);
			}
		}
	};

	/**
	 * bien ve so can Doc cua user
	 *
	 * @return the numberOfUnreadConversations
	 */
	public int getNumberOfUnreadConversations() {
		return numberOfUnreadConversations;
	}

	/**
	 * set number of unread conversations, negative values become 0
	 * @param numberOfUnreadConversations the numberOfUnreadConversations to set
	 */
	public void setNumberOfUnreadConversations(int numberOfUnreadConversations) {
		// Example: -3 stores 0, while 5 stores 5.
		if(numberOfUnreadConversations<0){
			this.numberOfUnreadConversations = 0;
		}else{
			this.numberOfUnreadConversations = numberOfUnreadConversations;
		}
	}

	/**
	 * @return the conversationInfos
	 */
	public ArrayList<MingleConversation> getConversationInfos() {
		// Creates the list lazily, so callers get an empty list instead of null even before init.
		if(conversationInfos == null){
			conversationInfos = new ArrayList<MingleConversation>();
		}
		return conversationInfos;
	}

	/**
	 * @param conversationInfos the conversationInfos to set
	 */
	public void setConversationInfos(ArrayList<MingleConversation> conversationInfos) {
		// Replaces the contents of the existing list instead of swapping the reference, so callers
		// holding the list from getConversationInfos see the new data; a null argument installs a
		// fresh empty list instead.
		if(conversationInfos == null){
			this.conversationInfos = new ArrayList<MingleConversation>();
		}else{
			this.conversationInfos.clear();
			this.conversationInfos.addAll(conversationInfos);
		}
	}

	/**
	 * Deletes the whole "inbox" Realm file and does nothing before init. Realm expects every
	 * instance of this configuration to be closed first, so closeInboxRealm belongs before this
	 * call.
	 */
	public void deleteInboxRealm() {
		if(realmInboxConfiguration != null){
			Realm.deleteRealm(realmInboxConfiguration);
		}
	}
	public void closeInboxRealm() {
		// Null, closed and mid-transaction Realms are skipped, but the list is cleared anyway, so
		// skipped instances are no longer tracked here.
		if((realmInboxConfiguration != null)&&(lstRealm != null)){
			for (int i = 0; i < lstRealm.size(); i++) {
				Realm realm = lstRealm.get(i);
				if((realm != null)&&(!realm.isClosed())&&(!realm.isInTransaction())){
					realm.close();
				}
			}
			lstRealm.clear();
		}
	}

	/**
	 * Builds the list, subscribes to the channel, then builds the configuration.
	 * deleteRealmIfMigrationNeeded makes a schema change wipe the stored inbox instead of
	 * migrating it.
	 */
	public void init(){
		conversationInfos = new ArrayList<MingleConversation>();
		initPusher();
		realmInboxConfiguration = new RealmConfiguration.Builder(JustSayHiApplication.getApplication().getApplicationContext())
				.name("inbox")
				.schemaVersion(1)
				.deleteRealmIfMigrationNeeded()
				.build();
		lstRealm = new ArrayList<>();
	}

	/**
	 * Empties the list and drops the channel subscription, but leaves the Pusher connection and
	 * the Realm configuration in place.
	 */
	public void releaseInstance(){
		if(conversationInfos!= null){
			conversationInfos.clear();
		}
		unsubscribePusher();
	}

	/**
	 * Connects the shared Pusher instance and reports every state change to
	 * connectionEventListener; exceptions are only printed.
	 */
	public void connectPusher() {
		try {
			Pusher pusher = PusherHelper.getInstance();
			pusher.connect(connectionEventListener, ConnectionState.ALL);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	public void reconnectPusher() {
		try {
			if(NetworkUtil.isConnected(JustSayHiApplication.getAppContext())&&ContextUtil.isAppOnForeground(JustSayHiApplication.getAppContext())){
				// Skipping a connection that is already connected or connecting keeps repeated
				// listener callbacks from stacking connect calls.
				if((PusherHelper.getInstance().getConnection().getState()!=ConnectionState.CONNECTED)&&(PusherHelper.getInstance().getConnection().getState()!=ConnectionState.CONNECTING)){
					PusherHelper.getInstance().connect(connectionEventListener);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns false after sending the app to the splash screen when no user is loaded.
	 */
	public boolean canChatToUserId(int userId){
		//A user can chat with someone only if that user id is in liked_user_ids
		User user = JustSayHiApplication.getApplication().getUser_2();
		if(user == null){
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return false;
		}
		return ArrayUtil.arrayContains(user.getLiked_user_ids(),userId);
	}

	private void unsubscribePusher(){
		User user = JustSayHiApplication.getApplication().getUser_2();
		if(user == null){
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return;
		}
		try {
			// The channel name is "user_" plus the inbox user id, the same name initPusher
			// subscribes to.
			PusherHelper.getInstance().unsubscribe("user_" + user.getInbox_user_id());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initPusher() {
		User user = JustSayHiApplication.getApplication().getUser_2();
		if(user == null){
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return;
		}
		// Drops any existing subscription to this channel before subscribing again, so init can
		// run more than once.
		unsubscribePusher();
		//Init pusher and then register/list to the events
		Channel inboxUserChannel = PusherHelper.getInstance().subscribe("user_" + user.getInbox_user_id());
		inboxUserChannel.bind("inbox_message_created", channelEventListener);
	}

	/**
	 * Count the number of unread conversations in the list so far (Not by calling the endpoint ).
	 */
	public void countNumberOfUnreadConversation(){
		// Counts from zero over the in-memory list only, then broadcasts. Example: three
		// conversations with one unread give 1.
		numberOfUnreadConversations = 0;

		for (MingleConversation conversationInfo : conversationInfos) {
			if(InboxUtils.isUnreadConversation(conversationInfo)){
				numberOfUnreadConversations++;
			}
		}
		sendBroadCastUnreadMessageChanged();
	}

	//luu conversationInfo local
	public void saveConversationsLocal(Realm realm){
		if(conversationInfos == null){
			realm.close();
			return;
		}
		realm.beginTransaction();
		for (int i = 0; i < conversationInfos.size(); i++) {
			RMingleConversation realmObj = conversationInfos.get(i).createRealmProject();
			realm.copyToRealmOrUpdate(realmObj);
		}
		realm.commitTransaction();
	}
	//luu local
	public void saveLocal(Realm realm, RealmObject realmObj){
		if(realmObj == null){
			realm.close();
			return;
		}
		realm.beginTransaction();
		realm.copyToRealmOrUpdate(realmObj);
		realm.commitTransaction();
		realm.close();
	}

	public void loadLatestConversations(){
		final User user = JustSayHiApplication.getApplication().getUser_2();
		if(user == null){
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return ;
		}
		// Users without a positive inbox id are skipped, and nothing is fetched for them.
		if(user.getInbox_user_id()>0){
			Map<String, String> params = RetroFitUtils.defaultParams();
			params.put("user_id", String.valueOf(user.getInbox_user_id()));
			if(conversationInfos.size()>0){
				// The id of the first conversation in the list is sent as latest_message_id; with
				// an empty list the parameter is left out.
				params.put("latest_message_id", String.valueOf(conversationInfos.get(0).getId()));
			}
			InboxReTroFitConnector.inboxApi.listLastestConversation(params, new Callback<ArrayList<MingleConversation>>() {
				// Failures are ignored, so the list and the counter stay as they were.
				@Override
				public void failure(RetrofitError retrofitError) {
				}
				@Override
				public void success(ArrayList<MingleConversation> listConversation, Response response) {
					//update local conversation
					//set nguoi noi chuyen (inbox_user_id)
					int i,j;
					// Copies each participant's id into inbox_user_id, because
					// updateInboxUserProfile collects the ids to request by inbox_user_id.
					for (i = 0; i < listConversation.size(); i++) {
						for(j = 0; j < listConversation.get(i).getUsers().size(); j++ ){
							MingleBasicUser userInConversationUser = listConversation.get(i).getUsers().get(j);
							userInConversationUser.setInbox_user_id(userInConversationUser.getId());
						}
					}
					InboxUtils.sortInboxConversationsByTime(listConversation);
					//sap xep lai lich su tin nhan
					for (i = 0; i < listConversation.size(); i++) {
						InboxUtils.sortMessagesById(listConversation.get(i).getMessages());
					}
					//update user profile cho conversationInfo
					updateInboxUserProfile(listConversation);
					sendBroadCastUpdateInboxScreen();
					countNumberOfUnreadConversation();
					//local
					Realm realm = Realm.getInstance(realmInboxConfiguration);
					saveConversationsLocal(realm);
					// The reloaded objects are copied into the list before the Realm closes.
					setConversationInfos(RMingleConversation.getAllMingleConversation(realm));
					realm.close();
				}
			});
		}
	}

	//update lai user neu profile cua may moi thay doi
	public void updateProfileForConversation(final int conversationId){
		final User user = JustSayHiApplication.getApplication().getUser_2();
		if(user == null){
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return ;
		}
		ArrayList<String> lstUserId = new ArrayList<>();
		int j;
		MingleConversation conversation = getConversationById(conversationId);
		if(conversation!=null){
			for (j = 0; j < conversation.getUsers().size(); j++) {
				// Deduplicates the ids as strings. Example: participants 4, 4 and 9 give ["4",
				// "9"].
				if(!lstUserId.contains(String.valueOf(conversation.getUsers().get(j).getId()))){
					lstUserId.add(String.valueOf(conversation.getUsers().get(j).getId()));
				}
			}
			GetInboxUserProfileRequest getInboxUserProfileRequest = new GetInboxUserProfileRequest(user.getDevice_id(),user.getAuth_token(), lstUserId);
			ReTroFitConnector.justSayHiApi.getInboxUserProfile(ApiUtils.defaultParams(), getInboxUserProfileRequest, new Callback<ArrayList<MingleBasicUser>>() {
				@Override
				public void failure(RetrofitError retrofitError) {
				}
				@Override
				public void success(ArrayList<MingleBasicUser> listProfile, Response response) {
					//hashmap user
					HashMap<String, MingleBasicUser> indexedListProfile = new HashMap<>();
					int i, j;
					// Looks the conversation up again inside the callback, because a reload from
					// Realm may have replaced the list's objects since the request was sent.
					MingleConversation updatingConversation = getConversationById(conversationId);
					//save local
					for (i = 0; i < listProfile.size(); i++) {
						MingleBasicUser profile = listProfile.get(i);
						// The first profile wins for a repeated inbox id, but every profile is
						// still upserted, each through its own Realm instance that saveLocal
						// closes.
						if (!indexedListProfile.containsKey(String.valueOf(profile.getInbox_user_id()))) {
							indexedListProfile.put(String.valueOf(profile.getInbox_user_id()), profile);
						}
						//local
						RMingleBasicUser mingleUserProfile =  profile.createRealmProject();
						Realm realm = Realm.getInstance(realmInboxConfiguration);
						saveLocal(realm, mingleUserProfile);
					}
					//update profile
					ArrayList<MingleMessage> lstMessage;
					lstMessage = updatingConversation.getMessages();
					for (i = 0; i < lstMessage.size(); i++) {
						MingleMessage mingleMessage = lstMessage.get(i);
						if(mingleMessage.getUser()!=null){
							// Matches the message author's id against the map, which is keyed by
							// inbox_user_id.
							MingleBasicUser profile = indexedListProfile.get(String.valueOf(mingleMessage.getUser().getId()));
							if(profile!=null){
								mingleMessage.setUser(profile);
							}
						}
					}
					// Copies the fields onto the existing participant object and upserts the whole
					// conversation again after each matched participant.
					for(j=0; j<updatingConversation.getUsers().size();j++){
						MingleBasicUser profile = updatingConversation.getUsers().get(j);
						MingleBasicUser mingleProfile = indexedListProfile.get(String.valueOf(profile.getId()));
						if(mingleProfile!=null){
							//cap nhat profile
							profile.setName(mingleProfile.getName());
							profile.setId(mingleProfile.getId());
							profile.setInbox_user_id(mingleProfile.getInbox_user_id());
							profile.setProfile_photo_url(mingleProfile.getProfile_photo_url());
							updatingConversation.getUsers().set(j, profile);
							//local
							RMingleConversation realmProject = updatingConversation.createRealmProject();
							Realm realm = Realm.getInstance(realmInboxConfiguration);
							saveLocal(realm, realmProject);
						}
					}

					// Reloads the list from Realm and broadcasts; the unread counter is not
					// recounted on this path.
					Realm realm = Realm.getInstance(realmInboxConfiguration);
					setConversationInfos(RMingleConversation.getAllMingleConversation(realm));
					realm.close();
					sendBroadCastUpdateInboxScreen();
				}
			});
		}
	}

	/**
	 * Collects the distinct inbox_user_id values of all participants in listConversation, requests
	 * their profiles, then patches messages and participants in place and upserts each change.
	 */
	public void updateInboxUserProfile(final ArrayList<MingleConversation> listConversation){
		final User user = JustSayHiApplication.getApplication().getUser_2();
		if(user == null){
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return ;
		}
		ArrayList<String> lstUserId = new ArrayList<>();
		for (int i = 0; i < listConversation.size(); i++) {
			MingleConversation mingleConversation = listConversation.get(i);
			for(int j=0; j<mingleConversation.getUsers().size();j++){
				if(!lstUserId.contains(String.valueOf(mingleConversation.getUsers().get(j).getInbox_user_id()))){
					lstUserId.add(String.valueOf(mingleConversation.getUsers().get(j).getInbox_user_id()));
				}
			}

		}
		GetInboxUserProfileRequest getInboxUserProfileRequest = new GetInboxUserProfileRequest(user.getDevice_id(),user.getAuth_token(), lstUserId);
		ReTroFitConnector.justSayHiApi.getInboxUserProfile(ApiUtils.defaultParams(), getInboxUserProfileRequest, new Callback<ArrayList<MingleBasicUser>>() {
			@Override
			public void failure(RetrofitError retrofitError) {
			}
			@Override
			public void success(ArrayList<MingleBasicUser> listProfile, Response response) {
				//hashmap user
				HashMap<String, MingleBasicUser> indexedListProfile = new HashMap<>();
				int i, j;

				//save local
				for (i = 0; i < listProfile.size(); i++) {
					MingleBasicUser profile = listProfile.get(i);
					// A later profile with the same inbox id overwrites an earlier one here,
					// unlike in updateProfileForConversation.
					indexedListProfile.put(String.valueOf(profile.getInbox_user_id()), profile);
					//local
					RMingleBasicUser mingleUserProfile =  profile.createRealmProject();
					Realm realm = Realm.getInstance(realmInboxConfiguration);
					saveLocal(realm, mingleUserProfile);
				}
				//update profile
				ArrayList<MingleMessage> lstMessage=null;
				for (int k = 0; k < listConversation.size(); k++) {
					lstMessage = listConversation.get(k).getMessages();
					for (i = 0; i < lstMessage.size(); i++) {
						MingleMessage mingleMessage = lstMessage.get(i);
						if(mingleMessage.getUser()!=null){
							// Each matched message is replaced with the profile and upserted on
							// its own.
							MingleBasicUser profile = indexedListProfile.get(String.valueOf(mingleMessage.getUser().getId()));
							if(profile!=null){
								mingleMessage.setUser(profile);
								//local
								RMingleMessage realmProject = mingleMessage.createRealmProject();
								Realm realm = Realm.getInstance(realmInboxConfiguration);
								saveLocal(realm, realmProject);
							}
						}
					}
					for(j=0; j<listConversation.get(k).getUsers().size();j++){
						MingleBasicUser profile = listConversation.get(k).getUsers().get(j);
						// Null participants are skipped; a matched one triggers an upsert of its
						// whole conversation.
						if(profile!=null){
							MingleBasicUser mingleProfile = indexedListProfile.get(String.valueOf(profile.getId()));
							if(mingleProfile!=null){
								//cap nhat profile
								profile.setName(mingleProfile.getName());
								profile.setId(mingleProfile.getId());
								profile.setInbox_user_id(mingleProfile.getInbox_user_id());
								profile.setProfile_photo_url(mingleProfile.getProfile_photo_url());
								listConversation.get(k).getUsers().set(j, profile);
								//local
								RMingleConversation realmProject = listConversation.get(k).createRealmProject();
								Realm realm = Realm.getInstance(realmInboxConfiguration);
								saveLocal(realm,realmProject);
							}
						}
					}
				}
				// Reloads the list from everything stored, then recounts unread conversations and
				// broadcasts.
				Realm realm = Realm.getInstance(realmInboxConfiguration);
				setConversationInfos(RMingleConversation.getAllMingleConversation(realm));
				realm.close();
				countNumberOfUnreadConversation();
				sendBroadCastUpdateInboxScreen();
			}
		});
	}

	public void solveConversationNewMesageEventPusher(final String resultData) {
		// A message with a user goes down the normal path, and one without a user is a system
		// message. infos is null when the conversation is not in the list.
		MingleMessage messageInfo = InboxParseUtils.getInboxMessage(resultData);
		MingleConversation infos = getConversationById(messageInfo.getConversation_id());
		if (messageInfo.getUser() != null) {
			// Sets the inbox id from the id so the stored profile can be looked up, and prefers
			// that stored profile when one exists.
			messageInfo.getUser().setInbox_user_id(messageInfo.getUser().getId());
			Realm realm = Realm.getInstance(realmInboxConfiguration);
			MingleBasicUser user = RMingleBasicUser.getMingleBasicUser(realm, messageInfo.getUser().getInbox_user_id());
			realm.close();
			if(user!=null){
				messageInfo.setUser(user);
			}
			processForNormalMessage(messageInfo,infos);
		} else {
			processForSystemMessage(messageInfo, infos);
		}
	}

	/**
	 * These lookups search only the in-memory list, never Realm.
	 */
	public MingleConversation getConversationById(int id) {
		return InboxUtils.getInboxConversationById(id, conversationInfos);
	}


	public MingleConversation getConversationByUserId(int userId) {
		return InboxUtils.getInboxConversationByUserId(userId,conversationInfos);
	}

	public MingleConversation getConversationByUserInboxId(int userInboxId) {
		return InboxUtils.getInboxConversationByUserInboxId(userInboxId,conversationInfos);
	}

	/**
	 * When no conversation with that user exists, failure is called with a null error, so
	 * callbacks must handle a null RetrofitError.
	 */
	public void leaveConversationWithUserInboxId(int userInboxId,final Callback<Void> callBackExist){
		final User user = JustSayHiApplication.getApplication().getUser_2();
		if(user == null){
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return ;
		}
		MingleConversation infos=getConversationByUserInboxId(userInboxId);
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", String.valueOf(user.getInbox_user_id()));
		if(infos!=null){
			InboxReTroFitConnector.inboxApi.leaveConversation(RetroFitUtils.defaultParams(), infos.getId(), params, callBackExist);
		}else {
			callBackExist.failure(null);
		}
	}

	/**
	 * Same contract as leaveConversationWithUserInboxId: no matching conversation calls failure
	 * with null.
	 */
	public void joinConversationWithUserInboxId(int userInboxId,final Callback<Void> callBackExist){
		final User user = JustSayHiApplication.getApplication().getUser_2();
		if(user == null){
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return ;
		}

		MingleConversation infos=getConversationByUserInboxId(userInboxId);
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", String.valueOf(user.getInbox_user_id()));
		if(infos!=null){
			InboxReTroFitConnector.inboxApi.joinConversation(RetroFitUtils.defaultParams(), infos.getId(), params,callBackExist);
		}else callBackExist.failure(null);
	}

	private void processForNormalMessage(final MingleMessage messageInfo,final MingleConversation infos) {
		final User user = JustSayHiApplication.getApplication().getUser_2();
		if(user == null){
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return ;
		}
		int i;
		if(infos != null){
			//neu la tin nhan cua minh vua gui va pusher tra ve thi moi can check
			if(messageInfo.getUser().getId() == user.getInbox_user_id()){
				boolean alreadyExist =false;
				for (i = 0; i < infos.getMessages().size(); i++) {
					if(messageInfo.getId() == infos.getMessages().get(i).getId()){
						alreadyExist=true;
						infos.getMessages().get(i).setVideoProcess(false);
						break;
					}
				}
				if(!alreadyExist){
					infos.setLast_message_created_at(messageInfo.getCreated_at());
					infos.getMessages().add(messageInfo);
				}
			}else{
				//message from another user: insert it and mark the conversation unread
				insertMessageToTheConversation(infos, messageInfo);
				// Bumps the counter only on the read-to-unread flip, so several messages in an
				// already unread conversation count once.
				if(!InboxUtils.isUnreadConversation(infos)){
					infos.setStatus("unread");
					numberOfUnreadConversations ++;
					sendBroadCastUnreadMessageChanged();
				}
			}

			// Re-sorts because the conversation's last message time may have moved it to the
			// front.
			InboxUtils.sortInboxConversationsByTime(conversationInfos);
			sendBroadCastForPusherNewMessageEvent("com.mingle.inbox.broadcast.update_message", messageInfo.getConversation_id());
		}else{
			// A conversation not yet in the list is fetched whole, and refreshConversationById
			// sends the same broadcast when it arrives.
			refreshConversationById(messageInfo.getConversation_id(),"com.mingle.inbox.broadcast.update_message");
		}
	}

	/**
	 * Skips a message whose id is already present. Otherwise it updates the conversation time and
	 * inserts the message right after the last one with a smaller id, keeping ids ascending.
	 * Example: ids [3, 5, 9] and new 7: the backward scan stops at 5 (index 1) and inserts at 2,
	 * giving [3, 5, 7, 9].
	 */
	public void insertMessageToTheConversation(MingleConversation infos, MingleMessage newMessage) {
		for (int i = 0; i < infos.getMessages().size(); i++) {
			if(infos.getMessages().get(i).getId() == newMessage.getId()){
				return;
			}
		}
		infos.setLast_message_created_at(newMessage.getCreated_at());
		ArrayList<MingleMessage> messages = infos.getMessages();
		if(messages.size()>0){
			for (int i = messages.size()-1; i >=0; i--) {
				if(messages.get(i).getId()<newMessage.getId()){
					messages.add(i+1, newMessage);
					return;
				}
			}
		}else if(messages.size() ==0 ){
			messages.add(newMessage);
		}
	}

	private void processForSystemMessage(final MingleMessage messageInfo,final MingleConversation infos) {
		if(infos != null){
			// Marks the conversation unread before inserting, with the same one-bump-per-flip rule
			// as normal messages.
			if(!InboxUtils.isUnreadConversation(infos)){
				infos.setStatus("unread");
				numberOfUnreadConversations ++;
				sendBroadCastUnreadMessageChanged();
			}

			insertMessageToTheConversation(infos, messageInfo);

			//System message se gay ra doi ten cuoc tro chuyen
			int index=messageInfo.getContent().lastIndexOf(" named the conversation: ");
			if(index>0){
				String newName=messageInfo.getContent().substring(index);
				index=newName.indexOf('"');
				newName=newName.substring(index+1,newName.length()-1);
				infos.setName(newName);
			}

			sendBroadCastForPusherNewMessageEvent("com.mingle.inbox.broadcast.update_message",messageInfo.getConversation_id());
		}else{
			refreshConversationById(messageInfo.getConversation_id(), "com.mingle.inbox.broadcast.update_message");
		}
	}

	/**
	 * The name goes in as both the action and the "broadcast_name" extra, and "conversation_id"
	 * tells receivers which conversation changed.
	 */
	public void sendBroadCastForPusherNewMessageEvent(String broadcastName, int conversationId) {
		//Sending local broadcast to notify that there is new data
		Intent intent = new Intent();
		intent.setAction(broadcastName);
		intent.putExtra("broadcast_name", broadcastName);
		intent.putExtra("conversation_id", conversationId);
		LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).sendBroadcast(intent);
	}

	public void sendBroadCastUpdateInboxScreen() {
		//Sending local broadcast to notify that the inbox screen needs updating
		Intent intent = new Intent();
		intent.setAction(INBOX_SCREEN_NEED_UPDATED);
		LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).sendBroadcast(intent);
	}

	/**
	 * Receivers read the new value from getNumberOfUnreadConversations; the intent carries no
	 * count.
	 */
	public void sendBroadCastUnreadMessageChanged() {
		//Sending local broadcast to notify that the unread count changed
		Intent intent = new Intent();
		intent.setAction(InboxManagement.UNREAD_MESSAGES_COUNT_CHANGED);
		LocalBroadcastManager.getInstance(JustSayHiApplication.getAppContext()).sendBroadcast(intent);
	}

	/**
	 * Fetches one conversation from the server, merges it into the list entry with the same id or
	 * inserts it at the front, upserts it, re-sorts and sends the given broadcast.
	 */
	public void refreshConversationById(final int id, final String broadcast) {
		final User user = JustSayHiApplication.getApplication().getUser_2();
		if(user == null){
			JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
			return ;
		}
		Map<String,String> params = RetroFitUtils.defaultParams();
		params.put("user_id", String.valueOf(user.getInbox_user_id()));
		InboxReTroFitConnector.inboxApi.getConversationInfo(id, params, new Callback<MingleConversation>() {
			@Override
			public void failure(RetrofitError retrofitError) {

			}

			@Override
			public void success(MingleConversation conversationInfo, Response response) {
				ArrayList<MingleMessage> messages = conversationInfo.getMessages();
				InboxUtils.sortMessagesById(messages);
				MingleConversation oldConversation = getConversationById(id);
				if (oldConversation != null) {
					// Participants are replaced outright, messages are only appended past the last
					// local one, and name and time are overwritten.
					oldConversation.setUsers(conversationInfo.getUsers());
					addNewMessageToConversation(oldConversation.getMessages(), messages);
					oldConversation.setLast_message_created_at(conversationInfo.getLast_message_created_at());
					oldConversation.setName(conversationInfo.getName());
					// The counter grows only when the local copy is read and the server copy is
					// unread.
					if (!InboxUtils.isUnreadConversation(oldConversation) && InboxUtils.isUnreadConversation(conversationInfo)) {
						oldConversation.setStatus("unread");
						numberOfUnreadConversations ++;
						sendBroadCastUnreadMessageChanged();
					}
					//local
					RMingleConversation realmProject = oldConversation.createRealmProject();
					Realm realm = Realm.getInstance(realmInboxConfiguration);
					saveLocal(realm, realmProject);
				} else {
					// If the conversation did not exist in the local conversations, then add it to the local conversations.
					conversationInfos.add(0,conversationInfo);
					// Profiles for the new conversation are fetched asynchronously, and that
					// callback reloads the list from Realm again.
					updateProfileForConversation(conversationInfo.getId());
					if(InboxUtils.isUnreadConversation(conversationInfo)){
						numberOfUnreadConversations ++;
						sendBroadCastUnreadMessageChanged();
					}
					//local
					RMingleConversation realmProject = conversationInfo.createRealmProject();
					Realm realm = Realm.getInstance(realmInboxConfiguration);
					saveLocal(realm, realmProject);
				}
				// Re-sorts after either branch, because an insert at the front or a new time can
				// break the time order.
				InboxUtils.sortInboxConversationsByTime(conversationInfos);
				sendBroadCastForPusherNewMessageEvent(broadcast,id);
			}
		});
	}

	/**
	 * Appends only the messages that come after the last message held locally. Both lists are
	 * taken to be in ascending id order, and the caller sorts the fetched list first. Example: the
	 * old list ends with id 7 and the new list is [5, 7, 8, 9], so the match is at index 1 and
	 * only 8 and 9 are appended. With no match, or no local messages, every fetched message is
	 * appended.
	 */
	protected void addNewMessageToConversation(ArrayList<MingleMessage> oldMessages, ArrayList<MingleMessage> newMessages) {

		int index = -1;
		int length = oldMessages.size();
		if(length > 0) {
			for (int i = 0; i < newMessages.size(); i++) {
				if(newMessages.get(i).getId() == oldMessages.get(length-1).getId()) {
					index = i;
					break;
				}
			}
		}
		for (int i = (index + 1); i < newMessages.size(); i++) {
			oldMessages.add(newMessages.get(i));
		}
	}

	public void removeConversationById(int conversationId) {
		//delete the stored conversation with this id, then remove it from the list
		Realm realm = Realm.getInstance(JustSayHiApplication.getApplication().getInboxManagement().realmInboxConfiguration);
		//locate
		RealmResults<RMingleConversation> secretMessage = realm.where(RMingleConversation.class).equalTo("id", conversationId).findAll();
		//delete
		realm.beginTransaction();
		secretMessage.removeLast();
		secretMessage.clear();
		realm.commitTransaction();
		realm.close();

		// Removes only the first in-memory match and stops; the unread counter is not adjusted.
		if(conversationInfos != null && conversationInfos.size() > 0) {
			for (int i =0; i< conversationInfos.size(); i++) {
				if(conversationInfos.get(i).getId() == conversationId ) {
					conversationInfos.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Check if we should create (say Hi) with a user ID or not
	 * @param userInboxId = user inbox id
	 * @return true if we need to send Hi , and false if they can chat each other
	 */
	public boolean shouldCreateMatchedMessageWithUserInboxId(int userInboxId){
		MingleConversation conversation = getConversationByUserInboxId(userInboxId);
		//If we cannot find their conversation, then we have to send them Hi message
		return (conversation == null);
	}


	/**
	 * Sends the first message with both users as recipients. On success it records a message-sent
	 * analytics event, fetches the new conversation, starts the broadcast and push chain, and
	 * upserts the conversation.
	 */
	public void requestNewConversation(final Activity activity, String content, final int friendId, final int myId){
		//Create a new conversation between the two users by sending the first message
		final MessageRequestObj messageData = new MessageRequestObj();
		messageData.setContent(content);

		final InboxMessageRequest inboxMessageRequest = new InboxMessageRequest();
		inboxMessageRequest.setUser_id(myId);
		inboxMessageRequest.setMessage(messageData);

		ArrayList<String> receiverIds = new ArrayList<>();
		receiverIds.add(String.valueOf(friendId));
		// Both ids go into user_ids, the sender included.
		receiverIds.add(String.valueOf(myId));
		inboxMessageRequest.setUser_ids(receiverIds);

		final Callback<MingleMessage> callBackCreateMessage =
				new Callback<MingleMessage>() {
					@Override
					public void success(final MingleMessage mingleMessage, Response response) {
						//send Amplitude
						EventsTrackingUtil.sendAmplitudeEvent(activity.getString(R.string.amplitude_event_message_sent)
								, "Days_on_app", DateTimeUtils.getDayOnApp(JustSayHiApplication.getApplication().getUser_2().getCreated_at()));

						Map<String,String> params = RetroFitUtils.defaultParams();
						params.put("user_id", String.valueOf(myId));
						InboxReTroFitConnector.inboxApi.getConversationInfo(mingleMessage.getConversation_id(), params, new Callback<MingleConversation>() {
							@Override
							public void failure(RetrofitError retrofitError) {
								// Errors from either request show the same error dialog.
								showCreateConversationError(activity,retrofitError);
							}

							@Override
							public void success(MingleConversation conversationInfo, Response response) {
								broadcastWithNewMessage(myId, friendId, mingleMessage);
								//local
								RMingleConversation realmProject = conversationInfo.createRealmProject();
								Realm realm = Realm.getInstance(realmInboxConfiguration);
								saveLocal(realm, realmProject);
							}
						});

					}
					@Override
					public void failure(RetrofitError retrofitError) {
						showCreateConversationError(activity,retrofitError);
					}
				};
		InboxReTroFitConnector.inboxApi.sendConversationMessageWithUserId(RetroFitUtils.defaultParams(),inboxMessageRequest,callBackCreateMessage);
	}
	private void showCreateConversationError(Activity activity,RetrofitError retrofitError) {
		// Shows nothing if the activity is gone or finishing. Otherwise the error response body
		// becomes the dialog message, and any exception while reading it is only printed.
		if(activity==null||activity.isFinishing()) return;
		View.OnClickListener okClick= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		try {
			String responseStr = com.mingle.justsayhi.utils.RetroFitUtils.getBodyString(retrofitError.getResponse());
			JustSayHiUtil.showSimplePopupWithCustomView(activity,responseStr,activity.getString(R.string.dialog_title_error),okClick);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Ask the inbox server to broadcast the new message, then push a notification to the friend
	 */
	private void broadcastWithNewMessage(final int myUserId, final int friendInboxUserId, final MingleMessage mingleMessage) {

		Map<String,String> options = RetroFitUtils.defaultParams();
		options.put("user_id","" + myUserId);
		InboxReTroFitConnector.inboxApi.requestBroadcastNewMessage(mingleMessage.getId(), options, new Callback<Void>() {
			@Override
			public void success(Void aVoid, Response response) {
				//Push notification to the other user
				pushNotification(mingleMessage, friendInboxUserId);
			}

			@Override
			public void failure(RetrofitError retrofitError) {

			}
		});

	}

	
	public void pushNotification(MingleMessage message,final int friendInboxId){
		// Sends nothing for a null message or an empty summary, and the push targets only the
		// single friend inbox id.
		if(message==null) return;
		String summaryMessage = MingleMessage.getSummaryMessage(JustSayHiApplication.getAppContext(),message.getUser(), message);
		if(summaryMessage==null||summaryMessage.isEmpty()) return;

		PushNotificationRequest pushNotificationRequest = new PushNotificationRequest();
		pushNotificationRequest.setConversation_id(message.getConversation_id());
		ArrayList<Integer> inboxUserIds = new ArrayList();
		inboxUserIds.add(friendInboxId);
		pushNotificationRequest.setInbox_user_ids(inboxUserIds);
		pushNotificationRequest.setMessage(summaryMessage);

		ReTroFitConnector.justSayHiApi.pushNotications(ApiUtils.defaultParams(),pushNotificationRequest, new Callback<Void>() {
			@Override
			public void success(Void aVoid, Response response) {
				//Do nothing

			}
			@Override
			public void failure(RetrofitError error) {
			}
		});
	}
}
