/*
 * Supplies a three-page emoticon picker to a ViewPager, each page a seven-column grid whose cells
 * are drawn by GridViewEmoticonAdapter for that page index. Tapping a cell turns the page and cell
 * into one global index into EmotionIconMap.iconStrings, looks that code up in
 * EmotionIconMap.iconMaps and appends the result to the bound EditText.
 */
package com.mingle.inbox.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.mingle.inbox.utils.EmotionIconMap;
import com.mingle.justsayhi.R;
import com.viewpagerindicator.IconPagerAdapter;

public class EmotionIconAdapter extends PagerAdapter implements IconPagerAdapter{
	Context context;
	EditText inputText;
	
	public EmotionIconAdapter(Context context, EditText inputText) {
		super();
		this.context = context;
		this.inputText = inputText;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (GridView) object;
	}

	@Override
	public int getCount() {
		// Fixed page count; with 28 cells per page, the grids read global indices 0 through 83.
		return 3;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    container.removeView((View) object);
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // Returning POSITION_NONE makes the pager drop and rebuild every page whenever the
	    // adapter's data set is reported as changed.
	    return POSITION_NONE;
	}
	  
	@Override
	public Object instantiateItem(View container, final int pos) {
		GridView view = new GridView(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		view.setNumColumns(7);
		view.setAdapter(new GridViewEmoticonAdapter(context, pos));
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	// The global index is page times cells per page plus cell, so page 1, cell 5 gives
		    	// 1 * 28 + 5 = 33, the same entry GridViewEmoticonAdapter drew in that cell.
		    	String iconCode = EmotionIconMap.iconStrings.get(pos * GridViewEmoticonAdapter.NUM_ITEMS + position);
		    	inputText.setText(inputText.getText().toString() + EmotionIconMap.iconMaps.get(iconCode));
		    	// Moves the cursor past the appended text so typing continues at the end.
		    	inputText.setSelection(inputText.getText().toString().length());
		    }
		});
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.emotion_indicator_bg;
	}
}
