/*
 * Feeds TermIndexFixture.TEXTS as one task and indexes it once for the whole class. Every test
 * shares that database and one ResultManager. Each test compares query answers with rows read
 * straight from SQLite. terms turns a stored "term,score;..." text into a map, and assertByScore
 * checks an answer's size, scores and order against that map. call reaches T1QueryManager's
 * private methods by reflection, once the shared ResultManager has been set inside it.
 */
package com.cylatra.tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cylatra.tm.feeder.OrderType;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ResultManager and the JSON front T1QueryManager over a task fed with TermIndexFixture.TEXTS and
 * indexed.
 */
public class TermQueriesTest {

	private static final String ID = "query_1700000000000";
	/**
	 * Set once in feedAndIndex and closed in tearDown, so no test may close rm itself.
	 */
	private static TermIndexFixture fx;
	private static String db;
	private static ResultManager rm;

	@BeforeClass
	public static void feedAndIndex() throws Exception {
		fx = new TermIndexFixture();
		// feed returns the task's database path, which every direct query below reads.
		db = fx.feed(ID);
		fx.index(db);
		rm = fx.resultManager(ID, fx.iniPath);
	}

	@AfterClass
	public static void tearDown() {
		// rm is closed before the folder holding the files it reads is deleted.
		rm.close();
		fx.delete();
	}

	/**
	 * Reads the first column of the first row, e.g. "稅,5;股市,3" gives {稅=5, 股市=3}. A query with no
	 * row throws, and a repeated term keeps its last score.
	 */
	private static Map<String, Integer> terms(String sql) throws Exception {
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (String pair : TermIndexFixture.rows(db, sql).get(0).get(0).split(";")) {
			map.put(pair.split(",")[0], Integer.parseInt(pair.split(",")[1]));
		}
		return map;
	}

	/**
	 * Formats each entry as term,score in the map's iteration order. A TreeMap gives String
	 * natural order, and its descendingMap gives the reverse.
	 */
	private static List<String> list(Map<String, Integer> map) {
		List<String> list = new ArrayList<String>();
		for (String key : map.keySet()) {
			list.add(key + "," + map.get(key));
		}
		return list;
	}

	/**
	 * The answer is limit entries of the map, ordered by score.
	 */
	private static void assertByScore(Map<String, Integer> map, List<String> answer, int limit, boolean asc) {
		// Expects min(limit, size) entries, e.g. 3 for limit 3 over 5 terms. Only scores are
		// checked against the map, since tied terms may be picked in any order.
		assertEquals(Math.min(limit, map.size()), answer.size());
		// Starts beyond every score so the first entry always passes the order check.
		int last = asc ? Integer.MIN_VALUE : Integer.MAX_VALUE;
		for (String s : answer) {
			int score = Integer.parseInt(s.split(",")[1]);
			assertEquals(s, map.get(s.split(",")[0]), Integer.valueOf(score));
			assertTrue(answer.toString(), asc ? score >= last : score <= last);
			last = score;
		}
		// The first entry must carry the map's smallest score when ascending and its largest when
		// descending.
		assertEquals(asc ? map.values().stream().min(Integer::compare).get() : map.values().stream().max(Integer::compare).get(),
				Integer.valueOf(answer.get(0).split(",")[1]));
	}

	@Test
	public void powerTermsAndSummariesOfADocument() throws Exception {
		Map<String, Integer> power = terms("SELECT f_terms FROM TM_INDEX_POWER WHERE f_did = 'd0'");
		// More than three terms, so a limit of 3 truly cuts the list.
		assertTrue(power.size() > 3);
		assertByScore(power, rm.getPowerTerms("d0", 3, OrderType.SCORE_DESC), 3, false);
		assertByScore(power, rm.getPowerTerms("d0", 3, OrderType.SCORE_ASC), 3, true);
		// A limit of 1000 is above the term count, so the whole list must come back in TreeMap
		// order.
		assertEquals(list(new TreeMap<String, Integer>(power)), rm.getPowerTerms("d0", 1000, OrderType.UNICODE_ORDER_ASC));
		List<String> desc = list(new TreeMap<String, Integer>(power).descendingMap());
		assertEquals(desc.subList(0, 2), rm.getPowerTerms("d0", 2, OrderType.UNICODE_ORDER_DESC));
		// An unknown document gives an empty vector rather than null or an exception.
		assertEquals(new Vector<String>(), rm.getPowerTerms("no such doc", 3, OrderType.SCORE_DESC));

		// The summary answer is f_offsets split on ";", with order kept.
		String offsets = TermIndexFixture.rows(db, "SELECT f_offsets FROM TM_SUMMARY WHERE f_did = 'd1'").get(0).get(0);
		assertEquals(Arrays.asList(offsets.split(";")), rm.getSummaries("d1"));
		assertEquals(new Vector<String>(), rm.getSummaries("no such doc"));
	}

