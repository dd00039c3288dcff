/*
 * Stand-in for the Kinvey Android SDK (see com.kinvey.android.Client): a collection read on a
 * background thread, its answer handed to the main thread.
 */
package com.kinvey.android;

import android.os.Handler;
import android.os.Looper;

import com.kinvey.android.callback.KinveyListCallback;
import com.kinvey.java.AppData;
import com.kinvey.java.Query;

public class AsyncAppData<T> extends AppData<T> {

	public AsyncAppData(String collection, Class<T> type) {
		super(collection, type);
	}

	public void get(final Query query, final KinveyListCallback<T> callback) {
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					final T[] result = getBlocking(query).execute();
					mainThread.post(new Runnable() {
						public void run() {
							callback.onSuccess(result);
						}
					});
				} catch (final Exception e) {
					mainThread.post(new Runnable() {
						public void run() {
							callback.onFailure(e);
						}
					});
				}
			}
		}).start();
	}
}
