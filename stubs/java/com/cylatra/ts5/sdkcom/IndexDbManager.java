/*
 * Stand-in for IndexDbManager of the TS5 search engine SDK, which can't be had. It holds the data
 * sources that Ts5Core.initialize read from the SDK ini: each name with its folder of documents.
 */
package com.cylatra.ts5.sdkcom;

import java.io.File;
import java.util.HashMap;

public class IndexDbManager {
	private HashMap<String, File> dataSources = new HashMap<String, File>();

	void addDataSource(String name, File folder) {
		dataSources.put(name, folder);
	}

	File getDataSource(String name) {
		return dataSources.get(name);
	}
}
