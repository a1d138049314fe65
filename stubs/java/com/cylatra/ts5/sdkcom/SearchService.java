/*
 * Stand-in for SearchService of the TS5 search engine SDK, which can't be had: only the members
 * that util.TFIDF_Search calls. A search reads the documents of the data source named in the
 * criteria and keeps those holding the keyword as written; of the hits in file-name order it
 * returns the count asked for from the start given. CRITERIA_CHINESE_CONVERT is accepted, but this
 * stand-in has no simplified/traditional table, so the keyword is matched only as written. The
 * result marks are kept for hit highlighting, which this stand-in's results (document counts) do
 * not carry.
 */
package com.cylatra.ts5.sdkcom;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class SearchService {
	private IndexDbManager indexDbManager;
	private String errorMessage = "";
	private String markStart = "";
	private String markEnd = "";

	SearchService(IndexDbManager indexDbManager) {
		this.indexDbManager = indexDbManager;
	}

	public void setResultMark(String start, String end) {
		markStart = start;
		markEnd = end;
	}

	public ResultList searchBySimpleCriteria(SimpleCriteria criteria, int start, int count) {
		errorMessage = "";
		ArrayList<File> hits = new ArrayList<File>();
		Object source = criteria.get(SearchCriteria.CRITERIA_DATA_SOURCE);
		Object keyword = criteria.get(SearchCriteria.CRITERIA_KEYWORD);
		File folder = indexDbManager.getDataSource(String.valueOf(source));
		if (folder == null || !folder.isDirectory()) {
			errorMessage = "unknown data source: " + source;
			return new ResultList(hits);
		}
		if (keyword == null || keyword.toString().trim().equals("")) {
			errorMessage = "no keyword";
			return new ResultList(hits);
		}
		File[] files = folder.listFiles();
		Arrays.sort(files);
		int found = 0;
		for (File f : files) {
			if (hits.size() >= count)
				break;
			try {
				if (!f.isFile() || !new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(keyword.toString()))
					continue;
			} catch (Exception e) {
				errorMessage = "cannot read " + f + ": " + e.getMessage();
				return new ResultList(new ArrayList<File>());
			}
			if (found++ >= start)
				hits.add(f);
		}
		return new ResultList(hits);
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
