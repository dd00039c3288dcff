/*
 * Stand-in for the Kinvey Android SDK (see com.kinvey.android.Client): the answer to a list
 * request, delivered on the main thread.
 */
package com.kinvey.android.callback;

public interface KinveyListCallback<T> {

	void onSuccess(T[] result);

	void onFailure(Throwable error);
}
