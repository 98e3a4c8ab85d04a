// Stand-in for CircularProgressButton (com.dd): a button that turns into a progress ring, with the members its subclasses use.
package com.dd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {

    public enum State {
        IDLE, PROGRESS, COMPLETE
    }

    /** Keeps the progress last committed; the ring draws that value. */
    public static class StateManager {
        private int progress;

        public void saveProgress(CircularProgressButton button) {
            progress = button.mProgress;
        }
    }

    protected int mProgress;
    protected int mMaxProgress = 100;
    protected State mState = State.IDLE;
    protected boolean mMorphingInProgress;
    protected StateManager mStateManager = new StateManager();

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private CharSequence idleText;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        mStateManager.saveProgress(this);
        if (mProgress >= mMaxProgress) {
            if (mState == State.PROGRESS) {
                morphProgressToComplete();
            } else if (mState == State.IDLE) {
                morphIdleToComplete();
            }
        } else if (mProgress > 0 && mState == State.IDLE) {
            morphToProgress();
        } else {
            // Progress of 0 or below only redraws here; the library morphs back to idle at 0 and
            // to an error state at -1.
            invalidate();
        }
    }

    /**
     * Each morph switches state at once here, where the library animates the change.
     */
    protected void morphToProgress() {
        mMorphingInProgress = true;
        idleText = getText();
        setText("");
        mState = State.PROGRESS;
        mMorphingInProgress = false;
        invalidate();
    }

    protected void morphProgressToComplete() {
        mMorphingInProgress = true;
        setText(idleText);
        mState = State.COMPLETE;
        mMorphingInProgress = false;
        invalidate();
    }

    protected void morphIdleToComplete() {
        mMorphingInProgress = true;
        mState = State.COMPLETE;
        mMorphingInProgress = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mState == State.IDLE) {
            return;
        }
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 12f);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        if (mState == State.COMPLETE) {
            ringPaint.setColor(Color.GREEN);
            canvas.drawOval(ringBounds, ringPaint);
            return;
        }
        ringPaint.setColor(Color.GRAY);
        canvas.drawOval(ringBounds, ringPaint);
        ringPaint.setColor(Color.RED);
        canvas.drawArc(ringBounds, -90f, 360f * mStateManager.progress / mMaxProgress, false, ringPaint);
    }
}
