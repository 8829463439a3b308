/*
 * Runs the settings screen that picks which entries appear in the notification bar: four built-in
 * actions keyed by the app's package name plus a suffix, a no-tag entry, tag names, and app
 * package names. onCreateView loads the app list, builds the tags from it, reads the saved bar
 * entries into tagNames, pre-checks matching items and then wires the tag list, app list,
 * checkboxes and master switch. The shown check and uncheck paths replace tagNames through
 * insertTag or removeTag and then call saveAndRefresh. saveAndRefresh redraws the nine icon slots,
 * stores the joined string and reposts the bar. Removed entries become emptySlotMarker
 * placeholders, so other entries keep their slot and the next insert fills the first gap.
 */
package com.zenvitia.quickly.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitia.quickly.R;
import com.zenvitia.quickly.adapter.AppListAdapter;
import com.zenvitia.quickly.adapter.TagListAdapter;
import com.zenvitia.quickly.app.AppInfo;
import com.zenvitia.quickly.app.AppUtil;
import com.zenvitia.quickly.app.TagInfo;
import com.zenvitia.quickly.database.AppManager;
import com.zenvitia.quickly.notibar.AppTagUtils;
import com.zenvitia.quickly.notibar.DisplayUtil;
import com.zenvitia.quickly.notibar.NotificationBarHelper;
import com.zenvitia.quickly.notibar.PrefStore;
import com.zenvitia.quickly.notibar.StatusBarTinter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The host activity must implement OnFragmentInteractionListener, because onAttach throws
 * otherwise. Fields survive activity recreation because onCreate retains the instance.
 */
public class NotiSettingFragment extends Fragment {
	private static final String logTag = "SettingNotiFragment_RB";

	private OnFragmentInteractionListener listener;
	/**
	 * Placeholder stored in tagNames where an entry was removed. saveAndRefresh still gives it a
	 * slot index, but it is never saved and never counted toward the eight-entry limit.
	 */
	private String emptySlotMarker = "28@348badijf";

	/**
	 * The drawable last given to the action bar. When it is non-null, the next colour change
	 * cross-fades from it instead of replacing it.
	 */
	private Drawable background = null;
	private final Handler handler = new Handler();

	private TagListAdapter tagAdapter;
	/**
	 * notiItems holds one TagInfo per tag found on apps. tagNames is the ordered bar entry list,
	 * placeholders included, and insertTag and removeTag replace it with a new list rather than
	 * editing it.
	 */
	private ArrayList<TagInfo> notiItems;
	private ArrayList<String> tagNames;

	private AppListAdapter appAdapter;
	private ArrayList<AppInfo> appList;
	private ListView appListView;
	private ListView tagListView;

	private View tagHeaderView;
	private View tagFooterView;

	private TextView switchTextView;
	private SwitchCompat notiSwitch;
	/**
	 * The nine bar preview slots, indexes 0 to 8, which bindTagView chooses by index.
	 */
	private TextView iconView0, iconView1, iconView2, iconView3, iconView4, iconView5, iconView6, iconView7, iconView8;
	private CheckBox launcherCheckBox;
	private CheckBox searchCheckBox;
	private CheckBox tagCheckBox;
	private CheckBox settingCheckBox;

	/**
	 * Both layers use the same colour, so the LayerDrawable shows as one solid colour. Below API
	 * 17 the drawable is not set directly. The callback is attached instead, and its
	 * invalidateDrawable sets the background on each invalidate.
	 */
	private void setActionBarColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ColorDrawable colorToBar = new ColorDrawable(color);
			ColorDrawable colorFromBar = new ColorDrawable(color);

