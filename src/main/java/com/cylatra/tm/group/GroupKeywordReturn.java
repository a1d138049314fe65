/*
 * Carries one extraction result: the semantic entities plus the score and category given at
 * construction. The values sit in protected fields with no getters.
 */
package com.cylatra.tm.group;

import com.cylatra.tm.document.SemanticEntity;

import java.util.Vector;

public class GroupKeywordReturn {

	protected Vector<SemanticEntity> semanticEntityVector;
	protected float score;
	protected String category;
	
	public GroupKeywordReturn(Vector<SemanticEntity> vector, float score,String category)
	{
		this.semanticEntityVector = vector;
		this.score = score;
		this.category = category;
	}
}
