/*
 * Feeds the fixture's documents once for the whole class, then runs the power, related and similar
 * term indexers on that one database. Each index is rebuilt independently from the fed tables and
 * compared. The staging tables must be empty after the indexers close. A last test checks that
 * makeIndex is refused once init has been refused.
 */
package com.cylatra.tm.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cylatra.tm.TermIndexFixture;
import com.cylatra.tm.enex.pt.NLPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TermIndexersTest {

	private static TermIndexFixture fx;
	private static String db;

	@BeforeClass
	public static void feed() throws Exception {
		fx = new TermIndexFixture();
		db = fx.feed("index_1700000000000");
	}

	@AfterClass
	public static void tearDown() {
		fx.delete();
	}

	/**
	 * "term,count;term,count;" as a map.
	 */
	private static Map<String, String> terms(String terms) {
		Map<String, String> map = new HashMap<String, String>();
		// The string must hold at least one "term,count" pair, or the lookup of the count fails.
		for (String pair : terms.split(";")) {
			map.put(pair.split(",")[0], pair.split(",")[1]);
		}
		return map;
	}

	@Test
	public void powerTermIndexListsEachDocumentsTerms() throws Exception {
		fx.indexPower(db);
		// One row per document, in document id order.
		List<List<String>> index = TermIndexFixture.rows(db, "SELECT f_did, f_terms FROM TM_INDEX_POWER ORDER BY f_did");
		assertEquals(TermIndexFixture.TEXTS.length, index.size());
		for (int d = 0; d < TermIndexFixture.TEXTS.length; d++) {
			assertEquals("d" + d, index.get(d).get(0));
			Map<String, String> expected = new HashMap<String, String>();
			for (List<String> row : TermIndexFixture.rows(db, "SELECT b.f_term, a.f_count FROM TM_TERM_INDOC a, TM_TERM b WHERE a.f_tid = b.f_tid AND a.f_did = 'd" + d + "'")) {
				expected.put(row.get(0), row.get(1));
			}
			// Each document's index row lists its terms and counts exactly as TM_TERM_INDOC holds
			// them.
			assertEquals(expected, terms(index.get(d).get(1)));
		}
		// the staging rows are cleared at close
		assertEquals("0", TermIndexFixture.rows(db, "SELECT COUNT(*) FROM TM_META_INDOC").get(0).get(0));
	}

	@Test
	public void relatedTermIndexListsPairsBothWays() throws Exception {
		fx.indexRelated(db);
		Map<String, Map<String, String>> expected = new HashMap<String, Map<String, String>>();
		for (List<String> row : TermIndexFixture.rows(db, "SELECT b.f_term, c.f_term, a.f_count FROM TM_TERM_RELATED a, TM_TERM b, TM_TERM c WHERE a.f_tid = b.f_tid AND a.f_tid_r = c.f_tid")) {
			expected.computeIfAbsent(row.get(0), k -> new HashMap<String, String>()).put(row.get(1), row.get(2));
			expected.computeIfAbsent(row.get(1), k -> new HashMap<String, String>()).put(row.get(0), row.get(2));
		}
		List<List<String>> index = TermIndexFixture.rows(db, "SELECT f_term, f_terms FROM TM_INDEX_RELATED");
		assertFalse(index.isEmpty());
		Map<String, Map<String, String>> indexed = new HashMap<String, Map<String, String>>();
		for (List<String> row : index) {
			indexed.put(row.get(0), terms(row.get(1)));
		}
		assertEquals(expected, indexed);
		// The related staging rows are also cleared at close.
		assertEquals("0", TermIndexFixture.rows(db, "SELECT COUNT(*) FROM TM_META_RELATED").get(0).get(0));
	}

	@Test
	public void similarTermIndexHoldsEditDistances() throws Exception {
		fx.indexSimilar(db);
		List<List<String>> terms = TermIndexFixture.rows(db, "SELECT f_tid, f_term FROM TM_TERM ORDER BY rowid");
		Map<String, String> similar = new HashMap<String, String>();
		for (List<String> row : TermIndexFixture.rows(db, "SELECT f_tid, f_tid_s, f_dist FROM TM_TERM_SIMILAR")) {
			// Each similar pair is stored once, with the smaller id first.
			assertTrue(row.get(0).compareTo(row.get(1)) < 0);
			similar.put(row.get(0) + row.get(1), row.get(2));
		}
		// a pair of terms sharing a character has its distance under the smaller id first, others none
		Map<String, String> expected = new HashMap<String, String>();
		for (int i = 0; i < terms.size(); i++) {
			for (int j = i + 1; j < terms.size(); j++) {
				String a = terms.get(i).get(1), b = terms.get(j).get(1);
				// Only pairs sharing at least one character are expected.
				if (a.chars().anyMatch(c -> b.indexOf(c) >= 0)) {
					String ta = terms.get(i).get(0), tb = terms.get(j).get(0);
					// The key puts the smaller id first to match the stored order.
					expected.put(ta.compareTo(tb) < 0 ? ta + tb : tb + ta, String.valueOf(NLPUtil.getEditDistance(a, b)));
				}
			}
		}
		// Guards against two empty maps passing as equal.
		assertFalse(expected.isEmpty());
		assertEquals(expected, similar);
		// where it stopped, for the next incremental run
		assertEquals(1, TermIndexFixture.rows(db, "SELECT f_count FROM TM_CONTROL WHERE f_cid = 2").size());
	}

	@Test
	public void makeIndexRefusedAfterRefusedInit() throws Exception {
		PowerTermIndexer pti = new PowerTermIndexer(db);
		// init is expected to be refused here.
		TermIndexFixture.refused(() -> pti.init(fx.iniPath));
		try {
			pti.makeIndex(false);
			fail("makeIndex after a refused init");
		} catch (Exception e) {
			// makeIndex must fail with this message after the refusal.
			assertEquals("This indexer has already closed or not been initialized.", e.getMessage());
		}
	}
}
