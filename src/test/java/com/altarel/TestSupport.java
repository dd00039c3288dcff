package com.altarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.altarel.database.CropDao;
import com.altarel.database.PestsDao;
import com.altarel.model.Crops;
import com.altarel.model.Pests;
import com.kinvey.java.AppData;
import com.kinvey.java.Query;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for the app's background work, and points the Kinvey stand-in at a test's data. */
public final class TestSupport {

	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** A backend folder holding the given collections, as name and JSON pairs. */
	public static void backend(File dir, String... collections) throws IOException {
		for (int i = 0; i < collections.length; i += 2) {
			Files.writeString(new File(dir, collections[i] + ".json").toPath(), collections[i + 1]);
		}
		System.setProperty("kinvey.data", dir.getPath());
	}

	/** The stand-in's sample crops and pests, stored as the first start stores them. */
	public static void seedSampleData(Context context) throws IOException {
		CropDao crops = new CropDao(context);
		for (Crops crop : new AppData<>("crops", Crops.class).getBlocking(new Query()).execute()) {
			crops.insertData(crop);
		}
		PestsDao pests = new PestsDao(context);
		for (Pests pest : new AppData<>("pests", Pests.class).getBlocking(new Query()).execute()) {
			pests.insertData(pest);
		}
	}
}
