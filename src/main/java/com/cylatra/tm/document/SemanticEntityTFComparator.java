/*
 * Orders entities by occurrence count first, which is the number of ";"-separated pieces in
 * index_Position, most first. Ties then go to the higher score, then to the longer content. For
 * example, "3;10;25" (three occurrences) sorts before "7" (one).
 */
package com.cylatra.tm.document;

import java.util.Comparator;

public class SemanticEntityTFComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{ 
		SemanticEntity t1 = (SemanticEntity)o1; 
		SemanticEntity t2 = (SemanticEntity)o2; 
		if(t1.index_Position.split(";").length < t2.index_Position.split(";").length)
			return 1;
		else if(t1.index_Position.split(";").length > t2.index_Position.split(";").length)
			return -1;
		else if(t1.score<t2.score)
			return 1;
		else if(t1.score>t2.score)
			return -1;
		else if(t1.content.length()<t2.content.length())
			return 1;
		else if(t1.content.length()>t2.content.length())
			return -1;
		return 0;
	}
}