	@Test
	public void relatedAndSimilarTerms() throws Exception {
		// Takes the term whose related-terms text is longest, so the checks run on the richest
		// entry.
		String term = TermIndexFixture.rows(db, "SELECT f_term FROM TM_INDEX_RELATED ORDER BY length(f_terms) DESC").get(0).get(0);
		Map<String, Integer> related = terms("SELECT f_terms FROM TM_INDEX_RELATED WHERE f_term = '" + term + "'");
		assertEquals(list(new TreeMap<String, Integer>(related)), rm.getRelatedTerms(term, 1000, OrderType.UNICODE_ORDER_ASC));
		// The array form answers each term at its own position; the unknown term at position 1
		// gets an empty vector.
		Vector<Vector<String>> both = rm.getRelatedTerms(new String[] {term, "no such term"}, 2, OrderType.SCORE_DESC);
		assertByScore(related, both.get(0), 2, false);
		assertEquals(new Vector<String>(), both.get(1));

		// the similar terms of a term, found from either side of TM_TERM_SIMILAR
		List<List<String>> rows = TermIndexFixture.rows(db, "SELECT t.f_term, s.f_term, x.f_dist FROM TM_TERM_SIMILAR x, TM_TERM t, TM_TERM s WHERE x.f_tid = t.f_tid AND x.f_tid_s = s.f_tid");
		// The first row's left term is the query. Row (A, B, 2) adds B=2 when A is queried, and
		// A=2 when B is.
		String similarTo = rows.get(0).get(0);
		Map<String, Integer> similar = new HashMap<String, Integer>();
		for (List<String> row : rows) {
			if (row.get(0).equals(similarTo)) {
				similar.put(row.get(1), Integer.parseInt(row.get(2)));
			} else if (row.get(1).equals(similarTo)) {
				similar.put(row.get(0), Integer.parseInt(row.get(2)));
			}
		}
		assertEquals(list(new TreeMap<String, Integer>(similar)), rm.getSimilarTerms(similarTo, 1000, OrderType.UNICODE_ORDER_ASC));
		// The unknown term comes first here, so the answers must keep the input positions.
		Vector<Vector<String>> similars = rm.getSimilarTerms(new String[] {"no such term", similarTo}, 3, OrderType.SCORE_ASC);
		assertEquals(new Vector<String>(), similars.get(0));
		assertByScore(similar, similars.get(1), 3, true);
	}

	@Test
	public void queriesRefusedWithoutInitOrModule() throws Exception {
		// After a refused init, any query must throw with exactly this message, and close must
		// still work.
		ResultManager refused = new ResultManager(ID);
		TermIndexFixture.refused(() -> refused.init(fx.iniPath));
		try {
			refused.getPowerTerms("d0", 3, OrderType.SCORE_DESC);
			fail("a query after a refused init");
		} catch (Exception e) {
			assertEquals("ResultManager has not been initialized.", e.getMessage());
		}
		refused.close();
		// a module the licence did not pass
		ResultManager partial = fx.resultManager(ID, fx.iniPath);
		// With only the core module left, summaries still answer, while similar-term queries are
		// refused and the message names the module.
		TermIndexFixture.set(partial, "licPassAl", new ArrayList<String>(Arrays.asList("Nlp/TextMinerCore")));
		assertFalse(partial.getSummaries("d0").isEmpty());
		try {
			partial.getSimilarTerms("證所稅", 3, OrderType.SCORE_DESC);
			fail("a query of a module not passed");
		} catch (Exception e) {
			assertEquals("No permission : Nlp/Searcher/SimilarTerm", e.getMessage());
		}
		partial.close();
	}

