/*
 * Fills one page of the emoticon grid with 28 image cells, where imageIds holds the page index
 * rather than resource ids. Each cell's drawable name comes from EmotionIconMap.iconStrings at
 * page times 28 plus position, and the name is resolved to a drawable in the app package.
 */
package com.mingle.inbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mingle.inbox.utils.EmotionIconMap;
import com.mingle.justsayhi.R;

public class GridViewEmoticonAdapter extends BaseAdapter {

	Context context;
	public final static int NUM_ITEMS = 28;
	LayoutInflater inflater;
	private int imageIds;
	
	public GridViewEmoticonAdapter(Context context, int imageIds) {
		super();
		this.context = context;
		this.imageIds = imageIds;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return NUM_ITEMS;
	}

	@Override
	public Object getItem(int position) {
		return imageIds;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private final class ViewHolder
	{
		ImageView emojiIcon;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.emoji_item_view, null);
			viewHolder.emojiIcon = (ImageView) convertView.findViewById(R.id.emoji_item);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The literal 28 must stay equal to NUM_ITEMS, which EmotionIconAdapter uses to find the
		// same entry on click; page 2, cell 0 reads entry 56.
		String imgName = EmotionIconMap.iconStrings.get(imageIds * 28 + position);
		viewHolder.emojiIcon.setImageResource(context.getResources().getIdentifier(imgName, "drawable", context.getPackageName()));
		
		return convertView;
	}
}
