/*
 * Picks the first step when the app is launched and signs the device in. Without a saved language
 * code, the language dialog shows and login waits. The choice is saved and every activity is
 * reset, so this screen starts again in the new language. Otherwise login sends the device id and
 * auth token from the default request parameters and saves the returned user to the user Realm and
 * the application cache. It then sets up chat, and registerPushAndOpenHome fetches a push token on
 * a worker thread before opening HomeActivity on the UI thread.
 */
package com.mingle.justsayhi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.constants.JustSayHiConstants;
import com.mingle.justsayhi.fragments.homeOverlay.ChooseLanguageDialogFragment;
import com.mingle.justsayhi.models.LoginRequest;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.realm.RealmHelper;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.xone.annotations.DisableTips;

import java.io.IOException;
import java.util.Map;

import io.realm.Realm;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The launcher. On the first launch a language must be chosen; then this device logs in (the
 * server creates the account of a new device), the user is saved and HomeActivity opens.
 */
@DisableTips
public class SplashScreenActivity extends BackgroundVideoActivity implements ChooseLanguageDialogFragment.ChooseLanguageDialogFragmentCallBack {
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout is inflated in the saved language.
        JustSayHiApplication.getApplication().applyLanguage();
        backgroundVideoName = R.raw.video5;
        setContentView(R.layout.splash_activity);

        // With no saved code, the dialog's chooseLanguage callback continues the flow instead of
        // login.
        if (PreferenceUtil.getStringSharePreferenceForKey(JustSayHiConstants.PREFERENCE_LANGUAGE_CODE) == null) {
            ChooseLanguageDialogFragment dialog = new ChooseLanguageDialogFragment();
            dialog.setIsFirstOpenApp(true);
            dialog.setCallBack(this);
            dialog.show(getSupportFragmentManager(), "ChooseLanguageDialogFragment");
        } else {
            login();
        }
    }

    @Override
    public void chooseLanguage(String selectedLanguageCode) {
        PreferenceUtil.saveToPreference(this, JustSayHiConstants.PREFERENCE_LANGUAGE_CODE, selectedLanguageCode);
        // Every activity is reset and this screen opens again, now taking the login branch in the
        // chosen language.
        JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
    }

    private void login() {
        final Map<String, String> params = ApiUtils.defaultParams();
        // The device id is kept once, so that every later request names the same device.
        PreferenceUtil.saveToPreference(this, JustSayHiConstants.PREFERENCE_DEVICE_ID, params.get("device_id"));
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setDevice_id(params.get("device_id"));
        loginRequest.setAuth_token(params.get("auth_token"));
        // The params go along as query values and the LoginRequest as the body, both carrying the
        // same device id and token.
        ReTroFitConnector.justSayHiApi.login(params, loginRequest, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // No auth token was sent, so the server created the account on this call.
                boolean isNewAccount = params.get("auth_token") == null;
                // Saved to the Realm first, then cached, so later reads of getUser_2 find this
                // user either way.
                RealmHelper.saveLocalSync(Realm.getInstance(JustSayHiApplication.getApplication().getRealmUserConfiguration()), user.createRealmProject());
                JustSayHiApplication.getApplication().setUser(user);
                // Runs once the application's user is set.
                JustSayHiUtil.initDataAfterLogin();
                ChatRoomManagement.getInstance().initChatRoom();
                ChatRoomManagement.getInstance().updateBlacklist(user.getBlacklist_words());
                if (isNewAccount) {
                    // Stored only for a new account.
                    PreferenceUtil.saveToPreference(SplashScreenActivity.this, "first_time_on_app", true);
                    EventsTrackingUtil.sendEventRegistration(SplashScreenActivity.this, user);
                }
                registerPushAndOpenHome(user);
            }

            @Override
            public void failure(RetrofitError error) {
                // The first listener closes the splash screen; the second sends the same login
                // again.
                JustSayHiUtil.showMessageErrorWithRetry(SplashScreenActivity.this, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        login();
                    }
                });
            }
        });
    }

    /**
     * The push token goes to the server with the next user update, which HomeActivity sends when
     * the user needs it.
     */
    private void registerPushAndOpenHome(final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Registration blocks on the network, which is why it runs on this worker
                    // thread.
                    String token = GoogleCloudMessaging.getInstance(SplashScreenActivity.this).register(GCM_SENDER_ID);
                    PreferenceUtil.saveToPreference(SplashScreenActivity.this, JustSayHiConstants.PROPERTY_REG_ID, token);
                    user.setAndroid_push_token(token);
                    // Marks the user so the token reaches the server with the next user update.
                    user.setNeedUpdateUser(true);
                } catch (IOException e) {
                    // On failure the app still opens home, without a push token.
                    e.printStackTrace();
                }
                // Starting the activity and finishing go back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class));
                        finish();
                    }
                });
            }
        }).start();
    }
}
