/*
 * Stand-in for the Kinvey Android SDK and its backend, which can't be had here. The backend's
 * data is a folder with one JSON array per collection, <collection>.json, set by the system
 * property "kinvey.data" (default stubs/kinvey). Only the calls the app makes are here.
 */
package com.kinvey.android;

import android.content.Context;

import com.kinvey.java.Query;
import com.kinvey.java.User;

public class Client {

	private final User user = new User();

	public static class Builder {

		public Builder(String appKey, String appSecret, Context context) {
		}

		public Client build() {
			return new Client();
		}
	}

	public User user() {
		return user;
	}

	public Query query() {
		return new Query();
	}

	public <T> AsyncAppData<T> appData(String collection, Class<T> type) {
		return new AsyncAppData<T>(collection, type);
	}
}
