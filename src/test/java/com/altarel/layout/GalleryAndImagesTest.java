/*
 * Checks the gallery fragment opened from the drawer and image loading in grid tiles and list
 * rows. It reuses launch() and page() from the home activity test. loadedWidth() tells a decoded
 * bitmap from a resource placeholder, so polling for a given width means the real image arrived.
 * Some tests point the backend at the empty temporary folder to make fetches fail. The kinvey.data
 * property is cleared and the database closed after each test.
 */
package com.altarel.layout;

import static com.altarel.TestSupport.backend;
import static com.altarel.TestSupport.waitUntil;
import static com.altarel.layout.AppParentActivityTest.launch;
import static com.altarel.layout.AppParentActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.altarel.common.AppProperties;
import com.altarel.database.AppDatabase;
import com.altarel.database.CommonDao;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryAndImagesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void sampleBackendAndNewDatabase() {
		System.clearProperty("kinvey.data");
		AppDatabase.closedatabase();
	}

	/**
	 * Opens the gallery through the drawer, runs pending fragment transactions, and returns the
	 * fragment now in the content frame.
	 */
	static GalleryListFragment gallery(AppParentActivity activity) {
		page(activity, "Gallery");
		activity.getFragmentManager().executePendingTransactions();
		return (GalleryListFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Returns the bitmap width only for a BitmapDrawable that was not created from a resource id
	 * (-1). Placeholders give 0.
	 */
	static int loadedWidth(ImageView image) {
		return image.getDrawable() instanceof BitmapDrawable && shadowOf(image.getDrawable()).getCreatedFromResId() == -1
				? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void galleryShowsTheCollectionInSortOrderAndOpensTheFlipper() throws Exception {
		AppParentActivity activity = launch();
		final GalleryListFragment gallery = gallery(activity);
		// imageAdapter is set only after the fetch answers. The paths come back in the sample's
		// sort order.
		waitUntil(() -> gallery.imageAdapter != null);
		assertEquals(List.of("insect.png", "disease.png", "Disorder.png"), gallery.imagesListOnlyUrl);

		GridView grid = gallery.view.findViewById(R.id.gridview);
		// The tile handles its own click, so performClick is used instead of an item click. Tile 1
		// opens the flipper at index 1 with the captions.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent flipper = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageViewFlipper.class.getName(), flipper.getComponent().getClassName());
		assertEquals(1, flipper.getIntExtra("position", 0));
		assertEquals("Blighted tomato leaf", flipper.getStringArrayListExtra("imagesTexts").get(1));
	}

	@Test
	public void galleryOfflineShowsTheDialogAndABackendErrorAToast() throws Exception {
		AppParentActivity activity = launch();
		// The backend is switched after launch, so only the gallery fetch fails, and it reports
		// the failure in a toast starting "Error: ".
		backend(folder.getRoot());
		final GalleryListFragment gallery = gallery(activity);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// A null KeyEvent is passed, so the back handling here does not read the event. Reopening
		// the gallery with no network then shows the no-connection dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		gallery(activity);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("No active Internet"));
	}

	@Test
	public void galleryEntryWithoutMediaShowsAndATapOnItSaysInvalid() throws Exception {
		AppParentActivity activity = launch();
		// A record with only sort and imageText still gets a tile, and tapping it toasts "Invalid
		// Image!".
		backend(folder.getRoot(), "gallery", "[{\"sort\": 1, \"imageText\": \"No photo yet\"}]");
		final GalleryListFragment gallery = gallery(activity);
		waitUntil(() -> gallery.imageAdapter != null);

		GridView grid = gallery.view.findViewById(R.id.gridview);
		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals("Invalid Image!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingBeforeTheGalleryAnswersClosesItsDialogAndStopsNothing() throws Exception {
		ActivityController<AppParentActivity> controller = Robolectric.buildActivity(AppParentActivity.class).setup();
		final View video = controller.get().findViewById(R.id.videoWrapper);
		waitUntil(() -> video.getVisibility() == View.GONE);
		backend(folder.getRoot());
		GalleryListFragment gallery = gallery(controller.get());

		// Destroying the activity dismisses the progress dialog. The loop then gives the failing
		// fetch about half a second to post its answer. No toast appears after leaving.
		controller.pause().stop().destroy();
		assertFalse(gallery.pd.isShowing());
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gridTilesShowTheBundledImages() throws Exception {
		AppParentActivity activity = launch();
		final MainFragment main = (MainFragment) activity.mainFragment;
		final ImageView allCrops = main.gridview.getAdapter().getView(0, null, main.gridview).findViewById(R.id.assetcontrol_img);
		// 200 is the width of the bundled tile image. Each of the four pest tiles must load it as
		// well.
		waitUntil(() -> loadedWidth(allCrops) == 200);

		main.changeSelection(2);
		for (int i = 0; i < 4; i++) {
			final ImageView tile = main.gridview.getAdapter().getView(i, null, main.gridview).findViewById(R.id.assetcontrol_img);
			waitUntil(() -> loadedWidth(tile) == 200);
		}
	}

	@Test
	public void listRowShowsAnImageDownloadedOverHttpAndAnUnknownOneKeepsThePlaceholder() throws Exception {
		// Port 0 picks a free port. The server answers every path with the bytes of a bundled PNG.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final byte[] png = Files.readAllBytes(new File("src/main/res/drawable/holder_pest_detail.png").toPath());
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/aphid.png";
		Context context = RuntimeEnvironment.getApplication();
		// h1's thumbnail is the local URL and h2's is a name the app cannot resolve. The name
		// "All" lists both pests, in the order Aphid then Beetle.
		new CommonDao(context).runQuery("INSERT INTO tblPests (id, name, thumbnail) VALUES ('h1', 'Aphid', '" + url
				+ "'), ('h2', 'Beetle', 'unknown.png')");
		Intent intent = new Intent(context, PestsListActivity.class).putExtra("name", "All");
		PestsListActivity activity = Robolectric.buildActivity(PestsListActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		final ImageView downloaded = list.getAdapter().getView(0, null, list).findViewById(R.id.ivIcon);
		ImageView unknown = list.getAdapter().getView(1, null, list).findViewById(R.id.ivIcon);

		// 100 is the width of the served PNG. The downloaded file is cached in the app folder
		// under url.hashCode(), and the unknown thumbnail keeps the img1 placeholder.
		waitUntil(() -> loadedWidth(downloaded) == 100);
		server.stop(0);
		assertTrue(new File(AppProperties.getAppFolderPath(context), String.valueOf(url.hashCode())).exists());
		assertEquals(R.drawable.img1, shadowOf(unknown.getDrawable()).getCreatedFromResId());
	}
}
