/*
 * Backs a ListView of apps where each row shows an icon, a label, a checkbox and up to five rating
 * stars, and a text constraint can narrow the rows by tag name. Two lists are kept: apps holds
 * every entry and filteredApps holds the rows on screen. The constructor makes both fields point
 * at the same list, and each AppFilter pass replaces filteredApps with a new list. Every position
 * passed to getView, getItem and the checkbox callback indexes filteredApps. Checkbox changes go
 * to the NotiSettingFragment, and its boolean answer decides whether the check stays.
 */
package com.zenvitia.quickly.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitia.quickly.R;
import com.zenvitia.quickly.app.AppInfo;
import com.zenvitia.quickly.app.AppUtil;
import com.zenvitia.quickly.notibar.DisplayUtil;
import com.zenvitia.quickly.settings.NotiSettingFragment;

import java.util.ArrayList;

/**
 *
 * ListView 컴포넌트에서 인식될 수 있도록, 각종 데이터들 및 버튼들을 배치한다.
 *
 * */
public class AppListAdapter extends ArrayAdapter implements Filterable {

	private final Context context;
	/**
	 * Full set of entries; AppFilter always filters from this list, so one filter never narrows
	 * the result of an earlier one.
	 */
	private ArrayList<AppInfo> apps;
	/**
	 * Rows currently shown. publishResults replaces this list as a whole, and getCount and getView
	 * read it.
	 */
	private ArrayList<AppInfo> filteredApps;
	private final NotiSettingFragment listener;
	/**
	 * Created on first use in getFilter and reused after that.
	 */
	private AppFilter appFilter;


	public AppListAdapter(Context context, ArrayList<AppInfo> apps, NotiSettingFragment listener) {
		super(context, R.layout.list_item_setting_noti_app, apps);
		this.context = context;
		this.apps = apps;
		this.filteredApps = apps;
		this.listener = listener;
	}

	/**
	 * Draws the first starCnt of the five stars with the filled drawable and the rest with the
	 * unfilled one; a count of 0 hides the whole star view.
	 */
	private void setFavoriteStars(View favoriteStarsView, int starCnt) {
		if (starCnt == 0) {
			favoriteStarsView.setVisibility(View.GONE);
		} else {
			favoriteStarsView.setVisibility(View.VISIBLE);

			ImageView star1 = (ImageView) favoriteStarsView.findViewById(R.id.favoriteStar1);
			ImageView star2 = (ImageView) favoriteStarsView.findViewById(R.id.favoriteStar2);
			ImageView star3 = (ImageView) favoriteStarsView.findViewById(R.id.favoriteStar3);
			ImageView star4 = (ImageView) favoriteStarsView.findViewById(R.id.favoriteStar4);
			ImageView star5 = (ImageView) favoriteStarsView.findViewById(R.id.favoriteStar5);

			// Stars 2 to 5 are reset first because a recycled row may still show the previous
			// app's rating.
			star2.setBackgroundResource(R.drawable.ic_action_not_important_black);
			star3.setBackgroundResource(R.drawable.ic_action_not_important_black);
			star4.setBackgroundResource(R.drawable.ic_action_not_important_black);
			star5.setBackgroundResource(R.drawable.ic_action_not_important_black);

			// The cases fall through on purpose: a count of 3 fills stars 3, 2 and 1 and leaves 4
			// and 5 unfilled. Any other count matches no case.
			switch (starCnt) {
				case 5:
					star5.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
				case 4:
					star4.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
				case 3:
					star3.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
				case 2:
					star2.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
				case 1:
					star1.setBackgroundResource(R.drawable.ic_grade_grey600_24dp);
			}
		}
	}

