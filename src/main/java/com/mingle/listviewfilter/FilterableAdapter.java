/*
 * Adapts a list of strings into rows that split each entry into a name and a plus-prefixed code,
 * shown in two text views. Filtering is delegated: getFilter returns the filter from the
 * registered ListFilterContainer, or null when none is set. The list is held by reference, so
 * later changes to it show up the next time rows are bound.
 */
package com.mingle.listviewfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class FilterableAdapter extends BaseAdapter implements Filterable {

    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<String> mListItems;

    public FilterableAdapter(Context context, ArrayList<String> listItems){
        mContext = context;
        mListItems = listItems;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    /**
     * Lets the owner supply the Filter, so this adapter holds no filtering logic of its own.
     */
    public interface ListFilterContainer {
        public Filter getListFilter();
    }

    private ListFilterContainer listFilterContainer = null;

    public ListFilterContainer getListFilterContainer() {
        return listFilterContainer;
    }

    public void setListFilterContainer(
            ListFilterContainer listFilterContainer) {
        this.listFilterContainer = listFilterContainer;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes a ListView ask isEnabled per position, and BaseAdapter's isEnabled
        // returns true for each one.
        return false;
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the string's hash code, so duplicate entries share an id.
        return mListItems.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // Reuses the holder from a recycled row, so findViewById runs only when a row is first
        // inflated.
        if(null == convertView) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.row_with_sub_text_view, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.row_title);
            viewHolder.subTextView = (TextView) convertView.findViewById(R.id.row_sub_text);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String strTemp = mListItems.get(position);
        // Each entry must be laid out as name, two characters, '+', code, one trailing character.
        // For example, "Name (+12)" has '+' at index 6, giving code substring(6, 9) = "+12".
        // Without a '+', indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        String countryCode = strTemp.substring(strTemp.indexOf('+'), strTemp.length() - 1);
        // The name ends two characters before the '+'; in the same example this is substring(0, 4)
        // = "Name".
        String countryName = strTemp.substring(0, strTemp.indexOf('+') - 2 );

        viewHolder.textView.setText(countryName);
        viewHolder.subTextView.setText(countryCode);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return listFilterContainer != null ? listFilterContainer.getListFilter() : null;
    }

    public static class ViewHolder{
        public TextView textView;
        public TextView subTextView;
    }
}
