/*
 * Shows a list of pests for one crop, either as a menu of pest categories (listType 1) or as pest
 * rows filtered by crop name and optional category, loaded through PestsDao and sorted by name.
 * Tapping a category row opens this activity again with listType 2 and that row's category.
 * Tapping a pest row opens PestDetailsActivity with the bean. The adapter stores each row's bean
 * as the row view's tag, and the click listener reads it back from there. Flurry is registered in
 * onStart and unregistered in onStop.
 */
package com.altarel.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altarel.cache.ImageLoader;
import com.altarel.common.AppProperties;
import com.altarel.database.PestsDao;
import com.altarel.model.PestsBean;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;

public class PestsListActivity extends Activity {

	ListView listView;
	TextView activityTitle;
	MyListAdapter myItemsAdapter;
	PestsDao pDao;
	ArrayList<PestsBean> dataList;
	public ImageLoader imageLoader;
	String nameExtra;
	/**
	 * A value of 1 means the rows are categories; any other value means pest rows. It is forced to
	 * 2 for the "All" names.
	 */
	int typeExtra;
	String categoryExtra;
	String title = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pests);
		try {
			FlurryAgent.onPageView();
		} catch (Exception e) {

		}
		// Only normal-size screens are locked to portrait; larger screens keep their default
		// orientation.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		AppProperties.overrideFonts(this, findViewById(android.R.id.content));

		activityTitle = (TextView) findViewById(R.id.tvTitle);
		listView = (ListView) findViewById(R.id.listView);
		listView.setEmptyView(findViewById(R.id.emptyView));

		pDao = new PestsDao(getApplicationContext());

		imageLoader = new ImageLoader(this);

		findViewById(R.id.menuBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The launching intent must carry an extras bundle; a missing listType reads as 0, which
		// takes the filtered pest branch.
		Bundle b = getIntent().getExtras();
		nameExtra = b.getString("name");
		typeExtra = b.getInt("listType");
		categoryExtra = b.getString("category");
		title = b.getString("title");
		activityTitle.setText(title);

		// "All" or "All Crops" loads every pest, ignoring category; its rows are pests, as with
		// listType 2.
		if ("All".equalsIgnoreCase(nameExtra) || "All Crops".equalsIgnoreCase(nameExtra)) {
			dataList = pDao.getData(PestsDao.QUERY_GET_ALL);
			typeExtra = 2;
		} else if (typeExtra == 1) {
			dataList = getPestsTypes();
		} else {

			// Matches pests whose crop names contain nameExtra as a substring, e.g. "Tomato" gives
			// "name like '%Tomato%'". The category condition is added only when
			// AppProperties.isNull rejects the category.
			StringBuffer whereClause = new StringBuffer(" WHERE ");
			whereClause.append("id IN(SELECT id from tblPestCrops WHERE name like '%");
			whereClause.append(escapeSql(nameExtra)).append("%')");
			if (!AppProperties.isNull(categoryExtra)) {
				whereClause.append(" AND category='").append(escapeSql(categoryExtra)).append("'");
			}

			// Grouping by id leaves one row per pest id.
			whereClause.append("  group by id ");
			dataList = pDao.getData(PestsDao.QUERY_GET_ALL + whereClause.toString());
		}

		// Category rows from getPestsTypes are sorted as well, so their order follows the
		// comparator rather than the order in which they were added.
		Collections.sort(dataList, PestsBean.pestsNameAsc);

		myItemsAdapter = new MyListAdapter(this, R.layout.pests_line_item, dataList);

		listView.setAdapter(myItemsAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				// The bean comes from the tag that getView set on the row, not from the index.
				PestsBean itemBean = (PestsBean) v.getTag();
				if (itemBean != null) {
					if (typeExtra == 1) {
						Intent i = new Intent(PestsListActivity.this, PestsListActivity.class);
						Bundle b = new Bundle();
						// nameExtra is passed on unchanged, so the next screen filters the same
						// crop. The "All Pests" row carries an empty category and gets the title
						// "All".
						b.putString("name", nameExtra);
						b.putString("category", itemBean.getCategory());
						Log.i("test", "cat: "+itemBean.getCategory()+" name: "+nameExtra);
						
						if(itemBean.getCategory().equals("Disease")){
							b.putString("title", "Diseases");
						}else if(itemBean.getCategory().equals("Disorder")){
							b.putString("title", "Disorders");
						}else if(itemBean.getCategory().equals("Insect / mite")){
							b.putString("title", "Insects");
						}else if(itemBean.getCategory().equals("")){
							b.putString("title", "All");
						}else{
							b.putString("title", "");
						}
						// listType 2 makes the next screen show pest rows, whose taps open
						// details.
						b.putInt("listType", 2);
						i.putExtras(b);
						startActivity(i);
					} else {
						Intent i = new Intent(PestsListActivity.this, PestDetailsActivity.class);
						Bundle b = new Bundle();
						// The whole bean is passed, so the details screen needs no second lookup.
						b.putSerializable("pestBean", itemBean);
						i.putExtras(b);
						startActivity(i);
					}
				}
			}
		});
	}

	// Doubles single quotes so a value can be placed inside an SQL string literal
	private static String escapeSql(String value) {
		// A value such as "Farmer's" becomes "Farmer''s". null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds the category menu. It always contains an "All Pests" row with an empty category, and
	 * it gets an Insects, Disorders or Diseases row only when that category's query returns at
	 * least one pest for the crop. A crop with only diseases therefore yields two rows. Every row
	 * gets id "0" and key nameExtra.
	 */
	private ArrayList<PestsBean> getPestsTypes() {
		ArrayList<PestsBean> grid = new ArrayList<PestsBean>();
		PestsBean cBean = new PestsBean();
		cBean.setName("All Pests");
		cBean.setCategory("");
		cBean.setKey(nameExtra);
		cBean.setId("0");
		cBean.setThumbnail("t_all.png");
		grid.add(cBean);
		
		//Insect
		StringBuffer whereClause = new StringBuffer(" WHERE ");
		whereClause.append("id IN(SELECT id from tblPestCrops WHERE name like '%");
		whereClause.append(escapeSql(nameExtra)).append("%')");
		whereClause.append(" AND category='").append("Insect / mite").append("'");

		whereClause.append("  group by id ");
		
		// Only whether the result is empty matters; the pests themselves are discarded.
		ArrayList<PestsBean> dataListTemp = pDao.getData(PestsDao.QUERY_GET_ALL + whereClause.toString());
		if (dataListTemp != null && dataListTemp.size() > 0) {
			PestsBean cBean1 = new PestsBean();
			cBean1.setName("Insects");
			cBean1.setCategory("Insect / mite");
			cBean1.setKey(nameExtra);
			cBean1.setId("0");
			cBean1.setThumbnail("t_insect.png");
			grid.add(cBean1);
		}
		
		//disorder
		StringBuffer whereClause1 = new StringBuffer(" WHERE ");
		whereClause1.append("id IN(SELECT id from tblPestCrops WHERE name like '%");
		whereClause1.append(escapeSql(nameExtra)).append("%')");
		whereClause1.append(" AND category='").append("Disorder").append("'");

		whereClause1.append("  group by id ");
		
		dataListTemp = pDao.getData(PestsDao.QUERY_GET_ALL + whereClause1.toString());
		if (dataListTemp != null && dataListTemp.size() > 0) {
			PestsBean cBean1 = new PestsBean();
			cBean1.setName("Disorders");
			cBean1.setCategory("Disorder");
			cBean1.setKey(nameExtra);
			cBean1.setId("0");
			cBean1.setThumbnail("t_disorders.png");
			grid.add(cBean1);
		}
		
		//disease
		StringBuffer whereClause2 = new StringBuffer(" WHERE ");
		whereClause2.append("id IN(SELECT id from tblPestCrops WHERE name like '%");
		whereClause2.append(escapeSql(nameExtra)).append("%')");
		whereClause2.append(" AND category='").append("Disease").append("'");

		whereClause2.append("  group by id ");
		
		dataListTemp = pDao.getData(PestsDao.QUERY_GET_ALL + whereClause2.toString());
		if (dataListTemp != null && dataListTemp.size() > 0) {
			PestsBean cBean1 = new PestsBean();
			cBean1.setName("Diseases");
			cBean1.setCategory("Disease");
			cBean1.setKey(nameExtra);
			cBean1.setId("0");
			cBean1.setThumbnail("t_disease.png");
			grid.add(cBean1);
		}

		return grid;
	}

	private class MyListAdapter extends ArrayAdapter<PestsBean> {

		/**
		 * This is the same list passed to the constructor; getCount and getView read it directly.
		 */
		private ArrayList<PestsBean> items;

		public MyListAdapter(Context context, int viewResourceId, ArrayList<PestsBean> arList) {
			super(context, viewResourceId, arList);
			items = arList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Recycled views keep their old content, so the name, image and tag below are set
			// again on every call.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.pests_line_item, null);
			}

			PestsBean eBean = items.get(position);

			TextView tvName = (TextView) v.findViewById(R.id.tvName);
			ImageView imvIcon = (ImageView) v.findViewById(R.id.ivIcon);

			tvName.setTypeface(AppProperties.getFont(PestsListActivity.this));
			tvName.setText(eBean.getName());

			// A null or blank thumbnail shows no_image; otherwise ImageLoader displays the named
			// thumbnail into the icon view.
			if ((eBean.getThumbnail() != null) && !eBean.getThumbnail().trim().equals("")) {
				Log.i("URL", "LOAD>>" + eBean.getThumbnail());
				imageLoader.DisplayImage(eBean.getThumbnail(), PestsListActivity.this, imvIcon, R.drawable.img1);
			} else {
				Log.i("URL", "NOT>>" + eBean.getThumbnail());
				imvIcon.setImageResource(R.drawable.no_image);
			}
			// The click listener depends on this tag to know which bean was tapped.
			v.setTag(eBean);
			return v;
		}
	}

	@Override
	protected void onStop() {
		// Analytics errors are swallowed so that the lifecycle call always reaches super.
		try {
			AppProperties.unRegisterFlurry(this);
		} catch (Exception e) {

		}
		super.onStop();
	}

	@Override
	protected void onStart() {
		try {
			AppProperties.registerFlurry(this);
		} catch (Exception e) {

		}
		super.onStart();
	}

}
