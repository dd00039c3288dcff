/*
 * Loads one gallery's images from a Kinvey data collection named by the galleryUrl argument and
 * shows them in a grid. onCreateView checks connectivity, then calls startDataLoading, which shows
 * a blocking progress dialog and logs in an implicit user if needed. loginCallback calls
 * getRealData, and the async result reaches realDataLoadedCallback, which sorts the entries,
 * builds parallel URL and caption lists, and sets the grid adapter. Tapping a thumbnail opens
 * ImageViewFlipper at that index with both lists. Both callbacks first check getActivity, since
 * answers can arrive after the fragment has left its activity.
 */
package com.altarel.layout;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altarel.cache.ImageLoader;
import com.altarel.common.AppProperties;
import com.altarel.common.SortImagesComparator;
import com.altarel.common.Utils;
import com.altarel.model.GalleryBean;
import com.flurry.android.FlurryAgent;
import com.kinvey.android.Client;
import com.kinvey.android.callback.KinveyListCallback;
import com.kinvey.android.callback.KinveyUserCallback;
import com.kinvey.java.Query;
import com.kinvey.java.User;

import java.util.ArrayList;
import java.util.Collections;

public class GalleryListFragment extends Fragment {
	/**
	 * Download URLs and captions in sorted grid order, so index i in each matches grid position i
	 * and the position sent to the viewer.
	 */
	ArrayList<String> imagesListOnlyUrl;
	ArrayList<String> imagesTexts;
	View view;
	String galleryName;
	String pageTitle;
	private Client kinveyClient;
	public static final String TAG = "GalleryListActivity";
	public ImageLoader imageLoader;
	ProgressDialog pd;