	@Test
	public void queriesMoveToTheNewestCopy() throws Exception {
		// a ResultManager whose Switcher checks for a newer query copy after a second
		File ini = new File(fx.dir, "switch.ini");
		// (?m) lets ^ and $ match at each line, so only the DBSwitchDuration line changes.
		Files.write(ini.toPath(), new String(Files.readAllBytes(new File(fx.iniPath).toPath()), "UTF-8")
				.replaceAll("(?m)^DBSwitchDuration=.*$", "DBSwitchDuration=1").getBytes("UTF-8"));
		ResultManager switching = fx.resultManager(ID, ini.getPath());
		String first = ((Switcher) TermIndexFixture.get(switching, "switcher")).nowDBForQueryFileFullPath;
		// The query copy is named after the task database, followed by a dot and 13 digits.
		assertTrue(first, first.matches(".*" + ID + "\\.db\\.\\d{13}"));
		assertFalse(switching.getPowerTerms("d2", 10, OrderType.SCORE_DESC).isEmpty());

		// d2 is taken out of the task and the task indexed again, which makes a new query copy
		try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:sqlite:" + db)) {
			conn.createStatement().executeUpdate("DELETE FROM TM_TERM_INDOC WHERE f_did = 'd2'");
			conn.createStatement().executeUpdate("DELETE FROM TM_INDEX_POWER WHERE f_did = 'd2'");
		}
		// The pause and the check at now.compareTo(first) expect the new copy's name to sort after
		// the first one.
		Thread.sleep(2);
		fx.indexPower(db);
		// Polls every 200 ms for up to 10 s until d2 has no power terms, which shows the queries
		// moved to a copy made after the deletion.
		long deadline = System.currentTimeMillis() + 10000;
		while (!switching.getPowerTerms("d2", 10, OrderType.SCORE_DESC).isEmpty()) {
			assertTrue("still on the old copy", System.currentTimeMillis() < deadline);
			Thread.sleep(200);
		}
		String now = ((Switcher) TermIndexFixture.get(switching, "switcher")).nowDBForQueryFileFullPath;
		assertTrue(now.compareTo(first) > 0);
		// Once replaced, the old query copy is gone.
		assertFalse(new File(first).exists());
		switching.close();
	}

	@Test
	public void aTaskWithoutDatabaseLeavesNoFile() throws Exception {
		// No database file exists in the folder for this task id.
		ResultManager none = fx.resultManager("none_1700000000000", fx.iniPath);
		try {
			none.getPowerTerms("d0", 3, OrderType.SCORE_DESC);
			fail("a query of a task without database");
		} catch (Exception e) {
			// no table to query
		}
		none.close();
		// delete returns false when no file named null is in the working directory, and removes
		// one if a run left it there.
		assertFalse("an empty database file named null", new File("null").delete());
		assertFalse(new File(fx.dir, "none_1700000000000.db").exists());
	}

	@Test
	public void jsonFront() throws Exception {
		// from the start, the query stops at the licence
		String json = "{TaskID:'" + ID + "',querylist:[{method:'Status'}]}";
		T1QueryManager tqm = new T1QueryManager(fx.iniPath, json);
		// With no rstMgr set, the query reaches the licence check; length() only turns the String
		// result into Init's int.
		TermIndexFixture.refused(() -> tqm.getJsonResult().length());
		// A missing TaskID comes back as a message text, not as an exception.
		assertEquals("Please add element TaskID in JSON", new T1QueryManager(fx.iniPath, "{querylist:[]}").getJsonResult());

		// behind the check, each method's answer from the ResultManager of the task
		TermIndexFixture.set(tqm, "rstMgr", rm);
		Map<String, Integer> power = terms("SELECT f_terms FROM TM_INDEX_POWER WHERE f_did = 'd0'");
		List<HashMap<String, String>> powerTerms = call(tqm, "getPowerTerm", "d0", 2, "asc");
		assertEquals(2, powerTerms.size());
		List<String> asc = new ArrayList<String>();
		for (int i = 0; i < powerTerms.size(); i++) {
			// Ranks are 1-based strings in answer order.
			assertEquals(String.valueOf(i + 1), powerTerms.get(i).get("rank"));
			asc.add(powerTerms.get(i).get("term") + "," + powerTerms.get(i).get("score"));
		}
		assertByScore(power, asc, 2, true);
		// With desc and limit 5, the top score comes first.
		assertEquals(power.values().stream().max(Integer::compare).get().toString(),
				((List<HashMap<String, String>>) call(tqm, "getPowerTerm", "d0", 5, "desc")).get(0).get("score"));

		String offsets = TermIndexFixture.rows(db, "SELECT f_offsets FROM TM_SUMMARY WHERE f_did = 'd0'").get(0).get(0);
		List<HashMap<String, String>> summaries = call(tqm, "getSummaries", "d0");
		assertEquals(offsets.split(";").length, summaries.size());
		// Each start,end pair of the offsets text becomes the index_start and index_end of one
		// map.
		assertEquals(offsets.split(";")[0], summaries.get(0).get("index_start") + "," + summaries.get(0).get("index_end"));

		String term = TermIndexFixture.rows(db, "SELECT f_term FROM TM_INDEX_RELATED").get(0).get(0);
		List<HashMap<String, String>> related = call(tqm, "getRelatedTerms", term, 100, "desc");
		assertEquals(terms("SELECT f_terms FROM TM_INDEX_RELATED WHERE f_term = '" + term + "'").size(), related.size());
		List<HashMap<String, String>> similar = call(tqm, "getSimilarTerms", term, 100, "desc");
		assertEquals(rm.getSimilarTerms(term, 100, OrderType.SCORE_DESC).size(), similar.size());

		assertEquals("OK", call(tqm, "getStatus", ID));
		assertEquals("Not exist such task", call(tqm, "getStatus", "no_such_task"));
	}

	@SuppressWarnings("unchecked")
	private static <T> T call(Object o, String name, Object... args) throws Exception {
		// getDeclaredMethods includes private methods but not inherited ones. The first method
		// with this name and argument count is the one invoked.
		for (Method m : o.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return (T) m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
