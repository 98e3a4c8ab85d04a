/*
 * Robolectric tests that drive HomeActivity's chat rooms and check both the screen and the backend
 * state. The backend starts once per class. Each test resets the ChatRoomManagement singleton and
 * its realm, signs in a new user, waits for the room list and then builds the activity. Helpers
 * act as a user does, and other people are created, post and mute over HTTP. Server effects arrive
 * asynchronously, so checks poll with waitFor.
 */
package com.mingle.chatroom;

import static com.mingle.justsayhi.JobsTestSupport.auth;
import static com.mingle.justsayhi.JobsTestSupport.completeProfile;
import static com.mingle.justsayhi.JobsTestSupport.forget;
import static com.mingle.justsayhi.JobsTestSupport.http;
import static com.mingle.justsayhi.JobsTestSupport.idle;
import static com.mingle.justsayhi.JobsTestSupport.keep;
import static com.mingle.justsayhi.JobsTestSupport.login;
import static com.mingle.justsayhi.JobsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mingle.chatroom.fragments.ChatRoomFragment;
import com.mingle.chatroom.fragments.ChatroomConditionsFragment;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.HomeActivity;
import com.mingle.justsayhi.activities.SignUpActivity;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Chat rooms from HomeActivity, against the backend stand-in (stubs/backend). Other
 * people in the room talk to the backend over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomJobsTest {
    private HomeActivity home;
    /**
     * This user's id in the chat service, read once initChatRoom has stored it; it is used to
     * query rooms and as the target of mutes.
     */
    private int myRoomUserId;

    /**
     * Started once for the class, so tests share one backend and its data, while each test signs
     * in a new user.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend.Backend.start();
    }

    @Before
    public void signInAndOpenHome() throws Exception {
        // A fresh manager and chat realm for this test's application, as on a fresh start.
        forget(ChatRoomManagement.class, "chatRoomManagement", null);
        ChatRoomManagement.getInstance().deleteChatRoomRealm();

        // What the launcher does: log the device in, complete the profile, keep the user.
        keep(completeProfile(login("chat-"), "Alice", 1990));
        // initChatRoom loads rooms asynchronously; the wait needs at least the two rooms the tests
        // use.
        ChatRoomManagement.getInstance().initChatRoom();
        waitFor("room list", new Callable<Boolean>() {
            public Boolean call() {
                return ChatRoomManagement.getInstance().getRoomList().size() >= 2;
            }
        });
        // A positive id shows the chat service registered this user.
        myRoomUserId = PreferenceUtil.getIntSharePreferenceForKey("com.mingle.chatroom.ROOM_USER_ID_KEY");
        assertTrue(myRoomUserId > 0);

        // The activity is built only after the rooms are loaded, so they are known before it
        // starts.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(500);
    }

    /**
     * Checks the room names, that joining shows the admin message and raises the online count by
     * one, that back leaves and lowers it again, and that a second join shows no admin message.
     */
    @Test
    public void roomListJoinWithAdminMessageAndLeave() throws Exception {
        ListView rooms = openRoomList();
        assertEquals("Lobby", ((TextView) rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.tvRoomName)).getText().toString());
        assertEquals("Confirmed members", ((TextView) rooms.getAdapter().getView(1, null, rooms).findViewById(R.id.tvRoomName)).getText().toString());

        // The test takes room id 1 to be the Lobby at list position 0. The count is read before
        // joining, so the later check holds whatever earlier tests left.
        final int online = onlineCount(1);
        chooseRoom(rooms, 0);
        assertTrue(popupShows("Welcome to the lobby. Be kind, no spam."));
        assertEquals("Lobby", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(online + 1, onlineCount(1));

        home.onBackPressed();
        idle(1500);
        assertFalse(ChatRoomManagement.getInstance().getChatRoomFragment().isAdded());
        // The server learns of the leave after the fragment closes, so the count is polled.
        waitFor("leave", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return onlineCount(1) == online;
            }
        });

        // The admin message shows once; joining again does not repeat it.
        ShadowDialog.reset();
        chooseRoom(openRoomList(), 0);
        assertFalse(popupShows("Welcome to the lobby. Be kind, no spam."));
    }

    /**
     * Covers live arrival of another person's post, the length, bad-word and rate limits on
     * sending, identical texts both posting, and what reaches the server.
     */
    @Test
    public void postsArriveLiveAndPostingRules() throws Exception {
        // Bob posts once the room's history is in: the history, when it comes, replaces the list.
        chooseRoomWithPosts(0);
        final ListView list = (ListView) home.findViewById(R.id.list_messages);
        final JsonObject bob = otherUser("Bob", 1);
        // Bob posts from his own session over HTTP, so his row can only come from the app
        // receiving it.
        post(bob, "Hello from Bob");
        final View[] row = new View[1];
        // Scans every row on each poll and keeps the matching view, so its name can be checked
        // afterwards.
        waitFor("Bob's post", new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View view = list.getAdapter().getView(i, null, list);
                    TextView message = (TextView) view.findViewById(R.id.tvMessage);
                    if (message != null && "Hello from Bob".equals(message.getText().toString())) {
                        row[0] = view;
                    }
                }
                return row[0] != null;
            }
        });
        assertEquals("Bob", ((TextView) row[0].findViewById(R.id.tvName)).getText().toString());
        // Row count after Bob's post, the base for the check after the two identical sends.
        final int rows = list.getAdapter().getCount();

        // A 201-character text, built as 201 NUL chars each replaced by 'a'.
        send(new String(new char[201]).replace('\0', 'a'));
        assertTrue(popupShows(home.getString(R.string.your_message_too_long)));

        send("nice b-o-o-b-s");
        assertTrue(popupShows(home.getString(R.string.your_message_contains_bad_words)));

        // Each send idles 200 ms, so all sends from here through "six" happen within a few
        // seconds.
        send("Hello room");
        send("Hello room");
        assertEquals("a repeated text is shown", rows + 2, list.getAdapter().getCount());

        // Five sends within 8 seconds: the sixth is refused.
        for (String text : new String[]{"two", "three", "four", "five", "six"}) {
            send(text);
        }
        assertTrue(popupShows(home.getString(R.string.please_slow_down_chatting)));
        // The sends run in parallel, so the server may store them in any order; "six" is never sent.
        final Set<String> expected = new HashSet<String>(Arrays.asList("five", "four", "three", "two", "Hello room", "Hello from Bob"));
        // Polled until the newest posts on the server are exactly the expected texts, in any
        // order.
        waitFor("the posts on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonArray posts = http("GET", "https://chat.example/rooms/1/posts?room_user_id=" + bob.get("room_user_id"), null).getAsJsonArray();
                Set<String> newest = new HashSet<String>();
                // Reads only the first six posts and treats the list as starting with the newest;
                // the set makes their order irrelevant.
                for (int i = 0; i < expected.size() && i < posts.size(); i++) {
                    newest.add(posts.get(i).getAsJsonObject().get("content").getAsString());
                }
                return newest.equals(expected);
            }
        });
    }

    /**
     * Checks the second room's conditions dialog, muting and unmuting another person, being muted
     * until kicked, a refused rejoin, and that a rebuilt activity drops the unmute dialog.
     */
    @Test
    public void requirementsMuteUnmuteAndNotices() throws Exception {
        // The second room needs a confirmed account and a profile photo or video.
        chooseRoom(openRoomList(), 1);
        ((EditText) home.findViewById(R.id.input_bar_text)).setText("H");
        idle(500);
        // Typing a character in the second room brings up the conditions fragment, because this
        // user lacks what the room needs.
        ChatroomConditionsFragment conditions = ChatRoomManagement.getInstance().getChatroomConditionsFragment();
        assertTrue(conditions.isAdded());
        View dialog = conditions.getView();
        assertEquals(View.GONE, dialog.findViewById(R.id.viewHaveLocation).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.viewConfirmAccount).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.viewHaveMedia).getVisibility());
        // The confirm-account row starts SignUpActivity, and a click on the dialog's root closes
        // it.
        dialog.findViewById(R.id.viewConfirmAccount).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        dialog.performClick();
        idle(500);
        assertFalse(conditions.isAdded());

        // Two others muted Bob in the lobby; muting him here too hides his posts and kicks him out
        // on the server. The typed command unmutes him here.
        chooseRoomWithPosts(0);
        final ListView list = (ListView) home.findViewById(R.id.list_messages);
        final int bobRow = list.getAdapter().getCount() - 1;
        final JsonObject bob = otherUser("Bob", 1);
        post(bob, "Bob talks");
        for (String name : new String[]{"Fay", "Gil"}) {
            http("POST", "https://chat.example/rooms/1/mutes", "{\"room_user_id\":" + otherUser(name, 1).get("room_user_id")
                    + ",\"muted_user_id\":" + bob.get("room_user_id") + "}");
        }
        // Waits for exactly one new row, Bob's post.
        waitFor("Bob's post", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == bobRow + 2;
            }
        });
        // Tapping the avatar opens an options dialog; the test uses its second option to mute here
        // and, in the muted list, to unmute.
        list.getAdapter().getView(bobRow, null, list).findViewById(R.id.img_profile).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.option2)).performClick();
        assertEquals(View.GONE, list.getAdapter().getView(bobRow, null, list).findViewById(R.id.message_border).getVisibility());
        // A join attempt for Bob that is answered with kick_interval shows the server kicked him;
        // each poll repeats this probe.
        waitFor("Bob kicked on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return http("POST", "https://chat.example/rooms/1/join", "{\"room_user_id\":" + bob.get("room_user_id") + "}")
                        .getAsJsonObject().has("kick_interval");
            }
        });
        // Sending the unmute command text opens the muted-users dialog fragment.
        send(home.getString(R.string.chatroom_unmute));
        idle(500);
        // This fragment lives in the platform fragment manager, while the room menu lives in the
        // support one.
        android.app.DialogFragment muted = (android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("ChatRoomMutedUsersDialogFragment");
        ListView mutedList = (ListView) muted.getView().findViewById(R.id.list_view);
        assertEquals(1, mutedList.getAdapter().getCount());
        mutedList.getAdapter().getView(0, null, mutedList).findViewById(R.id.img_profile).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.option2)).performClick();
        assertEquals(0, mutedList.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getAdapter().getView(bobRow, null, list).findViewById(R.id.message_border).getVisibility());

        // Muted by three people: a muted notice, then the kick closes the room.
        for (String name : new String[]{"Carl", "Dan", "Eve"}) {
            JsonObject other = otherUser(name, 1);
            http("POST", "https://chat.example/rooms/1/mutes", "{\"room_user_id\":" + other.get("room_user_id") + ",\"muted_user_id\":" + myRoomUserId + "}");
        }
        // Both popups are checked only after the kick has closed the room.
        waitFor("kick", new Callable<Boolean>() {
            public Boolean call() {
                return !home.isRoomOpen();
            }
        });
        assertTrue(popupShows("You're muted by someone, please impolite and don't use bad word to chat."));
        // Matched by prefix because the text goes on after the parenthesis.
        assertTrue(popupStartsWith("You were muted by too many people in Lobby.("));

        // Joining again while kicked shows the remaining time and keeps the room closed.
        ShadowDialog.reset();
        chooseRoom(openRoomList(), 0);
        assertTrue(popupStartsWith("You were muted by too many people in Lobby.("));
        assertFalse(home.isRoomOpen());

        // Rebuilt from saved state, as after a rotation, the screen keeps no unmute list it can't fill.
        assertNotNull(home.getFragmentManager().findFragmentByTag("ChatRoomMutedUsersDialogFragment"));
        // The Bundle filled here is what the new activity is set up from.
        Bundle saved = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(home, saved);
        HomeActivity rebuilt = Robolectric.buildActivity(HomeActivity.class).setup(saved).get();
        idle(500);
        assertNull(rebuilt.getFragmentManager().findFragmentByTag("ChatRoomMutedUsersDialogFragment"));
    }

    /**
     * Opens the room menu by tapping the logo, or the title bar while the logo is hidden, and
     * returns the menu's room list.
     */
    private ListView openRoomList() throws Exception {
        View logo = home.findViewById(R.id.logo);
        if (logo.getVisibility() != View.VISIBLE) {
            logo = home.findViewById(R.id.layoutTitle);
        }
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(300);
        android.support.v4.app.DialogFragment menu = (android.support.v4.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("MiddleMenuDialogFragment");
        assertNotNull("middle menu shown", menu);
        return (ListView) menu.getView().findViewById(R.id.lstChatRoom);
    }

    /**
     * Clicks the row, then waits until the room fragment is resumed or a muted popup shows, so a
     * refused join also returns.
     */
    private void chooseRoom(ListView rooms, int position) throws Exception {
        rooms.performItemClick(rooms.getAdapter().getView(position, null, rooms), position, 0);
        idle(700);
        // Fetched after the first idle, by which time the click has set up the fragment.
        final ChatRoomFragment fragment = ChatRoomManagement.getInstance().getChatRoomFragment();
        waitFor("joined", new Callable<Boolean>() {
            public Boolean call() {
                return fragment.isResumed() || popupStartsWith("You were muted");
            }
        });
        idle(1000);
    }

    private void chooseRoomWithPosts(int position) throws Exception {
        final boolean[] loaded = new boolean[1];
        // Registered before the room is chosen, so a broadcast sent during the join is not missed.
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded[0] = true;
            }
        }, new IntentFilter("notify_room_post_loaded"));
        chooseRoom(openRoomList(), position);
        waitFor("the room's posts", new Callable<Boolean>() {
            public Boolean call() {
                return loaded[0];
            }
        });
    }

    /**
     * Puts the text in the input bar, taps send, then idles 200 ms.
     */
    private void send(String text) throws Exception {
        EditText input = (EditText) home.findViewById(R.id.input_bar_text);
        input.setText(text);
        home.findViewById(R.id.input_bar_send).performClick();
        idle(200);
    }

    /**
     * Searches every dialog shown since the last ShadowDialog.reset for the simple popup with
     * exactly this text; dialogs without that message view are skipped.
     */
    private boolean popupShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.simple_popup_message);
            if (message != null && message.getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same search as popupShows, but with a prefix match.
     */
    private boolean popupStartsWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.simple_popup_message);
            if (message != null && message.getText().toString().startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /** Another person with a profile photo, in the room. */
    private static JsonObject otherUser(String name, int roomId) throws Exception {
        // A random suffix makes a new device, so each call creates a new user even when a name
        // repeats.
        String device = name + "-" + UUID.randomUUID();
        // Logs in with the app_name the app itself sends.
        JsonObject user = http("POST", "https://api.example/users/login?app_name=" + ApiUtils.defaultParams().get("app_name") + "&device_id=" + device, "{}").getAsJsonObject();
        String auth = auth(user);
        http("PUT", "https://api.example/users/" + user.get("id") + auth, "{\"name\":\"" + name + "\"}");
        http("POST", "https://api.example/photos" + auth, "{\"name\":\"" + name + ".jpg\"}");
        // This room user's id is what posts, mutes and joins use, and it is stored on the returned
        // object as room_user_id.
        JsonObject roomUser = http("POST", "https://chat.example/room_users", "{\"device_token\":\"" + device + "\",\"age\":30}").getAsJsonObject();
        user.add("room_user_id", roomUser.get("id"));
        http("POST", "https://chat.example/rooms/" + roomId + "/join", "{\"room_user_id\":" + roomUser.get("id") + "}");
        return user;
    }

    private static void post(JsonObject user, String text) throws Exception {
        JsonObject body = new JsonObject();
        // Both user_id and room_user_id carry the room user id, and the post always goes to room
        // 1.
        body.add("user_id", user.get("room_user_id"));
        body.add("room_user_id", user.get("room_user_id"));
        body.addProperty("content", text);
        http("POST", "https://chat.example/rooms/1/posts", body.toString());
    }

    /**
     * Reads the room's online_users_count from the room list as this user sees it; -1 means the
     * room is not listed.
     */
    private int onlineCount(int roomId) throws Exception {
        for (JsonElement room : http("GET", "https://chat.example/rooms?room_user_id=" + myRoomUserId, null).getAsJsonArray()) {
            if (room.getAsJsonObject().get("id").getAsInt() == roomId) {
                return room.getAsJsonObject().get("online_users_count").getAsInt();
            }
        }
        return -1;
    }
}
