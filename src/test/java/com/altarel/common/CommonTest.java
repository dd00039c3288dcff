/*
 * Robolectric tests of the common helpers and comparators. They check that AutoFitTextView shrinks
 * its font to a smaller height, that crops sort by modification time and pages and images by sort,
 * and that blank-text checks and preference defaults behave. Each test works on its own fresh
 * application context.
 */
package com.altarel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altarel.model.Crops;
import com.altarel.model.GalleryBean;
import com.altarel.model.Pages;
import com.google.api.client.json.gson.GsonFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Native graphics mode gives real text measurement, which the font-fitting test depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonTest {

	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Lays the view out 300 pixels wide at the given height, fits the text, and returns the
	 * resulting size.
	 */
	static float fittedSize(Context context, int height) {
		AutoFitTextView view = new AutoFitTextView(context);
		view.setText("Aphids suck the sap of young leaves and shoots");
		view.layout(0, 0, 300, height);
		view.ResizeFontSize();
		return view.getTextSize();
	}

	@Test
	public void autoFitTextViewShrinksTheFontToFitItsHeight() {
		float tall = fittedSize(context, 400);
		float shortOne = fittedSize(context, 60);
		// A 60-pixel box must end with a smaller, still positive, size than a 400-pixel box.
		assertTrue(shortOne < tall);
		assertTrue(shortOne > 0);

		AutoFitTextView notLaidOut = new AutoFitTextView(context);
		notLaidOut.setText("Aphids");
		notLaidOut.ResizeFontSize();
		// A view never laid out is expected to end with a text size of 0.
		assertEquals(0f, notLaidOut.getTextSize(), 0f);
	}

	static <T> T entity(Class<T> type, String json) throws Exception {
		return GsonFactory.getDefaultInstance().fromString(json, type);
	}

	@Test
	public void comparatorsSortCropsByLastModifiedAndPagesAndImagesBySort() throws Exception {
		// By lmt, "before" comes on the previous day, then "morning" at 09:00, then "noon" at
		// 12:30, which is the order expected after sorting.
		Crops noon = entity(Crops.class, "{\"name\": \"noon\", \"_kmd\": {\"lmt\": \"2014-05-02T12:30:00.000Z\"}}");
		Crops morning = entity(Crops.class, "{\"name\": \"morning\", \"_kmd\": {\"lmt\": \"2014-05-02T09:00:00.000Z\"}}");
		Crops before = entity(Crops.class, "{\"name\": \"before\", \"_kmd\": {\"lmt\": \"2014-05-01T23:00:00.000Z\"}}");
		List<Crops> crops = new ArrayList<>(Arrays.asList(noon, morning, before));
		Collections.sort(crops, new CropsComparator());
		assertEquals(Arrays.asList(before, morning, noon), crops);
		assertEquals(0, new CropsComparator().compare(noon, noon));

		Pages about = new Pages();
		about.setSort(3);
		Pages crops1 = new Pages();
		crops1.setSort(1);
		List<Pages> pages = new ArrayList<>(Arrays.asList(about, crops1));
		Collections.sort(pages, new SortComparator());
		assertEquals(Arrays.asList(crops1, about), pages);

		// Extreme ints guard the ordering where a difference would overflow: 2147483647 -
		// (-2147483648) wraps to -1.
		GalleryBean last = entity(GalleryBean.class, "{\"sort\": 2147483647}");
		GalleryBean first = entity(GalleryBean.class, "{\"sort\": -2147483648}");
		List<GalleryBean> images = new ArrayList<>(Arrays.asList(last, first));
		Collections.sort(images, new SortImagesComparator());
		assertEquals(Arrays.asList(first, last), images);
	}

	@Test
	public void blankTextIsNullAndUnsetPreferencesGiveTheirDefaults() {
		assertTrue(AppProperties.isNull(null));
		assertTrue(AppProperties.isNull(" \t"));
		assertFalse(AppProperties.isNull("a"));

		// The flag was never written, so it reads false.
		assertFalse(AppSharedPreference.getBoolean(context, "hasInitDataLoaded"));
		assertEquals(14344, AppSharedPreference.getInteger(context, "prevVersion", 14344));
		AppSharedPreference.putInteger(context, "prevVersion", 15000);
		assertEquals(15000, AppSharedPreference.getInteger(context, "prevVersion", 14344));
		// After removal the default 14344 comes back, not the stored 15000.
		AppSharedPreference.removeKey(context, "prevVersion");
		assertEquals(14344, AppSharedPreference.getInteger(context, "prevVersion", 14344));
		// A null view matches neither instanceof branch, so the call does nothing and must not
		// throw.
		AppProperties.overrideFonts(context, null);
	}
}
