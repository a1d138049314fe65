/*
 * Orders CategoryTerm objects by cidf descending, so sorting puts the largest cidf first; equal
 * values compare as zero.
 */
package com.cylatra.tm.group.classifier.util;

import java.util.Comparator;

public class TermComparator implements Comparator {
	
	public int compare(Object o1, Object o2) {
		CategoryTerm t1 = (CategoryTerm) o1;
		CategoryTerm t2 = (CategoryTerm) o2;

		if (t1.cidf < t2.cidf)
			return 1;
		else if (t1.cidf>t2.cidf)
			return -1;
		else
			return 0;
	}

}
