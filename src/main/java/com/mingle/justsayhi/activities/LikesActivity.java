/*
 * Full-screen host for the likes list fragment with a close button. onCreate sets up the layout
 * and the button's click handler, then puts the fragment into the container.
 */
package com.mingle.justsayhi.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.homeContainerPager.HomeLikesFragment;
import com.xone.annotations.DisableTips;

@DisableTips
public class LikesActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        increasePageView();
        setContentView(R.layout.likes_activity);
        getWindow().setBackgroundDrawable(null);
        updatePadding();
        findViews();
        initEvents();


        homeLikesFragment = new HomeLikesFragment();
        // replace puts this fragment into the container in place of any fragment already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, homeLikesFragment).commit();
    }

    private Button btnClose;
    private HomeLikesFragment homeLikesFragment;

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
