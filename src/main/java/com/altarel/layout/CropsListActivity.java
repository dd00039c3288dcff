/*
 * Lists the crops linked to pests of one category, read from the intent extras, optionally
 * narrowed by a crop name. onCreate builds an SQL WHERE clause, loads rows through CropDao, sorts
 * them by name and puts a synthetic "All ..." row first. The adapter shows each crop's name and
 * thumbnail. Tapping a row opens PestsListActivity with the crop name, the category, a plural
 * title and listType 2.
 */
package com.altarel.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altarel.cache.ImageLoader;
import com.altarel.common.AppProperties;
import com.altarel.database.CropDao;
import com.altarel.model.CropsBean;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;

public class CropsListActivity extends Activity {

	public ImageLoader imageLoader;

	ListView listView;
	MyListAdapter myItemsAdapter;
	ArrayList<CropsBean> dataList;
	CropDao cropsDao;

	String nameExtra, categoryExtra;
	int typeExtra;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pests);
		try {
			FlurryAgent.onPageView();
		} catch (Exception e) {

		}

		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		AppProperties.overrideFonts(this, findViewById(android.R.id.content));

		listView = (ListView) findViewById(R.id.listView);
		listView.setEmptyView(findViewById(R.id.emptyView));
		cropsDao = new CropDao(getApplicationContext());
		imageLoader = new ImageLoader(this);
		((TextView) findViewById(R.id.tvTitle)).setText("Crops");

		findViewById(R.id.menuBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The intent must carry extras; category is used in the query and compared with equals in
		// the click handler, so it is expected to be present.
		Bundle b = getIntent().getExtras();
		nameExtra = b.getString("name");
		typeExtra = b.getInt("listType");
		categoryExtra = b.getString("category");

		// Worked example for category "Disease" and no name: " WHERE name IN(SELECT name FROM
		// tblPestCrops WHERE id IN(SELECT id FROM tblPests WHERE category like '%Disease%'))
		// group by id ", matching crops linked to any pest whose category contains Disease.
		StringBuffer whereClause = new StringBuffer(" WHERE ");

		whereClause
				.append("name IN(SELECT name FROM tblPestCrops WHERE id IN(SELECT id FROM tblPests WHERE category like '%");
		whereClause.append(escapeQuotes(categoryExtra));
		whereClause.append("%'))");

		// A crop name narrows the list with a substring match; quotes are doubled first, so "it's"
		// is sent as it''s.
		if (!AppProperties.isNull(nameExtra)) {
			whereClause.append(" AND name like '%");
			whereClause.append(escapeQuotes(nameExtra));
			whereClause.append("%'");
		}

		whereClause.append("  group by id ");
		dataList = cropsDao.getData(CropDao.QUERY_GET_ALL + whereClause.toString());
		// Sorting happens before the "All" row is inserted at index 0, so that row stays on top.
		Collections.sort(dataList, CropsBean.cropsNameAsc);
		if (dataList != null && !AppProperties.isNull(categoryExtra)) {
			dataList.add(0, getPestTypes());
		}

		myItemsAdapter = new MyListAdapter(CropsListActivity.this, R.layout.pests_line_item, dataList);
		listView.setAdapter(myItemsAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				CropsBean itemBean = (CropsBean) v.getTag();
				if (itemBean != null) {
					Intent i = new Intent(CropsListActivity.this, PestsListActivity.class);
					Bundle b = new Bundle();
					// The synthetic row, and any name starting with "All ", sends an empty name so
					// the next list is not limited to one crop.
					if (itemBean.getName().startsWith("All ")) {
						b.putString("name", "");
					} else {
						b.putString("name", itemBean.getName());
					}
					b.putString("category", categoryExtra);
					// Titles match the category exactly, case included; any other category gets an
					// empty title.
					if (categoryExtra.equals("Disease")) {
						b.putString("title", "Diseases");
					} else if (categoryExtra.equals("Disorder")) {
						b.putString("title", "Disorders");
					} else if (categoryExtra.equals("Insect / mite")) {
						b.putString("title", "Insects / mites");
					} else {
						b.putString("title", "");
					}

					b.putInt("listType", 2);
					i.putExtras(b);
					startActivity(i);
				}
			}
		});
	}

	// doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// ---get Pest types---- //
	private CropsBean getPestTypes() {
		CropsBean cBean;
		// Category is matched ignoring case; anything other than the insect and disorder names,
		// null included, yields the "All Diseases" row. Each variant has id "0" and uses a
		// thumbnail file name as its photo path.
		if ("Insect / mite".equalsIgnoreCase(categoryExtra)) {
			cBean = new CropsBean();
			cBean.setName("All Insects / mites");
			cBean.setKey("Insect / mite");
			cBean.setKey("");
			cBean.setId("0");
			cBean.setPhotoThumbName("t_insect.png");
			cBean.setPhotoThumbPath("t_insect.png");
		} else if ("Disorder".equalsIgnoreCase(categoryExtra)) {
			cBean = new CropsBean();
			cBean.setName("All Disorders");
			cBean.setKey("Disorder");
			cBean.setKey("");
			cBean.setId("0");
			cBean.setPhotoThumbName("t_disorders.png");
			cBean.setPhotoThumbPath("t_disorders.png");
		} else {
			cBean = new CropsBean();
			cBean.setName("All Diseases");
			cBean.setKey("Disease");
			cBean.setKey("");
			cBean.setId("0");
			cBean.setPhotoThumbName("t_disease.png");
			cBean.setPhotoThumbPath("t_disease.png");
		}
		return cBean;
	}

	/**
	 * Shows each crop name in the app font with its thumbnail, and tags the row with its CropsBean
	 * for the click handler.
	 */
	private class MyListAdapter extends ArrayAdapter<CropsBean> {

		private ArrayList<CropsBean> items;

		public MyListAdapter(Context context, int viewResourceId, ArrayList<CropsBean> arList) {
			super(context, viewResourceId, arList);
			items = arList;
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
				row = vi.inflate(R.layout.pests_line_item, null);
			}
			CropsBean eBean = items.get(position);

			TextView tvName = (TextView) row.findViewById(R.id.tvName);
			ImageView imvIcon = (ImageView) row.findViewById(R.id.ivIcon);

			tvName.setTypeface(AppProperties.getFont(CropsListActivity.this));
			tvName.setText(eBean.getName());

			// A thumb path goes through ImageLoader with img1 passed as the drawable argument;
			// rows without one show no_image.
			if (!AppProperties.isNull(eBean.getPhotoThumbPath())) {
				imageLoader.DisplayImage(eBean.getPhotoThumbPath(), CropsListActivity.this, imvIcon, R.drawable.img1);
			} else {
				imvIcon.setImageResource(R.drawable.no_image);
			}

			row.setTag(eBean);
			return row;
		}
	}

	@Override
	protected void onStop() {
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
