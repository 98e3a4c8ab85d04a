/*
 * CircularProgressButton subclass whose setProgress stores the value and, once laid out and not
 * mid-morph, morphs between idle, progress and complete states.
 */
package com.mingle.justsayhi.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.dd.CircularProgressButton;

public class RecordCircularProgressButton extends CircularProgressButton {
    public RecordCircularProgressButton(Context context) {
        super(context);
    }

    public RecordCircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordCircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setProgress(int progress) {
        mProgress = progress;

        // Before layout, width is 0; during a morph, the flag is set. In either case only
        // mProgress is updated and no state change happens.
        if (!mMorphingInProgress && getWidth() != 0) {
            mStateManager.saveProgress(this);
            // Any value at or above mMaxProgress completes the button, from either PROGRESS or
            // IDLE.
            if (mProgress >= mMaxProgress) {
                if (mState == State.PROGRESS) {
                    morphProgressToComplete();
                } else if (mState == State.IDLE) {
                    morphIdleToComplete();
                }
            } else if(mProgress >= 0){
                if (mState == State.IDLE) {
                    morphToProgress();
                } else if(mState == State.PROGRESS){
                    invalidate();
                }
            }
        }
    }


}
