/*
 * Stand-in for the Kinvey Android SDK (see com.kinvey.android.Client): the answer to a login,
 * delivered on the main thread.
 */
package com.kinvey.android.callback;

import com.kinvey.java.User;

public interface KinveyUserCallback {

	void onSuccess(User result);

	void onFailure(Throwable error);
}
