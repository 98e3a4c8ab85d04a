/*
 * Inflates three arrow images and fades them in one after another in an endless loop.
 * startAnimation builds three alpha animators, each running 1000 ms from 0 to 1, with start delays
 * of 0, 300 and 600 ms, and plays them as one AnimatorSet. The set's end callback starts it again.
 * stopAnimation cancels the set, which flags its listener so the loop ends. Each start after a
 * stop builds a fresh set and listener, so the control can be restarted.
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

public class ArrowAnimationControl extends RelativeLayout {

    private static int ANIM_DURATION = 1000;
    private static int         ANIM_DELAY    = 300;
    private        AnimatorSet animatorSet;
    private        ImageView   imgSwipeUp1, imgSwipeUp2, imgSwipeUp3;
    private        Context     context;
    private        LayoutInflater inflater;
    private ObjectAnimator img1Anim;
    private ObjectAnimator img2Anim;
    private ObjectAnimator img3Anim;

    public ArrowAnimationControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.arrow_animation_control, this);

        findViews();
    }

    private void findViews() {
        imgSwipeUp1 = (ImageView) findViewById(R.id.imgSwipeUp1);
        imgSwipeUp2 = (ImageView) findViewById(R.id.imgSwipeUp2);
        imgSwipeUp3 = (ImageView) findViewById(R.id.imgSwipeUp3);
    }

    public void startAnimation(){

        // A null set means this is the first start; otherwise a set that is still started or
        // running is left alone, so repeated calls never stack loops.
        if (animatorSet == null || (!animatorSet.isStarted() && !animatorSet.isRunning())) {
            img1Anim = ObjectAnimator.ofFloat(imgSwipeUp1, "alpha", 0, 1.0f);
            img1Anim.setDuration(ANIM_DURATION);

             img2Anim = ObjectAnimator.ofFloat(imgSwipeUp2, "alpha", 0, 1.0f);
            img2Anim.setDuration(ANIM_DURATION);
            img2Anim.setStartDelay(ANIM_DELAY * 1);

             img3Anim = ObjectAnimator.ofFloat(imgSwipeUp3, "alpha", 0, 1.0f);
            img3Anim.setDuration(ANIM_DURATION);
            // With delays of 0, 300 and 600 ms, one cycle lasts 600 + 1000 = 1600 ms before the
            // end callback restarts it.
            img3Anim.setStartDelay(ANIM_DELAY * 2);

            // Animate together
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(img1Anim, img2Anim, img3Anim);

            animatorSet.addListener(new Animator.AnimatorListener() {
                // Belongs to this listener only, and a new listener comes with each new set, so a
                // cancel on an old set cannot block a later start.
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Forever repeat the above animation unless it was stopped
                    if (!cancelled) {
                        // Restarting from the end callback is what makes the loop; each pass
                        // replays all three fades from alpha 0.
                        animatorSet.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // On cancel, AnimatorSet calls onAnimationCancel before onAnimationEnd, so
                    // this flag is already set when onAnimationEnd checks it.
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.start();
        }
    }

    public void stopAnimation(){
        // Cancels only a set that is started or running, so calling this before any start, or
        // twice, does nothing.
        if(animatorSet != null && (animatorSet.isStarted() || animatorSet.isRunning())){
            animatorSet.cancel();
        }
    }
}
