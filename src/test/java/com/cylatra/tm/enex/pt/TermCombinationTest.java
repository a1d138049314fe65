/*
 * Checks TermCombination's merging of overlapping terms through both its Term and SemanticEntity
 * entry points, and that a reverse walk on a reused instance reports nothing left from an earlier
 * forward walk. Inputs are written as alternating text and score. Every result is flattened to a
 * text-to-score map, so output order never matters. The boolean flag is false except in the
 * keep-long test, and the ratio is 0.5 throughout.
 */
package com.cylatra.tm.enex.pt;

import static org.junit.Assert.assertEquals;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.document.Term;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/**
 * One walk builds terms back to front, so "xc" comes out as "cx"; PowerTermExtractor walks twice.
 */
public class TermCombinationTest {

	/**
	 * Reads the arguments in pairs, so an odd count fails with an index error on the last text,
	 * and each score must be an Integer or the cast fails.
	 */
	static Vector<Term> terms(Object... textAndScore) {
		Vector<Term> v = new Vector<Term>();
		for (int i = 0; i < textAndScore.length; i += 2)
			v.add(new Term((String) textAndScore[i], (Integer) textAndScore[i + 1]));
		return v;
	}

	static Vector<SemanticEntity> entities(Object... textAndScore) {
		Vector<SemanticEntity> v = new Vector<SemanticEntity>();
		// Builds on terms so that both kinds of input carry the same texts and scores, each typed
		// as SemanticType.Term.
		for (Term t : terms(textAndScore))
			v.add(new SemanticEntity(t.content, t.score, SemanticType.Term));
		return v;
	}

	/**
	 * Each entity is keyed by its content, so a repeated content keeps only its last score. Term
	 * vectors are passed here too, which compiles because Term extends SemanticEntity.
	 */
	static Map<String, Float> map(Vector<? extends SemanticEntity> v) {
		Map<String, Float> m = new HashMap<String, Float>();
		for (SemanticEntity e : v)
			m.put(e.content, e.score);
		return m;
	}

	@Test
	public void aShortTermAfterAMergeAndAFoldIsKept() {
		// axc (4) merges with xc (2), bxc (1) folds into it; yd keeps its score and stays.
		Object[] in = {"xc", 2, "axc", 4, "bxc", 1, "yd", 3};
		Map<String, Float> expected = new HashMap<String, Float>();
		// 4 from axc plus 2 from xc, written back to front.
		expected.put("cxa", 6f);
		// 2 from xc plus 1 from bxc.
		expected.put("cx", 3f);
		expected.put("dy", 3f);
		// The same expected map is checked against both entry points, so the two paths must agree
		// term for term.
		assertEquals(expected, map(new TermCombination().disassembleVector(terms(in), false, 0.5)));
		assertEquals(expected, map(new TermCombination().disassembleSemanticEntityVector(entities(in), false, 0.5)));
	}

	@Test
	public void keepLongEntitiesHoldTheHigherLongTermLikeTerms() {
		// axc (5) is held; bxc (2) scores below it and goes out alone; xc adds to axc.
		Object[] in = {"xc", 1, "axc", 5, "bxc", 2};
		Map<String, Float> expected = new HashMap<String, Float>();
		// 5 from axc plus 1 from xc.
		expected.put("cxa", 6f);
		// bxc keeps its own 2, untouched by the merge.
		expected.put("cxb", 2f);
		assertEquals(expected, map(new TermCombination().disassembleVector(terms(in), true, 0.5)));
		assertEquals(expected, map(new TermCombination().disassembleSemanticEntityVector(entities(in), true, 0.5)));
	}

	@Test
	public void aReverseWalkReturnsOnlyItsOwnTerms() {
		// One instance is reused so that anything it kept from the forward walk over "ab" would
		// show up in the reverse result.
		TermCombination tc = new TermCombination();
		tc.disassembleVector(terms("ab", 2), false, 0.5);
		// Only "dc" is expected, with no trace of "ab" or "ba".
		assertEquals(map(terms("dc", 3)), map(tc.reverseDisassembleVector(terms("cd", 3), false, 0.5)));
		tc.disassembleSemanticEntityVector(entities("ab", 2), false, 0.5);
		assertEquals(map(terms("dc", 3)), map(tc.reversedisassembleSemanticEntityVector(entities("cd", 3), false, 0.5)));
	}
}
