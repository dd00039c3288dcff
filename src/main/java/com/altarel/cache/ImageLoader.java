/*
 * Shows a bitmap for each ImageView by url, trying an in-memory LRU cache, then a file in the
 * app's image folder, then a download. DisplayImage runs on the caller's thread: it records the
 * url as the view's latest request, then shows a memory hit at once or shows the placeholder and
 * queues a PhotoLoader. PhotoLoader fetches through getBitmap and decodes through decodeFile,
 * which subclasses may override. It then caches the result and posts it to the UI thread only if
 * the view still wants that url.
 */
package com.altarel.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.altarel.common.AppProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images by url: from memory, else from the file cache (the url's hashCode in
 * AppProperties.getAppFolderPath), else downloaded into that cache. Bitmaps are scaled down
 * for list icons.
 */
public class ImageLoader {

	/**
	 * Target edge in pixels: decodeFile keeps doubling the sample size while both halved
	 * dimensions stay at least this big.
	 */
	private static final int REQUIRED_SIZE = 70;

	/**
	 * With no sizeOf override an LruCache counts entries, so this keeps the 30 most recently used
	 * bitmaps whatever their byte size.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(30);
	/**
	 * Weak keys let views that are dropped be collected along with their pending url.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Static, so every loader and subclass shares these three worker threads.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = AppProperties.getAppFolderPath(context);
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView, int placeholder) {
		// Written before any loading starts, so a later call for the same view overrides an
		// earlier pending one.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(placeholder);
			executorService.submit(new PhotoLoader(url, activity, imageView));
		}
	}

	private class PhotoLoader implements Runnable {
		final String url;
		final Activity activity;
		final ImageView imageView;

		PhotoLoader(String url, Activity activity, ImageView imageView) {
			this.url = url;
			this.activity = activity;
			this.imageView = imageView;
		}

		public void run() {
			final Bitmap bitmap = getBitmap(url);
			if (bitmap == null) {
				return;
			}
			memoryCache.put(url, bitmap);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// a recycled view may wait for another url by now
					if (url.equals(imageViews.get(imageView))) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private Bitmap getBitmap(String url) {
		// Cache file named by the url's hashCode; when it exists, no network access happens.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!f.exists()) {
			try {
				InputStream is = new URL(url).openStream();
				OutputStream os = new FileOutputStream(f);
				byte[] buffer = new byte[1024];
				int count;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
				os.close();
				is.close();
			} catch (Exception e) {
				// Drops a partly written file so the next request downloads again rather than
				// decoding a truncated image.
				f.delete();
				return null;
			}
		}
		return decodeFile(f);
	}

	protected Bitmap decodeFile(File f) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), bounds);
		int scale = 1;
		// Example: for 640x480 the halves 320x240 and 160x120 both pass, so scale reaches 4; the
		// next halves, 80x60, fail on height, so it decodes at about 160x120.
		while (bounds.outWidth / scale / 2 >= REQUIRED_SIZE && bounds.outHeight / scale / 2 >= REQUIRED_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), options);
	}
}
