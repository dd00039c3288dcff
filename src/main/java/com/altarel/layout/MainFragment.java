/*
 * Runs the home screen: a grid of crops or of four fixed pest categories, a search box that swaps
 * the grid for a list of matching pests, and the first-run data load. On creation it empties the
 * local tables and cached images when the installed version code rises. It then either draws the
 * cached data and asks the server for newer records, or runs DownloadDataTask while a looping
 * video plays. That task empties the tables, unpacks the bundled images and downloads every crop
 * and pest. currentSelected decides what populateGrid builds and which activity a grid tap opens.
 * Both adapters store each row's bean in the view tag, and the click listeners read it back from
 * there.
 */
package com.altarel.layout;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.altarel.cache.ImageLoader;
import com.altarel.cache.ImageLoaderHQ;
import com.altarel.common.AppProperties;
import com.altarel.common.AppSharedPreference;
import com.altarel.common.Utils;
import com.altarel.database.CommonDao;
import com.altarel.database.CropDao;
import com.altarel.database.PestsDao;
import com.altarel.model.Crops;
import com.altarel.model.CropsBean;
import com.altarel.model.Pests;
import com.altarel.model.PestsBean;
import com.kinvey.android.AsyncAppData;
import com.kinvey.android.Client;
import com.kinvey.android.callback.KinveyListCallback;
import com.kinvey.java.AppData;
import com.kinvey.java.Query;
import com.kinvey.java.User;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Android Fragment that owns the home screen's views, the DAOs, the two image loaders and the
 * Kinvey client for as long as its view exists.
 */
public class MainFragment extends Fragment {
	EditText searchText;
	ImageView btnCrops;
	ImageView btnPests;
	ImageView clearSearch;
	GridView gridview;
	ListView listView;
	public ImageLoaderHQ imageLoaderHQ;
	public ImageLoader imageLoader;
	
	VideoView videoView;
	/**
	 * 1 means the crops grid and 2 means the pest-category grid; changeSelection turns any value
	 * other than 2 into 1.
	 */
	int currentSelected = 1;
	LinearLayout buttonsWrapper;
	
	CropDao cropsDao;
	PestsDao pestsDao;
    CommonDao commonDao;
    
    /**
     * Backing list of the current ImageAdapter, replaced on every populateGrid call.
     */
    ArrayList<CropsBean> grid;
    ArrayList<PestsBean> dataList;
    MyListAdapter myItemsAdapter;
    ImageAdapter imageAdapter;
    
    View view;
    // The download can outlast the screen, so its background work uses the application's context.
    Context appContext;
    /*	KINVEY */
	private Client kinveyClient;
    	
    SharedPreferences sharedpreferences;
    /**
     * Name of a separate preference file that only holds the disclaimer flag, apart from the store
     * AppSharedPreference uses.
     */
    public static final String MyPREFERENCES ="DisclaimerPopup";
    Dialog disclaimerDialog;
    
