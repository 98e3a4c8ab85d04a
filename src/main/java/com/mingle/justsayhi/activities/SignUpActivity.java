/*
 * Shows the sign-up screen: counts a page view, sets the layout with no window background, adjusts
 * padding and places a new SignUpFragment in the container.
 */
package com.mingle.justsayhi.activities;

import android.os.Bundle;

import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.SignUpFragment;
import com.xone.annotations.DisableTips;

/**
 * Hosts SignUpFragment, which names, confirms or deletes the account and finishes this activity itself.
 */
@DisableTips
public class SignUpActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        increasePageView();
        setContentView(R.layout.signup_activity);
        getWindow().setBackgroundDrawable(null);
        updatePadding();
        // replace removes any fragment the system restored into the container, so after recreation
        // only one form shows.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SignUpFragment()).commit();
    }
}