	/**
	 * Reuses convertView when one is given, otherwise inflates a row, then binds the app at
	 * position in filteredApps.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_setting_noti_app, parent, false);
		}

		AppInfo app = filteredApps.get(position);

		// App Icon
		ImageView appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
		// The icon is cleared before loading so a recycled row never keeps another app's icon when
		// the lookup throws or returns null.
		appIcon.setImageDrawable(null);
		try {
			Drawable d  = AppUtil.getAppIcon(context, app.getPackageName());
			if (d != null) {
				appIcon.setImageDrawable(d);
			}
		} catch (Exception e) {
			// 아이콘을 가져오지 못하면 빈 아이콘
		}

		// App DisplayName
		TextView appDisplayName = (TextView) convertView.findViewById(R.id.appDisplayName);
		appDisplayName.setText(app.getLabel());

		// Checkbox
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.itemAppCheckBox);
		// The position is stored on the checkbox so the callback can find which row fired.
		checkBox.setTag(position);
		// The old listener is dropped first, so binding does not report a change to the fragment.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(app.isChecked());

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton cbView, boolean isChecked) {
				int position = Integer.parseInt(cbView.getTag().toString());
				String packageName = filteredApps.get(position).getPackageName();

				// The fragment decides whether the change stands; if it refuses, the entry is
				// forced unchecked. When a refused check sets the box back to false, this callback
				// fires again with false, so the uncheck is reported as well.
				if (!listener.setPackageChecked(packageName, isChecked)) {
					// 화면에 반영 안함
					filteredApps.get(position).setChecked(false);
					cbView.setChecked(false);
				} else {
					// 화면에 반영
					filteredApps.get(position).setChecked(isChecked);
				}
			}

		});

		// 즐겨찾기 별
		View favoriteStarsView = convertView.findViewById(R.id.listItemFavorite);
		setFavoriteStars(favoriteStarsView, app.getRating());

		return convertView;
	}

	public AppInfo getAppItem(int position) {
		return filteredApps.get(position);
	}

	/**
	 * Unchecks the entry whose package name is pnm in both lists, stopping at the first match in
	 * each, then redraws. Filtering copies references into new lists, not the entries themselves,
	 * so both loops can reach the same object.
	 */
	public void uncheckApp(String pnm) {
		for (AppInfo curApp : apps) {
			if (pnm.equals(curApp.getPackageName())) {
				curApp.setChecked(false);
				break;
			}
		}

		for (AppInfo curApp : filteredApps) {
			if (pnm.equals(curApp.getPackageName())) {
				curApp.setChecked(false);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filteredApps.size();
	}

	@Override
	public Filter getFilter() {
		if (appFilter == null) {
			appFilter = new AppFilter();
		}
		return appFilter;
	}

	@Override
	public Object getItem(int position) {
		return getAppItem(position);
	}

	/**
	 * Ids are row positions, so an id changes whenever filtering changes the rows.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Filter runs performFiltering off the UI thread and then publishResults on it.
	 */
	private class AppFilter extends Filter {

		private final Object lock = new Object();

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// If apps is null, it is rebuilt from the shown list before filtering.
			if (apps == null) {
				synchronized (lock) {
					apps = new ArrayList<>(filteredApps);
				}
			}

			// A null or empty constraint brings back a copy of every entry.
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					ArrayList<AppInfo> list = new ArrayList<>(apps);
					results.values = list;
					results.count = list.size();
				}
			} else {
				String prefixString = DisplayUtil.normalize(prefix.toString());
				final int count = apps.size();
				final ArrayList<AppInfo> newValues = new ArrayList<>(count);

				for (int i = 0; i < count; i++) {
					final AppInfo value = apps.get(i);
					final String valueName = DisplayUtil.normalize(value.getTagName());

					// The localized no-tag string is a special constraint: it keeps only apps
					// whose tag name is null or empty and does no substring match. It is compared
					// against the raw prefix, not the normalized one.
					if (prefix.toString().equals(context.getResources().getString(R.string.no_tag))) {
						if (value.getTagName() == null || "".equals(value.getTagName())) {
							newValues.add(value);
						}
					} else {
						// Otherwise an app is kept when its normalized tag name contains the
						// normalized constraint anywhere, not only at the start.
						if (valueName.contains(prefixString)) {
							newValues.add(value);
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			//NOTE: this function is *always* called from the UI thread.
			if (results.values != null) {
				filteredApps = (ArrayList<AppInfo>) results.values;
			} else {
				filteredApps = new ArrayList<>();
			}

			// An empty result invalidates the data set; a non-empty one only reports a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

}
