/*
 * Creates an AttitudeMiner, loads its default term model, and passes positive or negative
 * vocabulary file paths on to it.
 */
package com.cylatra.tm.topic;

public class SentimentModel {

	AttitudeMiner AttitudeMiner;
	
	public SentimentModel(){
		
		AttitudeMiner = new AttitudeMiner();
		AttitudeMiner.loadDefaultTermModel();
		
	}
	
	public void addPositiveVoc(String filepath){
		AttitudeMiner.addPositiveVoc(filepath);
	}
	
	public void addNegativeVoc(String filepath){
		AttitudeMiner.addNegativeVoc(filepath);
	}
	
}
