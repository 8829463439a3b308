/*
 * Supplies suggestions for an auto-complete view by filtering a fixed list of strings on a
 * background thread. allItems holds the full list and visibleItems the current matches. getCount
 * and getItem read visibleItems rather than the base adapter's own list, so publishResults only
 * has to swap that field and notify. An item matches when ChosungMatcher accepts the query or the
 * item contains it ignoring case.
 */
package com.zenvitia.quickly.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.zenvitia.quickly.notibar.ChosungMatcher;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter implements Filterable {
    private AutoCompleteFilter filter;
    private final String logTag = "AutoCompleteAdapter_RB";
    private ArrayList<String> visibleItems;
    private ArrayList<String> allItems;

    /**
     * objects must be an ArrayList of strings because it is cast. visibleItems starts as that same
     * list and allItems as a copy of it.
     */
    public AutoCompleteAdapter (Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        this.visibleItems = (ArrayList<String>) objects;
        this.allItems = new ArrayList<String>(this.visibleItems);

    }

    public String getEntry(int position) {
        return visibleItems.get(position);
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        if(filter == null) {
            filter = new AutoCompleteFilter();
        }

        return filter;
    }

    @Override
    public Object getItem(int position) {
        return this.getEntry(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
     */
    private class AutoCompleteFilter extends Filter {
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // allItems is set in the constructor; this copy from visibleItems only runs if
            // allItems is null.
            if (allItems == null) {
                synchronized (this.lock) {
                    allItems = new ArrayList<String>(visibleItems);
                }
            }

            // A null or empty query yields a copy of every item rather than allItems itself.
            if (constraint != null && constraint.length() != 0) {
                String query = constraint.toString().toLowerCase();
                int numItems = allItems.size();
                ArrayList<String> newVisibleItems = new ArrayList<String>(numItems);

                for(int i = 0; i < numItems; ++i) {
                    String item = allItems.get(i);
                    ChosungMatcher chosungMatcher = new ChosungMatcher(item);

                    if(chosungMatcher.matchesChosung(query)){
                        newVisibleItems.add(item);
                    } else if(item.toLowerCase().contains(query.toLowerCase())){
                        newVisibleItems.add(item);
                    }
                }

                result.values = newVisibleItems;
                result.count = newVisibleItems.size();
            } else {
                synchronized (this.lock) {
                    ArrayList<String> list = new ArrayList<String>(allItems);
                    result.values = list;
                    result.count = list.size();
                }
            }

            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults.values != null) {
                visibleItems = (ArrayList<String>) filterResults.values;
            } else {
                visibleItems = new ArrayList<String>();
            }

            // Zero matches invalidates the data set instead of reporting a change.
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
