/*
 * Shows a list of nine actions for one AppInfo that is passed in the fragment arguments together
 * with its list position. setupItems builds the labels at indexes 0 to 8, and itemClickListener
 * switches on the same indexes, so the two switches must stay in step. Launch, share, details,
 * market, uninstall, shortcut and notification-bar actions run directly through AppUtil or
 * NotificationBarHelper. The rating and tag items instead hand the app and its position back to
 * the target fragment through onActivityResult, with request code 100. Every click dismisses the
 * dialog.
 */
package com.zenvitia.quickly.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.zenvitia.quickly.R;
import com.zenvitia.quickly.adapter.AlertAppAdapter;
import com.zenvitia.quickly.app.AppInfo;
import com.zenvitia.quickly.app.AppUtil;
import com.zenvitia.quickly.database.AppManager;
import com.zenvitia.quickly.notibar.DisplayUtil;
import com.zenvitia.quickly.notibar.NotificationBarHelper;

import java.util.ArrayList;

public class AppOptionsDialog extends DialogFragment {

	private AppInfo app;

	private AppManager manager;

	private Activity activity;

	/**
	 * Echoed back in the result intents so the target fragment knows which list entry the app came
	 * from.
	 */
	private int position = 0;

	/**
	 * Uses app, so onCreate must already have read the arguments.
	 */
	public AlertDialog buildDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle(app.getLabel());
		setupItems(builder);

		return builder.create();
	}

	protected void setupItems(AlertDialog.Builder builder) {
		String editTagsText = getResources().getString(R.string.edit_tags);
		// The tag is appended only when it is non-empty; a tag "Games" gives the edit_tags text
		// followed by " : Games".
		if (app.getTagName() != null && !"".equals(app.getTagName())) {
			editTagsText = getResources().getString(R.string.edit_tags)
					+ " : " + app.getTagName();
		}
		ArrayList<String> items = new ArrayList<String>();
		// The loop index is both the item's position in the list and the which value that
		// itemClickListener receives.
		for (int i = 0; i < 9; i++) {
			switch (i) {
			case 0:
				items.add(getResources().getString(R.string.launch));
				break;
			case 1:
				items.add(String.valueOf(app.getRating()));
				break;
			case 2:
				items.add(editTagsText);
				break;

			case 3:
				items.add(getResources().getString(R.string.share));
				break;

			case 4:
				items.add(getResources().getString(R.string.details));
				break;

			case 5:
				items.add(getResources().getString(R.string.market));
				break;

			case 6:
				items.add(getResources().getString(R.string.uninstall));
				break;

			case 7:
				items.add(getResources().getString(R.string.shortcut));
				break;

			case 8:
				// If the package is absent from the notification-bar list, the item text is the
				// current list size as a string; otherwise it is "remove".
				ArrayList<String> notiBarAppList = NotificationBarHelper
						.getNotiBarItems(activity);
				if (DisplayUtil.isAbsentFrom(app.getPackageName(),
						notiBarAppList)) {
					items.add(String.valueOf(notiBarAppList.size()));
				} else {
					items.add("remove");
				}
				break;

			default:
				break;
			}
		}

		AlertAppAdapter adapter = new AlertAppAdapter(activity, items);

		// Adapter clicks are routed to itemClickListener with the clicked position.
		builder.setAdapter(adapter, itemClickListener);
	}

	private final DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			switch (which) {

			case 0:
				AppUtil.launchApp(activity, app.getPackageName());
				break;

			case 1:
				intent.putExtra("position", position);
				intent.putExtra("app", app);
				// Result code 200 asks the target fragment to handle the rating and 201 asks it to
				// edit tags; a target fragment must be set before the dialog is shown.
				getTargetFragment().onActivityResult(100, 200, intent);
				break;

			case 2:
				intent.putExtra("position", position);
				intent.putExtra("app", app);
				getTargetFragment().onActivityResult(100, 201, intent);
				break;

			case 3:
				// The shared text is the app_name string, a blank line, the app label, then a Play
				// Store details link for the package.
				String value = activity.getResources()
						.getString(R.string.app_name)
						+ "\n\n"
						+ app.getLabel()
						+ "\n"
						+ "https://play.google.com/store/apps/details?id="
						+ app.getPackageName();
				AppUtil.shareText(activity, value);
				break;

			case 4:
				AppUtil.openAppSettings(activity, app.getPackageName());
				break;

			case 5:
				AppUtil.openInMarket(activity, app.getPackageName());
				break;

			case 6:
				AppUtil.uninstallApp(getTargetFragment(), app.getPackageName());
				break;

			case 7:
				AppUtil.createShortcut(
						activity,
						app
							);
				break;

			case 8:
				NotificationBarHelper.toggleNotiBarItem(activity, app);
				break;

			default:
				break;
			}
			// Runs after every branch, including unknown indexes, so the dialog always closes
			// after a tap.
			dialog.dismiss();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance survives configuration changes, so app and position do not have to
		// be re-read.
		setRetainInstance(true);
		manager = AppManager.getInstance(getActivity());
		// The arguments must contain a serializable AppInfo under "app"; if they do not, the log
		// call below fails on a null app.
		app = (AppInfo) this.getArguments().getSerializable("app");
		this.position = this.getArguments().getInt("position");
		Log.d("aaa", "bundle key : " + app.getPackageName());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return buildDialog(savedInstanceState);
	}

}
