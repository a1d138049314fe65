/*
 * Holds a target term, its sentiment term, a count and extra terms grouped by Type. The per-type
 * sets are LinkedHashSets, so terms keep insertion order and duplicates are dropped.
 * getAdditionalTermSet returns null for a type that never had anything added.
 */
package com.cylatra.tm.topic;

import java.util.HashMap;
import java.util.LinkedHashSet;

public class SentimentEntity {
	enum Type{
		Reverse,
		ExclusiveReverse,
		Degree
	}
	/**target term*/
	private String term;
	/**target sentiment term*/
	private String sentimentTerm;
	private int count ;
	private HashMap<Type,LinkedHashSet<String>> additionalTermMap;
	
	public SentimentEntity(){
		term = "";
		sentimentTerm = "";
		count = 0;
		additionalTermMap = new HashMap<Type,LinkedHashSet<String>>();
	}
	
	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getSentimentTerm() {
		return sentimentTerm;
	}

	public void setSentimentTerm(String sentimentTerm) {
		this.sentimentTerm = sentimentTerm;
	}

	public HashMap<Type,LinkedHashSet<String>> getAdditionalTermMap() {
		return additionalTermMap;
	}
	
	public LinkedHashSet<String> getAdditionalTermSet(Type type) {
		return additionalTermMap.get(type);
	}
	
	/**
	 * The first set added for a type is stored as given, so later additions to that type also
	 * change the caller's set; after that, sets are merged in.
	 */
	public void addAdditionalTermSet(Type type,LinkedHashSet<String> additionalTermList) {
		if(additionalTermMap.containsKey(type) == false)
			additionalTermMap.put(type, additionalTermList);
		else
			additionalTermMap.get(type).addAll(additionalTermList);
	}
	
	public void addAdditionalTerm(Type type,String additionalTerm) {
		if(additionalTermMap.containsKey(type) == false){
			LinkedHashSet<String> additionalTermList = new LinkedHashSet<String>();
			additionalTermMap.put(type, additionalTermList);
		}
		additionalTermMap.get(type).add(additionalTerm);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
