/*
 * Shows animated option dialogs with two or three option rows and a bottom button, built from an
 * inflated layout on a bare AlertDialog. Each method fills in the texts and styles the window.
 * Then, only while the activity is not finishing, it shows the dialog, swaps in the layout and
 * wires the clicks. Every row and the button run the caller's listener when it is non-null and
 * then dismiss, and these clicks are the only way to close the dialog.
 */
package com.mingle.global.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mingle.justsayhi.R;

public class PopupUtils {

	/**
	 * The title may be null, which hides the title and its divider. Any listener may be null, in
	 * which case that click only dismisses.
	 */
	public static void showSimpleOptions2ItemSlideUp(Activity context, String title, String option1, String option2, String positiveBtnText,
			final View.OnClickListener onOption1, final View.OnClickListener onOption2, final View.OnClickListener onPositiveBtnClickListener) {

		final View newView = LayoutInflater.from(context).inflate(R.layout.options_2_items, null);
		TextView dialogTitle = (TextView) newView.findViewById(com.alertdialogpro.R.id.title);
		TextView dialogOption1 = (TextView) newView.findViewById(R.id.option1);
		TextView dialogOption2 = (TextView) newView.findViewById(R.id.option2);
		final TextView dialogBtnAction = (TextView) newView.findViewById(R.id.cancel_button);

		if (title == null) {
			dialogTitle.setVisibility(View.GONE);
			newView.findViewById(R.id.title_divider).setVisibility(View.GONE);
		} else {
			dialogTitle.setText(title);
		}

		dialogOption1.setText(option1);
		dialogOption2.setText(option2);
		dialogBtnAction.setText(positiveBtnText);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog alertDialog = builder.create();
		// Window features must be requested before content is added, so this call precedes show()
		// and setContentView().
		alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// A transparent background leaves only the inflated layout visible, while the area behind
		// the dialog is dimmed to 70%.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		alertDialog.getWindow().setDimAmount(0.7f); // window background

		// Enter and exit animations come from the DialogAnimation style.
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		// If the activity is finishing, the dialog is built but never shown, and no listeners are
		// attached.
		if (context != null && !context.isFinishing()) {
			// Hides the keyboard of whichever view holds focus before showing. The three-item
			// variant skips this step.
			if (context.getCurrentFocus() != null) {
				KeyboardUtil.hideKeyboard(context, context.getCurrentFocus().getWindowToken());
			}
			alertDialog.show();
			// Content is set after show(), when the AlertDialog has already installed its own
			// layout, so newView replaces it.
			alertDialog.setContentView(newView);
			// The back key and outside taps cannot close the dialog; only the click handlers below
			// dismiss it.
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);

			dialogOption1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (onOption1 != null) {
						onOption1.onClick(v);
					}
					// Dismiss runs after the caller's listener, so the callback sees the dialog
					// still open.
					alertDialog.dismiss();
				}
			});
			
			dialogOption2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (onOption2 != null) {
						onOption2.onClick(v);
					}
					alertDialog.dismiss();
				}
			});
			
			dialogBtnAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (onPositiveBtnClickListener != null) {
						onPositiveBtnClickListener.onClick(v);
					}
					alertDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Same as the two-item version with a third row added. It neither hides the keyboard nor
	 * changes the soft input mode.
	 */
	public static void showSimpleOptions3ItemSlideUp(Activity context, String title, String option1, String option2, String option3, String positiveBtnText,
			final View.OnClickListener onOption1, final View.OnClickListener onOption2, final View.OnClickListener onOption3, final View.OnClickListener onPositiveBtnClickListener) {

		final View newView = LayoutInflater.from(context).inflate(R.layout.options_3_items, null);
		TextView dialogTitle = (TextView) newView.findViewById(com.alertdialogpro.R.id.title);
		TextView dialogOption1 = (TextView) newView.findViewById(R.id.option1);
		TextView dialogOption2 = (TextView) newView.findViewById(R.id.option2);
		TextView dialogOption3 = (TextView) newView.findViewById(R.id.option3);
		final TextView dialogBtnAction = (TextView) newView.findViewById(R.id.cancel_button);

		if (title == null) {
			dialogTitle.setVisibility(View.GONE);
			newView.findViewById(R.id.title_divider).setVisibility(View.GONE);
		} else {
			dialogTitle.setText(title);
		}

		dialogOption1.setText(option1);
		dialogOption2.setText(option2);
		dialogOption3.setText(option3);
		dialogBtnAction.setText(positiveBtnText);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		alertDialog.getWindow().setDimAmount(0.7f); // window background

		alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		if (context != null && !context.isFinishing()) {
			alertDialog.show();
			alertDialog.setContentView(newView);
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);

			
			dialogOption1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (onOption1 != null) {
						onOption1.onClick(v);
					}
					alertDialog.dismiss();
				}
			});
			
			dialogOption2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (onOption2 != null) {
						onOption2.onClick(v);
					}
					alertDialog.dismiss();
				}
			});
			
			// The third row follows the same call-then-dismiss rule as the other rows.
			dialogOption3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (onOption3 != null) {
						onOption3.onClick(v);
					}
					alertDialog.dismiss();
				}
			});
			
			dialogBtnAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (onPositiveBtnClickListener != null) {
						onPositiveBtnClickListener.onClick(v);
					}
					alertDialog.dismiss();
				}
			});
		}
	}
}
