/*
 * Shows the app list loaded from AppManager in a RecyclerView through an AppAdapter, and lets the
 * action bar drive it: a list-navigation spinner picks one of three sort orders, and a collapsible
 * SearchView filters by name. Results from child activities and dialogs update selection,
 * favorites and tags. The fragment keeps the shared `apps` list, the `adapter` and
 * `navigationMode`, and re-applies the tag choice from MainActivity.getCurrentTag() when search
 * collapses or a favorite changes, then the sort for the current mode. The menu, navigation and
 * result callbacks all use the adapter built in onCreateView. A "direct_start_type" extra of 2 on
 * the activity's intent opens search once, from onCreateOptionsMenu or onResume, and is then reset
 * to 0.
 */
package com.zenvitia.quickly;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitia.quickly.adapter.AppAdapter;
import com.zenvitia.quickly.app.AppInfo;
import com.zenvitia.quickly.app.TagInfo;
import com.zenvitia.quickly.database.AppManager;
import com.zenvitia.quickly.dialog.FavoriteDialog;
import com.zenvitia.quickly.notibar.AdManager;
import com.zenvitia.quickly.notibar.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Fragment listing the installed apps in a RecyclerView.
 */
public class AppListFragment extends Fragment{
	private final String TAG = "AppRecyclerFragment_RB";
	private AppAdapter adapter;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private ArrayList<AppInfo> apps;
	/**
	 * True only between the search item's expand and collapse callbacks; onQueryTextChange ignores
	 * text while it is false.
	 */
	private boolean searching;
	private MenuItem searchItem;
	private String title = "";
	private ArrayAdapter<CharSequence> spinnerAdapter;
	private LinearLayout adContainer;
    /**
     * Set by setNeedsRefresh and cleared by resetState; onResume acts on it only when no direct
     * search start is pending.
     */
    private boolean needsRefresh = false;
    /**
     * Last selected spinner position; it is compared with the three mode constants below, so any
     * other position leaves the current order unchanged.
     */
    private int navigationMode = 0;
    private final int defaultMode = 0;
    private final int nameMode = 1;
    private final int installTimeMode = 2;

	// Define the listener
	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
	    @Override
	    public boolean onQueryTextChange(String newText) {
	    	Log.d(TAG, "onQueryTextChange");
	    	// Text changes while search is collapsed do not refilter. Whatever the name filter
	    	// keeps is then put in label order, whatever navigationMode is.
	    	if (searching) {
	    		adapter.filterByName(newText);
    			adapter.sortApps(AppInfo.labelAscending);
	    	}
	        // Returning false leaves the SearchView's default handling in place.
	        return false;
	    }

