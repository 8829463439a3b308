/*
 * Binds the selection menu to an AppAdapter: each of the three known menu items calls the matching
 * adapter action, and closing the mode tells the adapter to end its selection.
 */
package com.zenvitia.quickly;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.zenvitia.quickly.adapter.AppAdapter;

/**
 * The action mode that AppAdapter opens while apps are checked.
 */
public class SelectionCallback implements ActionMode.Callback {
	private final AppAdapter adapter;

	public SelectionCallback(AppAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.selection, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The menu never changes after inflation, so there is nothing to update.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_edit_tags) {
			adapter.showTagDialog();
		} else if (id == R.id.action_rating) {
			adapter.showEditDialog();
		} else if (id == R.id.action_uninstall) {
			adapter.uninstallSelected();
		} else {
			// Any other item is reported as not handled.
			return false;
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Runs however the mode closes, including the back button, so the adapter's selection
		// state always ends along with the mode.
		adapter.endSelection();
	}
}
