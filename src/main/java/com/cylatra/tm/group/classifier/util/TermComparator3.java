/*
 * Orders CategoryTerm objects by ig descending, so the highest weight sorts first; equal ig values
 * tie.
 */
package com.cylatra.tm.group.classifier.util;

import java.util.Comparator;

public class TermComparator3 implements Comparator {

	public int compare(Object o1, Object o2) {

		float t1 = ((CategoryTerm) o1).ig;
		float t2 = ((CategoryTerm) o2).ig;

		if (t1 < t2)
			return 1;
		else if (t1 > t2)
			return -1;
		else
			return 0;
	}
}
