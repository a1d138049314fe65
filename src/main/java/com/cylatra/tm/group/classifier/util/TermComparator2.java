package com.cylatra.tm.group.classifier.util;

import java.util.Comparator;

class TermComparator2 implements Comparator {

	public int compare(Object o1, Object o2) {

		// Float division, so citf 7 and acidf 2 give 3.5, and an acidf of 0 gives infinity, the
		// highest ratio.
		float t1 = (float) ((CategoryTerm) o1).citf / ((CategoryTerm) o1).acidf;
		float t2 = (float) ((CategoryTerm) o2).citf / ((CategoryTerm) o2).acidf;

		if (t1 < t2)
			return 1;
		else if (t1>t2)
			return -1;
		else
			return 0;
	}
}
