/*
 * Shows the home pager filled by a NoVideoAdapter and hides the name, location, location icon and
 * greeting button, so no profile details are on screen. onCreateView inflates the shared home
 * layout, attaches the listener that records the visible page in currentVideoIndex, and sets the
 * adapter. reloadDataAfterLoadMore only touches that state to reset it, sending the pager back to
 * page 0 when a load-more call brought nothing new.
 */
package com.mingle.justsayhi.fragments.homeContainerPager;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.justsayhi.R;
import com.mingle.justsayhi.adapters.NoVideoAdapter;
import com.mingle.justsayhi.widgets.VerticalAndEnableTouchViewPager;
import com.mingle.justsayhi.widgets.VerticalViewPager;

public class HomeWithNoDataFragment extends Fragment
{

    /**
     * Index of the page last selected in the pager; pageChangeListener writes it and
     * reloadDataAfterLoadMore resets it to 0.
     */
    private int currentVideoIndex;
    private VerticalAndEnableTouchViewPager lstVideos;
    private ImageView btnHi;
    private TextView tvName;
    private TextView tvLocation;
    private ImageView imgLocation;

    private NoVideoAdapter noDataAdapter;
    /**
     * Created in onCreateView with the please-wait message, so it is null before the view exists.
     */
    ProgressDialog progressDialog;
    private VerticalViewPager.OnPageChangeListener pageChangeListener = new VerticalViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // Only page selection is tracked; scroll progress and scroll state changes are
            // ignored.
            currentVideoIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View results = inflater.inflate(R.layout.home_fragment, container, false);
        lstVideos = (VerticalAndEnableTouchViewPager) results.findViewById(R.id.lstVideos);
        tvName = (TextView) results.findViewById(R.id.tvName);
        tvLocation = (TextView) results.findViewById(R.id.tvLocation);
        imgLocation = (ImageView) results.findViewById(R.id.imLocation);
        btnHi = (ImageView) results.findViewById(R.id.btnHi);
        lstVideos.setOnPageChangeListener(pageChangeListener);
        lstVideos.setPageMargin(0);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.message_please_wait));
        // Must come after the findViewById calls above, because hideAllControl dereferences those
        // four views.
        hideAllControl();
        noDataAdapter = new NoVideoAdapter(getFragmentManager(), getActivity());
        lstVideos.setAdapter(noDataAdapter);
        return results;
    }

    private void hideAllControl()
    {
        btnHi.setVisibility(View.GONE);
        tvLocation.setVisibility(View.GONE);
        tvName.setVisibility(View.GONE);
        imgLocation.setVisibility(View.GONE);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    public void reloadDataAfterLoadMore(boolean isHasNewData)
    {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, normally the main thread, which is also where the pager may
        // be touched.
        Handler handler = new Handler();

        if (!isHasNewData)
        {
            // Only the no-new-data case acts: after a 200 ms delay the pager jumps to its first
            // page; with new data the current page is left alone.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    currentVideoIndex = 0;
                    lstVideos.setCurrentItem(currentVideoIndex);
                }
            }, 200);
        }
    }


}
