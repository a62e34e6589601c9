/*
 * Supplies the search field's drop-down. A custom Filter keeps the display words whose own text,
 * or whose paired stored value, starts with the typed text, ignoring case. getCount and getItem
 * read that filtered list instead of ArrayAdapter's own items. Rows use ArrayAdapter's item
 * layout, with the field's typeface for non-English lists.
 */
package com.zalnotor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down suggestions for the search field. displayWords are shown; values holds, at the same
 * index, the stored word each one stands for. Non-English rows use the field's typeface.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {
    private final AutoCompleteTextView field;
    private final List<String> displayWords;
    private final List<String> values;
    private final boolean isEnglish;
    /**
     * Starts as the full list; each published filter result replaces it.
     */
    private List<String> shown;
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> result = new ArrayList<>();
            String c = constraint == null ? "" : constraint.toString();
            for (int i = 0; i < displayWords.size(); i++) {
                String display = displayWords.get(i);
                // When values is shorter than displayWords, the extra rows match on their display
                // text alone.
                String value = i < values.size() ? values.get(i) : display;
                // regionMatches with ignoreCase acts as a case-insensitive prefix test. For
                // example, "ap" matches "Apple", a null or empty constraint matches every row, and
                // a constraint longer than the word never matches.
                if (display.regionMatches(true, 0, c, 0, c.length()) || value.regionMatches(true, 0, c, 0, c.length())) {
                    result.add(display);
                }
            }
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            shown = (List<String>) results.values;
            // An empty result invalidates the data instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    public AutoCompleteAdapter(Context context, AutoCompleteTextView field, int itemLayout, List displayWords, List values, boolean isEnglish) {
        super(context, itemLayout);
        this.field = field;
        // Copies, so the caller may refill its lists while a filter pass runs.
        this.displayWords = new ArrayList<String>(displayWords);
        this.values = new ArrayList<String>(values);
        this.isEnglish = isEnglish;
        // Until the first filter pass, every word is offered.
        this.shown = this.displayWords;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public String getItem(int position) {
        return shown.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView binds getItem(position), which reads the filtered list, into the item
        // layout's TextView.
        View view = super.getView(position, convertView, parent);
        if (!isEnglish && view instanceof TextView) {
            ((TextView) view).setTypeface(field.getTypeface());
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
