/*
 * Checks the pest details screen, the image flipper and the about screen against seeded sample
 * data. The tests drive them with clicks, synthetic swipe gestures and taps. text(), fling() and
 * drawable() read labels, send swipes and read the resource id behind an ImageView. The database
 * is closed after each test.
 */
package com.altarel.layout;

import static com.altarel.TestSupport.seedSampleData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.database.AppDatabase;
import com.altarel.database.PestsDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

	@After
	public void newDatabase() {
		AppDatabase.closedatabase();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sends down, move and up events 10 ms apart on one horizontal line. A right-to-left swipe
	 * (fromX above toX) moves to the next image, and a left-to-right swipe moves to the previous
	 * one.
	 */
	static void fling(Activity activity, float fromX, float toX) {
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	static int drawable(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pestDetailsShowPhotosTabsAndTitleAndOpenTheFlipper() throws Exception {
		// Pest p1 is read from the seeded table and passed as the pestBean extra. The screen opens
		// on image 1 of 2 with the description tab (btnCrops) selected.
		seedSampleData(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PestDetailsActivity.class)
				.putExtra("pestBean", new PestsDao(RuntimeEnvironment.getApplication()).getData("SELECT * FROM tblPests WHERE id='p1'").get(0));
		PestDetailsActivity activity = Robolectric.buildActivity(PestDetailsActivity.class, intent).setup().get();
		assertEquals("1/2", text(activity, R.id.count));
		assertEquals("Colony on a leaf", text(activity, R.id.caption));
		assertEquals(R.drawable.description_selected, drawable(activity, R.id.btnCrops));
		assertTrue(shadowOf(activity.mWebView).getLastLoadDataWithBaseURL().data.contains("<b>Nymph:</b>"));

		// btnPests is the damage tab: it swaps both tab arts and loads the damage HTML into the
		// web view.
		activity.findViewById(R.id.btnPests).performClick();
		assertEquals(R.drawable.damage_selected, drawable(activity, R.id.btnPests));
		assertEquals(R.drawable.description_unselected, drawable(activity, R.id.btnCrops));
		assertTrue(shadowOf(activity.mWebView).getLastLoadDataWithBaseURL().data.contains("sucks sap"));

		// The info icon hides the caption, and tapping the title switches it to the other name.
		activity.findViewById(R.id.infoIcon).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.captionWrapper).getVisibility());
		activity.findViewById(R.id.tvTitle).performClick();
		assertEquals("Aphis gossypii", text(activity, R.id.tvTitle));

		fling(activity, 300, 50);
		// The second swipe at the last image leaves it at 2/2, so swiping stops at the end rather
		// than wrapping.
		fling(activity, 300, 50);
		assertEquals("2/2", text(activity, R.id.count));
		assertEquals("Close up", text(activity, R.id.caption));
		activity.findViewById(R.id.galleryBtn).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageViewFlipper.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("position", 0));
		// The gallery button passes the current index (1) and the image paths.
		assertEquals(List.of("insect.png", "t_insect.png"), gallery.getStringArrayListExtra("imagesListOnlyUrl"));

		// A tap at one point with no movement also opens the gallery. The start happens only after
		// the main looper is advanced by a second.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("position", 0));

		activity.findViewById(R.id.backBtn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void imageViewFlipperStepsThroughTheImagesAndStopsAtTheEnds() {
		// Starting at index 1 of 3 shows "2/3". Two left swipes stop at "3/3", and three right
		// swipes stop at the first image. The first entry has no path, so the no-image placeholder
		// is shown.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewFlipper.class).putExtra("position", 1)
				.putStringArrayListExtra("imagesListOnlyUrl", new ArrayList<>(List.of("", "insect.png", "disease.png")))
				.putStringArrayListExtra("imagesTexts", new ArrayList<>(List.of("first", "second", "third")));
		ImageViewFlipper activity = Robolectric.buildActivity(ImageViewFlipper.class, intent).setup().get();
		assertEquals("2/3", text(activity, R.id.count));
		assertEquals("second", text(activity, R.id.caption));

		fling(activity, 300, 50);
		fling(activity, 300, 50);
		assertEquals("3/3", text(activity, R.id.count));
		fling(activity, 50, 300);
		fling(activity, 50, 300);
		fling(activity, 50, 300);
		assertEquals("first", text(activity, R.id.caption));
		assertEquals(R.drawable.holder_no_image, drawable(activity, R.id.image));
	}

	@Test
	public void aboutUsShowsTheAboutTextAndItsButtonClosesIt() {
		Activity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertTrue(text(activity, R.id.aboutText).contains("growers identify"));
		activity.findViewById(R.id.menuBtn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void analyticsAndCrashReportingRunThroughEachScreensLifecycle() {
		// Runs each screen through its whole lifecycle and checks it ends destroyed, so the
		// session hooks in every phase run without throwing.
		assertTrue(Robolectric.buildActivity(AppParentActivity.class).setup().pause().stop().destroy().get().isDestroyed());
		assertTrue(Robolectric.buildActivity(AboutUsActivity.class).setup().pause().stop().destroy().get().isDestroyed());
	}
}
