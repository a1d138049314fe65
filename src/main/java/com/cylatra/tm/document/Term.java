/*
 * A scored term whose text is stored in both term and content. Equality and hashing use content
 * alone, so two Terms with the same text but different scores count as duplicates in sets and
 * maps.
 */
package com.cylatra.tm.document;

import java.text.DecimalFormat;

public class Term extends SemanticEntity{
	
	public String term;
	public int Digit = 4;
	public Term(String term, float score){
		this.term = term;
		this.content = term;
		this.score = score;
	}
	public Term(String term, float score,String topicType){
		this.term = term;
		this.content = term;
		this.score = score;
		this.topicType = topicType;
	}
	public String toString()
	{
		return "[" + term + ",(" + (score) + ")]";
	}

	public int hashCode(){
		return this.content.hashCode();
	}

	public boolean equals(Object obj){
		Term term = (Term)obj;
		if (term.content.equals(this.content)) return true;
		else return false;
	}
	/**
	 * Digit<=0時輸出#.####
	 * Digit>0時小數點後輸出Digit個#
	 *
	 * @return 格式化後的分數
	 */
	public String GetFormattedScore(){
		String s = "#.";
		// Digit 4 and Digit of 0 or less both fall to the fixed "#.####" pattern. Other positive
		// values build a pattern with that many decimal places. For example, Digit 2 gives "#.##",
		// so a score of 3.14159 formats as "3.14".
		if(Digit>0&&Digit!=4){
			String symbol = "#";
			for(int i =0; i < Digit;i++)
			{
				s+=symbol;
			}
		}else{
			s = "#.####";
		}
		DecimalFormat df = new DecimalFormat(s);
		return df.format(score);

	}
}
