/*
 * Orders entities by descending score, then longer content first. For example, scores 3 and 2 put
 * 3 first, and at equal scores "abc" comes before "ab".
 */
package com.cylatra.tm.document;

import java.util.Comparator;

public class SemanticEntityComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{ 
		SemanticEntity c1 = (SemanticEntity)o1; 
		SemanticEntity c2 = (SemanticEntity)o2; 
		if(c1.score < c2.score)
			return 1;
		else if(c1.score > c2.score)
			return -1;
		else if(c1.content.length()<c2.content.length())
			return 1;
		else if(c1.content.length()>c2.content.length())
			return -1;
		return 0;
	}
}
