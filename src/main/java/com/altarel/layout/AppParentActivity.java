/*
 * Hosts the app's main screen: a navigation drawer whose four entries are built in prepareList,
 * and a content frame that starts with a MainFragment. A drawer tap carries a Pages object from
 * the row tag to menuItemSelected. That method switches MainFragment tabs, opens AboutUsActivity,
 * or pushes a GalleryListFragment under the back-stack name "home". onKeyDown then unwinds that
 * stack, closes the drawer, or asks for a second Back press within two seconds before finishing.
 */
package com.altarel.layout;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altarel.common.AppProperties;
import com.altarel.common.SortComparator;
import com.altarel.model.Pages;
import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;

public class AppParentActivity extends Activity {

	public static final String TAG = "MenuActivity";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private RelativeLayout drawerWrapper;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Drawer entries, shared with the adapter; its size decides whether Back reopens the drawer.
	 */
	ArrayList<Pages> arList = null;
	MyListAdapter myItemsAdapter;
	FragmentManager fragmentManager;
	/**
	 * The one MainFragment committed in onCreate; menuItemSelected and onKeyDown cast it back to
	 * MainFragment to call its methods.
	 */
	Fragment mainFragment;

	Dialog disclaimerDialog;

	/**
	 * Set by the first Back press at the root and cleared by a delayed task 2000 ms later; a Back
	 * press while it is true finishes the activity.
	 */
	boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_parent);
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		try {
			FlurryAgent.onPageView();
		} catch (Exception e) {

		}

		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		AppProperties.overrideFonts(this, findViewById(android.R.id.content));

		fragmentManager = getFragmentManager();
		mainFragment = new MainFragment();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		drawerWrapper = (RelativeLayout) findViewById(R.id.drawerWrapper);

		mDrawerLayout.setFocusableInTouchMode(false);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// ActionBarDrawerToggle ties together the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {

				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		prepareList();

		// The first content is placed with replace and no back-stack entry, so the back-stack
		// count is zero on the home screen, which onKeyDown uses to recognise the root.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame, mainFragment);
		transaction.commit();

	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The tag is the Pages object set in MyListAdapter.getView; a row without a tag is
			// ignored and the drawer stays open.
			Pages item = (Pages) v.getTag();
			if (item != null) {
				menuItemSelected(item);
				mDrawerLayout.closeDrawer(drawerWrapper);
			}
		}
	}

	/**
	 * Builds the four drawer entries with sort keys 1 to 4, orders them with SortComparator, and
	 * hands the same list to a new adapter, so arList and the adapter share one list.
	 */
	private void prepareList() {
		arList = new ArrayList<Pages>();
		Pages obj;

		obj = new Pages();
		obj.setTitle("Browse By Crops");
		obj.setType("crops");
		obj.setSort(1);
		arList.add(obj);

		obj = new Pages();
		obj.setTitle("Browse By Pests");
		obj.setType("pests");
		obj.setSort(2);
		arList.add(obj);

		obj = new Pages();
		obj.setTitle("About Us");
		obj.setType("about");
		obj.setSort(3);
		arList.add(obj);

		obj = new Pages();
		obj.setTitle("Gallery");
		obj.setType("gallery");
		obj.setSort(4);
		arList.add(obj);

		Collections.sort(arList, new SortComparator());
		myItemsAdapter = new MyListAdapter(this, R.layout.single_select_row, arList);
		mDrawerList.setAdapter(myItemsAdapter);
	}

	/*
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	public void openDrawerMenu() {
		mDrawerLayout.openDrawer(drawerWrapper);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			AppProperties.unRegisterFlurry(this);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays false unless a super call reports the key handled, so a Back press consumed here
		// by closing the drawer, popping fragments or showing the toast returns false.
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fragmentManager.getBackStackEntryCount() == 0) {
				if (mDrawerLayout.isDrawerOpen(drawerWrapper)) {
					mDrawerLayout.closeDrawer(drawerWrapper);

				} else {
					MainFragment mf = (MainFragment) mainFragment;
					// While MainFragment reports its search as visible, Back does nothing here.
					if (!mf.isSearchVisible()) {
						// Worked case at the root with the drawer closed: the first Back sets the
						// flag and shows a toast; a second Back within 2000 ms finishes; a press
						// after 2000 ms starts over, because the delayed task has cleared the
						// flag.
						if (doubleBackToExitPressedOnce) {

							finish();
							isExit = super.onKeyDown(keyCode, event);

						} else {
							this.doubleBackToExitPressedOnce = true;
							Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									doubleBackToExitPressedOnce = false;

								}
							}, 2000);
						}
					}
				}

			} else {
				// Pops every entry up to and including the one named "home" that menuItemSelected
				// adds for the gallery, which returns straight to MainFragment, then reopens the
				// drawer if it has entries.
				fragmentManager.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				setTitle("Home");
				if (arList != null && arList.size() > 0) {
					mDrawerLayout.openDrawer(drawerWrapper);
				}
			}
		} else {
			// Keys other than Back keep the default behavior.
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	/**
	 * Renders each Pages title in the app font and tags the row with it, which is what the drawer
	 * click listener reads.
	 */
	private class MyListAdapter extends ArrayAdapter<Pages> {

		private ArrayList<Pages> items;

		public MyListAdapter(Context context, int viewResourceId, ArrayList<Pages> arrayList) {
			super(context, viewResourceId, arrayList);
			items = arrayList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			// convert view = design
			if (row == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = vi.inflate(R.layout.single_select_row, null);
			}
			Pages eBean = items.get(position);

			TextView tvLine1 = (TextView) row.findViewById(R.id.txt);
			tvLine1.setTypeface(AppProperties.getFont(AppParentActivity.this));
			tvLine1.setText(eBean.getTitle());
			row.setTag(eBean);
			return row;
		}
	}

	/**
	 * Type "crops" selects tab 1, "pests" selects 2, "about" opens AboutUsActivity, "gallery" shows
	 * GalleryListFragment; any other or null type does nothing.
	 */
	public void menuItemSelected(Pages item) {
		if (item != null) {
			if ("crops".equals(item.getType())) {
				((MainFragment) mainFragment).changeSelection(1);
			} else if ("pests".equals(item.getType())) {
				((MainFragment) mainFragment).changeSelection(2);
			} else if ("about".equals(item.getType())) {
				Intent i = new Intent(this, AboutUsActivity.class);
				startActivity(i);
			} else if ("gallery".equals(item.getType())) {
				Fragment gallery = new GalleryListFragment();
				Bundle args = new Bundle();
				// GalleryListFragment strips the "collection-" prefix, so this loads the data
				// collection named "gallery"; the drawer title becomes the page heading.
				args.putString("galleryUrl", "collection-gallery");
				args.putString("galleryTitle", item.getTitle());
				gallery.setArguments(args);
				// The "home" name is what onKeyDown pops back to.
				fragmentManager.beginTransaction().replace(R.id.content_frame, gallery).addToBackStack("home").commit();
			}
		}
	}

	@Override
	public void onStart() {
		try {
			// Flurry is registered before super.onStart, and any exception from it is swallowed.
			AppProperties.registerFlurry(this);
		} catch (Exception e) {

		}
		super.onStart();
	}

}