	ArrayList<GalleryBean> grid;
	ImageAdapter imageAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.photo_gallery, container, false);

		// When offline, only the empty layout is returned; no client is built and nothing is
		// loaded.
		if (!Utils.isOnline(getActivity())) {
			Utils.openErrorDialog(getActivity(),
					"No active Internet connection found.\nPlease check your WIFI or Data connection!");
			return view;
		}

		try {
			FlurryAgent.onPageView();
		} catch (Exception e) {

		}
		imagesListOnlyUrl = new ArrayList<String>();
		imagesTexts = new ArrayList<String>();

		Bundle b = getArguments();

		galleryName = b.getString("galleryUrl");
		pageTitle = b.getString("galleryTitle");
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		textView1.setText(pageTitle);
		imageLoader = new ImageLoader(getActivity());

		// "collection-gallery" becomes "gallery", the collection name queried in getRealData.
		galleryName = galleryName.replace("collection-", "");

		kinveyClient = new Client.Builder(AppProperties.KINVEY_KEY, AppProperties.KINVEY_SECRET, getActivity())
				.build();

		startDataLoading();

		return view;
	}

	public void realDataLoadedCallback(boolean isError, String errorMessage) {
		// The screen was left before the answer came; onDestroyView closed the dialog.
		if (getActivity() == null) {
			return;
		}
		// Both success and failure end the dialog shown in startDataLoading.
		if (pd != null) {
			pd.dismiss();
		}
		if (isError) {

			Toast.makeText(getActivity(), "Error: " + errorMessage, Toast.LENGTH_LONG).show();
		} else {
			// A null grid becomes empty, so the adapter can still be created and shows an empty
			// grid.
			if (grid == null) {
				grid = new ArrayList<GalleryBean>();
			}
			Collections.sort(grid, new SortImagesComparator());

			if (grid.size() > 0) {
				imagesListOnlyUrl = new ArrayList<String>();
				for (GalleryBean el : grid) {
					// An entry with no media gets a null URL rather than being skipped, which
					// keeps the lists aligned with grid positions; captions are appended to the
					// list created in onCreateView.
					imagesListOnlyUrl.add(el.getMedia() == null ? null : el.getMedia().get_downloadURL());
					imagesTexts.add(el.getImageText());
				}
			}
			GridView gridview = (GridView) view.findViewById(R.id.gridview);
			imageAdapter = new ImageAdapter(getActivity(), grid);

			gridview.setAdapter(imageAdapter);
			imageAdapter.notifyDataSetChanged();
		}
	}

	public void startDataLoading() {
		// The dialog is not cancelable. It is dismissed only by a login error, by
		// realDataLoadedCallback or when the view is destroyed.
		pd = ProgressDialog.show(getActivity(), "", "Please wait...", true, false);
		// all AppData GET requests require an authenticated user, which
		// requires an active network connection
		if (!kinveyClient.user().isUserLoggedIn()) {
			// log in as an implicit user (no credentials needed, but unique
			// to the device)
			kinveyClient.user().login(new KinveyUserCallback() {
				@Override
				public void onSuccess(User result) {
					Log.i(TAG, "Logged in successfully as " + result.getId());
					loginCallback(false, null);
				}

				@Override
				public void onFailure(Throwable error) {
					Log.e(TAG, "Login Failure", error);
					loginCallback(true, error.getMessage());
				}
			});
		} else {
			Log.e(TAG, "Using cached implicit user " + kinveyClient.user().getId());
			loginCallback(false, null);
		}
	}

	/**
	 * A login error ends the dialog and shows a toast; success moves on to getRealData and leaves
	 * the dialog up until the data answer arrives.
	 */
	public void loginCallback(boolean isError, String errorMessage) {
		if (getActivity() == null) {
			return;
		}
		if (isError) {
			if (pd != null) {
				pd.dismiss();
			}
			Toast.makeText(getActivity(), "Error: " + errorMessage, Toast.LENGTH_LONG).show();
		} else {
			getRealData();
		}
	}

	public void getRealData() {
		// grid is replaced before the request, and the success callback fills it before
		// realDataLoadedCallback reads it.
		grid = new ArrayList<GalleryBean>();
		// An empty Query asks for every entity in the collection.
		kinveyClient.appData(galleryName, GalleryBean.class).get(new Query(), new KinveyListCallback<GalleryBean>() {
			@Override
			public void onSuccess(GalleryBean[] result) {
				for (GalleryBean entity : result) {
					grid.add(entity);
				}
				realDataLoadedCallback(false, null);
			}

			@Override
			public void onFailure(Throwable error) {
				Log.e(TAG, "AppData.get all Failure", error);
				realDataLoadedCallback(true, error.getMessage());
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Closing the dialog here keeps it from outliving the view when the user leaves before
		// loading ends.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		try {
			AppProperties.unRegisterFlurry(getActivity());
		} catch (Exception e) {

		}
		super.onStop();
	}

	@Override
	public void onStart() {
		try {
			AppProperties.registerFlurry(getActivity());
		} catch (Exception e) {

		}
		super.onStart();
	}

	/**
	 * Builds grid cells from the GalleryBean list it was given; getItem and getItemId return fixed
	 * values, so each cell reaches its entry through listBitmaps instead.
	 */
	class ImageAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<GalleryBean> listBitmaps;
		String filename;

		public ImageAdapter(Context c, ArrayList<GalleryBean> thumbs) {
			mContext = c;
			listBitmaps = thumbs;
		}

		@Override
		public int getCount() {
			return listBitmaps.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final View row;

			final GalleryBean gBean = listBitmaps.get(position);

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = vi.inflate(R.layout.assetcontrol, null);
			} else {
				row = convertView;
			}
			if (gBean != null) {
				ImageView imageView = (ImageView) row.findViewById(R.id.assetcontrol_img);
				String fileUrl = null;
				// A missing media object throws here and is caught, leaving fileUrl null, so img1
				// is shown instead.
				try {
					fileUrl = gBean.getMedia().get_downloadURL();
				} catch (Exception e) {

				}
				if (!AppProperties.isNull(fileUrl)) {
					imageLoader.DisplayImage(fileUrl, getActivity(), imageView, R.drawable.img1);
				} else {
					imageView.setImageResource(R.drawable.img1);
				}

				// The position is copied to a final local so the click listener can send it as the
				// start index for ImageViewFlipper.
				final int startPosition = position;

				imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (gBean.getMedia() != null && !AppProperties.isNull(gBean.getMedia().get_downloadURL())) {
							Intent i = new Intent(getActivity(), ImageViewFlipper.class);

							Bundle bundle = new Bundle();
							bundle.putInt("position", startPosition);

							bundle.putStringArrayList("imagesListOnlyUrl", imagesListOnlyUrl);
							bundle.putStringArrayList("imagesTexts", imagesTexts);

							i.putExtras(bundle);
							startActivity(i);
						} else {
							Toast.makeText(getActivity(), "Invalid Image!", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			return row;
		}
	}
}
