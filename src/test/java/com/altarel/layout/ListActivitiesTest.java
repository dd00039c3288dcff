/*
 * Checks the crops-list and pests-list screens against data seeded before every test, with the
 * database closed after each. list() builds the intent that both screens read: name, category and
 * listType. rows() reads each row's name, and tap() clicks a row and returns the intent it
 * started. One test feeds an intent from tap() straight into the next screen, following the same
 * path a user takes.
 */
package com.altarel.layout;

import static com.altarel.TestSupport.seedSampleData;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altarel.database.AppDatabase;
import com.altarel.model.PestsBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivitiesTest {

	@Before
	public void sampleData() throws Exception {
		seedSampleData(RuntimeEnvironment.getApplication());
	}

	@After
	public void newDatabase() {
		AppDatabase.closedatabase();
	}

	/**
	 * Puts all three extras on every intent, even empty ones, since both screens read all of them.
	 */
	static Intent list(Class<? extends Activity> screen, String name, String category, int listType) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("name", name)
				.putExtra("category", category).putExtra("listType", listType);
	}

	/**
	 * Builds each row through the adapter and reads its tvName text.
	 */
	static List<String> rows(Activity activity) {
		ListView list = activity.findViewById(R.id.listView);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
		}
		return names;
	}

	static Intent tap(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void cropsListShowsTheCropsOfACategoryAndOpensTheirPests() {
		// An empty name with a category and listType 2 lists that category's crops under an "All
		// Insects / mites" row. Tapping a crop passes its name, the category and the plural title.
		// The All row passes an empty name.
		Activity crops = Robolectric.buildActivity(CropsListActivity.class, list(CropsListActivity.class, "", "Insect / mite", 2)).setup().get();
		assertEquals(List.of("All Insects / mites", "Cabbage", "Tomato"), rows(crops));

		Intent cabbage = tap(crops, 1);
		assertEquals(PestsListActivity.class.getName(), cabbage.getComponent().getClassName());
		assertEquals("Cabbage", cabbage.getStringExtra("name"));
		assertEquals("Insect / mite", cabbage.getStringExtra("category"));
		assertEquals("Insects / mites", cabbage.getStringExtra("title"));
		assertEquals("", tap(crops, 0).getStringExtra("name"));

		// "tom" finds Tomato, so the name filter matches part of the name and ignores case.
		Activity named = Robolectric.buildActivity(CropsListActivity.class, list(CropsListActivity.class, "tom", "Disease", 2)).setup().get();
		assertEquals(List.of("All Diseases", "Tomato"), rows(named));
	}

	@Test
	public void pestsListShowsTheCategoriesOfACropThenItsPests() {
		// listType 1 with a crop name lists that crop's pest categories after "All Pests". Tapping
		// one switches to listType 2 with its category and title.
		Activity categories = Robolectric.buildActivity(PestsListActivity.class, list(PestsListActivity.class, "Cabbage", "", 1)).setup().get();
		assertEquals(List.of("All Pests", "Insects"), rows(categories));

		Intent insects = tap(categories, 1);
		assertEquals("Insect / mite", insects.getStringExtra("category"));
		assertEquals("Insects", insects.getStringExtra("title"));
		assertEquals(2, insects.getIntExtra("listType", 0));

		// Reusing the tapped intent shows Cabbage's insects, and tapping a pest opens its details
		// with the bean.
		Activity pests = Robolectric.buildActivity(PestsListActivity.class, insects).setup().get();
		assertEquals(List.of("Aphid", "Diamondback moth"), rows(pests));
		assertEquals("Insects", ((TextView) pests.findViewById(R.id.tvTitle)).getText().toString());
		Intent details = tap(pests, 0);
		assertEquals(PestDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Aphid", ((PestsBean) details.getSerializableExtra("pestBean")).getName());

		// "All" with listType 2 lists every pest in name order. "All Crops" with listType 1 opens
		// details straight from its first row.
		Activity all = Robolectric.buildActivity(PestsListActivity.class, list(PestsListActivity.class, "All", "", 2)).setup().get();
		assertEquals(List.of("Aphid", "Blossom end rot", "Diamondback moth", "Late blight"), rows(all));
		Activity allCrops = Robolectric.buildActivity(PestsListActivity.class, list(PestsListActivity.class, "All Crops", "", 1)).setup().get();
		assertEquals(PestDetailsActivity.class.getName(), tap(allCrops, 0).getComponent().getClassName());
	}
}
