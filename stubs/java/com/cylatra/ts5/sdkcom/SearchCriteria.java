/*
 * Stand-in for SearchCriteria of the TS5 search engine SDK, which can't be had: the names of the
 * criteria that util.TFIDF_Search adds to a SimpleCriteria.
 */
package com.cylatra.ts5.sdkcom;

public class SearchCriteria {
	public static final String CRITERIA_DATA_SOURCE = "DataSource";
	public static final String CRITERIA_SEARCH_MODE = "SearchMode";
	public static final String CRITERIA_KEYWORD = "Keyword";
	public static final String CRITERIA_CHINESE_CONVERT = "ChineseConvert";
}
