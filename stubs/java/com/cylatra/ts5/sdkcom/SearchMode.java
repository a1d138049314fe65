/*
 * Stand-in for SearchMode of the TS5 search engine SDK, which can't be had: the one mode that
 * util.TFIDF_Search asks for, a plain keyword search.
 */
package com.cylatra.ts5.sdkcom;

public enum SearchMode {
	NORMAL
}
