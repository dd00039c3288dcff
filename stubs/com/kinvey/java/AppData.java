/*
 * Stand-in for the Kinvey SDK (see com.kinvey.android.Client): reads a collection from
 * <kinvey.data>/<collection>.json and maps its entities onto the entity class. A missing or
 * unreadable collection is the backend failing: execute() throws IOException.
 */
package com.kinvey.java;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.GenericData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AppData<T> {

	private final String collection;
	private final Class<T> type;

	public AppData(String collection, Class<T> type) {
		this.collection = collection;
		this.type = type;
	}

	public Get getBlocking(Query query) {
		return new Get(query);
	}

	public class Get {

		private final Query query;

		Get(Query query) {
			this.query = query;
		}

		@SuppressWarnings("unchecked")
		public T[] execute() throws IOException {
			File file = new File(System.getProperty("kinvey.data", "stubs/kinvey"), collection + ".json");
			List<T> found = new ArrayList<T>();
			InputStream in = new FileInputStream(file);
			try {
				Collection<T> all = GsonFactory.getDefaultInstance().createJsonParser(in, StandardCharsets.UTF_8)
						.parseArray(ArrayList.class, type);
				for (T entity : all) {
					if (query.matches((GenericData) entity)) {
						found.add(entity);
					}
				}
			} catch (RuntimeException e) {
				throw new IOException("Unreadable collection " + collection, e);
			} finally {
				in.close();
			}
			return found.toArray((T[]) Array.newInstance(type, found.size()));
		}
	}
}
