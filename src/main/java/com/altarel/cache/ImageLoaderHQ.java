package com.altarel.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * The ImageLoader of the main grid's tiles: bitmaps keep their full quality.
 */
public class ImageLoaderHQ extends ImageLoader {

	public ImageLoaderHQ(Context context) {
		super(context);
	}

	@Override
	protected Bitmap decodeFile(File f) {
		return BitmapFactory.decodeFile(f.getPath());
	}
}
