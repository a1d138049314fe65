/*
 * Runs PowerTermExtractor on the shipped ini and dictionaries through UncheckedExtractor, which
 * overrides checkLicense with an empty body. One setting and one licence reader, made once in
 * setUp, are shared by every test; tests that need other values clone the setting first, so the
 * shared one keeps the shipped lists. The extract helper runs inputDocument and then extract and
 * keys the weight list by content, while other tests call PowerIndexer, weak-term mode and
 * PowerTermNLPSetting's table loading directly.
 */
package com.cylatra.tm.enex.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.license.LicenseReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Term extraction with the shipped settings and dictionaries, behind the licence check.
 */
public class PowerTermExtractorTest {

	/** The extractor with its licence check left out. */
	static class UncheckedExtractor extends PowerTermExtractor {
		UncheckedExtractor(PowerTermNLPSetting ns) {
			super(ns);
		}

		@Override
		protected void checkLicense() {
		}
	}

	/**
	 * Mixes Chinese and English so both kinds of term are checked; offsets such as 14;30;56 count
	 * characters of this exact string.
	 */
	static final String TEXT = "立法院今天召開院會，朝野協商證所稅修法。記者指出，財政部表示證所稅稅制將影響股市，"
			+ "投資人關心股市走勢。記者報導，證所稅修法草案已送立法院。"
			+ "Text mining and data mining help companies analyze customer reviews. Data mining finds patterns in large data sets.";

	static File rg;
	static LicenseReader reader;
	static PowerTermNLPSetting ns;

	@BeforeClass
	public static void setUp() throws Exception {
		// An existing file opens the stand-in reader, which grants nothing; extract() reads its
		// speed class from it.
		rg = File.createTempFile("licence", ".rg");
		reader = new LicenseReader(rg.getPath());
		ns = new PowerTermNLPSetting("./conf/TextMiner.ini");
	}

	@AfterClass
	public static void tearDown() {
		rg.delete();
	}

	/**
	 * A fresh extractor per call, so nothing carries over between calls; content that appeared
	 * twice in the weight list would keep only the last entity.
	 */
	static Map<String, SemanticEntity> extract(PowerTermNLPSetting setting, String text) throws Exception {
		PowerTermExtractor pe = new UncheckedExtractor(setting);
		pe.setLicenseReader(reader);
		pe.inputDocument(text);
		pe.extract();
		Map<String, SemanticEntity> terms = new HashMap<String, SemanticEntity>();
		for (SemanticEntity e : pe.getWeightList())
			terms.put(e.content, e);
		return terms;
	}

	@Test
	public void extractsScoredTermsWithPositionsAndDropsBlacklisted() throws Exception {
		Map<String, SemanticEntity> terms = extract(ns, TEXT);

		// PHRS_USRDEF.TXT weights 證所稅 by 3: its three places, and the top score.
		SemanticEntity tax = terms.get("證所稅");
		assertEquals("14;30;56", tax.index_Position);
		for (SemanticEntity e : terms.values())
			assertTrue(e.content, e.score <= tax.score);
		assertEquals("0;65", terms.get("立法院").index_Position);
		assertTrue(terms.get("股市").score >= 2);
		assertEquals("85;138", terms.get("data mining").index_Position);
		// 記者 (twice in the text, and in PHRS_A) is blacklisted with weight 0.
		assertNull(terms.get("記者"));

		// The clone is edited instead of ns, so removing 記者 from phrs_u shows that entry is what
		// drops it, while later tests still see it.
		PowerTermNLPSetting open = ns.clone();
		open.phrs_u.remove("記者");
		assertTrue(extract(open, TEXT).containsKey("記者"));
	}

	@Test
	public void englishTermInTwoBlocksSumsItsScores() throws Exception {
		PowerTermNLPSetting blocks = ns.clone();
		String first = "Data mining finds patterns in data. ";
		// The first sentence with its trailing space is 36 characters, so the block boundary falls
		// right after it and "mining" lands once in each block.
		blocks.blockSize = first.length();
		// "mining" scores 1 in each block.
		assertEquals(2f, extract(blocks, first + "Data mining helps companies.").get("mining").score, 0f);
	}

	@Test
	public void indexerFindsATermEndingTheText() {
		Vector<SemanticEntity> v = new Vector<SemanticEntity>();
		v.add(new SemanticEntity("雨", 1, SemanticType.Term));
		// getPositionInfo fills index_Position of each entity in place; the second 雨 is the last
		// of six characters, at offset 5.
		PowerIndexer.getPositionInfo(v, "雨後台北有雨");
		assertEquals("[(Term:雨|score:1.0|index:0;5)]", v.toString());
	}

	@Test
	public void weakTermModeCountsTheVocabularyToTheEndOfEachAddedDocument() throws Exception {
		PowerTermNLPSetting weak = ns.clone();
		// addDocument and getDocTerms give one term vector per added document, in the order added.
		weak.enableWeakTermMode = true;
		PowerTermExtractor pe = new UncheckedExtractor(weak);
		pe.setLicenseReader(reader);
		pe.addDocument(TEXT);
		pe.addDocument("投資人關心股市，證所稅修法。");
		ArrayList<Vector<SemanticEntity>> docs = pe.getDocTerms();
		assertEquals(2, docs.size());
		// The second document is shorter than the 30-character window; its words still count.
		Map<String, Float> counts = new TreeMap<String, Float>();
		for (SemanticEntity e : docs.get(1))
			counts.put(e.content, e.score);
		assertEquals("{投資人=1.0, 股市=1.0, 證所稅=1.0}", counts.toString());
	}

	@Test
	public void missingDictionaryFailsTheSetting() throws Exception {
		// The directory is not created, and the config imitates the ini's NLP_TextMiner section
		// with systablepath pointing at it and two modules.
		File empty = new File("target/no-systable");
		Hashtable<String, Hashtable<String, String>> config = new Hashtable<String, Hashtable<String, String>>();
		Hashtable<String, String> tm = new Hashtable<String, String>();
		tm.put("systablepath", empty.getPath());
		tm.put("PowerTermModule", "bigram,parse");
		config.put("NLP_TextMiner", tm);
		try {
			new PowerTermNLPSetting(config);
			fail("a setting without its tables must not be built");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no-systable"));
		}
		try {
			// The exception message must name the missing table file.
			ns.consHt(empty.getPath() + "/PHRS_A.IDX", new Hashtable(), 2);
			fail("a missing table must throw");
		} catch (FileNotFoundException e) {
			assertTrue(e.getMessage().contains("PHRS_A.IDX"));
		}

		// without systablepath, the tables load from systable/ in the working directory
		tm.remove("systablepath");
		// The same config with the path removed must load, so this test needs a systable directory
		// in the working directory.
		assertTrue(new PowerTermNLPSetting(config).loadNLPTables());
	}

	@Test
	public void readingATableLeavesNoFileOpen() throws Exception {
		// /proc/self/fd lists the process's open file descriptors, so this check runs only where
		// that directory exists; counting before and after one read that succeeds and one that
		// throws partway through shows consHt closes the file on both paths.
		File fds = new File("/proc/self/fd");
		int open = fds.list().length;
		ns.consHt(ns.systablepath + "PHRS_A.IDX", new Hashtable(), 2);
		try {
			// PHRS_A.IDX has no third column.
			ns.consHt(ns.systablepath + "PHRS_A.IDX", new Hashtable(), 3);
			fail("a short line must throw");
		} catch (NoSuchElementException e) {
		}
		assertEquals(open, fds.list().length);
	}
}
