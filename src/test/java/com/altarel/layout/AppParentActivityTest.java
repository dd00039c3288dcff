/*
 * Drives the home activity under Robolectric and checks its startup and navigation paths:
 * first-run download, offline start, backend failure, leaving mid-download, incremental update,
 * version-upgrade wipe, the disclaimer, the crops/pests switch, search and drawer navigation.
 * launch() builds the activity and returns only once the intro video wrapper is hidden. tiles(),
 * tap(), back() and page() read and poke the grid, the key handler and the drawer list. The other
 * layout tests reuse launch() and page(). After each test, the kinvey.data system property is
 * cleared and the database is closed, so state from one test does not reach the next.
 */
package com.altarel.layout;

import static com.altarel.TestSupport.backend;
import static com.altarel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.altarel.common.AppSharedPreference;
import com.altarel.database.AppDatabase;
import com.altarel.database.CommonDao;
import com.altarel.model.CropsBean;
import com.altarel.model.Pages;
import com.altarel.model.PestsBean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppParentActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs after every test, including failed ones, so a changed backend property or open database
	 * cannot leak into the next test.
	 */
	@After
	public void sampleBackendAndNewDatabase() {
		System.clearProperty("kinvey.data");
		AppDatabase.closedatabase();
	}

	/**
	 * setup() runs create, start and resume. waitUntil then polls until the intro video wrapper is
	 * GONE, so callers see the home grid rather than the intro.
	 */
	static AppParentActivity launch() throws InterruptedException {
		final AppParentActivity activity = Robolectric.buildActivity(AppParentActivity.class).setup().get();
		final View video = activity.findViewById(R.id.videoWrapper);
		waitUntil(() -> video.getVisibility() == View.GONE);
		return activity;
	}

	/**
	 * Builds each grid cell through the adapter and reads the name from its CropsBean tag. The
	 * pests grid tags its cells the same way. While the adapter is still null the loop stops at
	 * once and returns an empty list, so this can be polled inside waitUntil.
	 */
	static List<String> tiles(AppParentActivity activity) {
		GridView grid = ((MainFragment) activity.mainFragment).gridview;
		List<String> names = new ArrayList<>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			names.add(((CropsBean) grid.getAdapter().getView(i, null, grid).getTag()).getName());
		}
		return names;
	}

	@Test
	public void firstStartDownloadsTheDataAndShowsTheCropsGridAndTheDisclaimer() throws Exception {
		AppParentActivity activity = launch();

		// "All Crops" comes first, followed by the sample crops. The set flag and the filled
		// tblPests show the first download finished. The disclaimer is the latest dialog on a
		// first start.
		assertEquals(List.of("All Crops", "Cabbage", "Rice", "Tomato"), tiles(activity));
		assertTrue(AppSharedPreference.getBoolean(activity, "hasInitDataLoaded"));
		assertTrue(new CommonDao(activity).checkDataExists("tblPests"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offlineFirstStartShowsTheNoConnectionDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection. The dialog appears during
		// setup(), so no waiting is needed.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(AppParentActivity.class).setup();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("No active Internet connection"));
	}

	@Test
	public void backendFailureShowsTheLoadingFailedDialog() throws Exception {
		// With the backend pointed at the empty temporary folder, the first load fails, so the
		// failure dialog shows and hasInitDataLoaded stays false.
		backend(folder.getRoot());
		launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Loading Data Failed", shadowOf(dialog).getTitle().toString());
		assertFalse(AppSharedPreference.getBoolean(RuntimeEnvironment.getApplication(), "hasInitDataLoaded"));
	}

	@Test
	public void leavingDuringTheFirstDownloadStopsNothingAndKeepsTheData() throws Exception {
		// The first queued task blocks AsyncTask's serial executor on the latch. The download
		// queued during setup() therefore cannot run until the activity has been paused, stopped
		// and destroyed.
		final CountDownLatch left = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				left.await();
			} catch (InterruptedException e) {
			}
		});
		Robolectric.buildActivity(AppParentActivity.class).setup().pause().stop().destroy();
		left.countDown();
		// The serial executor runs tasks one at a time in order, so this task runs only after the
		// download task. The await therefore proves the download ran, and idle() then delivers its
		// main-thread callbacks.
		CountDownLatch downloaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
		assertTrue(downloaded.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(new CommonDao(RuntimeEnvironment.getApplication()).checkDataExists("tblPests"));
	}

	@Test
	public void laterStartFetchesOnlyNewerRecordsAndAppliesThem() throws Exception {
		// The first launch stores the sample data. The backend is then switched to records
		// carrying _kmd.lmt dates for the second start.
		launch();
		String photos = "\"photo\": [{\"path\": \"a.png\"}, {\"path\": \"b.png\"}]";
		backend(folder.getRoot(), "crops", "[{\"_id\": \"c1\", \"name\": \"Tomatoes\", " + photos + ", \"_kmd\": {\"lmt\": \"2015-01-01\"}},"
				+ "{\"_id\": \"c2\", \"isDeleted\": \"yes\", \"_kmd\": {\"lmt\": \"2015-01-01\"}},"
				+ "{\"_id\": \"c3\", \"isHidden\": \"true\", \"_kmd\": {\"lmt\": \"2015-01-01\"}},"
				+ "{\"_id\": \"c8\", \"name\": \"Old\", " + photos + ", \"_kmd\": {\"lmt\": \"2014-01-01\"}},"
				+ "{\"_id\": \"c9\", \"name\": \"Maize\", " + photos + ", \"_kmd\": {\"lmt\": \"2015-01-01\"}}]",
				"pests", "[{\"_id\": \"p1\", \"name\": \"Green aphid\", \"_kmd\": {\"lmt\": \"2015-01-01\"}},"
						+ "{\"_id\": \"p9\", \"name\": \"Gone\", \"isDeleted\": \"yes\", \"_kmd\": {\"lmt\": \"2015-01-01\"}}]");

		// The expected grid keeps only All Crops, Maize and Tomatoes. c1 is renamed and c9 is
		// added, while c8, with the older lmt, does not appear. The isDeleted and isHidden records
		// take crops off the grid.
		final AppParentActivity activity = Robolectric.buildActivity(AppParentActivity.class).setup().get();
		final CommonDao dao = new CommonDao(activity);
		// The update finishes after setup() returns, so both the grid and the pest table are
		// polled.
		waitUntil(() -> tiles(activity).contains("Maize") && dao.checkRecExists("tblPests", "name='Green aphid'"));

		assertEquals(List.of("All Crops", "Maize", "Tomatoes"), tiles(activity));
		assertFalse(dao.checkRecExists("tblPests", "id='p9'"));
	}

	@Test
	public void versionUpgradeWipesTheDataAndImagesAndDownloadsAgain() throws Exception {
		// A stale row, a stale image file and an older prevVersion make the second launch act as
		// an upgrade. It deletes the images, reloads the sample crops and stores the current
		// version number.
		AppParentActivity first = launch();
		CommonDao dao = new CommonDao(first);
		dao.runQuery("INSERT INTO tblCrops (id, name) VALUES ('stale', 'Stale')");
		File stale = new File(first.getFilesDir(), "images/stale");
		// createNewFile needs the images folder to exist, and the first launch must have created
		// it.
		assertTrue(stale.createNewFile());
		AppSharedPreference.putInteger(first, "prevVersion", 14000);

		AppParentActivity activity = launch();

		assertFalse(stale.exists());
		assertEquals(List.of("All Crops", "Cabbage", "Rice", "Tomato"), tiles(activity));
		assertEquals(14344, AppSharedPreference.getInteger(activity, "prevVersion", 0));
	}

	@Test
	public void acceptedDisclaimerIsKept() throws Exception {
		launch();
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		disclaimer.findViewById(R.id.accept_btn).performClick();
		assertFalse(disclaimer.isShowing());
		// Clearing the recorded dialogs means the null at the next launch shows that no disclaimer
		// was shown after acceptance.
		ShadowDialog.reset();

		launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void cropsAndPestsButtonsSwitchTheGridAndTheirArt() throws Exception {
		AppParentActivity activity = launch();
		MainFragment main = (MainFragment) activity.mainFragment;

		// The pests button swaps the grid to the four pest groups and swaps both buttons' art. The
		// crops button then restores the four crop tiles.
		main.btnPests.performClick();
		assertEquals(List.of("All", "Insects", "Disorders", "Diseases"), tiles(activity));
		assertEquals(R.drawable.pest_selected, shadowOf(main.btnPests.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.crops_unselected, shadowOf(main.btnCrops.getDrawable()).getCreatedFromResId());

		main.btnCrops.performClick();
		assertEquals(4, tiles(activity).size());
		assertEquals("All Crops", tiles(activity).get(0));
		assertEquals(R.drawable.crops_selected, shadowOf(main.btnCrops.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Clicks the built cell at the position and returns the next started intent that the shadow
	 * recorded, or null if none was started.
	 */
	static Intent tap(AppParentActivity activity, int position) {
		GridView grid = ((MainFragment) activity.mainFragment).gridview;
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void gridTapsOpenTheListsOfTheTile() throws Exception {
		AppParentActivity activity = launch();

		// Position 3 is Tomato in the crops grid. A single crop opens its list with listType 1,
		// while All Crops uses listType 2 and the title "All".
		Intent crop = tap(activity, 3);
		assertEquals(PestsListActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals("Tomato", crop.getStringExtra("name"));
		assertEquals(1, crop.getIntExtra("listType", 0));

		Intent allCrops = tap(activity, 0);
		assertEquals(2, allCrops.getIntExtra("listType", 0));
		assertEquals("All", allCrops.getStringExtra("title"));

		((MainFragment) activity.mainFragment).changeSelection(2);
		Intent all = tap(activity, 0);
		assertEquals(PestsListActivity.class.getName(), all.getComponent().getClassName());
		assertEquals(2, all.getIntExtra("listType", 0));

		Intent category = tap(activity, 3);
		assertEquals(CropsListActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("Disease", category.getStringExtra("category"));
	}

	@Test
	public void searchShowsMatchingPestsUntilClearedOrBack() throws Exception {
		AppParentActivity activity = launch();
		MainFragment main = (MainFragment) activity.mainFragment;

		// Any text replaces the grid with the result list. Matching goes beyond the pest name and
		// ignores case, since "greenfly" finds one pest and "PHYTOPHTHORA" finds Late blight.
		main.searchText.setText("greenfly");
		assertEquals(View.VISIBLE, main.listView.getVisibility());
		assertEquals(View.GONE, main.gridview.getVisibility());
		assertEquals(1, main.listView.getAdapter().getCount());
		main.searchText.setText("PHYTOPHTHORA");
		View row = main.listView.getAdapter().getView(0, null, main.listView);
		main.listView.performItemClick(row, 0, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(PestDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Late blight", ((PestsBean) details.getSerializableExtra("pestBean")).getName());

		main.clearSearch.performClick();
		assertEquals(View.VISIBLE, main.gridview.getVisibility());

		main.searchText.setText("blight");
		// Back during a search clears the text and restores the grid instead of finishing the
		// activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, main.gridview.getVisibility());
		assertEquals("", main.searchText.getText().toString());
		assertFalse(activity.isFinishing());
	}

	static boolean back(AppParentActivity activity) {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Clicks every drawer row whose Pages tag title equals the title. With no match, nothing is
	 * clicked.
	 */
	static void page(AppParentActivity activity, String title) {
		ListView pages = activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < pages.getAdapter().getCount(); i++) {
			View row = pages.getAdapter().getView(i, null, pages);
			if (((Pages) row.getTag()).getTitle().equals(title)) {
				pages.performItemClick(row, i, 0);
			}
		}
	}

	@Test
	public void drawerOpensSwitchesModesAndScreensAndBackClosesPopsOrExits() throws Exception {
		final AppParentActivity activity = launch();
		final DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		final View pages = activity.findViewById(R.id.drawerWrapper);

		// The drawer opens with an animation, and computeScroll inside the poll advances it.
		activity.findViewById(R.id.menuBtn).performClick();
		waitUntil(() -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(pages);
		});
		page(activity, "Browse By Pests");
		assertEquals(2, ((MainFragment) activity.mainFragment).currentSelected);
		page(activity, "About Us");
		assertEquals(AboutUsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		page(activity, "Gallery");
		// Fragment replacement is committed asynchronously, so pending transactions run before the
		// content frame is checked.
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof GalleryListFragment);
		// Back from the gallery pops to the home fragment and restores the "Home" title.
		back(activity);
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
		assertEquals("Home", activity.getTitle().toString());

		// The drawer is opened without animation. Back then closes it with an animation, which the
		// poll advances.
		drawer.openDrawer(pages, false);
		back(activity);
		waitUntil(() -> {
			drawer.computeScroll();
			return !drawer.isDrawerOpen(pages);
		});
		// From home, the first back keeps the activity open and only the second one finishes it.
		back(activity);
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());
	}
}
