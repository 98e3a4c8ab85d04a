/*
 * Full-screen host for the user's video fragment with a close button, reporting a view to
 * Chartbeat each time the screen comes to the front. onCreate inflates the layout and wires the
 * button, then loads the fragment into the main content area.
 */
package com.mingle.justsayhi.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.chartbeat.androidsdk.Tracker;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.MyVideoFragment;
import com.xone.annotations.DisableTips;

@DisableTips
public class MyVideoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Button btnClose;

    private void findViews() {
        btnClose = (Button) findViewById(R.id.btnClose);
        // The listener is wired here, so findViews must run after setContentView.
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnClose) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        increasePageView();
        setContentView(R.layout.my_video_activity);
        getWindow().setBackgroundDrawable(null);
        updatePadding();
        findViews();
        MyVideoFragment myVideoFragment = new MyVideoFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, myVideoFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is tracked in onResume rather than onCreate, so each return to this screen
        // counts as another view.
        Tracker.trackView(getString(R.string.chartbeats_my_videos_id),getString(R.string.chartbeats_my_videos));
    }
}
