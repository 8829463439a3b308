/*
 * Backs a ListView of tags in which a row click highlights that tag and a checkbox marks it
 * checked. The highlight and checked state are stored on the TagInfo objects, and each change ends
 * with notifyDataSetChanged so the rows are redrawn from them. Selecting a tag sends its name to
 * the NotiSettingFragment through onTagSelected. Checkbox changes go through the fragment's
 * setPackageChecked, which can refuse them.
 */
package com.zenvitia.quickly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenvitia.quickly.R;
import com.zenvitia.quickly.app.TagInfo;
import com.zenvitia.quickly.settings.NotiSettingFragment;

import java.util.ArrayList;

/**
 *
 * ListView 컴포넌트에서 인식될 수 있도록, 각종 데이터들 및 버튼들을 배치한다.
 *
 * */
public class TagListAdapter extends ArrayAdapter {

	private final Context context;
	private ArrayList<TagInfo> tags;
	private final NotiSettingFragment listener;

	public TagListAdapter(Context context, ArrayList<TagInfo> tags, NotiSettingFragment listener) {
		super(context, R.layout.list_item_setting_noti_tag, tags);
		this.context = context;
		this.tags = tags;
		this.listener = listener;
	}

	/**
	 * Clears the highlight on every tag and leaves the checked state alone.
	 */
	public void uncheckAllTags() {
		for (TagInfo t : tags) {
			t.setHighlighted(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Highlights the tag at position and clears all others, redraws, then reports the name. A
	 * position outside the list makes get throw.
	 */
	public void selectTag(int position) {
		for (int p = 0; p < tags.size(); p++) {
			TagInfo curTag = tags.get(p);
			if (p == position) {
				curTag.setHighlighted(true);
			} else {
				curTag.setHighlighted(false);
			}
		}
		notifyDataSetChanged();
		listener.onTagSelected(tags.get(position).getName());
	}

	/**
	 * Unchecks the first tag named tagName; the list is redrawn even when no tag matches.
	 */
	public void uncheckTag(String tagName) {
		for (TagInfo t : tags) {
			if (tagName.equals(t.getName())) {
				t.setChecked(false);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_setting_noti_tag, parent, false);
		}

		final TagInfo tag = tags.get(position);

		// The row position is stored on the view so the click listener on a recycled row selects
		// the tag it now shows.
		convertView.setTag(position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				selectTag(position);
			}

		});

		// Highlighted rows get the light blue background. All other rows are set back to
		// transparent because rows are recycled.
		if (tag.isHighlighted()) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.material_blue_50));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}

		TextView tagNameTxt = (TextView) convertView.findViewById(R.id.tagNameTxt);
		tagNameTxt.setText(tag.getName());

		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.itemTagCheckBox);
		checkBox.setTag(position);
		// The old listener is removed before setChecked so that binding a row does not report a
		// change.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(tag.isChecked());

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton cbView, boolean isChecked) {
				int position = (Integer) cbView.getTag();
				// The tag is marked first, then set back to unchecked if the fragment returns
				// false.
				tags.get(position).setChecked(isChecked);

                // listener에서 checked 되었다고 처리되었는지 여부 확인
				String tagName = tags.get(position).getName();
				if (!listener.setPackageChecked(tagName, isChecked)) {
					// 처리 안됨
					tags.get(position).setChecked(false);
					cbView.setChecked(false);
				}
			}

		});

		return convertView;
	}

	@Override
	public int getCount() {
		return tags.size();
	}
	
	public TagInfo getTag(int position) {
		return tags.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getTag(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
