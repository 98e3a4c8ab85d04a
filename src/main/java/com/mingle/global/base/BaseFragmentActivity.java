/*
 * Base activity that draws content behind the system bars on Lollipop and later and can size
 * spacer views to match. It also shows tappable in-app banners. While resumed it listens for three
 * things: system connectivity changes, and local broadcasts for finished photo or video uploads
 * and for NOTIFY_CROUTON_MESSAGE. All three receivers are registered in onResume and unregistered
 * in onPause. Local-event hooks bracket onCreate and onDestroy, Apptentive is told about start and
 * stop, and API callbacks are no-ops for subclasses.
 */
package com.mingle.global.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.google.gson.JsonObject;
import com.mingle.global.utils.ScreenUtil;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.ads.AdsFragmentActivity;
import com.mingle.justsayhi.net.NetworkChangeReceiver;
import com.mingle.justsayhi.net.UploadDoneReceiver;
import com.mingle.justsayhi.net.retrofitWrapper.UIActionHandler;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class BaseFragmentActivity extends AdsFragmentActivity implements UIActionHandler {
    /**
     * Not called by this class. Subclasses call it after setContentView, because the padding_top
     * and padding_bottom spacers are looked up in the content.
     */
    protected void updatePadding() {
        View topPadding = findViewById(R.id.padding_top);
        View bottomPadding = findViewById(R.id.padding_bottom);
        if (topPadding != null) {
            ViewGroup.LayoutParams params = topPadding.getLayoutParams();
            params.height = ScreenUtil.getStatusBarHeight();
            topPadding.setLayoutParams(params);
        }
        if (bottomPadding != null) {
            ViewGroup.LayoutParams params = bottomPadding.getLayoutParams();
            params.height = ScreenUtil.getNavigationBarHeight();
            bottomPadding.setLayoutParams(params);
        }
    }

    protected void subscribeLocalEvent() {

    }

    protected void unSubscribeLocalEvent() {

    }

    /**
     * Created once in onCreate with this activity, and registered again on every resume.
     */
    private NetworkChangeReceiver networkChangeReceiver;
    private UploadDoneReceiver uploadDoneReceiver;

    /**
     * A field rather than a local so the click listener can reach it; it always holds the banner
     * made most recently.
     */
    Crouton crouton;

    /**
     * Inflates the in_app_notification layout with the message; tapping the banner hides it.
     */
    private void showCustomViewCrouton(String msg) {
        View view = getLayoutInflater().inflate(R.layout.in_app_notification, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        tvMsg.setText(msg);
        crouton = Crouton.make(this, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crouton.hide(crouton);
            }
        });
        crouton.show();
    }

    private BroadcastReceiver croutonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits the action, and this check compares it ignoring case.
            if (intent != null && intent.getAction().equalsIgnoreCase("NOTIFY_CROUTON_MESSAGE")) {
                Bundle data = intent.getExtras();
                // Broadcasts without extras are ignored.
                if (data != null) {
                    String msg = data.getString("msg");
                    showCustomViewCrouton(msg);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeLocalEvent();
        networkChangeReceiver = new NetworkChangeReceiver(this);
        uploadDoneReceiver = new UploadDoneReceiver(this);


        // With these flags the content extends under the status and navigation bars, which is why
        // updatePadding sizes the spacers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lay the content out behind the system bars
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    @Override
    protected void onDestroy() {
        // The local-event hook is undone and banners are cancelled before super.onDestroy, so no
        // banner is shown for a destroyed activity.
        unSubscribeLocalEvent();
        Crouton.cancelAllCroutons();
        super.onDestroy();
    }

    @Override
    public void apiResponseSuccess(Object o, int action) {
        //override receive event data
    }

    @Override
    public void apiResponseFailed(String errorMessage, JsonObject json) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity changes come from the system, so this receiver goes through the activity;
        // the upload and banner receivers use LocalBroadcastManager.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, intentFilter);

        IntentFilter uploadDoneFilter = new IntentFilter();
        uploadDoneFilter.addAction("com.mingle.justsayhi.ACTION_JUST_UPLOADED_PHOTO");
        uploadDoneFilter.addAction("com.mingle.justsayhi.ACTION_JUST_UPLOADED_VIDEO");
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadDoneReceiver, uploadDoneFilter);

        IntentFilter intentCroutonFilter = new IntentFilter();
        intentCroutonFilter.addAction("NOTIFY_CROUTON_MESSAGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(croutonReceiver, intentCroutonFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each unregister has its own try so a failure, such as a receiver that was never
        // registered, does not skip the others; errors are ignored.
        try {
            unregisterReceiver(networkChangeReceiver);
        } catch (Exception e) {

        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadDoneReceiver);
        } catch (Exception e) {

        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(croutonReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so Apptentive follows the activity's visible lifetime.
        Apptentive.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Apptentive.onStop(this);
    }
}
