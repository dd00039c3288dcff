package com.altarel.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide keys, fonts, analytics and the folder of cached images.
 */
public class AppProperties {

	public static final String KINVEY_KEY = "YOUR_KINVEY_APP_KEY";
	public static final String KINVEY_SECRET = "YOUR_KINVEY_APP_SECRET";
	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

	private static Typeface font;
	private static Typeface fontItalic;

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isNull(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * The date that text gives in pattern, or null when it does not match.
	 */
	public static Date parseEventDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Typeface getFont(Context context) {
		if (font == null) {
			font = Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf");
		}
		return font;
	}

	public static Typeface getFontItalic(Context context) {
		if (fontItalic == null) {
			fontItalic = Typeface.create(getFont(context), Typeface.ITALIC);
		}
		return fontItalic;
	}

	/**
	 * Puts the app font on every TextView in the tree under v. A null view is ignored.
	 */
	public static void overrideFonts(Context context, View v) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				overrideFonts(context, vg.getChildAt(i));
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(getFont(context));
		}
	}

	public static void registerFlurry(Context context) {
		FlurryAgent.onStartSession(context, FLURRY_KEY);
	}

	public static void unRegisterFlurry(Context context) {
		FlurryAgent.onEndSession(context);
	}

	/**
	 * The folder of cached images, created when missing.
	 */
	public static File getAppFolderPath(Context context) {
		File folder = new File(context.getFilesDir(), "images");
		folder.mkdirs();
		return folder;
	}
}
