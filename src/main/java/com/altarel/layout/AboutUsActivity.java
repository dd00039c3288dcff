/*
 * Shows a static About page: the HTML from the about_text string is rendered into a TextView, and
 * the menu button just closes the screen. Flurry registration follows onStart and onStop, and a
 * page view is logged on create.
 */
package com.altarel.layout;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.altarel.common.AppProperties;
import com.flurry.android.FlurryAgent;

public class AboutUsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		try {
			FlurryAgent.onPageView();
		} catch (Exception e) {

		}

		// The low bits of screenLayout give the size class, and only normal-size screens are
		// locked to portrait, so larger screens may still rotate.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		AppProperties.overrideFonts(this, findViewById(android.R.id.content));

		TextView tvAbout = (TextView) findViewById(R.id.aboutText);
		tvAbout.setText(Html.fromHtml(getString(R.string.about_text)));

		findViewById(R.id.menuBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStop() {
		try {
			AppProperties.unRegisterFlurry(this);
		} catch (Exception e) {

		}
		super.onStop();
	}

	@Override
	protected void onStart() {
		try {
			AppProperties.registerFlurry(this);
		} catch (Exception e) {

		}
		super.onStart();
	}

}
