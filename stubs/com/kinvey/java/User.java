/*
 * Stand-in for the Kinvey SDK's implicit-user sign-in (see com.kinvey.android.Client): a login
 * takes a new id and never fails.
 */
package com.kinvey.java;

import android.os.Handler;
import android.os.Looper;

import com.kinvey.android.callback.KinveyUserCallback;

import java.io.IOException;
import java.util.UUID;

public class User {

	private String id;

	public boolean isUserLoggedIn() {
		return id != null;
	}

	public String getId() {
		return id;
	}

	public LoginRequest loginBlocking() {
		return new LoginRequest();
	}

	public void login(final KinveyUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					callback.onSuccess(loginBlocking().execute());
				} catch (IOException e) {
					callback.onFailure(e);
				}
			}
		});
	}

	public class LoginRequest {

		public User execute() throws IOException {
			id = UUID.randomUUID().toString();
			return User.this;
		}
	}
}
