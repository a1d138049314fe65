/*
 * A sentence that starts with score and weight both at zero, and whose score is summed by
 * Document.calculateScore.
 */
package com.cylatra.tm.document;

public class Sentence extends SemanticEntity {
	public float weight; // normalize score

	public Sentence(String content) {
		this.content = content;
		score = 0;
		weight = 0;
	}

}
