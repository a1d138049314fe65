/*
 * Holds one extraction's input text, tag-marked HTML and per-tag character counts.
 */
package com.cylatra.tm.topic;

class SPRSet{
	public String plainContent;
	public String markedContent;
	public int totCharcount;
	public int posCharCount;
	public int negCharCount;
	
	public void SPRSet(){
		
	}
}
