/*
 * Drives the inbox end to end under Robolectric against a backend started once for the class.
 * Before each test, a fresh user signs in and two other users write to them over HTTP. Each test
 * then works the drawer or the conversation screen as a person would. The setup stores the
 * signed-in user, both writers and their conversation ids in fields that the tests and helpers
 * read. loadInbox must run before a conversation screen is built, and openConversation takes care
 * of that. Results that come back asynchronously are polled with waitFor instead of asserted
 * straight after a click. Teardown removes the account's stores so later tests start without it.
 */
package com.mingle.inbox;

import static com.mingle.justsayhi.JobsTestSupport.auth;
import static com.mingle.justsayhi.JobsTestSupport.forget;
import static com.mingle.justsayhi.JobsTestSupport.http;
import static com.mingle.justsayhi.JobsTestSupport.idle;
import static com.mingle.justsayhi.JobsTestSupport.keep;
import static com.mingle.justsayhi.JobsTestSupport.login;
import static com.mingle.justsayhi.JobsTestSupport.status;
import static com.mingle.justsayhi.JobsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.inbox.activities.ConversationActivity;
import com.mingle.inbox.activities.InboxCameraActivity;
import com.mingle.inbox.activities.VideoPlayerActivity;
import com.mingle.inbox.fragments.InboxRightDrawerFragment;
import com.mingle.inbox.model.MingleConversation;
import com.mingle.inbox.model.MingleMessage;
import com.mingle.inbox.utils.InboxUtils;
import com.mingle.inbox.utils.PusherHelper;
import com.mingle.inbox.widgets.InboxPostMessageBoxView;
import com.mingle.inbox.widgets.StreamingMediaAllowOnePlayer;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.HomeActivity;
import com.mingle.justsayhi.gcm.GcmIntentService;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.realm.RealmHelper;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The inbox drawer and conversations, from HomeActivity, against the backend stand-in
 * (stubs/backend). The people writing to the signed-in user talk to the backend over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {
    /**
     * The signed-in user. Its inbox user id addresses every message written to it and every
     * conversation URL built here.
     */
    private User me;
    /**
     * Login JSON of a writer as the user endpoint returns it; its id and inbox_user_id fields are
     * read by the helpers.
     */
    private JsonObject bob;
    private JsonObject carol;
    /**
     * Conversation ids the server returned with each writer's first message.
     */
    private int bobConversation;
    private int carolConversation;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once, before any test signs in.
        backend.Backend.start();
    }

    @Before
    public void signInWithTwoConversations() throws Exception {
        // The application starts the inbox of a user stored by an earlier test, and the chat room
        // keeps fragments of an earlier HomeActivity; this test starts afresh, as a new install.
        forget(JustSayHiApplication.class, "inboxManagement", JustSayHiApplication.getApplication());
        forget(ChatRoomManagement.class, "chatRoomManagement", null);
        me = login("inbox-");
        keep(me);

        bob = otherUser("Bob");
        // Bob writes before Carol, which sets the row order the drawer test relies on. The emoji
        // code in his text is what the conversation test expects to see as an image.
        bobConversation = write(bob, "Hello :smile:", null).get("conversation_id").getAsInt();
        carol = otherUser("Carol");
        carolConversation = write(carol, "Hey there", null).get("conversation_id").getAsInt();

        // The inbox store is emptied after both messages exist, so loadInbox cannot find them
        // locally and has to fetch both conversations from the server.
        JustSayHiApplication.getApplication().getInboxManagement().deleteInboxRealm();
    }

    @After
    public void forgetTheAccount() {
        // The stores outlive the test: later tests start without this account.
        JustSayHiApplication.getApplication().deleteUserRealm();
        RealmHelper.deleteUserRealm(JustSayHiApplication.getApplication());
        JustSayHiApplication.getApplication().setUser(null);
    }

    /** What the launcher does after sign-in: load the inbox. */
    private void loadInbox() throws Exception {
        // Returns early when Bob's conversation is already known, so the post-login load is not
        // started twice.
        if (conversation(bobConversation) != null) {
            return;
        }
        JustSayHiUtil.initDataAfterLogin();
        // Besides both conversations, this waits for Bob's name, which is worked out from the
        // conversation's users; the drawer search below finds his row by it.
        waitFor("conversations with names", new Callable<Boolean>() {
            public Boolean call() {
                return conversation(carolConversation) != null && conversation(bobConversation) != null
                        && "Bob".equals(name(conversation(bobConversation)));
            }
        });
    }

    @Test
    public void drawerShowsUnreadCountSearchesAndOpensTheRowShown() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the inbox loads.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        loadInbox();
        idle(300);
        // Two unread conversations, one from each writer.
        assertEquals("2", ((TextView) home.findViewById(R.id.tvUncountMessage)).getText().toString());

        home.findViewById(R.id.btnChatRoom).performClick();
        idle(300);
        InboxRightDrawerFragment drawer = null;
        // The drawer is picked from the support fragments once the chat room button has opened it;
        // if several match, the last one wins.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof InboxRightDrawerFragment) {
                drawer = (InboxRightDrawerFragment) f;
            }
        }
        assertNotNull("inbox drawer", drawer);
        ListView list = (ListView) drawer.getView().findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());

        // Bob wrote first, so he is the second row; the search leaves him alone on row 0.
        ((EditText) drawer.getView().findViewById(R.id.edSearchText)).setText("bo");
        // The count is read straight after setText with no idle, so the filter has to apply
        // synchronously.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        // Only the conversation id travels in the intent; the started activity is not run here.
        assertEquals(bobConversation, opened.getIntExtra("conversation_id", 0));
        // Opening Bob's row marks his conversation read on its own, taking the unread count from 2
        // to 1.
        waitFor("marked as read", new Callable<Boolean>() {
            public Boolean call() {
                return JustSayHiApplication.getApplication().getInboxManagement().getNumberOfUnreadConversations() == 1;
            }
        });

        // Swiping Carol's row open offers like or block, and delete; delete clears her messages.
        ((EditText) drawer.getView().findViewById(R.id.edSearchText)).setText("");
        idle(300);
        // With the search cleared, row 0 is Carol's, because she wrote last.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // The swipe runs along the row's vertical middle, from 10 px inside its right edge to a
        // third of its width. For a 480 px row, that is a leftward drag from x 470 to x 160.
        int y = row.getTop() + row.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, row.getWidth() / 3, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, row.getWidth() / 3, y, 0));
        // The row's second child holds the action buttons, and its second button is delete, which
        // asks for confirmation in a popup.
        ViewGroup buttons = (ViewGroup) row.getChildAt(1);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        buttons.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_popup_ok_button).performClick();
        // Deletion is checked on the server by asking for Carol's conversation as me and expecting
        // an empty message list.
        waitFor("deleted on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return http("GET", "https://inbox.example/conversations/" + carolConversation + "?user_id=" + me.getInbox_user_id(), null)
                        .getAsJsonObject().getAsJsonArray("messages").size() == 0;
            }
        });
    }

    @Test
    public void conversationShowsEmojiAndSendsText() throws Exception {
        final Activity activity = openConversation(bobConversation);
        final ListView messages = (ListView) activity.findViewById(R.id.list_messages);
        // Bob's first message is the only row.
        assertEquals(1, messages.getAdapter().getCount());
        TextView text = (TextView) messages.getAdapter().getView(0, null, messages).findViewById(R.id.message_text_content);
        Spanned shown = (Spanned) text.getText();
        // :smile: turns into one image span, placed after the plain text "Hello ".
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
        assertEquals("Hello ", shown.toString().substring(0, 6));

        // The long-click listener is called directly with a freshly built row view, and the popup
        // menu it opens offers copy.
        messages.getOnItemLongClickListener().onItemLongClick(messages, messages.getAdapter().getView(0, null, messages), 0, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the raw text with the emoji code, not the image.
        assertEquals("Hello :smile:", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        InboxPostMessageBoxView box = (InboxPostMessageBoxView) activity.findViewById(R.id.post_message_layout);
        box.getMessageEditText().setText("Hi Bob :wink:");
        Spanned typed = box.getMessageEditText().getText();
        // Emoji codes typed into the box turn into image spans as soon as the text is set.
        assertEquals(1, typed.getSpans(0, typed.length(), ImageSpan.class).length);
        box.getPostMessage().performClick();
        // The server's list holds Bob's message first, so index 1 is the one just sent.
        waitFor("message on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonArray all = serverMessages(bob, bobConversation);
                return all.size() == 2 && "Hi Bob :wink:".equals(all.get(1).getAsJsonObject().get("content").getAsString());
            }
        });
        assertEquals(2, messages.getAdapter().getCount());

        // Once the app has the server's answer, the same text again is a new message.
        waitFor("the server's answer", new Callable<Boolean>() {
            public Boolean call() {
                // A local copy carries id -1; any other id means the row now holds the server's
                // copy.
                return ((MingleMessage) messages.getAdapter().getItem(1)).getId() != -1;
            }
        });
        box.getMessageEditText().setText("Hi Bob :wink:");
        box.getPostMessage().performClick();
        waitFor("the same text again on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverMessages(bob, bobConversation).size() == 3;
            }
        });

        // Over 500 characters: the app's popup says so and nothing is sent.
        box.getMessageEditText().setText(new String(new char[501]).replace('\0', 'a'));
        box.getPostMessage().performClick();
        assertEquals(activity.getString(R.string.inbox_conversation_message_content_limit_notification),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Still three rows, because the long text added none.
        assertEquals(3, messages.getAdapter().getCount());
    }

    @Test
    public void photoFromTheCameraIsUploadedAndShown() throws Exception {
        final Activity activity = openConversation(bobConversation);
        activity.findViewById(R.id.new_message_photo).performClick();
        // The photo button starts InboxCameraActivity for a result, which the test answers itself.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(InboxCameraActivity.class.getName(), camera.getComponent().getClassName());

        // The result carries only a file path, and the box shows it as one thumbnail before
        // anything is sent.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, takenPhoto(activity));
        InboxPostMessageBoxView box = (InboxPostMessageBoxView) activity.findViewById(R.id.post_message_layout);
        assertEquals(1, box.getThumbnailsLayout().getChildCount());

        box.getPostMessage().performClick();
        waitFor("photo message on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonArray all = serverMessages(bob, bobConversation);
                return all.size() == 2 && all.get(1).getAsJsonObject().getAsJsonArray("attached_photos").size() == 1;
            }
        });
        JsonObject sent = serverMessages(bob, bobConversation).get(1).getAsJsonObject();
        final String url = "https://media.example/conversation_" + bobConversation + "/user_" + me.getInbox_user_id() + "/"
                + sent.getAsJsonArray("attached_photos").get(0).getAsString();
        waitFor("photo on the media host", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return status("GET", url) == 200;
            }
        });

        // Tapping the photo in the row opens it full screen, where a long press saves it.
        ListView messages = (ListView) activity.findViewById(R.id.list_messages);
        // Row 1 is the sent photo message. Its photos sit in a ViewPager whose adapter builds
        // pages on demand, so instantiateItem is called by hand to get a view to tap.
        ViewPager row = (ViewPager) messages.getAdapter().getView(1, null, messages).findViewById(R.id.message_photos_viewpager);
        assertEquals(1, row.getAdapter().getCount());
        ((View) row.getAdapter().instantiateItem(row, 0)).performClick();
        ViewPager popup = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.photo_viewpager);
        final ImageView shown = (ImageView) popup.getAdapter().instantiateItem(popup, 0);
        // The full-screen image is filled later, so the long press waits for a drawable.
        waitFor("photo shown", new Callable<Boolean>() {
            public Boolean call() {
                return shown.getDrawable() != null;
            }
        });
        shown.performLongClick();
        idle(100);
        // The long press opens an AlertDialog of choices, whose item 0 saves the photo; a toast
        // confirms the save.
        ListView options = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        assertEquals(activity.getString(R.string.inbox_message_save_photo_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceNoteAndVideoAreSentAndPlayed() throws Exception {
        // Bob's video message carries only a name and a duration, and the app builds its .mp4 URL
        // from the name.
        JsonObject video = new JsonObject();
        video.addProperty("name", "clip");
        video.addProperty("duration", "0:03");
        JsonObject videoMessage = new JsonObject();
        videoMessage.add("attached_video", video);
        // With empty text, the message is the video alone. It becomes message index 1, after Bob's
        // first message.
        write(bob, "", videoMessage);
        // Bob's device listens on his channel for what is published to him.
        final List<String> bobHears = Collections.synchronizedList(new ArrayList<String>());
        // A second Pusher client acting as Bob's device, listening for inbox_message_created on
        // the channel named after his inbox user id.
        Pusher bobDevice = new Pusher("YOUR_PUSHER_APP_KEY");
        bobDevice.connect();
        final Channel bobChannel = bobDevice.subscribe("user_" + bob.get("inbox_user_id").getAsInt());
        bobChannel.bind("inbox_message_created", new SubscriptionEventListener() {
            public void onEvent(String channel, String event, String data) {
                // Events come in on the client's own threads, hence the synchronized list.
                bobHears.add(data);
            }
        });
        Activity activity = openConversation(bobConversation);
        ListView messages = (ListView) activity.findViewById(R.id.list_messages);
        InboxPostMessageBoxView box = (InboxPostMessageBoxView) activity.findViewById(R.id.post_message_layout);

        // Hold the microphone button: recording starts after one second; the recorder stand-in writes no sound, so
        // the test puts the bytes in the file it records to.
        View microphone = activity.findViewById(R.id.new_message_audio);
        long now = SystemClock.uptimeMillis();
        microphone.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The 2100 ms passes the one-second hold before recording starts and leaves the rest as
        // recording time.
        idle(2100);
        // This is the path the box records to. Filling it before release gives the upload real
        // bytes to send.
        FileOutputStream recorded = new FileOutputStream(box.getAudioFilePath());
        recorded.write("recorded voice".getBytes("UTF-8"));
        recorded.close();
        microphone.dispatchTouchEvent(MotionEvent.obtain(now, now + 2100, MotionEvent.ACTION_UP, 5, 5, 0));
        // Releasing opens a dialog, and its send button posts the note.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSendAudio).performClick();
        waitFor("voice note on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonArray all = serverMessages(bob, bobConversation);
                // Index 2 comes after Bob's first message and his video.
                return all.size() == 3 && all.get(2).getAsJsonObject().get("attached_audio").isJsonObject();
            }
        });
        final String note = "https://media.example/conversation_" + bobConversation + "/user_" + me.getInbox_user_id() + "/"
                + serverMessages(bob, bobConversation).get(2).getAsJsonObject().getAsJsonObject("attached_audio").get("name").getAsString();
        waitFor("voice note on the media host", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return status("GET", note) == 200;
            }
        });
        waitFor("voice note live on Bob's device", new Callable<Boolean>() {
            public Boolean call() {
                // The note is also published to Bob's channel, and it is spotted by the
                // attached_audio object in the raw event JSON.
                return bobChannel.isSubscribed() && bobHears.toString().contains("\"attached_audio\":{");
            }
        });

        // Only one voice note plays at a time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(box.getAudioFilePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        StreamingMediaAllowOnePlayer player1 = (StreamingMediaAllowOnePlayer) messages.getAdapter().getView(2, null, messages).findViewById(R.id.message_audio_player);
        // Two views are built for the same row 2, so two players compete for the single playing
        // slot.
        StreamingMediaAllowOnePlayer player2 = (StreamingMediaAllowOnePlayer) messages.getAdapter().getView(2, null, messages).findViewById(R.id.message_audio_player);
        assertEquals("0:01", ((TextView) player1.findViewById(R.id.streaming_media_duration)).getText().toString());
        player1.findViewById(R.id.streaming_media_play).performClick();
        // Static fields track the view that is playing and its row index.
        assertSame(player1, StreamingMediaAllowOnePlayer.currentViewIsPlaying);
        assertEquals(2, StreamingMediaAllowOnePlayer.currentPlayIndex);
        player2.findViewById(R.id.streaming_media_play).performClick();
        assertSame(player2, StreamingMediaAllowOnePlayer.currentViewIsPlaying);
        // Starting the second player stops the first.
        assertFalse(player1.isPlaying());

        // Row 1 is Bob's video, and tapping its thumbnail starts the player screen.
        messages.getAdapter().getView(1, null, messages).findViewById(R.id.message_video_thumnail).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The URL uses Bob's inbox user id because he sent the video, and it appends .mp4 to the
        // stored name "clip".
        assertEquals("https://media.example/conversation_" + bobConversation + "/user_" + bob.get("inbox_user_id").getAsInt()
                + "/clip.mp4", player.getStringExtra("video_url"));
        Activity playing = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        // The player screen stays open when given this URL.
        assertFalse(playing.isFinishing());

        // A video from the camera is sent as an .mp4 beside its thumbnail.
        activity.findViewById(R.id.new_message_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // This time the camera answers with a video path, under the video extra instead of the
        // photo one.
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write("recorded video".getBytes("UTF-8"));
        out.close();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra(InboxPostMessageBoxView.BUNDLE_CAPTURED_VIDEO_PATH, clip.getPath()));
        box.getPostMessage().performClick();
        waitFor("video message on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JsonArray all = serverMessages(bob, bobConversation);
                // Index 3 comes after Bob's two messages and the voice note.
                return all.size() == 4 && all.get(3).getAsJsonObject().get("attached_video").isJsonObject();
            }
        });
        final String sent = "https://media.example/conversation_" + bobConversation + "/user_" + me.getInbox_user_id() + "/"
                + serverMessages(bob, bobConversation).get(3).getAsJsonObject().getAsJsonObject("attached_video").get("name").getAsString() + ".mp4";
        waitFor("video on the media host", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return status("GET", sent) == 200;
            }
        });
    }

    @Test
    public void messageArrivesLiveAndPushIsNotified() throws Exception {
        Activity activity = openConversation(bobConversation);
        final ListView messages = (ListView) activity.findViewById(R.id.list_messages);
        // Waits until the app's own channel for me is subscribed, so the broadcast below has a
        // listener.
        waitFor("listening on the user's channel", new Callable<Boolean>() {
            public Boolean call() {
                Channel channel = PusherHelper.getInstance().getChannel("user_" + me.getInbox_user_id());
                return channel != null && channel.isSubscribed();
            }
        });
        JsonObject sent = write(bob, "Are you there?", null);
        // The broadcast endpoint is called as Bob for the new message's id, and the open
        // conversation is expected to gain the row without reloading.
        http("GET", "https://inbox.example/messages/" + sent.get("id") + "/broadcast?user_id=" + bob.get("inbox_user_id"), null);
        waitFor("live message", new Callable<Boolean>() {
            public Boolean call() {
                return messages.getAdapter().getCount() == 2;
            }
        });

        // Away from the app, a push from the server is shown as a notification.
        activity.finish();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), 1, new String[]{activity.getPackageName()});
        // A process list at cached importance tells the app it is in the background, which is
        // where a push becomes a notification.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Bob: Are you there?");
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        // onHandleIntent is protected, so it is reached by reflection on a service that
        // Robolectric built and created.
        Method handle = GcmIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, push);
        final NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("notification", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(notifications).getAllNotifications().size() == 1;
            }
        });
    }

    @Test
    public void headerLikesAndReportsThePartner() throws Exception {
        Activity activity = openConversation(bobConversation);
        // btnHi becomes visible once the partner's profile has loaded.
        final View hi = activity.findViewById(R.id.btnHi);
        waitFor("partner profile", new Callable<Boolean>() {
            public Boolean call() {
                return hi.getVisibility() == View.VISIBLE;
            }
        });
        hi.performClick();
        waitFor("like on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The like is checked through my likes list on the server, which should mention
                // Bob by name.
                return http("GET", "https://api.example/users/" + me.getId() + "/likes" + auth(me), null)
                        .toString().contains("\"Bob\"");
            }
        });
        // A liked partner can be written to: the overlay is gone and the box takes text.
        final View overlay = activity.findViewById(R.id.disableView);
        final View box = activity.findViewById(R.id.post_message_content);
        waitFor("message box open", new Callable<Boolean>() {
            public Boolean call() {
                return overlay.getVisibility() == View.GONE && box.isEnabled();
            }
        });

        // The flag button confirms with the same popup OK button as delete.
        activity.findViewById(R.id.layoutFlag).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.simple_popup_ok_button).performClick();
        waitFor("reported", new Callable<Boolean>() {
            public Boolean call() {
                // isFlagged is keyed by Bob's user id, not his inbox user id.
                return JustSayHiApplication.getApplication().isFlagged(bob.get("id").getAsInt());
            }
        });
    }

    @Test
    public void atMostFivePhotosAreAttached() throws Exception {
        Activity activity = openConversation(bobConversation);
        // Six photos are taken in a row, and the sixth is refused.
        for (int i = 0; i < 6; i++) {
            activity.findViewById(R.id.new_message_photo).performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, takenPhoto(activity));
        }
        InboxPostMessageBoxView box = (InboxPostMessageBoxView) activity.findViewById(R.id.post_message_layout);
        assertEquals(5, box.getThumbnailsLayout().getChildCount());
        // The toast text is formatted with the limit, 5.
        assertEquals(activity.getString(R.string.inbox_conversation_message_limit_photo_count_message, 5), ShadowToast.getTextOfLatestToast());
    }

    /** The camera's answer: a photo it took. */
    private static Intent takenPhoto(Activity activity) throws Exception {
        // Each call overwrites the same cache file with a 40x30 JPEG at quality 90, so every
        // attachment points at one path.
        File photo = new File(activity.getCacheDir(), "taken.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return new Intent().putExtra(InboxPostMessageBoxView.BUNDLE_CAPTURED_PHOTO_PATH, photo.getPath());
    }

    private Activity openConversation(int conversationId) throws Exception {
        loadInbox();
        final Activity activity = Robolectric.buildActivity(ConversationActivity.class,
                new Intent().putExtra("conversation_id", conversationId)).setup().get();
        // Gives the screen time to load; the test fails if the activity closed itself during
        // setup.
        idle(300);
        assertFalse(activity.isFinishing());
        return activity;
    }

    private static MingleConversation conversation(int id) {
        // Null while the conversation has not been loaded into the inbox.
        return JustSayHiApplication.getApplication().getInboxManagement().getConversationById(id);
    }

    private String name(MingleConversation conversation) {
        // The conversation's name is picked from its users as seen from my inbox user id.
        return InboxUtils.getConversationNameFromUser(me.getInbox_user_id(), conversation.getUsers());
    }

    /** Another person with a photo, who can be liked. */
    private static JsonObject otherUser(String name) throws Exception {
        // A random device id makes each login create a new user. The name and a photo are added
        // next, so the header test can like this user.
        JsonObject user = http("POST", "https://api.example/users/login?device_id=" + name + "-" + UUID.randomUUID(), "{}").getAsJsonObject();
        String auth = auth(user);
        // auth returns a suffix that is appended straight after the path.
        http("PUT", "https://api.example/users/" + user.get("id") + auth, "{\"name\":\"" + name + "\"}");
        http("POST", "https://api.example/photos" + auth, "{\"name\":\"" + name + ".jpg\"}");
        return user;
    }

    /** A message from this person to the signed-in user. */
    private JsonObject write(JsonObject from, String text, JsonObject message) throws Exception {
        JsonObject body = new JsonObject();
        // The message is sent as the other user: user_id is the writer's inbox id, and user_ids
        // holds only me.
        body.add("user_id", from.get("inbox_user_id"));
        JsonArray to = new JsonArray();
        to.add(me.getInbox_user_id());
        body.add("user_ids", to);
        if (message == null) {
            message = new JsonObject();
        }
        // The text goes into the given message object, so a caller's attachment object is changed
        // in place.
        message.addProperty("content", text);
        body.add("message", message);
        // The server's reply gives the new message's id and its conversation_id.
        return http("POST", "https://inbox.example/messages", body.toString()).getAsJsonObject();
    }

    private static JsonArray serverMessages(JsonObject user, int conversationId) throws Exception {
        // Read as the given user, in the order the tests index by: the oldest message first.
        return http("GET", "https://inbox.example/conversations/" + conversationId + "?user_id=" + user.get("inbox_user_id"), null)
                .getAsJsonObject().getAsJsonArray("messages");
    }
}
