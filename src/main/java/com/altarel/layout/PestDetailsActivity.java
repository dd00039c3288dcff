/*
 * Shows one pest, passed in the launching intent, as a swipeable photo carousel above a WebView
 * that switches between the pest's description and damage text. onCreate loads the pest's photos
 * from PestsDao, adds a placeholder entry when there are none, builds two HTML documents, and
 * wires up the tab buttons, title toggle, info button and back button. The fling handler moves
 * currentIndex through the photo list and rotates among three ImageViews in the flipper, tracked
 * by currentView, loading each new photo into the slot that is about to appear. A confirmed tap
 * and openGallery both open ImageViewFlipper at the current position. Flurry sessions follow
 * onStart and onStop.
 */
package com.altarel.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.cache.ImageLoader;
import com.altarel.common.AViewFlipper;
import com.altarel.common.AppProperties;
import com.altarel.database.PestsDao;
import com.altarel.model.PestsBean;
import com.altarel.model.PhotoBean;
import com.flurry.android.FlurryAgent;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class PestDetailsActivity extends Activity {

	private AViewFlipper viewFlipper;
	/**
	 * A fling counts as a horizontal swipe only if it moves more than 120 px sideways, drifts no
	 * more than 250 px vertically, and exceeds 200 px/s horizontal velocity.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	TextView textCaption, tvCount, tvTitle;
	ImageView btnDescription, btnDamage;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	PestsBean pestBean;
	public ImageLoader imageLoader;

	List<PhotoBean> imagesList;
	PestsDao pDao;
	WebView mWebView;

	ArrayList<String> imagesListOnlyUrl;
	ArrayList<String> imagesTexts;

	/**
	 * Which ImageView slot is showing: 0 is R.id.zero, 1 is R.id.one and 2 is R.id.two. It starts
	 * at 0 because onCreate loads the first photo into R.id.zero.
	 */
	private int currentView = 0;
	/**
	 * Position in imagesList of the shown photo. The fling handler keeps it between 0 and
	 * maxIndex.
	 */
	private int currentIndex = 0;
	/**
	 * Last valid index, set once in onCreate. For example, 3 photos give 2, and the placeholder
	 * list gives 0.
	 */
	private int maxIndex = 0;
	String descriptionText, damageText;
	FileOutputStream output = null;
	OutputStreamWriter writer = null;
	/**
	 * 1 means the description tab is showing and 2 means the damage tab; changeSelection sets it.
	 */
	int currentSelected = 1;
	boolean isShowingScienceName = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pest_detail);

		AppProperties.overrideFonts(this, findViewById(android.R.id.content));

		// lock normal-size screens to portrait
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The intent must carry a PestsBean under "pestBean"; the rest of the screen reads from
		// it.
		final Bundle data = getIntent().getExtras();
		pestBean = (PestsBean) data.getSerializable("pestBean");

		// Analytics errors are ignored so they cannot stop the screen from opening.
		try {
			FlurryAgent.onPageView();
		} catch (Exception e) {
		}
		imageLoader = new ImageLoader(this);

		pDao = new PestsDao(getApplicationContext());
		imagesListOnlyUrl = new ArrayList<String>();
		imagesTexts = new ArrayList<String>();
		ImageView iv = (ImageView) findViewById(R.id.zero);

		textCaption = (TextView) findViewById(R.id.caption);
		tvCount = (TextView) findViewById(R.id.count);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		btnDescription = (ImageView) this.findViewById(R.id.btnCrops);
		btnDamage = (ImageView) this.findViewById(R.id.btnPests);

		btnDescription.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeSelection(1);
			}
		});

		btnDamage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeSelection(2);
			}
		});

		// Photos are selected by adding a WHERE clause on the pest's id to the DAO's all-photos
		// query.
		imagesList = pDao.getDataPhoto(PestsDao.QUERY_GET_ALL_PHOTOS + " WHERE id='" + pestBean.getId() + "'");

		// if no images, show no image
		if (imagesList == null || imagesList.size() < 1) {
			// The placeholder has an empty path, so the isNull path checks below show the
			// holder_no_image drawable. Its list size of 1 also makes onFling ignore swipes.
			imagesList = new ArrayList<PhotoBean>();
			PhotoBean pb = new PhotoBean();
			pb.setPath("");
			pb.setName("holder_no_image.png");
			pb.setCaption("");
			imagesList.add(pb);
		}

		maxIndex = imagesList.size() - 1;

		Log.v("currentIndex", "Index: " + currentIndex);

		viewFlipper = (AViewFlipper) this.findViewById(R.id.flipper);
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

		// These fade animations apply until the first fling replaces them with slide animations.
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

		// A null or empty path shows the local no-image drawable. Any other path is passed to
		// ImageLoader, with holder_pest_detail as the resource argument.
		if (AppProperties.isNull(imagesList.get(currentIndex).getPath())) {
			iv.setImageResource(R.drawable.holder_no_image);
		} else {
			imageLoader.DisplayImage(imagesList.get(currentIndex).getPath(), this, iv, R.drawable.holder_pest_detail);
		}
		// The counter is 1-based: index 0 of 3 photos shows "1/3".
		tvCount.setText((currentIndex + 1) + "/" + imagesList.size());
		textCaption.setText(imagesList.get(currentIndex).getCaption());

		System.gc();

		// The detector gets its events from the activity's onTouchEvent below.
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		findViewById(R.id.infoIcon).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (findViewById(R.id.captionWrapper).getVisibility() == View.VISIBLE) {
					findViewById(R.id.captionWrapper).setVisibility(View.GONE);
				} else {
					findViewById(R.id.captionWrapper).setVisibility(View.VISIBLE);
				}
			}
		});

		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.setBackgroundColor(Color.WHITE);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new WebViewClient());

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		// Declares MyFont and MyFontBold from the app's assets. The body uses MyFont, and the bold
		// face styles the stage headings added below.
		String head = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/OpenSans-Light.ttf\")} "
				+ " @font-face {font-family: MyFontBold;src: url(\"file:///android_asset/open-sans.bold.ttf\")} "
				+ " body {font-family: MyFont;font-size: medium;text-align: justify;}</style></head><body>";
		descriptionText = pestBean.getDescription();

		if (AppProperties.isNull(descriptionText))
			descriptionText = "";

		// replaceAll treats its first argument as a regex, but these labels have no special
		// characters, so each matches literally. Each stage label starts a new paragraph with a
		// bold heading. For example, "Egg: round" becomes "<p><font
		// face='MyFontBold'><b>Egg:</b></font> round".
		descriptionText = descriptionText.replaceAll("Egg:", "<p><font face='MyFontBold'><b>Egg:</b></font>");
		descriptionText = descriptionText.replaceAll("Nymph:", "<p><font face='MyFontBold'><b>Nymph:</b></font>");
		descriptionText = descriptionText.replaceAll("Adult:", "<p><font face='MyFontBold'><b>Adult:</b></font>");
		descriptionText = descriptionText.replaceAll("Larvae:", "<p><font face='MyFontBold'><b>Larvae:</b></font>");
		descriptionText = descriptionText.replaceAll("Caterpillar:", "<p><font face='MyFontBold'><b>Caterpillar:</b></font>");
		descriptionText = descriptionText.replaceAll("Pupae:", "<p><font face='MyFontBold'><b>Pupae:</b></font>");

		descriptionText = head + "<p align=\"left\">" + descriptionText + "</p></font></html>";

		damageText = pestBean.getDamageDescription();

		if (AppProperties.isNull(damageText))
			damageText = "";

		// The damage text gets the same headings as the description except for Larvae:.
		damageText = damageText.replaceAll("Egg:", "<p><font face='MyFontBold'><b>Egg:</b></font>");
		damageText = damageText.replaceAll("Nymph:", "<p><font face='MyFontBold'><b>Nymph:</b></font>");
		damageText = damageText.replaceAll("Adult:", "<p><font face='MyFontBold'><b>Adult:</b></font>");
		damageText = damageText.replaceAll("Caterpillar:", "<p><font face='MyFontBold'><b>Caterpillar:</b></font>");
		damageText = damageText.replaceAll("Pupae:", "<p><font face='MyFontBold'><b>Pupae:</b></font>");

		damageText = head + "<p align=\"left\">" + damageText + "</p></font></html>";

		// This must come after both HTML strings are built and mWebView is set up, because it
		// loads descriptionText into the WebView.
		changeSelection(1);

		tvTitle.setText(pestBean.getName());
		// Each tap switches the title between the common name in the regular font and the
		// scientific name in italics.
		tvTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowingScienceName) {
					tvTitle.setTypeface(AppProperties.getFont(getApplicationContext()));
					tvTitle.setText(pestBean.getName());
					isShowingScienceName = false;

				} else {
					tvTitle.setTypeface(AppProperties.getFontItalic(getApplicationContext()));
					tvTitle.setText(pestBean.getScienceName());
					isShowingScienceName = true;
				}
			}
		});

		findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// These lists are built after the placeholder step, so they always hold at least one
		// entry. Index i in both lists is the same photo, so currentIndex can be passed as the
		// gallery position.
		for (PhotoBean el : imagesList) {
			imagesListOnlyUrl.add(el.getPath());
			imagesTexts.add(el.getCaption());
		}
	}

	/**
	 * Sends ImageViewFlipper the same extras as a confirmed tap: the current index plus the
	 * parallel path and caption lists.
	 */
	public void openGallery(View v) {

		Intent i = new Intent(this, ImageViewFlipper.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", currentIndex);
		bundle.putStringArrayList("imagesListOnlyUrl", imagesListOnlyUrl);
		bundle.putStringArrayList("imagesTexts", imagesTexts);
		i.putExtras(bundle);
		startActivity(i);
	}

	/**
	 * 1 selects the description tab and any other value selects damage. It swaps the two button
	 * images and reloads the WebView with the matching prebuilt HTML, using no base URL.
	 */
	protected void changeSelection(int i) {
		if (i == 1) {
			currentSelected = 1;
			btnDescription.setImageResource(R.drawable.description_selected);
			btnDamage.setImageResource(R.drawable.damage_unselected);

			mWebView.loadDataWithBaseURL(null, descriptionText, "text/html", "UTF-8", null);

		} else {
			currentSelected = 2;
			btnDescription.setImageResource(R.drawable.description_unselected);
			btnDamage.setImageResource(R.drawable.damage_selected);

			mWebView.loadDataWithBaseURL(null, damageText, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Sends touches that reach the activity to the gesture detector, which drives taps and flings.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	class MyGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Intent i = new Intent(PestDetailsActivity.this, ImageViewFlipper.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", currentIndex);
			bundle.putStringArrayList("imagesListOnlyUrl", imagesListOnlyUrl);
			bundle.putStringArrayList("imagesTexts", imagesTexts);
			i.putExtras(bundle);
			startActivity(i);

			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// Mostly vertical motion is not treated as a swipe.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// With one photo, including the placeholder, there is nothing to swipe to.
				if (imagesList == null || imagesList.size() <= 1) {
					return false;
				}

				// A right-to-left swipe goes to the next photo. For example, x moving from 400 to
				// 200 is 200 > 120.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					// At the last photo the swipe is ignored and currentIndex stays within range.
					if (currentIndex == maxIndex) {
						return false;
					}

					currentIndex++;
					viewFlipper.setInAnimation(slideLeftIn);
					viewFlipper.setOutAnimation(slideLeftOut);

					// Forward rotation is 0→1→2→0. The new photo goes into the slot that showNext
					// will reveal, so the three views are reused for a list of any length.
					if (currentView == 0) {
						currentView = 1;

						ImageView iv = (ImageView) findViewById(R.id.one);
						if (AppProperties.isNull(imagesList.get(currentIndex).getPath())) {
							iv.setImageResource(R.drawable.holder_no_image);
						} else {
							imageLoader.DisplayImage(imagesList.get(currentIndex).getPath(), PestDetailsActivity.this, iv,
									R.drawable.holder_pest_detail);
						}
						System.gc();

					} else if (currentView == 1) {
						currentView = 2;
						ImageView iv = (ImageView) findViewById(R.id.two);
						if (AppProperties.isNull(imagesList.get(currentIndex).getPath())) {
							iv.setImageResource(R.drawable.holder_no_image);
						} else {
							imageLoader.DisplayImage(imagesList.get(currentIndex).getPath(), PestDetailsActivity.this, iv,
									R.drawable.holder_pest_detail);
						}

						System.gc();
					} else {
						currentView = 0;
						ImageView iv = (ImageView) findViewById(R.id.zero);
						if (AppProperties.isNull(imagesList.get(currentIndex).getPath())) {
							iv.setImageResource(R.drawable.holder_no_image);
						} else {
							imageLoader.DisplayImage(imagesList.get(currentIndex).getPath(), PestDetailsActivity.this, iv,
									R.drawable.holder_pest_detail);
						}

						System.gc();
					}

					Log.v("PestDetailsActivity", "Current View: " + currentView);
					viewFlipper.showNext();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (currentIndex == 0) {
						return false;
					}
					currentIndex--;
					viewFlipper.setInAnimation(slideRightIn);
					viewFlipper.setOutAnimation(slideRightOut);

					if (currentView == 0) {
						currentView = 2;
						ImageView iv = (ImageView) findViewById(R.id.two);
						if (AppProperties.isNull(imagesList.get(currentIndex).getPath())) {
							iv.setImageResource(R.drawable.holder_no_image);
						} else {
							imageLoader.DisplayImage(imagesList.get(currentIndex).getPath(), PestDetailsActivity.this, iv,
									R.drawable.holder_pest_detail);
						}
					} else if (currentView == 2) {
						currentView = 1;
						ImageView iv = (ImageView) findViewById(R.id.one);
						if (AppProperties.isNull(imagesList.get(currentIndex).getPath())) {
							iv.setImageResource(R.drawable.holder_no_image);
						} else {
							imageLoader.DisplayImage(imagesList.get(currentIndex).getPath(), PestDetailsActivity.this, iv,
									R.drawable.holder_pest_detail);
						}
					} else {
						currentView = 0;
						ImageView iv = (ImageView) findViewById(R.id.zero);
						if (AppProperties.isNull(imagesList.get(currentIndex).getPath())) {
							iv.setImageResource(R.drawable.holder_no_image);
						} else {
							imageLoader.DisplayImage(imagesList.get(currentIndex).getPath(), PestDetailsActivity.this, iv,
									R.drawable.holder_pest_detail);
						}
					}

					Log.v("PestDetailsActivity", "Current View: " + currentView);
					viewFlipper.showPrevious();
				}
			} catch (Exception e) {
			}

			// The counter and caption are refreshed after any fling that gets past the early
			// returns, even if it matched no direction.
			tvCount.setText((currentIndex + 1) + "/" + imagesList.size());
			textCaption.setText(imagesList.get(currentIndex).getCaption());
			return false;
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
