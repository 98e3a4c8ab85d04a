package com.mingle.justsayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.models.LoginRequest;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.realm.RealmHelper;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.realm.Realm;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Helpers the job tests share: the main looper, the backend stand-in over HTTP, sign-in and screens. */
public final class JobsTestSupport {
    private JobsTestSupport() {
    }

    /** Runs the main looper for millis, 50 ms at a time. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    public static Callable<Boolean> answered(final Object[] answer) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        };
    }

    /** Runs the main looper for up to ticks × 50 ms, until the app starts another activity. */
    public static Intent nextStarted(Application app, int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Opens the activity that from started last, with its intent, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(500);
        return activity;
    }

    /** A JSON request to the backend stand-in, which must answer 200; an empty answer is an empty object. */
    public static JsonElement http(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        assertEquals(url, 200, connection.getResponseCode());
        String text = new String(read(connection.getInputStream()), "UTF-8");
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
    }

    public static int status(String method, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        return connection.getResponseCode();
    }

    public static byte[] bytes(String url) throws Exception {
        return read(new URL(url).openConnection().getInputStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    public static String auth(JsonObject user) {
        return "?auth_token=" + user.get("auth_token").getAsString();
    }

    public static String auth(User user) {
        return "?auth_token=" + user.getAuth_token();
    }

    /** What the launcher does for a new device: log it in and keep its device id and auth token. */
    public static User login(String devicePrefix) throws Exception {
        String device = devicePrefix + UUID.randomUUID();
        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.device_id", device);
        LoginRequest login = new LoginRequest();
        login.setDevice_id(device);
        User[] answer = new User[1];
        ReTroFitConnector.justSayHiApi.login(ApiUtils.defaultParams(), login, new AnswerCallback<User>(answer));
        waitFor("login", answered(answer));
        PreferenceUtil.saveToPreference(JustSayHiApplication.getAppContext(), "com.mingle.justsayhi.auth_token", answer[0].getAuth_token());
        return answer[0];
    }

    /** Completes the profile on the server: a woman of this name and year of birth, looking for men. */
    public static User completeProfile(User user, String name, int yearOfBirth) throws Exception {
        user.setName(name);
        user.setGender("female");
        user.setLooking_for("male");
        user.setYear_of_birth(yearOfBirth);
        return update(user, "profile");
    }

    /** Sends the user to the server; answers the user as the server has it then. */
    public static User update(User user, String what) throws Exception {
        User[] answer = new User[1];
        ReTroFitConnector.justSayHiApi.updateUser(ApiUtils.defaultParams(), user.getId(), user, new AnswerCallback<User>(answer));
        waitFor(what, answered(answer));
        return answer[0];
    }

    /** Keeps the user as the app keeps the signed-in one. */
    public static void keep(User user) {
        JustSayHiApplication.getApplication().setUser(user);
        RealmHelper.saveLocalSync(Realm.getInstance(JustSayHiApplication.getApplication().getRealmUserConfiguration()), user.createRealmProject());
    }

    /** Empties the field of owner (null for a static field), as a fresh start of the app has it. */
    public static void forget(Class<?> type, String field, Object owner) throws Exception {
        Field kept = type.getDeclaredField(field);
        kept.setAccessible(true);
        kept.set(owner, null);
    }

    /** Keeps the server's answer in answer[0]; a refusal fails the test. */
    public static class AnswerCallback<T> implements Callback<T> {
        private final T[] answer;

        public AnswerCallback(T[] answer) {
            this.answer = answer;
        }

        @Override
        public void success(T value, Response response) {
            answer[0] = value;
        }

        @Override
        public void failure(RetrofitError error) {
            fail("server refused: " + error);
        }
    }
}
