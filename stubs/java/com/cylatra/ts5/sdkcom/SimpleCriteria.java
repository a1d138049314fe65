/*
 * Stand-in for SimpleCriteria of the TS5 search engine SDK, which can't be had: the criteria of
 * one search, by the names in SearchCriteria.
 */
package com.cylatra.ts5.sdkcom;

import java.util.HashMap;

public class SimpleCriteria {
	private HashMap<String, Object> criteria = new HashMap<String, Object>();

	public void add(String name, Object value) {
		criteria.put(name, value);
	}

	public void clear() {
		criteria.clear();
	}

	Object get(String name) {
		return criteria.get(name);
	}
}
