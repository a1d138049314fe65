/*
 * Orders Terms by score, highest first; equal scores compare as 0.
 */
package com.cylatra.tm.document;

import java.util.Comparator;

public class TermComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{ 
		// Any argument that is not a Term throws ClassCastException.
		Term c1 = (Term)o1; 
		Term c2 = (Term)o2; 
		if(c1.score < c2.score)
			return 1;
		else if(c1.score > c2.score)
			return -1;
		return 0;
	}
}
