/*
 * Inflates four step images and shows exactly one of them for a page position from 0 to 3. The
 * other three are hidden with GONE.
 */
package com.mingle.justsayhi.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mingle.justsayhi.R;

public class IndicatorVerticalViewpagerControl extends LinearLayout {

    /**
     * Looked up once after inflation, so setPageSelected does not search the view tree on every
     * call.
     */
    private ImageView imgStep1, imgStep2, imgStep3, imgStep4;
    private Context context;
    private LayoutInflater inflater;

    public IndicatorVerticalViewpagerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.indicator_vertical_viewpager_control, this);

        findViews();
    }

    private void findViews() {
        imgStep1 = (ImageView) findViewById(R.id.imgStep1);
        imgStep2 = (ImageView) findViewById(R.id.imgStep2);
        imgStep3 = (ImageView) findViewById(R.id.imgStep3);
        imgStep4 = (ImageView) findViewById(R.id.imgStep4);
    }

    /**
     * Maps a position to its step image; for example, position 2 shows imgStep3 and hides the
     * other three. Values outside 0 to 3 match no branch, so all images keep their previous
     * visibility.
     */
    public void setPageSelected(int position){
        if(position == 0){
            imgStep1.setVisibility(View.VISIBLE);
            // GONE rather than INVISIBLE, so hidden steps take no space in the LinearLayout.
            imgStep2.setVisibility(View.GONE);
            imgStep3.setVisibility(View.GONE);
            imgStep4.setVisibility(View.GONE);
        }else if(position == 1){
            imgStep1.setVisibility(View.GONE);
            imgStep2.setVisibility(View.VISIBLE);
            imgStep3.setVisibility(View.GONE);
            imgStep4.setVisibility(View.GONE);
        }else if(position == 2){
            imgStep1.setVisibility(View.GONE);
            imgStep2.setVisibility(View.GONE);
            imgStep3.setVisibility(View.VISIBLE);
            imgStep4.setVisibility(View.GONE);
        }else if(position == 3){
            imgStep1.setVisibility(View.GONE);
            imgStep2.setVisibility(View.GONE);
            imgStep3.setVisibility(View.GONE);
            imgStep4.setVisibility(View.VISIBLE);
        }
    }

}
