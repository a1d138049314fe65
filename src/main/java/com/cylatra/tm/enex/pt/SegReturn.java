/*
 * Carries a module's result out of Callable.call. It holds either a Term weight list with the
 * module type and long-term flag, or a SemanticEntity list alone, and each constructor fills only
 * its own fields.
 */
package com.cylatra.tm.enex.pt;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.Term;

import java.util.Vector;

public class SegReturn {
	protected boolean isKeepLongTerm;
	protected Vector<Term> weightList;
	protected PowerTermModuleType moduleType;

	public Vector<SemanticEntity> sweightList;

	public SegReturn(boolean isKeepLongTerm, PowerTermModuleType moduleType,
			Vector<Term> weightList) {
		this.isKeepLongTerm = isKeepLongTerm;
		this.moduleType = moduleType;
		this.weightList = weightList;
	}

	public SegReturn(Vector<SemanticEntity> sweightList) {
		this.sweightList = sweightList;
	}

}