	    @Override
	    public boolean onQueryTextSubmit(String query) {
	    	// sent when the user requests that the current query be submitted
	    	Log.d(TAG, "SearchQuery" + query);
	    	return false;
	    }
	};
	
	public static AppListFragment newInstance() {
        return new AppListFragment();
    }
	
	/**
	 * Simulates the same search behavior as
	 * when there is a click on searchView.
	 * */
	public void openSearch(MenuItem item){
		// Clears needsRefresh first, so a later onResume does not run its refresh branch, and ends
		// any action mode before the search view expands. A null item only resets state.
		resetState();
		
		if(item!=null)
			item.expandActionView();		
	}
	
	public void filterByTag(String tag){
		adapter.filterByTag(tag);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Needs the fragment attached to an ActionBarActivity, since it reaches the activity's support
	 * action bar after sorting.
	 */
	public void sortApps(Comparator comparator){
		adapter.sortApps(comparator);
		adapter.notifyDataSetChanged();
		
		//put the spinner back to default state 
		((ActionBarActivity)getActivity()).getSupportActionBar().setSelectedNavigationItem(0);//refer to positions in navi_list_array
	}	
	
	/**
	 * Tells AppListFragment whether the selected apps have to be
	 * handled by the adapter when the fragment resumes.
	 * */
	public void setNeedsRefresh(boolean state){
		needsRefresh = state;
	}

    /**
     * The field is stored first so onNavigationItemSelected can reuse it. The local TextView
     * shadows the field, hence this.title below. If the activity has no spinnerTitle view, only
     * the field changes.
     */
    public void setTitle (String str){
        title = str;
        TextView title = (TextView)getActivity().findViewById(R.id.spinnerTitle);
        
        if (title != null)
        	title.setText(this.title);
    }
    
    /**
     * 
     * @return whether a direct search start was requested and is now consumed
     * */
    public boolean consumeDirectStart(){
    	// Reads and clears the flag on the activity's intent, so a value of 2 yields true once per
    	// intent. Any other value, or a missing extra (default 0), yields false and changes
    	// nothing.
    	if (getActivity().getIntent().getIntExtra("direct_start_type", 0) == 2) {
    		getActivity().getIntent().putExtra("direct_start_type", 0);
    		return true;
    	}else {
    		return false;
    	}
    }
    
    public void resetState() {
    	needsRefresh = false;
    	adapter.finishActionMode();
    }
    
    public void collapseSearch() {
    	// Does nothing before onCreateOptionsMenu has assigned searchItem.
    	if (searchItem != null) searchItem.collapseActionView();
    }    
    
	public void showUntagged() {
		adapter.filterUntagged();
		adapter.notifyDataSetChanged();
	}
	
	public void showAll() {
		adapter.clearFilter();
	}
	
	/*******************************************************************************
     * Fragment life cycles
     *******************************************************************************/
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);	
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Dispatch on request code. Under 100, 101 and 104 the result code selects the action,
		// while 103 and 105 act on any result code.
		switch (requestCode){
			case 100:
				switch(resultCode){
					case 200:
						// The returned position indexes the adapter. The app there is checked and
						// passed to FavoriteDialog, whose result comes back here under request
						// code 101 through setTargetFragment.
						int tagPosition = data.getExtras().getInt("position");
						adapter.getApp(tagPosition).setChecked(true);
						
						Bundle args = new Bundle(); 
						args.putSerializable("app", adapter.getApp(tagPosition));
				        Fragment dialogFragment = Fragment.instantiate(getActivity(),FavoriteDialog.class.getName(),args);
				        // instantiate returns a plain Fragment, so this check guards the cast
				        // needed to show it as a dialog.
				        if (dialogFragment instanceof DialogFragment) {
				        	dialogFragment.setTargetFragment(this, 101);
				        	((DialogFragment)dialogFragment).show(getActivity().getSupportFragmentManager(), getTag());
				        }
						break;
					case 201:						
						int editPosition = data.getExtras().getInt("position");
						//mark the app as selected so that the tag editor applies to it
						adapter.getApp(editPosition).setChecked(true);
						adapter.showTagDialog();
						
						break;
					default:
						break;
				}
				break;
			case 101:
				
				switch(resultCode){
				case 101:
					
					// The level from the dialog is applied through the adapter before action mode
					// ends. The list is rebuilt only when navigationMode is defaultMode; in name
					// or install-time mode the order is left as it is.
					int favoriteLevel = data.getExtras().getInt("favorite");
					adapter.setFavoriteLevel(favoriteLevel);
					adapter.finishActionMode();
					
					if (navigationMode == defaultMode) {
						//re-sort since the favorite level has changed
				        Collections.sort(apps, AppInfo.ratingThenInstallTime);
						
						// A fresh adapter is built over the re-sorted list and swapped in. It
						// starts without the tag filter, so the current tag (or no tag) is
						// filtered again below.
						adapter = new AppAdapter((ActionBarActivity)getActivity(), apps, this);//refresh the adapter
						recyclerView.setAdapter(adapter);
						
						//if the current selection is a tag or no tag, filter again
						String selection = ((MainActivity)getActivity()).getCurrentTag();
						// NOTAG and ALL are the two non-tag selections, and any other string is
						// treated as a tag name, as in the collapse handler.
						if ("NOTAG".equals(selection)) {
							showUntagged();
						} else if (!"ALL".equals(selection)) {
							filterByTag(selection);
						}
					}
					break;
				}
		        
				break;
			case 103:				
				// Any result code under 103 leads to this call.
				adapter.removeUninstalled();				
				break;
		    case 104:
		    	switch(resultCode){
		    		case 101:
		    			// Unchecked cast of the serialized extra; a value of another type would
		    			// throw ClassCastException here.
		    			ArrayList<TagInfo> tagArr = (ArrayList<TagInfo>) data.getExtras().getSerializable("tagArr"); 
		    			adapter.applyTags(tagArr);
		    			adapter.finishActionMode();
		    			break;
		    		// Result 102 drops the selection without applying tags.
		    		case 102:
		    			adapter.deselectAll();
		    			adapter.finishActionMode();
		    			break;
		    		default:
		    			break;
		    	}
		    	break;
		    case 105:
	    		// Called with -1 for any result code under 105.
	    		adapter.toggleFavorite(-1);		    	
		    	break;		 
			default:
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        Log.d(TAG,"1");
        // Retaining the instance keeps fields such as navigationMode and title across
        // configuration changes. onCreateView still runs again and reloads the list and adapter.
        setRetainInstance(true);
        setHasOptionsMenu(true);//This is important! Needed to call onCreateOptionsMenu
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {    	
    	inflater.inflate(R.menu.main, menu);
    	searchItem = menu.findItem(R.id.action_appsearch);
    	
    	SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    	searchView.setQueryHint(getResources().getString(R.string.query_hint));

    	// Attach the listener
    	searchView.setOnQueryTextListener(queryListener);
    	
    	MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
            	// Clears searching first so later text changes stop refiltering. The tag filter
            	// and the current mode's sort are then restored, replacing the name filter and
            	// label sort used while searching.
            	searching = false;
            	String selection = ((MainActivity)getActivity()).getCurrentTag();
            	
            	Log.d(TAG, "SearchView closed " + selection );
            	if("ALL".equals(selection)){
            		adapter.clearFilter();
            	}else {
	            	if ("NOTAG".equals(selection)){
	            		adapter.filterUntagged();
	            	} else {
	            		filterByTag(selection);
	            	}            		
            	}

				// Same mode-to-comparator mapping as the navigation listener.
				switch (navigationMode) {
				case defaultMode:
					adapter.sortApps(AppInfo.ratingThenInstallTime);
					break;
				case nameMode:
					adapter.sortApps(AppInfo.labelAscending);
					break;
				case installTimeMode:
					adapter.sortApps(AppInfo.installTimeDescending);
					break;
				default:
					break;
				}
            	
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
            	// Opening search also closes MainActivity's drawer.
            	searching = true;
            	((MainActivity)getActivity()).setDrawerOpen(false);
                return true;  // Return true to expand action view
            }
        });
    	
		// Handles a direct search start when the menu is first built; onResume covers the case
		// where the menu already exists.
		if (consumeDirectStart()) openSearch(searchItem);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	Log.d(TAG,"2");
        View rootView = inflater.inflate(R.layout.fragment_applist, container, false);
        
        // Loaded fresh on every view creation; the ordering string is passed through to
        // AppManager.queryAppList.
        apps = AppManager.getInstance(getActivity()).queryAppList("is_favorite asc");
        // The adapter gets this fragment as well as the activity and the shared list.
        adapter = new AppAdapter((ActionBarActivity)getActivity(),apps,this);
        
      //Spinner uses the SupportActionBar's themed context
        spinnerAdapter = new ArrayAdapter<CharSequence>(((ActionBarActivity)getActivity()).getSupportActionBar().getThemedContext(),
				R.layout.actionbar_spinner, android.R.id.text1, getResources().getStringArray(R.array.navi_list_array));
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//set navigation to display spinner and callback
		((ActionBarActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
      
      
        //RecyclerView
        recyclerView = (RecyclerView) rootView.findViewById(R.id.app_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Navigation spinner
        
        ((ActionBarActivity)getActivity()).getSupportActionBar().setListNavigationCallbacks(spinnerAdapter,new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				Log.d(TAG, "onNavigationItemSelected" + itemPosition + ":" + itemId);
				
				// An empty title falls back to the app name, so the first selection always puts a
				// title in the spinner.
				if("".equals(title))
					title = getActivity().getResources().getString(R.string.app_name);
				setTitle(title);
				// navigationMode is the spinner position, so defaultMode, nameMode and
				// installTimeMode must match the order of navi_list_array.
				navigationMode = itemPosition;	
				
				switch (navigationMode) {
					case defaultMode:
						adapter.sortApps(AppInfo.ratingThenInstallTime);
						break;
					case nameMode:
						adapter.sortApps(AppInfo.labelAscending);
						break;
					case installTimeMode:
						adapter.sortApps(AppInfo.installTimeDescending);
						break;
					default:
						break;
				}
				
				return true;
			}//end of onNavigationItemSelected
        });
        
//      Ad container
        adContainer = (LinearLayout) rootView.findViewById(R.id.ads);
          
        return rootView;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	// Prepare for showing or hiding menu items depending on mode    	
    	super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Redraws all rows on every resume, e.g. after returning from another activity.
    	adapter.notifyDataSetChanged();

    	// searchItem is null until the options menu exists. In that case the short-circuit leaves
    	// the flag unread for onCreateOptionsMenu. A direct start takes priority over the refresh
    	// branch.
    	if (searchItem != null && consumeDirectStart()) {
    		openSearch(searchItem);
    	} else {
    		if (needsRefresh) {
    			// Runs only when needsRefresh was set. It uninstalls the next app still checked in
    			// the adapter.
    			adapter.uninstallSelected();
    		}
    	}
    	
    	// Runs on every resume with the container found in onCreateView.
    	AdManager.showBanner(getActivity(), adContainer);
    }
}
