package com.cylatra.tm.enex.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cylatra.tm.document.Term;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EngCompoundTermExtractorTest {

	@Test
	public void repeatedPhrasesComeBackWithTheirCountsByStem() throws Exception {
		PowerTermNLPSetting ns = new PowerTermNLPSetting("./conf/TextMiner.ini");
		EngCompoundTermExtractor e = new EngCompoundTermExtractor(ns);
		e.parse("Text mining finds patterns. Data mining tools help; data mining helps. "
				+ "A wet wipe is handy, and wet wipes are cheap. Use the wet wipes.", 2);
		Map<String, Float> terms = new HashMap<String, Float>();
		for (Term t : e.getEngCompoundTerm_Fre(2))
			terms.put(t.term, t.score);

		// Counted without regard to case; once is below the frequency asked for.
		assertEquals(2f, terms.get("data mining"), 0f);
		assertNull(terms.get("text mining"));
		// wipe and wipes share a stem, and the phrase comes back in the shorter form.
		assertEquals(3f, terms.get("wet wipe"), 0f);
		assertEquals(2, terms.size());
	}
}
