package com.cylatra.tm.enex.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cylatra.tm.document.Term;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EngCompoundTermExtractorTest {

	@Test
	public void repeatedPhrasesComeBackAsWrittenWithTheirCounts() throws Exception {
		PowerTermNLPSetting ns = new PowerTermNLPSetting("./conf/TextMiner.ini");
		EngCompoundTermExtractor e = new EngCompoundTermExtractor(ns);
		String text = "Text mining tools help analysts. Text mining tools find patterns, machine learning "
				+ "models learn patterns. Machine learning models need data. Data mining helps.";
		e.parse(text, 3);
		Map<String, Float> terms = new HashMap<String, Float>();
		for (Term t : e.getEngCompoundTerm_Fre(2))
			terms.put(t.term, t.score);

		// Counted without regard to case, as the text writes them; once is below the frequency asked for.
		assertEquals(2f, terms.get("machine learning models"), 0f);
		assertEquals(2f, terms.get("text mining tools"), 0f);
		assertNull(terms.get("data mining"));
		assertEquals(2, terms.size());

		// A phrase listed with weight 0 is dropped.
		ns.addBWList("text mining tools", 0);
		e.parse(text, 3);
		assertEquals(1, e.getEngCompoundTerm_Fre(2).size());
	}
}
