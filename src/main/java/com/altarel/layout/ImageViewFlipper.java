/*
 * Full-screen viewer that takes its url list, caption list and start index from the launching
 * Intent. showImage draws the current index: a blank url gets the no-image drawable, any other url
 * goes through an ImageLoader with a placeholder, and the caption and counter follow. Touches go
 * to a GestureDetector whose fling handler moves the index by one and redraws.
 */
package com.altarel.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.cache.ImageLoader;
import com.altarel.common.AppProperties;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Full-screen images from the "imagesListOnlyUrl" extra, starting at "position", with their
 * "imagesTexts"; a fling steps to the next or previous image.
 */
public class ImageViewFlipper extends Activity {

	/**
	 * Fling limits: a horizontal drag must exceed 120 pixels, drift at most 250 vertically and
	 * move faster than 200 pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	ImageView imageView;
	TextView textCaption, tvCount;
	ArrayList<String> imagesListOnlyUrl;
	ArrayList<String> imagesTexts;
	int currentIndex;
	public ImageLoader imageLoader;
	private GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_flipper);
		try {
			FlurryAgent.onPageView();
		} catch (Exception e) {
		}

		Bundle b = getIntent().getExtras();
		// getInt gives 0 when the extra is missing, so the viewer then starts at the first image.
		currentIndex = b.getInt("position");
		imagesListOnlyUrl = b.getStringArrayList("imagesListOnlyUrl");
		imagesTexts = b.getStringArrayList("imagesTexts");

		imageView = (ImageView) findViewById(R.id.image);
		textCaption = (TextView) findViewById(R.id.caption);
		tvCount = (TextView) findViewById(R.id.count);
		imageLoader = new ImageLoader(this);
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
		showImage();
	}

	private void showImage() {
		String path = imagesListOnlyUrl.get(currentIndex);
		if (AppProperties.isNull(path)) {
			imageView.setImageResource(R.drawable.holder_no_image);
		} else {
			imageLoader.DisplayImage(path, this, imageView, R.drawable.holder_pest_detail);
		}
		// imagesTexts needs an entry at every index the url list has, or get throws.
		textCaption.setText(imagesTexts.get(currentIndex));
		// One-based counter: index 2 of 5 urls shows 3/5.
		tvCount.setText((currentIndex + 1) + "/" + imagesListOnlyUrl.size());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	class MyGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Example: a drag from x=400 to x=200 with 30 pixels of vertical drift at -800 px/s
			// passes this test, and the next branch advances to the next image.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH || Math.abs(velocityX) <= SWIPE_THRESHOLD_VELOCITY) {
				return false;
			}
			// stops at either end
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && currentIndex < imagesListOnlyUrl.size() - 1) {
				currentIndex++;
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && currentIndex > 0) {
				currentIndex--;
			} else {
				return false;
			}
			showImage();
			return true;
		}
	}

	@Override
	protected void onStop() {
		// Analytics errors are swallowed so they cannot skip super.onStop().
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
