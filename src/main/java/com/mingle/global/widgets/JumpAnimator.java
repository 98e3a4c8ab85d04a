/*
 * Bounces the target view up and down three times, with heights shrinking from 25 to 15 to 5
 * pixels, returning to rest each time.
 */
package com.mingle.global.widgets;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class JumpAnimator extends BaseViewAnimator {

	@Override
	public void prepare(View target) {
		ObjectAnimator yScale = ObjectAnimator.ofFloat(target,
				"translationY", 0, -25.0f, 0, -15.0f, 0, -5.0f, 0);

		getAnimatorAgent().playTogether(yScale);
	}

}
