package com.cylatra.tm.enex.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylatra.tm.document.Term;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each shipped module on its own, with the data it reads. The modules check no licence of their
 * own; crfseg's WordSegmenter does, and is replaced by one without the check.
 */
public class PowerTermModulesTest {

	static final String ZH = "立法院今天召開院會，朝野協商證所稅修法。財政部表示，證所稅修法將影響股市，投資人關心股市。"
			+ "資料探勘技術可以分析資料探勘的結果。";

	static PowerTermNLPSetting ns;

	@BeforeClass
	public static void setUp() throws Exception {
		ns = new PowerTermNLPSetting("./conf/TextMiner.ini");
	}

	static Map<String, Float> run(PowerTermModule module, String text) throws Exception {
		module.inputDocument(text);
		module.extract();
		Map<String, Float> terms = new HashMap<String, Float>();
		for (Term t : module.getWeightList()) {
			Float seen = terms.get(t.term);
			terms.put(t.term, seen == null ? t.score : seen + t.score);
		}
		return terms;
	}

	@Test
	public void bigramChainsRepeatedPairs() throws Exception {
		Map<String, Float> terms = run(new bigram(ns), ZH);
		assertEquals(2f, terms.get("資料探勘"), 0f);
		assertEquals(2f, terms.get("證所稅修法"), 0f);
		assertEquals(2f, terms.get("股市"), 0f);
	}

	@Test
	public void bigramChainsOnlyAdjacentPairs() throws Exception {
		// 探勘 ends the first clause and begins the second; no text joins them across the comma.
		Map<String, Float> terms = run(new bigram(ns), "資料探勘，探勘技術。資料探勘，探勘技術。");
		assertEquals(2f, terms.get("資料探勘"), 0f);
		assertEquals(2f, terms.get("探勘技術"), 0f);
		assertFalse(terms.containsKey("資料探勘技術"));
	}

	@Test
	public void parseFindsLexiconWords() throws Exception {
		// PHRS_A.IDX holds 立法院, 證所稅, 財政部 and 股市; 表示 is dropped as a verb (PHRS_V.IDX).
		Map<String, Float> terms = run(new parse(ns), ZH);
		assertEquals(1f, terms.get("立法院"), 0f);
		assertEquals(2f, terms.get("證所稅"), 0f);
		assertEquals(1f, terms.get("財政部"), 0f);
		assertFalse(terms.containsKey("表示"));
	}

	@Test
	public void engparseCountsStemsWithoutStopwords() throws Exception {
		Map<String, Float> terms = run(new engparse(ns),
				"the miners mined data with mining tools and the data mining tools");
		// mined, mining and mining share the stem "mine", shown as the shortest form.
		assertEquals(3f, terms.get("mined"), 0f);
		assertEquals(2f, terms.get("tools"), 0f);
		assertFalse(terms.containsKey("the"));
		assertFalse(terms.containsKey("and"));
	}

	@Test
	public void parseLearnsTermsThatContainOthers() throws Exception {
		// None of these is in the lexicon. 奶茶 comes before 珍珠奶茶 among the candidates and is
		// dropped as part of it; 珍珠奶茶 and the candidate after it stay.
		Map<String, Float> terms = run(new parse(ns), "奶茶 珍珠奶茶 大珍珠奶茶 鳳梨酥 土鳳梨酥");
		assertEquals(2f, terms.get("珍珠奶茶"), 0f);
		assertEquals(2f, terms.get("鳳梨酥"), 0f);
		assertFalse(terms.containsKey("奶茶"));
	}

	@Test
	public void essaysegFindsALongestWordEndingTheText() throws Exception {
		// Essay.db does not ship; the table holds one word of the test's own, of MAX_WORD_LENGTH.
		ns.essayWord.put("臺灣大學電機工程學系", 5);
		ns.essayMap.put("臺灣大學電機工程學系", new HashSet<String>(Arrays.asList("t")));
		try {
			assertEquals(5f, run(new essayseg(ns), "我讀臺灣大學電機工程學系").get("臺灣大學電機工程學系"), 0f);
		} finally {
			ns.essayWord.remove("臺灣大學電機工程學系");
			ns.essayMap.remove("臺灣大學電機工程學系");
		}
	}

	@Test
	public void ngramCountsEverySpan() throws Exception {
		Map<String, Float> terms = run(new ngram(ns), ZH);
		assertEquals(2f, terms.get("資料探勘"), 0f);
		assertEquals(2f, terms.get("證所稅修法"), 0f);
		assertEquals(1f, terms.get("立法院今天召開院會"), 0f);
	}

	@Test
	public void crfsegCountsTheWordsOfTheModel() throws Exception {
		crfseg module = new crfseg(ns);
		module.segmenter = new WordSegmenter(ns) {
			@Override
			protected void checkLicense() {
			}
		};
		Map<String, Float> terms = run(module, ZH);
		// Words of bi_9.train; one-character words and the unseen 證所稅 split are not terms.
		assertEquals(2f, terms.get("資料"), 0f);
		assertEquals(2f, terms.get("探勘"), 0f);
		assertEquals(1f, terms.get("立法院"), 0f);
		assertEquals(1f, terms.get("院會"), 0f);
		assertFalse(terms.containsKey("將"));
	}

	@Test
	public void japaneseAndKoreanWordLists() throws Exception {
		Map<String, Float> jp = run(new bigram_japan(ns), "東京の天気は晴れ、東京でラーメンを食べた");
		assertEquals(2f, jp.get("東京"), 0f);
		assertTrue(jp.containsKey("ラーメン"));
		assertTrue(jp.containsKey("天気"));

		Map<String, Float> kr = run(new bigram_korea(ns), "서울 날씨가 좋아요 서울에서 김치를 먹었어요");
		assertEquals(2f, kr.get("서울"), 0f);
		assertTrue(kr.containsKey("김치"));
		assertTrue(kr.containsKey("날씨"));
	}
}
