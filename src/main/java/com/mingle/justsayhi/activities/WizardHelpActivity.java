/*
 * Runs a four-step help tutorial as a vertical pager of pages, each with a help image and text.
 * onCreate reads whether closing should open the home screen, builds the pager with the nested
 * adapter and installs a page listener. That listener keeps the step indicator images, the caption
 * and the page-view counter in line with the selected page. The close button then either starts
 * the home screen after clearing the application's video state, or just finishes and returns to
 * the caller.
 */
package com.mingle.justsayhi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.widgets.VerticalAndEnableTouchViewPager;
import com.mingle.justsayhi.widgets.VerticalViewPager;
import com.xone.annotations.DisableTips;

@DisableTips
public class WizardHelpActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Boolean extra read in onCreate. If the intent has extras but not this key, getBoolean yields
     * false and closing only finishes; with no extras at all the home screen is opened.
     */
    public static String ARG_OPEN_HOME = "com.mingle.justsayhi.activities.WizardHelpActivity.ARG_OPEN_HOME";

    private VerticalAndEnableTouchViewPager viewPagerStep;
    private LinearLayout layoutStep;
    private WizardHelpAdapter adapter;
    private ImageView imgStep1, imgStep2, imgStep3, imgStep4;
    private Button btnClose;
    private TextView tvTutorial;
    /**
     * Decides what the close button does: true means start the home screen and finish.
     */
    private boolean isOpenHome = true;

    private void findViews() {
        viewPagerStep = (VerticalAndEnableTouchViewPager) findViewById(R.id.viewPagerStep);
        layoutStep = (LinearLayout) findViewById(R.id.layoutStep);
        imgStep1 = (ImageView) findViewById(R.id.imgStep1);
        imgStep2 = (ImageView) findViewById(R.id.imgStep2);
        imgStep3 = (ImageView) findViewById(R.id.imgStep3);
        imgStep4 = (ImageView) findViewById(R.id.imgStep4);
        btnClose = (Button) findViewById(R.id.btnClose);
        tvTutorial = (TextView) findViewById(R.id.tvTutorial);

        btnClose.setOnClickListener(this);
    }

    /**
     * Resets the download state and empties the shared video list before starting the home screen,
     * so home begins without video data left from earlier; finish() drops this activity from the
     * back stack.
     */
    private void openHome() {
        JustSayHiApplication.getApplication().resetDownloadVideo();

        JustSayHiApplication.getApplication().getLstVideoData().clear();

        Intent intentHome = new Intent(this, HomeActivity.class);
        startActivity(intentHome);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the close button is wired to this listener, in findViews.
        if (v == btnClose) {
            if(isOpenHome){
                openHome();
            }else{
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counts the first page here, since the page listener reports only later page changes.
        increasePageView();
        setContentView(R.layout.wizard_help_activity);
        getWindow().setBackgroundDrawable(null);
        updatePadding();
        // Without an intent or extras the default of opening home is kept.
        if(getIntent() != null && getIntent().getExtras() != null){
            isOpenHome = getIntent().getExtras().getBoolean(ARG_OPEN_HOME);
        }else{
            isOpenHome = true;
        }
        updatePadding();
        // findViews must run before the adapter and listener are set up, because they use the
        // views it looks up.
        findViews();
        adapter = new WizardHelpAdapter(this);
        viewPagerStep.setAdapter(adapter);
        // The caption for the first page is set by hand, since onPageSelected is not called for
        // the initial page.
        tvTutorial.setText(getString(R.string.help_wizard_text_tutorial, 1));

        viewPagerStep.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                increasePageView();
                // The caption number is one-based: position 2 shows step 3.
                tvTutorial.setText(getString(R.string.help_wizard_text_tutorial, (position + 1)));
                // Exactly one step image is visible, the one matching the selected page; positions
                // outside 0 to 3 change nothing.
                if (position == 0) {
                    imgStep1.setVisibility(View.VISIBLE);
                    imgStep2.setVisibility(View.GONE);
                    imgStep3.setVisibility(View.GONE);
                    imgStep4.setVisibility(View.GONE);
                } else if (position == 1) {
                    imgStep1.setVisibility(View.GONE);
                    imgStep2.setVisibility(View.VISIBLE);
                    imgStep3.setVisibility(View.GONE);
                    imgStep4.setVisibility(View.GONE);
                } else if (position == 2) {
                    imgStep1.setVisibility(View.GONE);
                    imgStep2.setVisibility(View.GONE);
                    imgStep3.setVisibility(View.VISIBLE);
                    imgStep4.setVisibility(View.GONE);
                } else if (position == 3) {
                    imgStep1.setVisibility(View.GONE);
                    imgStep2.setVisibility(View.GONE);
                    imgStep3.setVisibility(View.GONE);
                    imgStep4.setVisibility(View.VISIBLE);
                    // On the last page the end-of-tutorial text replaces the numbered caption set
                    // just above.
                    tvTutorial.setText(getString(R.string.help_wizard_text_end_of_tutorial));
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the four help pages; its count must agree with the four step images and the positions
     * handled in onPageSelected.
     */
    public static class WizardHelpAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        public WizardHelpAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the inflated layout itself, as returned by instantiateItem.
            return view == ((ViewGroup) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // createPage inflates without attaching, so the pager gets the page only through the
            // addView that follows.
            ViewGroup layout = createPage(container, position);
            ((VerticalAndEnableTouchViewPager) container).addView(layout);

            return layout;
        }

        /** The help page at the position, not yet added to the container. */
        public ViewGroup createPage(ViewGroup container, int position) {

            // Passing the container supplies layout parameters, while attachToRoot false leaves
            // the adding to instantiateItem.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.wizard_help_item, container,
                    false);

            ImageView imgHelp = (ImageView) layout.findViewById(R.id.imgHelp);
            TextView tvHelpText = (TextView) layout.findViewById(R.id.tvHelpText);
            // Each position picks its own image and text; the pager asks only for positions 0 to
            // 3.
            if (position == 0) {
                imgHelp.setImageResource(R.drawable.wizard_swipe);
                tvHelpText.setText(R.string.help_wizard_text_swipe);
            } else if (position == 1) {
                tvHelpText.setText(R.string.help_wizard_text_inbox);
                imgHelp.setImageResource(R.drawable.wizard_inbox);
            } else if (position == 2) {
                tvHelpText.setText(R.string.help_wizard_text_like);
                imgHelp.setImageResource(R.drawable.wizard_like);
            } else if (position == 3) {
                tvHelpText.setText(R.string.help_wizard_text_middle_menu);
                imgHelp.setImageResource(R.drawable.wizard_middle_menu);
            }
            // Applied to every page after its text is set.
            JustSayHiUtil.makeBoldTextView(tvHelpText);

            return layout;
        }

        /**
         * Removes the same layout that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((VerticalAndEnableTouchViewPager) container).removeView((ViewGroup) object);
        }

    };

    @Override
    protected void onResume() {
        // Sends the help-shown event on every resume, so returning to this screen counts again.
        super.onResume();
        EventsTrackingUtil.sendUpsightEvent(getApplicationContext(),
                getString(R.string.event_show_help));
    }

}
