/*
 * Shows each tag in a drawer list with its name and app count, reusing recycled rows. getItem and
 * getTag both return the TagInfo at a position, and the item id is simply the position.
 */
package com.zenvitia.quickly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvitia.quickly.R;
import com.zenvitia.quickly.app.TagInfo;

import java.util.ArrayList;

public class DrawerTagAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * Same list handed to the base class; getTags returns this list itself, not a copy.
     */
    private final ArrayList<TagInfo> tags;

    public DrawerTagAdapter(Context context, ArrayList<TagInfo> tags) {
        super(context, R.layout.list_item_drawer, tags);
        this.context = context;
        this.tags = tags;

    }

    public TagInfo getTag(int position){
        return tags.get(position);
    }

    public ArrayList<TagInfo> getTags(){
        return tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return getTag(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_drawer, parent, false);
        }

        TextView nameText = (TextView) convertView.findViewById(R.id.tagNameTxt);
        TextView countText = (TextView) convertView.findViewById(R.id.tagCountTxt);

        nameText.setText(tags.get(position).getName());
        // The count is converted to a string first, because setText with a bare int would be read
        // as a resource id.
        countText.setText(String.valueOf(tags.get(position).getAppCount()));

        // The row view carries its TagInfo as a tag, so the TagInfo can be read back from the view
        // itself.
        convertView.setTag(tags.get(position));

        return convertView;
    }
}
