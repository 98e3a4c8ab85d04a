/*
 * Backs a country auto-complete field whose rows show a country's name with its phone code. Typing
 * narrows the list to countries whose names start with the typed text, ignoring case. Filtering
 * always searches a snapshot of the full list taken at construction, then replaces the adapter's
 * shown contents with the matches.
 */
package com.mingle.justsayhi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.mingle.justsayhi.models.Country;

import java.util.ArrayList;

public class AutoCompleteCountryAdapter extends ArrayAdapter<Country> {

    private final String TAG = "AutoCompleteCountryAdapter";

    /**
     * The same list handed to the superclass, so clear() and add() during filtering change what
     * getView reads here.
     */
    private ArrayList<Country> items;
    /**
     * Shallow copy made once at construction; the full set every search starts from.
     */
    private ArrayList<Country> itemsAll;
    private int viewResourceId;


    public AutoCompleteCountryAdapter(Context context, int textViewResourceId,
                                      ArrayList<Country> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.itemsAll = (ArrayList<Country>) items.clone();
        this.viewResourceId = textViewResourceId;

    }

    public long getItemId(int position) {
        // The row id is the country's phone code.
        return getItem(position).getPhone_code();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent from the row layout id given to the constructor; the text
            // goes into its android.R.id.text1 view.
            v = vi.inflate(viewResourceId, null);
        }
        Country country = items.get(position);
        if (country != null) {
            TextView countryNameLabel = (TextView) v.findViewById(android.R.id.text1);
            if (countryNameLabel != null) {
                // Example: a country named Spain with code 34 shows as "Spain 34".
                countryNameLabel.setText(country.getName() + " " + country.getPhone_code());
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {

        @Override
        public String convertResultToString(Object resultValue) {
            // The name alone is what goes into the text field when a suggestion is picked.
            String str = ((Country) (resultValue)).getName();
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results;
            // Example: "ge" keeps every name starting with "Ge", "GE" and so on. A null constraint
            // returns empty results with count zero.
            if (constraint != null) {
                ArrayList<Country> suggestions = new ArrayList<Country>();
                for (Country country : itemsAll) {

                    if (country.getName().toLowerCase()
                            .startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(country);
                    }
                }
                results = new FilterResults();
                // Each pass builds and hands out its own suggestions list.
                results.values = suggestions;
                results.count = suggestions.size();
            } else {
                results = new FilterResults();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Country> filteredList = (ArrayList<Country>) results.values;
            // With zero matches the previously shown list stays as it was.
            if (results != null && results.count > 0) {
                clear();
                for (Country c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };

}
