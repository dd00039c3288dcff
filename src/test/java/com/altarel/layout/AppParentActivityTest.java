package com.altarel.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppParentActivityTest {

	@Test
	public void firstStartDownloadsAndShowsTheCropsGrid() throws Exception {
		AppParentActivity activity = Robolectric.buildActivity(AppParentActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridview);
		for (int i = 0; i < 200 && (grid.getAdapter() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(4, grid.getAdapter().getCount());
	}
}
