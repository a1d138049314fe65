/*
 * Lists the four summary limit styles, each tied to the int code of the same-named Summarizer
 * constant.
 */
package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

public enum SummarizerLimitStyle {
    LIMIT_BY_PERCENTAGE(1),
    LIMIT_BY_CHAR_NUMBER(2),
    LIMIT_BY_SENTENCE_NUMBER(3),
    LIMIT_BY_SENTENCE_SCORE(4);
	
	private final int value;
	
	private SummarizerLimitStyle(int value){
		this.value =value;
	}

	/**
	 * The returned code is the int that Summarizer.setLimitStyle expects.
	 */
	public int getValue(){
		return this.value;
	}
}
