/*
 * Full-screen host for the friends list fragment; its only control of its own is a close button.
 * onCreate inflates the layout, finds and wires the button, and then places the fragment into the
 * container.
 */
package com.mingle.justsayhi.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.homeContainerPager.HomeFriendsFragment;
import com.xone.annotations.DisableTips;

@DisableTips
public class FriendsActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        increasePageView();
        setContentView(R.layout.friends_activity);
        getWindow().setBackgroundDrawable(null);
        updatePadding();
        findViews();
        initEvents();


        homeFriendsFragment = new HomeFriendsFragment();
        // replace puts this fragment into the container in place of any fragment already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFriendsFragment).commit();
    }

    private Button btnClose;
    private HomeFriendsFragment homeFriendsFragment;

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
                // Called right after finish so the screen closes with no exit animation.
                overridePendingTransition(0, 0);
                break;
        }
    }

}