	public static final String TAG = "MainActivity";

	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState){
				
		 // Keeps the keyboard from opening just because the search box takes focus when the screen
		 // appears.
		 getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	    view = inflater.inflate(R.layout.activity_main, container, false);
	    appContext = getActivity().getApplicationContext();

	    AppProperties.overrideFonts(getActivity(), view);

	    cropsDao = new CropDao(getActivity());
	    pestsDao = new PestsDao(getActivity());
	    commonDao = new CommonDao(getActivity());
	    
		clearSearch = (ImageView)view.findViewById(R.id.clear_button);
		searchText = (EditText)view.findViewById(R.id.input_search_edittext);
		
		btnCrops = (ImageView)view.findViewById(R.id.btnCrops);
		btnPests = (ImageView)view.findViewById(R.id.btnPests);
		gridview = (GridView) view.findViewById(R.id.gridview);
		
		videoView = (VideoView)view.findViewById(R.id.videoView1);
	    // An android.resource URI addresses the raw video by its resource id, so it plays straight
	    // from the package.
	    String path = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.videotv;
	    videoView.setVideoURI(Uri.parse(path));
		
		buttonsWrapper = (LinearLayout)view.findViewById(R.id.buttonsWrapper);
		listView = (ListView) view.findViewById(R.id.listView);
		
		
		imageLoader = new ImageLoader(getActivity());
		imageLoaderHQ = new ImageLoaderHQ(getActivity());
		
		// The default equals the fallback for currentVersion, so a missing stored value combined
		// with a failed package lookup gives equal numbers and no wipe.
		int prevVersion = AppSharedPreference.getInteger(getActivity(), "prevVersion", 14344);
		int currentVersion = 14344;
	    PackageInfo pInfo;
		try {
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			currentVersion = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// A newer app version invalidates the cached data and images
		if(currentVersion > prevVersion)
		{
			// The wipe runs before the hasInitDataLoaded check further down, so removing the flag
			// here sends this same call into the full download branch.
			AppSharedPreference.removeKey(getActivity(), "hasInitDataLoaded");
			commonDao.truncateTable(CropDao.TABLE_NAME);
			commonDao.truncateTable(PestsDao.TABLE_NAME);
			deleteCachedImages();
			
			// Stored only after the wipe, so each upgrade wipes once: stored 10 and installed 12
			// wipes and stores 12, and the next start compares 12 with 12 and skips it.
			AppSharedPreference.putInteger(getActivity(), "prevVersion", currentVersion);
		}

		
	    view.findViewById(R.id.menuBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					hideSoftKeyboard(getActivity());
					openMenu();
			}
		});
		
	    searchText.addTextChangedListener(new TextWatcher(){

	    	   public void afterTextChanged(Editable s) {
	    		   
	    		   String toSearch = searchText.getText().toString();
	   			
	   			// Length is tested before trimming, so text of only spaces still opens the list
	   			// and passes an empty term, whose '%%' patterns match every pest.
	   			if(toSearch.length() > 0) {
	   				    				
	   				resetSearchView(true);
	   				searchPests(toSearch.trim());
	   				
	   			} else  {
	   				resetSearchView(false);
	   			}

	    	    System.out.println("After chage hhhh");
	    	   }
	    	   public void beforeTextChanged(CharSequence s, int start,
	    	     int count, int after){
	    	   }
	    	   public void onTextChanged(CharSequence s, int start,
	    	     int before, int count){
	    	   }
	    	  
	    });
	    
	    clearSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged, which already calls
				// resetSearchView(false) to bring the grid back.
				searchText.setText("");
				clearSearch.setImageResource(R.drawable.search);
				
				hideSoftKeyboard(getActivity());
				
			}
		});
	    	    
	    btnCrops.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					changeSelection(1);
			}
		});
		
	    btnPests.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					changeSelection(2);
			}
		});
	    
	    // Built before the branch because both updateDataServer and DownloadDataTask use this
	    // client.
	    kinveyClient = new Client.Builder(AppProperties.KINVEY_KEY, AppProperties.KINVEY_SECRET, getActivity()).build();

		boolean hasInitDataLoaded = AppSharedPreference.getBoolean(getActivity(), "hasInitDataLoaded");
		boolean dataExists = commonDao.checkDataExists(CropDao.TABLE_NAME);
		
		// Cached data is used only when the flag is set and the crops table has rows; if either is
		// missing, everything is loaded again.
		if(hasInitDataLoaded && dataExists) {

		    populateGrid();
		    showVideoView(false);
		    
		    showDisclaimerPopUp();
		    
		    // The grid is drawn from local rows first; the server callbacks redraw it later if
		    // newer crops arrive.
		    updateDataServer();
		    
		} else {
			
			boolean result = Utils.isOnline(getActivity()); 
			if(!result) {
				
				Utils.openErrorDialog(getActivity(), "No active Internet connection found.\nPlease check your WIFI or Data connection!");
				// Returning here skips attaching the grid click listener below, and nothing is
				// loaded until the fragment is created again.
				return view;
			}
			
			new DownloadDataTask().execute();
		}

		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v,
	            int position, long id) {
	        	
	        	// The tag is the bean that ImageAdapter.getView attached to this cell.
	        	CropsBean itemBean = (CropsBean)v.getTag();
	        	
	        	if(itemBean != null) {
	        		
	        		// In pest mode, each category except All opens CropsListActivity filtered by
	        		// its key, such as "Insect / mite". Every other tap opens PestsListActivity by
	        		// name.
	        		if(currentSelected == 2 && !"All".equalsIgnoreCase(itemBean.getName())) {
		        		Intent i = new Intent(getActivity() , CropsListActivity.class);
		         		Bundle b = new Bundle();
		        		b.putString("name", "");
		        		b.putString("category", itemBean.getKey());
		        		b.putInt("listType", currentSelected);
		        		i.putExtras(b); 
		             	startActivity(i);
	        		} else {
		        		Intent i = new Intent(getActivity() , PestsListActivity.class);
		         		Bundle b = new Bundle();
		        		b.putString("name", itemBean.getName());
		        		b.putString("category", "");
		        		// The "All" tile and an "All Crops" row both force listType 2 with the
		        		// title "All", so tapping "All Crops" in crops mode still asks for list
		        		// type 2.
		        		if("All".equalsIgnoreCase(itemBean.getName()) || "All Crops".equalsIgnoreCase(itemBean.getName())) {
		        			b.putInt("listType", 2);
			        		b.putString("title", "All");
		        		}
		        		else
		        			b.putInt("listType", currentSelected);
		        		i.putExtras(b); 
		             	startActivity(i);
	        		}
	        	}
	        }
	    });
	    
		return view;
	}
	
	/**
	 * Shows the disclaimer on every load until it is accepted. Accepting stores the flag, and
	 * after that the dialog never appears again. Both load paths call this after the grid is
	 * drawn.
	 */
	public void showDisclaimerPopUp() {
		
		Boolean isDisclaimerAccepted = false;
		sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		isDisclaimerAccepted = sharedpreferences.getBoolean("isDisclaimerAccepted", false);
		
		if(!isDisclaimerAccepted)
		{
			disclaimerDialog = new Dialog(getActivity());
			disclaimerDialog.setContentView(R.layout.desclaimer_popup);
			TextView disclaimer_txt = (TextView) disclaimerDialog.findViewById(R.id.disclaimer_text);
			disclaimer_txt.setText(Html.fromHtml(getString(R.string.disclaimer_txt)));
			disclaimer_txt.setMovementMethod(new ScrollingMovementMethod());
			ImageButton acceptBtn = (ImageButton) disclaimerDialog.findViewById(R.id.accept_btn);
			disclaimerDialog.getWindow().setBackgroundDrawableResource(R.color.transparent_color);
			// Back and outside taps are both disabled, so only the accept button can close the
			// dialog.
			disclaimerDialog.setCancelable(false);
			disclaimerDialog.setCanceledOnTouchOutside(false);
			disclaimerDialog.show();
			
			acceptBtn.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					sharedpreferences= getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putBoolean("isDisclaimerAccepted", true);
					// commit writes synchronously, so the flag is saved before the dialog goes
					// away.
					editor.commit();
					disclaimerDialog.dismiss();
				}
			});
		}
	}
	
	
	/**
	 * Switches between search mode (list shown, cancel icon) and browse mode (grid and mode
	 * buttons shown, search icon).
	 */
	private void resetSearchView (boolean isShow) {
		if(isShow) {
			clearSearch.setImageResource(R.drawable.cancel);
			gridview.setVisibility(View.GONE);
			buttonsWrapper.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			clearSearch.setImageResource(R.drawable.search);
			gridview.setVisibility(View.VISIBLE);
			buttonsWrapper.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Incremental sync. Each collection is asked for records whose server last-modified time is
	 * greater than the newest local lastModified, and those records are merged with
	 * insertOrUpdateData. The two requests run independently, and a failure is only logged.
	 */
	private void updateDataServer(){
		
		
		   // The SQL aggregate is passed as the column, so the newest local timestamp comes back
		   // as a string and is compared with the server field.
		   final String lastModifiedCrops = cropsDao.getColumnValue("MAX(lastModified)");
		   Query q = kinveyClient.query();
		   q.greaterThan("_kmd.lmt", lastModifiedCrops);
		   
		   AsyncAppData<Crops> myData = kinveyClient.appData("crops",Crops.class);
		   myData.get(q, new KinveyListCallback<Crops>() {
			
			@Override
	        public void onFailure(Throwable t) {
	            Log.d(TAG, "Error fetching data: " + t.getMessage());
	        }

	        @Override
	        public void onSuccess(Crops[] result) {
	            for (Crops entity : result) {
	                cropsDao.insertOrUpdateData(entity);
	            }

	            // Only the crops callback redraws, because pests appear only in search results. In
	            // pest mode this rebuilds the fixed tiles, so crop changes show after switching
	            // back.
	            populateGrid();
	        }
		   });
		   
		   
		   final String lastModifiedPests = pestsDao.getColumnValue("MAX(lastModified)");
		   Query q2 = kinveyClient.query();
		   q2.greaterThan("_kmd.lmt", lastModifiedPests);
		   
		   AsyncAppData<Pests> myData2 = kinveyClient.appData("pests",Pests.class);
		   
		   myData2.get(q2, new KinveyListCallback<Pests>() {

		        @Override
		        public void onFailure(Throwable t) {
		            Log.d(TAG, "Error fetching data: " + t.getMessage());
		        }

		        @Override
		        public void onSuccess(Pests[] result) {
		            for (Pests entity : result) {
		                pestsDao.insertOrUpdateData(entity);
		            }
		        }
		   });
	}
	
	/**
	 * Returns true when non-blank search text was present, clearing it and restoring the grid as a
	 * side effect. Text of only spaces returns false and is left in place.
	 */
	public boolean isSearchVisible() {
		
		boolean result = false;
		String toSearch = searchText.getText().toString();
		
		if(toSearch.trim().length() > 0) {
			searchText.setText("");
			resetSearchView(false);
			result = true;
		}
		return result;
	}
	
	protected void changeSelection(int selected) {
		
		// Clearing the search first ensures the grid, not the result list, is visible when it is
		// rebuilt.
		searchText.setText("");
		resetSearchView(false);
		
		if(selected == 2) {
			// Set before populateGrid, because populateGrid branches on it.
			this.currentSelected = 2;
			populateGrid();
			
			btnCrops.setImageResource(R.drawable.crops_unselected);
			btnPests.setImageResource(R.drawable.pest_selected);
			
		} else {
			this.currentSelected = 1;
			populateGrid();
			
			btnCrops.setImageResource(R.drawable.crops_selected);
			btnPests.setImageResource(R.drawable.pest_unselected);
		}
		
	}
	
	  /**
	   * Full reload. onPreExecute and onPostExecute run on the UI thread around doInBackground,
	   * and isError and errorString carry any failure from the background thread to onPostExecute.
	   */
	  private class DownloadDataTask extends AsyncTask<String, String, Void> 
	  {
		  boolean isError = false;
		  String errorString = "";
		  
		  protected void onPreExecute() {
			  
			  // Locks the orientation while loading; onPostExecute restores sensor-based rotation.
			  getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

			  isError = false;
			  showVideoView(true);
				
				super.onPreExecute();
		  }
		  
		  @Override
		  protected Void doInBackground(String... params) 
		  {
	    	  // The tables are emptied first so that insertData in doLoginImplicit starts from no
	    	  // rows, including the link, keyword and photo tables.
	    	  commonDao.truncateTable(CropDao.TABLE_NAME);
	    	  commonDao.truncateTable(PestsDao.TABLE_NAME);
	    	  commonDao.truncateTable(PestsDao.TABLE_NAME_CROPS);
	    	  commonDao.truncateTable(PestsDao.TABLE_NAME_KEYWORDS);
	    	  commonDao.truncateTable(PestsDao.TABLE_NAME_PHOTO);
	    	  // the emptied crops table needs its 'All Crops' row again
	    	  AppSharedPreference.removeKey(appContext, "initCrops");
			  // Its boolean result is ignored, so isError only reflects the login and the
			  // downloads.
			  unpackZip();
			  doLoginImplicit();
			  
		      return null;
		  }
		  
		  /**
		   * Logs in implicitly when there is no session, then fetches all crops and then all pests
		   * with blocking calls on this background thread. A login or crops failure records its
		   * message and returns early.
		   */
		  public void doLoginImplicit(){
			  if(!kinveyClient.user().isUserLoggedIn()){
				try{
			      User.LoginRequest req = kinveyClient.user().loginBlocking();
			      User user = req.execute();
			      // An empty body means success, and execution simply continues to the downloads.
			      if(user != null && user.isUserLoggedIn()){
			      }else{
			    	  isError = true;
			    	  errorString = "Unable to login!";
			      }
				}catch(IOException e){
					 e.printStackTrace();
					 isError = true;
			    	 errorString = e.getMessage();
					 // A failed login skips both downloads.
					 return;
				}
			  }

			  try{
				  AppData<Crops> myData = kinveyClient.appData("crops",Crops.class);
				  AppData.Get reqData = myData.getBlocking(new Query());
				  Crops[] data = (Crops[]) reqData.execute();
				  
			      if(data != null && data.length > 0){
			    	  for(Crops entity: data){
			    		  // Keeps records whose isDeleted is unset according to
			    		  // AppProperties.isNull or is exactly "no"; because equals is
			    		  // case-sensitive, "No" is skipped.
			    		  if(AppProperties.isNull(entity.getIsDeleted()) || "no".equals(entity.getIsDeleted())) {
			    			  cropsDao.insertData(entity);
			    		  }
			    		  
			    	  }
			      }
			  }catch(Exception e){
					 e.printStackTrace();
					 isError = true;
					 errorString = e.getMessage();
					 // Returning here skips the pest download, so only the crops inserted before
					 // the failure remain.
					 return;
			  }
		      
			  try{
			      AppData<Pests> myData2 = kinveyClient.appData("pests",Pests.class);
			      AppData.Get reqData2 = myData2.getBlocking(new Query());
			      Pests[] data2 = (Pests[]) reqData2.execute();
			      
			      if(data2 != null && data2.length > 0){
			    	  for(Pests entity: data2){
			    		  if(AppProperties.isNull(entity.getIsDeleted()) || "no".equals(entity.getIsDeleted())) {
			    			  pestsDao.insertData(entity);
			    		  }
			    	  }
			      }
			  }catch(Exception e){
					 e.printStackTrace();
					 isError = true;
			    	 errorString = e.getMessage();
			  }
	      
		  }
		  
		  @Override
		  protected void onPostExecute(Void result) 
		  {
			  // Left while loading: nothing to show, and without the flag the next start loads again.
			  if(getActivity() == null) {
				  return;
			  }
			  // On error, hasInitDataLoaded stays unset, so the next creation of this fragment
			  // downloads again.
			  if(isError) {
				  Utils.openErrorDialogWithTitle(getActivity(), "Loading Data Failed", "Unable to connect server!\nTry again later.");
			  }  else {
			      AppSharedPreference.putBoolean(getActivity(), "hasInitDataLoaded", true);
			      
			      populateGrid();
			      showDisclaimerPopUp();
			  }
			
			  // The video is hidden and rotation restored whether or not the load succeeded.
			  showVideoView(false);
			  getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			  super.onPostExecute(result);
		  }
	  }
	  
	 
	/**
	 * Shows or hides the loading overlay. Showing starts the video if it is not playing, and
	 * hiding stops it; playback exceptions are ignored.
	 */
	private void showVideoView(boolean isShow) {
		
		RelativeLayout videoWrapper = (RelativeLayout) view.findViewById(R.id.videoWrapper);
		
		if(isShow) {
			
			videoWrapper.setVisibility(View.VISIBLE);
			
			if(videoView != null) {
				if(!videoView.isPlaying() ) {
					
					try {
						videoView.start();
						// Restarting from the completion callback makes the video loop until it is
						// hidden.
						videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	   						 public void onCompletion(MediaPlayer mp) {
	   		                	 videoView.start();
	   		                 }
	   					 });
					} catch (Exception e) {

					}
				}
			}
		} else {
			
			videoWrapper.setVisibility(View.GONE);
			
			if(videoView != null) {
				if(videoView.isPlaying()) {
					try {
						videoView.stopPlayback();
					} catch (Exception e) {

					}
				}
			}
		}
	}
	 

	  /**
	   * Mode 1 reads every crop from the database, sorted by name. Any other mode builds four
	   * fixed tiles, each with a key that becomes the category for CropsListActivity and an image
	   * file name for the loader. A new adapter is created each time.
	   */
	  private void populateGrid() {
		  
		  if(currentSelected == 1) {
				grid = cropsDao.getData(CropDao.QUERY_GET_ALL);
				Collections.sort(grid, CropsBean.cropsNameAsc);
				imageAdapter = new ImageAdapter(getActivity(), grid);

				gridview.setAdapter(imageAdapter);
				imageAdapter.notifyDataSetChanged();
		  } else {
				grid = new ArrayList<CropsBean>();
				CropsBean cBean = new CropsBean();
				// "All" comes first, and its name triggers the special case in the grid click
				// listener.
				cBean.setName("All");
				cBean.setKey("All");
				cBean.setPhotoMainName("all_new.png");
				cBean.setPhotoMainPath("all_new.png");
				grid.add(cBean);

				CropsBean cBean1 = new CropsBean();
				cBean1.setName("Insects");
				cBean1.setKey("Insect / mite");
				cBean1.setPhotoMainName("insect.png");
				cBean1.setPhotoMainPath("insect.png");
				grid.add(cBean1);
				
				CropsBean cBean2 = new CropsBean();
				cBean2.setName("Disorders");
				cBean2.setKey("Disorder");
				cBean2.setPhotoMainName("Disorder.png");
				cBean2.setPhotoMainPath("Disorder.png");
				grid.add(cBean2);
				
				CropsBean cBean3 = new CropsBean();
				cBean3.setName("Diseases");
				cBean3.setKey("Disease");
				cBean3.setPhotoMainName("disease.png");
				cBean3.setPhotoMainPath("disease.png"); 
				grid.add(cBean3);
				
				imageAdapter = new ImageAdapter(getActivity(), grid);

				gridview.setAdapter(imageAdapter);
				imageAdapter.notifyDataSetChanged();
		  }

	  }
	  
  /**
   * Does nothing unless the hosting activity is an AppParentActivity.
   */
  public void openMenu() {
		Activity activity = getActivity();
		
        if (activity instanceof AppParentActivity) {
        	((AppParentActivity)activity).openDrawerMenu();
        }
  }
  
  

  /**
   * getItem returns null and getItemId returns 0, so click handlers must take the bean from the
   * view tag rather than from the adapter.
   */
  class ImageAdapter extends BaseAdapter{
		
	    private Context mContext;
	    ArrayList<CropsBean> listBitmaps;
	    String filename;
	    
        public ImageAdapter(Context c, ArrayList<CropsBean> thumbs) {
            mContext = c;
            listBitmaps = thumbs;
        }

	    public int getCount() {

	            return listBitmaps.size();
	    }
	
	    public Object getItem(int position) {
	            return null;
	    }
	
	    public long getItemId(int position) {
	            return 0;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	        // Recycled cells are reused. The tag is overwritten on each bind, except when the bean
	        // at that position is null, in which case the old tag stays.
	        if (convertView == null) {
	            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		convertView = inflater.inflate(R.layout.assetcontrol, null);
	        }
	        
	        CropsBean gBean = listBitmaps.get(position);
	        
	        if(gBean != null) {
	        	
	        	ImageView imageView = (ImageView)convertView.findViewById(R.id.assetcontrol_img);
	        	
	        	if(!AppProperties.isNull(gBean.getPhotoMainPath())) {
		    		
	        		Log.i("URL", "LOAD MAIN>>"+gBean.getPhotoMainPath());
	        		// The main photo goes through the HQ loader, with img1 shown as the
	        		// placeholder.
	        		imageLoaderHQ.DisplayImage(gBean.getPhotoMainPath(), getActivity(), imageView, R.drawable.img1);
		    	}  else {
		    		imageView.setImageResource(R.drawable.img1);
		    	}
	        	
	        	convertView.setTag(gBean);
	        }

	        return convertView;
	}
}
  
  @Override
  public void onResume() {
	  
	  super.onResume();
  }
  
  
  
  /**
   * Uses the search box's window token, so the keyboard closes whichever view has focus.
   * Exceptions, such as a null activity, are printed and swallowed.
   */
  public void hideSoftKeyboard(Activity activity) {
      try {

              InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
              inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
      } catch(Exception e) {
              e.printStackTrace();
      }
  
  }
  
  /**
   * Copies each entry of the bundled images.zip asset into the app folder and records
   * hasImagesCoppied on success. Any IOException returns false and leaves whatever was already
   * written.
   */
  private boolean unpackZip()
   {       
	   	File folderPath = AppProperties.getAppFolderPath(appContext);
	   
	    String path =  folderPath.getAbsolutePath() + "/" ;      

	    InputStream is;
	    ZipInputStream zis;
	
		try 
		{
			String filename;
			is = appContext.getAssets().open("images.zip");
			zis = new ZipInputStream(new BufferedInputStream(is));          
			ZipEntry ze;
			// Each entry is copied in chunks of up to 1024 bytes; read returns -1 at the end of
			// the entry.
			byte[] buffer = new byte[1024];
			int count;
			
			while ((ze = zis.getNextEntry()) != null) 
			{
				filename = ze.getName();
				
				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory()) {
				   File fmd = new File(path + filename);
				   fmd.mkdirs();
				   continue;
				}
				
				// Files are stored flat under the decimal hashCode of the entry name, which may be
				// negative, so the directories created above stay empty.
				String fileNameNew = String.valueOf(filename.hashCode());

				FileOutputStream fout = new FileOutputStream(path + fileNameNew);          
				
				while ((count = zis.read(buffer)) != -1) 
				{
				   fout.write(buffer, 0, count);             
				}
				
				fout.close();               
				// Closes the current entry so the next getNextEntry reads the following one.
				zis.closeEntry();
			}
			
			zis.close();
			
			AppSharedPreference.putBoolean(appContext, "hasImagesCoppied", true);
		} 
		catch(IOException e)
		{
		   e.printStackTrace();
		   return false;
		}
		
			
		return true;
  }

  /**
   * Matches the term against the pest name, the scientific name or any keyword, sorts the results
   * by name, and installs a new adapter and click listener on every text change. For example,
   * o'neil becomes o''neil inside each pattern.
   */
  public void searchPests(String value) {

		// Escape single quotes so the term stays inside the SQL string literals
		String safeValue = value.replace("'", "''");

		StringBuffer whereClause = new StringBuffer(" WHERE ");
	
		whereClause.append("name like '%");
		whereClause.append(safeValue);
		whereClause.append("%' OR scienceName like '%");
		whereClause.append(safeValue);
		whereClause.append("%' OR id IN (SELECT id FROM tblKeywords where name like '%");
		whereClause.append(safeValue);
		whereClause.append("%')");
				
	    // Grouping by id keeps a pest that matches on several keywords from appearing more than
	    // once.
	    whereClause.append("  group by id ");
	    dataList = pestsDao.getData(PestsDao.QUERY_GET_ALL + whereClause.toString());
	    Collections.sort(dataList, PestsBean.pestsNameAsc);
	    myItemsAdapter = new MyListAdapter(getActivity(), R.layout.pests_line_item, dataList);
	    
	    listView.setAdapter(myItemsAdapter);
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v,
	            int position, long id) {
	        	
	        	PestsBean itemBean = (PestsBean)v.getTag();
	        	
	        	if(itemBean != null) {
	         		Intent i = new Intent(getActivity() , PestDetailsActivity.class);
	         		Bundle b = new Bundle();
	        		b.putSerializable("pestBean", itemBean);
	        		i.putExtras(b); 
	             	startActivity(i);
	        	}
	        }
	    });
	}
  
  
  	/**
  	 * Keeps its own reference to the list for getCount and getView, and puts each row's bean in
  	 * the row tag for the search click listener.
  	 */
  	private class MyListAdapter extends ArrayAdapter<PestsBean> {
        private ArrayList<PestsBean> items;

        public int getCount() {
            return this.items.size();
        }
        
        public MyListAdapter(Context context, int viewResourceId, ArrayList<PestsBean> arList) {
                super(context, viewResourceId, arList);
                this.items = arList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.pests_line_item, null);
                }
                 
                PestsBean eBean = items.get(position);
                
                TextView tvName = (TextView) v.findViewById(R.id.tvName);
                ImageView imvIcon = (ImageView) v.findViewById(R.id.ivIcon);
                
                // The font is applied on every bind, because recycled rows may come from a fresh
                // inflate.
                tvName.setTypeface(AppProperties.getFont(getActivity()));
                tvName.setText(eBean.getName());
                
                if(!AppProperties.isNull(eBean.getThumbnail())) {
                	imageLoader.DisplayImage(eBean.getThumbnail(), getActivity(), imvIcon, R.drawable.img1);
                } else {
                	imvIcon.setImageResource(R.drawable.img1);
                }
                
                v.setTag(eBean);
                
                return v;
        }
    }

	/**
	 * On screens that are not normal size, the grid uses 5 columns in landscape and 3 in portrait;
	 * normal-size screens keep the layout's column count.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		 if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					  gridview.setNumColumns(5);
				   } else {
						  gridview.setNumColumns(3);
				   }
		 }
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Called on a version upgrade. Any exception is printed and the upgrade continues.
	 */
	private void deleteCachedImages() {
    	try {
    		DeleteRecursive(AppProperties.getAppFolderPath(getActivity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Deletes every file in the tree, recursing into subdirectories, but leaves the directories
	 * themselves. A failed deletion is only logged, and a path that is not a directory deletes
	 * nothing.
	 */
	void DeleteRecursive(File dir) {
		
		Log.d("DeleteRecursive", "DELETEPREVIOUS TOP" + dir.getPath());
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) 
			{
				File temp = new File(dir, children[i]);
				if (temp.isDirectory()) 
				{
					Log.d("DeleteRecursive", "Recursive Call" + temp.getPath());
					DeleteRecursive(temp);
				}
				else 
				{
					Log.d("DeleteRecursive", "Delete File" + temp.getPath());
					boolean deleted = temp.delete();
					if (!deleted)
					{
						Log.d("DeleteRecursive", "DELETE FAIL");
					}
				}
            }
		}
	}
}
