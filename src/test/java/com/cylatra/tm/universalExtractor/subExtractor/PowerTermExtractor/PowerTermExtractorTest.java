package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylatra.tm.document.Document;
import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.document.Sentence;
import com.cylatra.tm.enex.pt.PowerTermModuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The universal PowerTermExtractor and Summarizer on enex.pt's modules, which read the tables
 * loaded by the parent setting.
 */
public class PowerTermExtractorTest {

	static PowerTermNLPSetting ns;

	@BeforeClass
	public static void load() throws Exception {
		ns = new PowerTermNLPSetting("./conf/TextMiner.ini");
		ns.moduletype = new PowerTermModuleType[]{PowerTermModuleType.bigram, PowerTermModuleType.engparse, PowerTermModuleType.parse};
	}

	static HashMap<String, String> positions(String text) throws Exception {
		PowerTermExtractor pe = new PowerTermExtractor(ns);
		pe.inputDocument(text);
		pe.extract();
		HashMap<String, String> m = new HashMap<String, String>();
		for (SemanticEntity s : pe.getWeightList())
			m.put(s.content, s.index_Position);
		return m;
	}

	@Test
	public void extractsTermsWithPositions() throws Exception {
		HashMap<String, String> m = positions("立法院今天審查預算，行政院說明預算的編列。Apple與Apple Watch的銷售也列入報告。");
		// 立法院 and 行政院 come once each, so only the lexicon of the parse module gives them
		assertEquals("0", m.get("立法院"));
		assertEquals("10", m.get("行政院"));
		assertEquals("7;15", m.get("預算"));
		assertEquals("21;27", m.get("apple"));
	}

	@Test
	public void keepsATermAtTheEndOfTheText() throws Exception {
		// 行政院 starts in the last 4 characters, the length of the longest term, 交通政策
		assertEquals("18", positions("交通部今天說明交通政策，交通政策送交行政院").get("行政院"));
	}

	@Test
	public void weakTermModeCountsTheTermsOfEachAddedDocument() throws Exception {
		boolean stem = ns.stemEnglish;
		ns.enableWeakTermMode = true;
		try {
			PowerTermExtractor pe = new PowerTermExtractor(ns);
			pe.addDocument("交通部今天說明交通政策。");
			pe.addDocument("行政院審查交通政策。");
			ArrayList<Vector<SemanticEntity>> docs = pe.getDocTerms();
			assertEquals(2, docs.size());
			assertEquals("[[交通,(2.0)], [政策,(1.0)]]", docs.get(0).toString());
		} finally {
			ns.enableWeakTermMode = false;
			ns.stemEnglish = stem;
		}
	}

	@Test
	public void compoundTermsKeepTheirDigits() {
		EngCompoundTermExtractor ec = new EngCompoundTermExtractor(ns);
		ec.parse("Nokia Lumia 520 phone sells well. The Lumia 520 phone is cheap.", 2);
		TreeMap<String, Float> m = new TreeMap<String, Float>();
		for (SemanticEntity s : ec.getEngCompoundTerm_Fre(2))
			m.put(s.content, s.score);
		assertEquals("{520 phone=2.0, lumia 520=2.0}", m.toString());
	}

	@Test
	public void olderIndexerFindsEveryEntity() {
		// the PowerIndexer of this package, which the extractor no longer calls
		Vector<SemanticEntity> v = new Vector<SemanticEntity>();
		for (String s : new String[]{"交通政策", "行政院", "Apple"})
			v.add(new SemanticEntity(s, 1, SemanticType.Term));
		PowerIndexer.getPositionInfo(v, "Apple說明交通政策，送交行政院");
		assertEquals("[(Term:交通政策|score:1.0|index:7), (Term:行政院|score:1.0|index:14), (Term:Apple|score:1.0|index:0)]",
				v.toString());
	}

	@Test
	public void rankingLeavesTheSentencesInTextOrder() throws Exception {
		String text = "今天天氣晴朗。市場上的蔬菜價格穩定。氣象局預報颱風明天清晨可能在東部海岸登陸。";
		Document d = new Document(text);
		d.setNLPSetting(ns);
		d.splitIntoSentences();
		new Summarizer(ns).rankSentences(d);
		// getSummary and getSummaryOffsets (behind the licence) walk this list, summing lengths for
		// the offsets, so it must read as the text
		StringBuilder sb = new StringBuilder();
		for (Object o : d.sentence_vector)
			sb.append(((Sentence) o).content);
		assertEquals(text, sb.toString());
	}

	@Test
	public void groupSummaryTakesTheTermRichSentences() throws Exception {
		Summarizer su = new Summarizer(ns);
		su.setLimitStyle(Summarizer.LIMIT_BY_SENTENCE_NUMBER);
		su.setLimit(2);
		Document d1 = new Document("今天下雨。立法院今天審查總預算。");
		Document d2 = new Document("今天下雨。經濟部說明經濟政策。");
		d1.setNLPSetting(ns);
		d2.setNLPSetting(ns);
		su.inputDocument(d1);
		su.inputDocument(d2);
		// the similarity of the two sentences is rounded through text, here with a decimal comma
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		String summary;
		try {
			summary = su.getGroupSummary();
		} finally {
			Locale.setDefault(locale);
		}
		assertTrue(summary, summary.contains("立法院今天審查總預算") && summary.contains("經濟部說明經濟政策"));
		assertTrue(summary, !summary.contains("今天下雨"));
	}
}
