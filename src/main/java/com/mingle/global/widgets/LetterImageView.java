/*
 * Draws an avatar that shows either one or two initials on a colored rectangle or circle, or a
 * downloaded bitmap stretched to fill the view. setUserName derives the initials and a background
 * color from the name, and onDraw reads mode, the letters, isOval and bitmapCached to choose what
 * to paint. setImageUrl starts an asynchronous load through the shared ImageLoader and shows the
 * letters in the meantime. On success, setCachedImage switches to image mode, cropping to a circle
 * first when oval mode is on. Because the crop happens when the image arrives, setOval should be
 * called before the image is set.
 */
package com.mingle.global.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.mingle.global.utils.ImageUtil;
import com.mingle.justsayhi.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class LetterImageView extends ImageView{
	private static final String TAG = "LetterImageView";
	public static final float WIDTH_OF_NEW_CONTENT = 40;

	/**
	 * Mode values compared in onDraw; mode starts at 0, so a new view draws letters until an image
	 * is set.
	 */
	public static int MODE_LETTER = 0;
    public static int MODE_IMAGE = 1;

	private int mode;
    private char mLetter;
    /**
     * Second character drawn after mLetter; it is char 0 when the name is a single character.
     */
    private char mExtraLetter;
    private Paint mTextPaint;
    /**
     * Default name used only to pick the initial background color in init; the letters stay char 0
     * until setUserName succeeds.
     */
    private String userName ="Mingle";
    private Paint mOvalPaint;
    private Paint mBackgroundPaint;
    private int mTextColor = Color.WHITE;
    private RectF oval;
    private boolean isOval;
    /**
     * Bitmap drawn in image mode; it is already cropped when it comes through setCachedImage in
     * oval mode.
     */
    private Bitmap bitmapCached;
    /**
     * URL of the latest setImageUrl request. Load callbacks compare against it to drop results
     * from superseded requests, and it is cleared on failure so the same URL can be requested
     * again.
     */
    private String urlCached;

    public LetterImageView(Context context) {
        super(context);
        init();
    }

    public LetterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setBitmapCached(Bitmap bitmapCached) {
        this.bitmapCached = bitmapCached;
    }

    /**
     * Called by every constructor, so the paints exist before any setter or onDraw uses them.
     */
    private void init() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mTextColor);

        mOvalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOvalPaint.setColor(getContext().getResources().getColor(R.color.orange_color));
        oval = new RectF(0,0, WIDTH_OF_NEW_CONTENT, WIDTH_OF_NEW_CONTENT);

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(randomColor(userName));
    }

    public char getLetter() {
        return mLetter;
    }

    public void setLetter(char letter) {
        mLetter = letter;
        // Redraws with the new letter; mExtraLetter is left as it was.
        invalidate();
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        mTextPaint.setColor(textColor);
        invalidate();
    }

    public void setOval(boolean isOval){
    	// Only stores the flag without redrawing; it shapes the letter background on the next draw
    	// and decides whether later images get cropped.
    	this.isOval = isOval;
    }

    public boolean isOval(){
    	return isOval;
    }

    /**
     * ImageView's own drawable is never painted, because super.onDraw is not called; only the
     * letters or bitmapCached appear.
     */
    @Override
    protected void onDraw(Canvas canvas) {
		if (mode == MODE_LETTER){
			// Text size is the height minus 12dp on each side: a 100px tall view at density 2 has
			// 24px padding, giving a size of 52px.
			mTextPaint.setTextSize(canvas.getHeight() - 2 * getTextPadding());
			if(isOval()){
				// The radius is half the shorter side, so a 120x80 view gets a centered circle of
				// radius 40.
				canvas.drawCircle(canvas.getWidth()/2.0f, canvas.getHeight()/2.0f,
						Math.min(canvas.getWidth(), canvas.getHeight())/2.0f, mBackgroundPaint);
			}else{
				canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBackgroundPaint);
			}

			Rect textBounds = new Rect();
			// Both letters are measured as one two-character string. The horizontal position uses
			// the advance width, and the baseline sits half the glyph bounds height below the
			// center so the text appears vertically centered.
			mTextPaint.getTextBounds(String.valueOf(mLetter) + String.valueOf(mExtraLetter), 0, 2, textBounds);
			float newWidth = mTextPaint.measureText(String.valueOf(mLetter) + String.valueOf(mExtraLetter));
			float newHeight = textBounds.height();
			canvas.drawText(String.valueOf(mLetter) + String.valueOf(mExtraLetter),
                    canvas.getWidth() / 2.0f - newWidth / 2,
                    canvas.getHeight() / 2.0f + newHeight / 2,
                    mTextPaint);
		}
		else{
			// With no bitmap yet, or a recycled one, image mode draws nothing at all.
			if(bitmapCached != null && !bitmapCached.isRecycled()){
				Rect bitmapRect = new Rect(0, 0, bitmapCached.getWidth(), bitmapCached.getHeight());
				Rect viewRect = new Rect(0, 0, getWidth(), getHeight());
				// The whole bitmap is scaled into the view bounds without keeping its aspect
				// ratio.
				canvas.drawBitmap(bitmapCached, bitmapRect, viewRect, null);
			}
		}

    }

	/**
	 * Get cropped bitmap
	 *
	 * @param bmp the bitmap need to crop
	 * @return final bitmap
	 */
	public static Bitmap getCroppedBitmap(Bitmap bmp) {
		Bitmap sbmp;
		int radius;
		// Takes the centered square of side min(width, height): a 200x100 bitmap yields a 100x100
		// crop starting at x = 100 - 50 = 50. Despite its name, radius holds that side length,
		// which is the circle's diameter.
		if (bmp.getWidth() >= bmp.getHeight()) {
			radius = bmp.getHeight();

			sbmp = Bitmap.createBitmap(bmp, bmp.getWidth() / 2
							- bmp.getHeight() / 2, 0, bmp.getHeight(),
					bmp.getHeight());
		} else {
			radius = bmp.getWidth();
			sbmp = Bitmap.createBitmap(bmp, 0, bmp.getHeight() / 2
					- bmp.getWidth() / 2, bmp.getWidth(),
					bmp.getWidth());
		}
		Bitmap output = Bitmap.createBitmap(sbmp.getWidth(), sbmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, radius, radius);

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.parseColor("#BAB399"));
		// Uses integer halving plus small offsets: for a side of 100 the circle is centered at
		// 50.7 with radius 50.1.
		canvas.drawCircle(radius / 2 + 0.7f, radius / 2 + 0.7f,
				radius / 2 + 0.1f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was painted, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		if(sbmp != null && !sbmp.isRecycled()) {
		canvas.drawBitmap(sbmp, rect, rect, paint);
		// Bitmap.createBitmap can return the source itself when the crop covers all of it, so only
		// a new intermediate copy is recycled and the caller's bitmap is kept.
		if (sbmp != bmp) {
			ImageUtil.recycling(sbmp);
		}
		}
		else{
		// If the crop is unusable, the uncropped source is returned instead of the blank output.
		output = bmp;
		}

		return output;
	}


	/**
	 * Get padding between the letter and the edge of the view
	 *
	 * @return padding in pixels (px)
	 */
	private float getTextPadding() {
		// Converts 12dp to pixels: at density 3 this returns 36.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int dp    = 12;
		float textPadding = dp * metrics.density;
		return textPadding;
	}

	/**
	 * Same polynomial as String.hashCode, with int overflow wrapping: "A" gives 65, and "AB" gives
	 * 31*65+66 = 2081.
	 */
	private int hashCode(String s){
		int h = 0;
		for (int i = 0; i < s.length(); i++)
			h = 31 * h + s.charAt(i);
		return h;
	}

	private int randomColor(String string){
		int hash = hashCode(string);
		// Logs the full name at warning level each time a color is picked.
		Log.w("---Hash code---", "String = " + string + " hash = " + hash);
		// The low 24 bits become red, green and blue, each masked into 0..255 even for a negative
		// hash; 2081 (0x821) gives r 0, g 8, b 33.
		int r = (hash & 0xFF0000) >> 16;
		int g = (hash & 0xFF00) >> 8;
		int b = hash & 0xFF;
		return Color.rgb(r, g, b);
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		

		// Get initials
		if(userName != null){
			// Splits on single spaces: "Ann Lee" gives A and L, "Anna" gives A and n, "A" gives A
			// and char 0, and "A  B" has an empty middle word, so the second letter repeats A. A
			// leading space makes the first word empty and mLetter char 0, and split drops
			// trailing spaces.
			String[] lstWords = userName.split(" ");
			
			if(lstWords.length > 1){
				if(lstWords[0].length() > 0){
					mLetter = lstWords[0].charAt(0);
				}
				else
					mLetter = 0;
				
				if(lstWords[1].length() > 0){
					mExtraLetter = lstWords[1].charAt(0);
				}
				else
					mExtraLetter = mLetter;
			}
			else{
				// An empty name splits to one empty word and returns early, like null, leaving the
				// letters, name and color unchanged.
				if(lstWords.length == 1){
					if(lstWords[0].length() == 1){
						mLetter = lstWords[0].charAt(0);
						mExtraLetter = 0;
					}
					else if (lstWords[0].length() > 1){
						mLetter = lstWords[0].charAt(0);
						mExtraLetter = lstWords[0].charAt(1);
					}
					else
						return;
				}
				else
					return;
			}
		}
		else{
			return;
		}

		// The name is stored and the color recomputed only after initials were found, so the color
		// follows the stored name.
		this.userName = userName;
		mBackgroundPaint.setColor(randomColor(userName));
		invalidate();
	}
	public int getMode() {
		return mode;
	}
	/**
	 * Only stores the mode; a redraw must be triggered separately, as setCachedImage does.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	public char getmExtraLetter() {
		return mExtraLetter;
	}
	public void setmExtraLetter(char mExtraLetter) {
		this.mExtraLetter = mExtraLetter;
	}

    public void setCachedImage(Bitmap bm) {
        // A null bitmap is ignored, keeping the current mode and image.
        if(bm != null) {
            setMode(MODE_IMAGE);
            if (isOval) {
                setBitmapCached(getCroppedBitmap(bm));
            } else {
                setBitmapCached(bm);
            }
            // Drops any cached drawing so the next draw shows the new bitmap.
            destroyDrawingCache();
            invalidate();
        }
    }
	
	public void setImageUrl(final String url) {
        // Repeating the current URL does nothing and does not reload. A new URL first clears the
        // bitmap and falls back to letters until its load completes.
        if(urlCached == null || !urlCached.equals(url)) {
            this.urlCached = url;

            setBitmapCached(null);
            this.setMode(LetterImageView.MODE_LETTER);

            // The load runs independently of this view, so the listener ignores results whose url
            // no longer matches urlCached; a slow earlier request therefore cannot overwrite a
            // newer image.
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Clearing urlCached lets the same URL be requested again after a failure;
                    // cancellation does the same.
                    if (urlCached == null || !urlCached.equals(url)) {
                        return;
                    }
                    urlCached = null;
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (urlCached == null || !urlCached.equals(url)) {
                        return;
                    }
                    if (loadedImage == null) {
                        // Reset so the url can be loaded again
                        urlCached = null;
                    } else {
                        setCachedImage(loadedImage);
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (urlCached == null || !urlCached.equals(url)) {
                        return;
                    }
                    urlCached = null;
                }
            });
        }
	}
}
