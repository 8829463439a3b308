/*
 * Fills a dialog list from one row layout and treats two fixed positions as special rows. Position
 * 1 shows a one-to-five star rating parsed from its item. Position 8 shows an on/off
 * notification-bar setting with a count out of 8. Every other position shows its item text as is.
 * The item list is the same one handed to the base ArrayAdapter, so both read the same entries.
 */
package com.zenvitia.quickly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.quickly.R;

import java.util.ArrayList;

public class AlertAppAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * Same list given to the base class. Its strings also serve as data: position 1 must hold an
     * integer, and position 8 must hold either "remove" or a count.
     */
    private final ArrayList<String> items;

    public AlertAppAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.alertdialog_app_item, items);
        this.context = context;
        this.items = items;

    }

    /**
     * Stars 2 to 5 are first reset to the empty drawable. The switch then enters at the given
     * level and falls through down to case 1, filling every star at or below it. For level 3,
     * stars 3, 2 and 1 are filled and 4 and 5 stay empty. A level with no case, such as 0 or 6,
     * fills none of stars 2 to 5.
     */
    private void updateStars(LinearLayout linearLayout, int level){
        ImageView favoriteStar1 = (ImageView) linearLayout.findViewById(R.id.favoriteStar1);
        ImageView favoriteStar2 = (ImageView) linearLayout.findViewById(R.id.favoriteStar2);
        ImageView favoriteStar3 = (ImageView) linearLayout.findViewById(R.id.favoriteStar3);
        ImageView favoriteStar4 = (ImageView) linearLayout.findViewById(R.id.favoriteStar4);
        ImageView favoriteStar5 = (ImageView) linearLayout.findViewById(R.id.favoriteStar5);

        favoriteStar2.setBackgroundResource(R.drawable.ic_action_not_important_black);
        favoriteStar3.setBackgroundResource(R.drawable.ic_action_not_important_black);
        favoriteStar4.setBackgroundResource(R.drawable.ic_action_not_important_black);
        favoriteStar5.setBackgroundResource(R.drawable.ic_action_not_important_black);
        switch(level){
            case 5:
                favoriteStar5.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
            case 4:
                favoriteStar4.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
            case 3:
                favoriteStar3.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
            case 2:
                favoriteStar2.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
            case 1:
                favoriteStar1.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
        }
    }

    public String getItemText(int position){
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is only needed when no recycled view is offered.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
            convertView = inflater.inflate(R.layout.alertdialog_app_item, parent, false);

        TextView itemText = (TextView) convertView.findViewById(R.id.appItemText);
        TextView notiLimitText = (TextView) convertView.findViewById(R.id.notiLimitText);
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.appDialogFavorite);

        // Each branch sets the visibility of all three views, because a recycled view may still
        // carry the state of another branch.
        if(position == 1){
            linearLayout.setVisibility(View.VISIBLE);
            itemText.setVisibility(View.VISIBLE);
            notiLimitText.setVisibility(View.GONE);
            itemText.setText(context.getResources().getString(R.string.favorite));
            // Integer.parseInt throws NumberFormatException unless this item is a plain integer
            // string.
            updateStars(linearLayout, Integer.parseInt(items.get(position)));
        } else if(position == 8){
            linearLayout.setVisibility(View.GONE);
            itemText.setVisibility(View.VISIBLE);

            String notiLimitValue = items.get(position);

            // "remove" marks the setting as off. Any other value is shown as a count, so "3"
            // becomes "3/8".
            if("remove".equals(notiLimitValue)){
                notiLimitText.setVisibility(View.GONE);
                itemText.setText(context.getResources().getString(R.string.notibar_monitor_app_notuse));
            } else{
                notiLimitText.setVisibility(View.VISIBLE);
                itemText.setText(context.getResources().getString(R.string.notibar_monitor_app_use));
                notiLimitText.setText(notiLimitValue+"/8");
            }

        } else{
            linearLayout.setVisibility(View.GONE);
            itemText.setVisibility(View.VISIBLE);
            notiLimitText.setVisibility(View.GONE);
            itemText.setText(items.get(position));
        }

        // The row position is stored as the text view's tag, so it can be read back from the view.
        itemText.setTag(position);

        return convertView;
    }

}
