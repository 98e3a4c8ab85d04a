/*
 * Hosts the fans list fragment behind a close button and, for a user whose fans access is a
 * temporary unlock rather than the full feature, limits how long the screen stays open. onCreate
 * loads the fragment and then reads the current user. Without a user the screen closes. Otherwise
 * startTimer compares the current time with the end of the unlock and either closes at once or
 * schedules an "expired" popup for that moment.
 */
package com.mingle.justsayhi.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;

import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.homeContainerPager.HomeFansFragment;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.utils.DateTimeUtils;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.xone.annotations.DisableTips;

@DisableTips
public class FanActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        increasePageView();
        setContentView(R.layout.fan_activity);
        getWindow().setBackgroundDrawable(null);
        updatePadding();
        findViews();
        initEvents();

        homeFansFragment = new HomeFansFragment();
        // The fragment is committed before the user check, so this also runs when the screen is
        // about to close for a missing user.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFansFragment).commit();

        final User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            finish();
        } else {
            startTimer(user);
        }
    }

    private void startTimer(User user) {
        // Only the temporary-unlock case is timed; users with the full feature, or with neither
        // flag set, keep the screen open with no timer.
        if (!user.isFans_feature_enabled() && user.isUnlocked_fans()) {
            final Time time = new Time();
            time.setToNow();
            long timeNow = time.toMillis(false);
            // Both values are milliseconds. If the unlock ends 90 seconds from now, the popup is
            // posted with a delay of 90000.
            long timeUntil = DateTimeUtils.getDate(user.getUnlocked_fans_until());
            if (timeNow < timeUntil) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                                        public void run() {
                                            JustSayHiUtil.showSimplePopupWithCustomView(FanActivity.this, getString(R.string.unlock_fans_feature_expired), "", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The popup's button closes the screen unless it is
                                                    // already finishing.
                                                    if (FanActivity.this != null && !FanActivity.this.isFinishing()) {
                                                        FanActivity.this.finish();
                                                    }
                                                }
                                            });
                                        }
                                    }
                        , timeUntil - timeNow);
            } else {
                // The unlock is already over, so the screen closes right away.
                finish();
            }
        }

    }

    private Button btnClose;
    private HomeFansFragment homeFansFragment;

    private void findViews() {
        btnClose = (Button) findViewById(R.id.btnClose);
    }

    private void initEvents() {
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClose:
                finish();
                // Zero animation ids make the screen close with no transition.
                overridePendingTransition(0, 0);
                break;
        }
    }
}