			LayerDrawable transitionDrawable = new LayerDrawable(new Drawable[] { colorFromBar, colorToBar });
			if (background == null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
					transitionDrawable.setCallback(backgroundCallback);
				else
					((ActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(transitionDrawable);
			} else {
				// With a previous colour present, a TransitionDrawable fades from it to the new
				// colour over 200 ms.
				TransitionDrawable transition = new TransitionDrawable(new Drawable[] { background, transitionDrawable });
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
					transition.setCallback(backgroundCallback);
				else
					((ActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(transition);
				transition.startTransition(200);
			}
			// Kept so that the next call fades from this colour.
			background = transitionDrawable;
			((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
			((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		}
	}

	/**
	 * Used only below API 17. Each invalidate pushes the drawable to the action bar, and
	 * transition frames are posted on handler at the requested uptime.
	 */
	private final Drawable.Callback backgroundCallback = new Drawable.Callback() {

		@Override
		@SuppressWarnings("deprecation")
		public void invalidateDrawable(Drawable who) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	/**
	 * For each saved entry, an exact match with a built-in key checks that key's checkbox. Any
	 * other entry marks the first tag with that name and the first app with that package. This
	 * runs before setupCheckListeners, so these setChecked calls do not reach setPackageChecked
	 * and cannot insert duplicates.
	 */
	private void syncCheckStates(ArrayList<String> checks, ArrayList<TagInfo> notiItems, ArrayList<AppInfo> appList) {
		for (String str : checks) {
			if (str.equals(getActivity().getPackageName())) {
				launcherCheckBox.setChecked(true);
			} else if (str.equals(getActivity().getPackageName() + "notification_search_action")) {
				searchCheckBox.setChecked(true);
			} else if (str.equals(getActivity().getPackageName() + "notification_tag_action")) {
				tagCheckBox.setChecked(true);
			} else if (str.equals(getActivity().getPackageName() + "notification_setting_noti_action")) {
				settingCheckBox.setChecked(true);
			} else {
				for (TagInfo item : notiItems) {
					if (str.equals(item.getName())) {
						item.setChecked(true);
						break;
					}
				}
				for (AppInfo item : appList) {
					if (str.equals(item.getPackageName())) {
						item.setChecked(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * Fills slot index with an entry and always returns true, which saveAndRefresh records as
	 * wasBound. A built-in key gets a fixed icon, and clicking it unchecks its checkbox, whose
	 * listener then removes the entry. The no-tag key shows the no_tag text, and clicking it
	 * unchecks the footer box.
	 */
	private boolean bindTagView(int index, String value, AppInfo appInfo) {
		TextView view = new TextView(getActivity());
		switch (index) {
		case 0:
			view = iconView0;
			break;
		case 1:
			view = iconView1;
			break;
		case 2:
			view = iconView2;
			break;
		case 3:
			view = iconView3;
			break;
		case 4:
			view = iconView4;
			break;
		case 5:
			view = iconView5;
			break;
		case 6:
			view = iconView6;
			break;
		case 7:
			view = iconView7;
			break;
		case 8:
			view = iconView8;
			break;
		default:
			break;
		}
		view.setTag(value);
		if (value.equals(getActivity().getPackageName())) {
			DisplayUtil.setViewBackground(view, getResources().getDrawable(R.drawable.ic_launcher_noti_36dp));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launcherCheckBox.setChecked(false);
				}
			});
		} else if (value.equals(getActivity().getPackageName() + "notification_search_action")) {
			DisplayUtil.setViewBackground(view, getResources().getDrawable(R.drawable.ic_noti_search_34dp));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchCheckBox.setChecked(false);
				}
			});
		} else if (value.equals(getActivity().getPackageName() + "notification_setting_noti_action")) {
			DisplayUtil.setViewBackground(view, getResources().getDrawable(R.drawable.ic_noti_setting_34dp));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					settingCheckBox.setChecked(false);
				}
			});
		} else if (value.equals(getActivity().getPackageName() + "notification_tag_action")) {
			DisplayUtil.setViewBackground(view, getResources().getDrawable(R.drawable.ic_noti_tag_34dp));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tagCheckBox.setChecked(false);
				}
			});
		} else if (value.equals(getActivity().getPackageName() + "notification_no_tag_action")) {
			view.setText(getResources().getString(R.string.no_tag));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckBox) tagFooterView.findViewById(R.id.footerCheckBox)).setChecked(false);
				}
			});
			DisplayUtil.setViewBackground(view, getResources().getDrawable(R.drawable.ic_setting_noti_tag_blue));
		} else if (!"".equals(value)) {
			// A tag entry may carry a colour after the separator. For example, a name, then the
			// separator, then -16776961 shows the name as text and builds a circle from that int.
			// Without a separator part, the blue tag icon is used.
			String[] arr = value.split("↙◆♣↖");
			view.setText(arr[0]);
			if (arr.length > 1)
				DisplayUtil.setViewBackground(view, DisplayUtil.createCircleDrawable(getActivity(), Integer.parseInt(arr[1]), 36));
			else
				DisplayUtil.setViewBackground(view, getResources().getDrawable(R.drawable.ic_setting_noti_tag_blue));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view tag holds the full stored string, so the same string is used to
					// uncheck the tag in the adapter and to find it in tagNames.
					tagAdapter.uncheckTag(v.getTag().toString());
					removeTag(v.getTag().toString());
				}
			});
		} else {
			view.setTag(appInfo.getPackageName());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appAdapter.uncheckApp(v.getTag().toString());
					removeTag(v.getTag().toString());
				}
			});
			// Without a cached icon, the icon is loaded by package name. If that throws, the slot
			// keeps the transparent background that clearTagViews set.
			if (appInfo.getIcon() == null) {
				try {
					DisplayUtil.setViewBackground(view, AppUtil.getAppIcon(getActivity(), appInfo.getPackageName()));
				} catch (Exception e) { }
			} else {
				DisplayUtil.setViewBackground(view, appInfo.getIcon());
			}
		}
		return true;
	}

	/**
	 * The initial state is set before the listener is attached, so it fires no callback.
	 * updateSwitchVisibility is then called directly to apply that state. Toggling shows the bar,
	 * or cancels notification 2, and stores the choice under pref_notibar_setting_noti.
	 */
	private SwitchCompat setupSwitch(final View root, boolean lastValue) {
		switchTextView = (TextView) root.findViewById(R.id.switchText);
		SwitchCompat switchCompat = (SwitchCompat) root.findViewById(R.id.switchNotiSetting);
		switchCompat.setChecked(lastValue);
		switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateSwitchVisibility(root, isChecked);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
				if (isChecked) {
					NotificationBarHelper.showNotiBar(getActivity(), tagNames);
					editor.putBoolean("pref_notibar_setting_noti", true);
					editor.commit();
				} else {
					NotificationBarHelper.cancelNotification(getActivity(), 2);
					editor.putBoolean("pref_notibar_setting_noti", false);
					editor.commit();
				}
			}
		});
		updateSwitchVisibility(root, lastValue);
		return switchCompat;
	}

	private void bindViews(View root) {
		iconView0 = (TextView) root.findViewById(R.id.textView_ic_0);
		iconView1 = (TextView) root.findViewById(R.id.textView_ic_1);
		iconView2 = (TextView) root.findViewById(R.id.textView_ic_2);
		iconView3 = (TextView) root.findViewById(R.id.textView_ic_3);
		iconView4 = (TextView) root.findViewById(R.id.textView_ic_4);
		iconView5 = (TextView) root.findViewById(R.id.textView_ic_5);
		iconView6 = (TextView) root.findViewById(R.id.textView_ic_6);
		iconView7 = (TextView) root.findViewById(R.id.textView_ic_7);
		iconView8 = (TextView) root.findViewById(R.id.textView_ic_8);
		launcherCheckBox = (CheckBox) root.findViewById(R.id.checkBox_ic_launcher);
		searchCheckBox = (CheckBox) root.findViewById(R.id.checkBox_ic_search);
		tagCheckBox = (CheckBox) root.findViewById(R.id.checkBox_ic_tag);
		settingCheckBox = (CheckBox) root.findViewById(R.id.checkBox_ic_setting);
	}

	/**
	 * Counts entries other than placeholders. At 8 or more it shows an alert and returns false.
	 * For example, 8 entries plus one placeholder count as 8 and are refused.
	 */
	private boolean checkTagLimit() {
		int numOfItems = 0;
		for (String s : tagNames) {
			numOfItems = !emptySlotMarker.equals(s) ? numOfItems + 1 : numOfItems;
		}
		if (numOfItems >= 8) {
			new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.alert_notibar_setting_title))
					.setMessage(getResources().getString(R.string.alert_notibar_setting_message))
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
			return false;
		}
		return true;
	}

	/**
	 * Copies tagNames, replacing only the first placeholder with tag, and appends tag if there was
	 * no placeholder. For example, [A, M, B, M] plus C gives [A, C, B, M]. Duplicates are not
	 * checked here, while setPackageChecked checks for absence before calling it.
	 */
	private ArrayList<String> insertTag(String tag) {
		ArrayList<String> newItems = new ArrayList<String>();
		boolean inserted = false;
		for (String s : tagNames) {
			if (!inserted && s.equals(emptySlotMarker)) {
				newItems.add(tag);
				inserted = true;
			} else {
				newItems.add(s);
			}
		}
		if (!inserted)
			newItems.add(tag);
		return newItems;
	}

	/**
	 * Blanks all nine slots so that any slot saveAndRefresh does not rebind shows as empty.
	 */
	private void clearTagViews() {
		iconView0.setText("");
		iconView1.setText("");
		iconView2.setText("");
		iconView3.setText("");
		iconView4.setText("");
		iconView5.setText("");
		iconView6.setText("");
		iconView7.setText("");
		iconView8.setText("");

		iconView0.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
		iconView1.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
		iconView2.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
		iconView3.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
		iconView4.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
		iconView5.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
		iconView6.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
		iconView7.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
		iconView8.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
	}

	/**
	 * Clicking the header highlights it and clears the app filter, so every app is listed.
	 * Clicking the footer highlights it and filters apps by the no_tag string. Both clicks uncheck
	 * all tags first.
	 */
	private void setupTagList(View root) {
		tagHeaderView = getActivity().getLayoutInflater().inflate(R.layout.list_header_setting_noti_tag, null, false);
		tagFooterView = getActivity().getLayoutInflater().inflate(R.layout.list_footer_setting_noti_tag, null, false);

		tagHeaderView.setBackgroundColor(getResources().getColor(R.color.material_blue_50));
		tagHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagHeaderView.setBackgroundColor(getResources().getColor(R.color.material_blue_50));
				tagFooterView.setBackgroundColor(getResources().getColor(R.color.transparent));
				tagAdapter.uncheckAllTags();
				appAdapter.getFilter().filter(null);
			}
		});
		tagFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagHeaderView.setBackgroundColor(getResources().getColor(R.color.transparent));
				tagFooterView.setBackgroundColor(getResources().getColor(R.color.material_blue_50));
				tagAdapter.uncheckAllTags();
				appAdapter.getFilter().filter(getResources().getString(R.string.no_tag));
			}
		});
		// The footer box is pre-checked from tagNames before its listener is attached, so it does
		// not insert the no-tag key a second time.
		final CheckBox box = (CheckBox) tagFooterView.findViewById(R.id.footerCheckBox);
		for (String s : tagNames) {
			if (s.equals(getActivity().getPackageName() + "notification_no_tag_action")) {
				box.setChecked(true);
				break;
			}
		}
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setPackageChecked check existence
				String packageName = getActivity().getPackageName() + "notification_no_tag_action";
				// If the limit refuses the entry, the box is reverted. That fires this listener
				// again with false, which calls removeTag. The list is unchanged because the key
				// was absent, but the slots are redrawn.
				if (!setPackageChecked(packageName, isChecked)) {
					buttonView.setChecked(false);
				}
			}
		});
		tagListView = (ListView) root.findViewById(R.id.listView_tag);
		tagListView.addHeaderView(tagHeaderView);
		tagListView.addFooterView(tagFooterView);
		tagAdapter = new TagListAdapter(getActivity(), notiItems, this);
		tagListView.setAdapter(tagAdapter);
	}

	/**
	 * Reads a hex string from pref_color, with #FF3F9FE0 as the default. Color.parseColor throws
	 * IllegalArgumentException on a string it cannot parse. The same string tints the status bar.
	 */
	private void applyThemeColor() {
		String color = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_color", "#FF3F9FE0");
		int colorParsed = Color.parseColor(color);
		StatusBarTinter.setStatusBarColorByHex(getActivity(), color);
		setActionBarColor(colorParsed);
	}

	/**
	 * Sorts appList in place with AppInfo.checkedThenRatingThenLabel. syncCheckStates has already
	 * set the checked flags, so the sort can use them.
	 */
	private void setupAppList(View root) {
		Collections.sort(appList, AppInfo.checkedThenRatingThenLabel);
		appListView = (ListView) root.findViewById(R.id.listView_app);

		appAdapter = new AppListAdapter(getActivity(), appList, this);

		appListView.setAdapter(appAdapter);
	}

	/**
	 * Builds one TagInfo per name from AppTagUtils.collectTagNames, setting only the name.
	 */
	public ArrayList<TagInfo> createNotiItems(ArrayList<AppInfo> appList) {
		ArrayList<TagInfo> newItems = new ArrayList<TagInfo>();
		ArrayList<String> hasTagItems = AppTagUtils.collectTagNames(appList);
		for (String name : hasTagItems) {
			TagInfo it = new TagInfo();
			it.setName(name);
			newItems.add(it);
		}
		return newItems;
	}

	/**
	 * Walks tagNames in order. A placeholder only advances the slot index, and each other entry is
	 * joined into strItems with the separator. For example, [launcher key, M, Work] fills slot 0,
	 * leaves slot 1 empty, fills slot 2 and saves two joined entries. Built-in keys bind directly.
	 * Other entries bind to a tag by exact name or name plus colour separator, and otherwise to an
	 * app by package.
	 */
	public void saveAndRefresh() {
		clearTagViews();
		int numItems = 0;
		String strItems = "";
		for (String s : tagNames) {
			if (emptySlotMarker.equals(s)) {
				numItems = numItems + 1;
				continue;
			}
			if ("".equals(strItems)) {
				strItems = s;
			} else {
				strItems = strItems + "↙♧↙↖" + s;
			}
			if (s.equals(getActivity().getPackageName()) || s.equals(getActivity().getPackageName() + "notification_search_action")
					|| s.equals(getActivity().getPackageName() + "notification_tag_action")
					|| s.equals(getActivity().getPackageName() + "notification_no_tag_action")
					|| s.equals(getActivity().getPackageName() + "notification_setting_noti_action")) {
				bindTagView(numItems, s, null);
				numItems = numItems + 1;
			} else {

				boolean wasBound = false;
				for (TagInfo item : notiItems) {
					if (s.equals(item.getName()) || s.contains(item.getName() + "↙◆♣↖")) {
						wasBound = bindTagView(numItems, s, null);
						numItems = numItems + 1;
						break;
					}
				}
				if (!wasBound)
					for (AppInfo item : appList) {
						if (s.equals(item.getPackageName())) {
							wasBound = bindTagView(numItems, "", item);
							numItems = numItems + 1;
							break;
						}
					}
				// leave out entries that match no known tag or app
				if (!wasBound) {
					// An entry matching no built-in key, tag or app is taken back out of strItems
					// and takes no slot index. tagNames itself keeps the entry.
					if (strItems.equals(s)) {
						strItems = "";
					} else {
						// A separator is appended first, then the text from
						// DisplayUtil.wrapWithDelimiter is removed.
						strItems = (strItems + "↙♧↙↖").replace(DisplayUtil.wrapWithDelimiter(s, "↙♧↙↖"), "");
					}
				}
			}
		}
		// Saves the joined string under prefSettingNotificationBar. The bar is then rebuilt from
		// tagNames, placeholders included.
		PrefStore store = new PrefStore(getActivity());
		store.putString("prefSettingNotificationBar", strItems);
		NotificationBarHelper.showNotiBar(getActivity(), tagNames);
	}

	/**
	 * Each built-in checkbox maps to its key. When setPackageChecked refuses the key, the box is
	 * reverted, and that re-enters the listener with false and calls removeTag.
	 */
	public void setupCheckListeners(View root) {
		launcherCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String packageName = getActivity().getPackageName();
				if (!setPackageChecked(packageName, isChecked)) {
					buttonView.setChecked(false);
				}
			}
		});
		searchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setPackageChecked check existence
				String packageName = getActivity().getPackageName() + "notification_search_action";
				if (!setPackageChecked(packageName, isChecked)) {
					buttonView.setChecked(false);
				}
			}
		});
		tagCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setPackageChecked check existence
				String packageName = getActivity().getPackageName() + "notification_tag_action";
				if (!setPackageChecked(packageName, isChecked)) {
					buttonView.setChecked(false);
				}
			}
		});
		settingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setPackageChecked check existence
				String packageName = getActivity().getPackageName() + "notification_setting_noti_action";
				if (!setPackageChecked(packageName, isChecked)) {
					buttonView.setChecked(false);
				}
			}
		});
	}

	/**
	 * When on, shows the settings panel and calls saveAndRefresh so the slots and bar match
	 * tagNames. When off, only hides the panel and leaves tagNames unchanged.
	 */
	public void updateSwitchVisibility(View root, boolean isChecked) {
		if (isChecked) {
			switchTextView.setText(getResources().getString(R.string.setting_noti_switch));
			root.findViewById(R.id.notiSettingView).setVisibility(View.VISIBLE);
			saveAndRefresh();
		} else {
			switchTextView.setText(getResources().getString(R.string.setting_noti_switch_off));
			root.findViewById(R.id.notiSettingView).setVisibility(View.GONE);
		}
	}

	public void removeTag(String tagString) {
		ArrayList<String> newItems = new ArrayList<String>();
		// Every equal entry becomes a placeholder, so the other entries keep their indexes.
		// saveAndRefresh runs even when nothing matched.
		for (String s : tagNames) {
			if (s.equals(tagString)) {
				newItems.add(emptySlotMarker);
			} else {
				newItems.add(s);
			}
		}
		tagNames = newItems;
		saveAndRefresh();
	}

	/**
	 * When checking, an absent entry is inserted and saved only if checkTagLimit passes. Otherwise
	 * it returns false so the caller reverts its control, and an entry already present is left
	 * alone. Unchecking always goes through removeTag. The method returns false only on a limit
	 * refusal.
	 */
	public boolean setPackageChecked(String packageName, boolean isChecked) {
		if (isChecked) {
			if (DisplayUtil.isAbsentFrom(packageName, tagNames)) {
				// check limitation here
				if (checkTagLimit()) {
					tagNames = insertTag(packageName);
					saveAndRefresh();
				} else
					return false;
			}
		} else {
			removeTag(packageName);
		}
		return true;
	}

	/**
	 * Clears the header and footer highlights, then filters the app list by the tag.
	 */
	public void onTagSelected(String tag) {
		Log.d(logTag, "tagSelected");
		tagHeaderView.setBackgroundColor(getResources().getColor(R.color.transparent));
		tagFooterView.setBackgroundColor(getResources().getColor(R.color.transparent));
		appAdapter.getFilter().filter(tag);
	}

	/**
	 * Reads the tag extra, so data must carry extras. Result 1 inserts the tag with insertTag and
	 * saves. Result 2 only unchecks the tag in the adapter, and other codes do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String tag = data.getExtras().getString("tag");
		switch (resultCode) {
		case 1:
			Log.d(logTag, "Tag Str : " + tag);
			tagNames = insertTag(tag);
			saveAndRefresh();
			break;
		case 2:
			tagAdapter.uncheckTag(tag);
			break;
		}
	}

	/**
	 * Has no members. onAttach only requires the host activity to implement it.
	 */
	public interface OnFragmentInteractionListener {
		}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			// The cast failure is rethrown with a message naming the activity.
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * setRetainInstance(true) keeps this instance and its fields across activity recreation. The
	 * theme colour is applied here, once per instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		applyThemeColor();
	}

	/**
	 * The order matters. Views are bound before syncCheckStates sets the checkboxes, tagNames is
	 * loaded before setupTagList scans it and before setupSwitch can call saveAndRefresh, and
	 * listeners are attached after syncing so the initial checks insert nothing.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_setting_noti, container, false);
		bindViews(rootView);
		appList = AppManager.getInstance(getActivity()).queryAppList("app_name asc");
		notiItems = createNotiItems(appList);
		tagNames = NotificationBarHelper.getNotiBarItems(getActivity());
		syncCheckStates(tagNames, notiItems, appList);
		setupTagList(rootView);
		setupAppList(rootView);
		setupCheckListeners(rootView);
		// The value of NotificationBarHelper.shouldShowSettingHint becomes the switch's initial
		// state.
		notiSwitch = setupSwitch(rootView, NotificationBarHelper.shouldShowSettingHint(getActivity()));
		return rootView;
	}

	@Override
	public void onDetach() {
		// Drops the host reference once the fragment leaves the activity.
		super.onDetach();
		listener = null;
	}
}
