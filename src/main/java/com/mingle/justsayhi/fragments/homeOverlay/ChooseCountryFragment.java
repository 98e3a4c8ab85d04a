/*
 * Full-screen picker over a list of country strings, which setmItems must supply before the view
 * is made. onCreateView copies that list into shownItems, which the adapter displays. Each
 * keystroke runs the filter, which searches the full mItems and replaces the contents of
 * shownItems in place. A tap passes the tapped item of the filtered list to the callback, if one
 * is set, and dismisses.
 */
package com.mingle.justsayhi.fragments.homeOverlay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import com.mingle.global.base.BaseDialogFragment;
import com.mingle.justsayhi.R;
import com.mingle.listviewfilter.FilterableAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Full-screen country picker with a search field. Items are "Name (+code)" strings; the chosen
 * one is handed back verbatim.
 */
public class ChooseCountryFragment extends BaseDialogFragment implements FilterableAdapter.ListFilterContainer {

    public interface ChooseCountryFragmentCallBack {
        void chooseCountry(String country);
    }

    /**
     * The full, unfiltered list. After creation only the filter reads it, so every query starts
     * again from all countries.
     */
    private ArrayList<String> mItems = new ArrayList<String>();
    /**
     * The same list object the adapter was given, so it is changed in place and never replaced.
     */
    private ArrayList<String> shownItems = new ArrayList<String>();
    private ChooseCountryFragmentCallBack callBack;
    private FilterableAdapter adapter;

    public void setmItems(ArrayList<String> mItems) {
        this.mItems = mItems;
    }

    public void setCallBack(ChooseCountryFragmentCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.HomeOverlayDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.choose_country_fragment, container, false);
        // A copy, so clearing shownItems during filtering leaves mItems intact.
        shownItems = new ArrayList<String>(mItems);
        adapter = new FilterableAdapter(getActivity(), shownItems);
        // Hands the adapter this fragment, whose getListFilter supplies the filter below.
        adapter.setListFilterContainer(this);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callBack != null) {
                    // position indexes the filtered list, so the item comes from the adapter
                    // rather than from mItems.
                    callBack.chooseCountry((String) adapter.getItem(position));
                }
                dismiss();
            }
        });
        EditText edSearch = (EditText) rootView.findViewById(R.id.edSearch);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters the whole list again, so deleting characters widens the
                // result.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        rootView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * Keeps the items whose text contains the typed text, ignoring case.
     */
    @Override
    public Filter getListFilter() {
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null query becomes empty, which every item contains, so the full list comes back.
            // Example: "ger" matches both "Germany (+49)" and "Algeria (+213)", ignoring case.
            String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
            ArrayList<String> found = new ArrayList<String>();
            for (String item : mItems) {
                if (item.toLowerCase(Locale.getDefault()).contains(query)) {
                    found.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and refilling the adapter's own list and then notifying is what makes the
            // ListView show the new result.
            shownItems.clear();
            shownItems.addAll((ArrayList<String>) results.values);
            adapter.notifyDataSetChanged();
        }
    };
}
