/*
 * Stand-in for ResultList of the TS5 search engine SDK, which can't be had: the documents one
 * search found.
 */
package com.cylatra.ts5.sdkcom;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResultList {
	private List<File> documents;

	ResultList(List<File> documents) {
		this.documents = documents;
	}

	public int getSize() {
		return documents.size();
	}

	public void close() {
		documents = new ArrayList<File>();
	}
}
