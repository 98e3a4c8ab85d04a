/*
 * Hosts HomeDiscoveryFragment in a screen that lets the signed-in user change profile fields. On
 * creation it records the user's name, year of birth, gender and looking-for values. When btnClose
 * is clicked, resetUserInfo writes those values back onto the user and the activity finishes,
 * undoing unsaved in-memory edits. When the fragment reports a profile update, the activity
 * finishes with RESULT_OK. If no user is loaded, the app is reset to the splash screen.
 */
package com.mingle.justsayhi.activities;

import android.os.Bundle;
import android.view.View;

import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.homeContainerPager.HomeDiscoveryFragment;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.xone.annotations.DisableTips;

@DisableTips
public class DiscoveryActivity extends BaseFragmentActivity implements View.OnClickListener, HomeDiscoveryFragment.HomeDiscoveryFragmentCallback {
    private HomeDiscoveryFragment homeDiscoveryFragment;
    private String lastName;
    private int lastYearOfBirth;
    private String lastGender;
    private String lastLookingFor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        increasePageView();

        setContentView(R.layout.discovery_activity);
        getWindow().setBackgroundDrawable(null);
        updatePadding();

        findViews();
        initEvents();
        // The fragment is committed before the user check below, so it is already attached even
        // when the splash reset follows.
        homeDiscoveryFragment = HomeDiscoveryFragment.initHomeDiscoveryFragment(false);
        homeDiscoveryFragment.setHomeDiscoveryFragmentCallback(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, homeDiscoveryFragment)
                .commit();

        // Without a user there is nothing to snapshot, so the app returns to the splash screen and
        // the fields stay at their defaults.
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }

        // These values are the baseline that resetUserInfo restores when the user closes without
        // saving.
        lastName = user.getName();
        lastYearOfBirth = user.getYear_of_birth();
        lastGender = user.getGender();
        lastLookingFor = user.getLooking_for();
    }

    private void resetUserInfo() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }
        // This writes onto the same User object returned by getUser_2, so any edits the fragment
        // made to it are overwritten with the recorded values.
        user.setName(lastName);
        user.setYear_of_birth(lastYearOfBirth);
        user.setGender(lastGender);
        user.setLooking_for(lastLookingFor);
    }

    private void findViews() {

    }

    private void initEvents() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                resetUserInfo();
                finish();
                break;
        }
    }

    @Override
    public void homeDiscoveryFragmentProfileUpdated() {
        // RESULT_OK tells the caller that the profile changed. Closing through btnClose sets no
        // result here.
        setResult(RESULT_OK);
        finish();
    }
}
