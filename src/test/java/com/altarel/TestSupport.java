package com.altarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
}
