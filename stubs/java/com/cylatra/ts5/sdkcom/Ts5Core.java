/*
 * Stand-in for Ts5Core of the TS5 search engine SDK, which can't be had: only the members that
 * util.TFIDF_Search calls. initialize reads an SDK ini whose [DataSource] section names, for each
 * data source, the folder of UTF-8 text files (one document a file) that the source searches:
 *
 *   [DataSource]
 *   Cdri=./conf/cdri
 *
 * A relative folder resolves against the working directory.
 */
package com.cylatra.ts5.sdkcom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class Ts5Core {
	private IndexDbManager indexDbManager;
	private SearchService searchService;

	public void initialize(String iniPath) throws Exception {
		File ini = new File(iniPath);
		if (!ini.isFile())
			throw new Exception("SDK ini not found: " + iniPath);
		indexDbManager = new IndexDbManager();
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(ini), "UTF-8"));
		try {
			String section = "";
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.equals("") || line.startsWith("#") || line.startsWith(";"))
					continue;
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
					continue;
				}
				int eq = line.indexOf('=');
				if (section.equalsIgnoreCase("DataSource") && eq > 0)
					indexDbManager.addDataSource(line.substring(0, eq).trim(), new File(line.substring(eq + 1).trim()));
			}
		} finally {
			br.close();
		}
		searchService = new SearchService(indexDbManager);
	}

	public IndexDbManager getIndexDbManager() {
		return indexDbManager;
	}

	public SearchService getSearchService() {
		return searchService;
	}
}
