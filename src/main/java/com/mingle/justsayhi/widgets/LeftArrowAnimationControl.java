/*
 * Inflates three left-pointing arrow images and loops a staggered fade-in across them until
 * stopped. startAnimation creates 1000 ms alpha animators from 0 to 1 on each image, delayed 0,
 * 300 and 600 ms, and plays them as one AnimatorSet. That set restarts itself from its end
 * callback. stopAnimation cancels it, and the listener records the cancel so no restart follows. A
 * new set and listener are built whenever the previous one has stopped.
 */
package com.mingle.justsayhi.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mingle.justsayhi.R;

public class LeftArrowAnimationControl extends RelativeLayout {

    private ImageView imgSwipeLeft1, imgSwipeLeft2, imgSwipeLeft3;
    private Context context;
    private LayoutInflater inflater;
    private AnimatorSet animatorSet;
    private static int ANIM_DURATION = 1000;
    private static int ANIM_DELAY = 300;
    private ObjectAnimator img1Anim;
    private ObjectAnimator img2Anim;
    private ObjectAnimator img3Anim;

    public LeftArrowAnimationControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.left_arrow_animation_control, this);

        findViews();
    }

    private void findViews() {
        imgSwipeLeft1 = (ImageView) findViewById(R.id.imgSwipeLeft1);
        imgSwipeLeft2 = (ImageView) findViewById(R.id.imgSwipeLeft2);
        imgSwipeLeft3 = (ImageView) findViewById(R.id.imgSwipeLeft3);
    }

    public void startAnimation() {

        // Rebuilds only when there is no set yet or the old one has fully stopped; a call during
        // an active loop is ignored.
        if (animatorSet == null || (!animatorSet.isStarted() && !animatorSet.isRunning())) {
            img1Anim = ObjectAnimator.ofFloat(imgSwipeLeft1, "alpha", 0, 1.0f);
            img1Anim.setDuration(ANIM_DURATION);

            img2Anim = ObjectAnimator.ofFloat(imgSwipeLeft2, "alpha", 0, 1.0f);
            img2Anim.setDuration(ANIM_DURATION);
            img2Anim.setStartDelay(ANIM_DELAY * 1);

            img3Anim = ObjectAnimator.ofFloat(imgSwipeLeft3, "alpha", 0, 1.0f);
            img3Anim.setDuration(ANIM_DURATION);
            // The third image starts 2 × 300 = 600 ms in, so one full cycle takes 1600 ms.
            img3Anim.setStartDelay(ANIM_DELAY * 2);

            // Animate together
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(img1Anim, img2Anim, img3Anim);

            animatorSet.addListener(new Animator.AnimatorListener() {
                // Each new set gets its own listener and flag, so a cancel on an earlier set never
                // blocks a later start.
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Forever repeat the above animation unless it was stopped
                    if (!cancelled) {
                        // Starting the same set from its own end callback produces the endless
                        // repeat, resetting each image to alpha 0.
                        animatorSet.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // AnimatorSet.cancel calls onAnimationCancel and then onAnimationEnd, so
                    // setting the flag here stops the restart in onAnimationEnd.
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.start();
        }
    }

    public void stopAnimation() {
        // Only a started or running set is cancelled; with no set, or one already stopped, this
        // does nothing.
        if (animatorSet != null && (animatorSet.isStarted() || animatorSet.isRunning())) {
            animatorSet.cancel();
        }
    }
}
