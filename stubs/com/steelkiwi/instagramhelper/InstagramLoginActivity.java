// Stand-in for the Instagram helper's sign-in screen: it saves the test account's token and closes with RESULT_OK.
package com.steelkiwi.instagramhelper;

import android.app.Activity;
import android.os.Bundle;

import com.steelkiwi.instagramhelper.utils.SharedPrefUtils;

public class InstagramLoginActivity extends Activity {
    public static final String TEST_TOKEN = "test-instagram-token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPrefUtils.saveSignIn(this, TEST_TOKEN, "test_account");
        setResult(RESULT_OK);
        finish();
    }
}
