/*
 * Feeds the fixture's documents into a task database and checks the written tables against an
 * independent extraction made with the same settings and licence. Further tests cover pruning of
 * old task files, feeding after a refused init, buffers closing over a database that cannot be
 * opened, and fractional score sums. JUnit builds a new instance for each test method, so each
 * test gets a fresh fixture, which tearDown deletes.
 */
package com.cylatra.tm.feeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cylatra.tm.Initiator;
import com.cylatra.tm.MD5Parser;
import com.cylatra.tm.TermIndexFixture;
import com.cylatra.tm.core.INIReader;
import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.Term;
import com.cylatra.tm.enex.pt.PowerTermExtractor;
import com.cylatra.tm.enex.pt.PowerTermNLPSetting;
import com.cylatra.tm.license.LicenseReader;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class DataFeederTest {

	private final TermIndexFixture fx;

	public DataFeederTest() throws Exception {
		// Each test method gets its own fixture directory through this constructor.
		fx = new TermIndexFixture();
	}

	@After
	public void tearDown() {
		fx.delete();
	}

	@Test
	public void feedWritesTermsCountsAndSummaries() throws Exception {
		String db = fx.feed("feed_1700000000000");
		// The database path is the task id plus ".db" inside the fixture directory.
		assertEquals(new File(fx.dir, "feed_1700000000000.db").getPath(), db);
		// The extractor takes the fixture's INI and licence, so its terms should match what feed
		// wrote.
		PowerTermExtractor pe = TermIndexFixture.extractor(new PowerTermNLPSetting(new INIReader(fx.iniPath).getConfig()), new LicenseReader(fx.rgPath));
		MD5Parser md5 = new MD5Parser();
		File abc = new File(fx.dir, "abc.txt");
		Files.write(abc.toPath(), "abc".getBytes("UTF-8"));
		// The MD5 of "abc" as lowercase hex, checking the parser on a known value.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.parseMd5(abc));
		// A missing file yields null rather than an exception.
		assertNull(md5.parseMd5(new File(fx.dir, "none.txt")));

		// TM_TERM_INDOC and TM_META_INDOC: each document's extracted terms, by MD5 id and by text,
		// with their scores as integer counts
		for (int d = 0; d < TermIndexFixture.TEXTS.length; d++) {
			pe.inputDocument(TermIndexFixture.TEXTS[d]);
			pe.extract();
			Map<String, String> expected = new HashMap<String, String>();
			for (SemanticEntity t : pe.getWeightList()) {
				// Key "md5 text", with the score truncated to an int because the tables store
				// counts.
				expected.put(md5.parseMd5(t.content) + " " + t.content, String.valueOf((int) t.score));
			}
			Map<String, String> written = new HashMap<String, String>();
			// Both staging tables are joined through the term text, so a row appears only where
			// the id and the text agree.
			for (List<String> row : TermIndexFixture.rows(db, "SELECT a.f_tid, c.f_term, a.f_count, c.f_count FROM TM_TERM_INDOC a, TM_META_INDOC c, TM_TERM b"
					+ " WHERE a.f_did = 'd" + d + "' AND c.f_did = a.f_did AND b.f_tid = a.f_tid AND c.f_term = b.f_term")) {
				// The count kept by id and the count kept by text must be equal.
				assertEquals(row.get(2), row.get(3));
				written.put(row.get(0) + " " + row.get(1), row.get(2));
			}
			// Guards against two empty maps passing as equal.
			assertFalse(expected.isEmpty());
			assertEquals(expected, written);
		}
		// Both document tables must have the same number of rows, so neither holds extra entries.
		assertEquals(TermIndexFixture.rows(db, "SELECT COUNT(*) FROM TM_TERM_INDOC"), TermIndexFixture.rows(db, "SELECT COUNT(*) FROM TM_META_INDOC"));

		// TM_TERM: one row a term in rowids 1, 2, ..., its score summed over the documents
		List<List<String>> terms = TermIndexFixture.rows(db, "SELECT rowid, f_tid, f_term, f_score, (SELECT SUM(f_count) FROM TM_TERM_INDOC a WHERE a.f_tid = t.f_tid) FROM TM_TERM t ORDER BY rowid");
		// Every term id used in a document has exactly one TM_TERM row.
		assertEquals(TermIndexFixture.rows(db, "SELECT COUNT(DISTINCT f_tid) FROM TM_TERM_INDOC").get(0).get(0), String.valueOf(terms.size()));
		for (int i = 0; i < terms.size(); i++) {
			List<String> t = terms.get(i);
			// Row ids run 1, 2, 3 with no gaps.
			assertEquals(String.valueOf(i + 1), t.get(0));
			// The term id is the MD5 of the term text.
			assertEquals(md5.parseMd5(t.get(2)), t.get(1));
			// The stored score equals the sum of its document counts.
			assertEquals(t.get(4), t.get(3));
		}

		// TM_TERM_RELATED and TM_META_RELATED: each pair of terms of a document, the smaller
		// first, counted once a document
		List<List<String>> related = TermIndexFixture.rows(db, "SELECT b.f_term, c.f_term, a.f_count, m.f_count,"
				+ " (SELECT COUNT(*) FROM TM_TERM_INDOC x, TM_TERM_INDOC y WHERE x.f_tid = a.f_tid AND y.f_tid = a.f_tid_r AND x.f_did = y.f_did)"
				+ " FROM TM_TERM_RELATED a, TM_TERM b, TM_TERM c, TM_META_RELATED m"
				+ " WHERE a.f_tid = b.f_tid AND a.f_tid_r = c.f_tid AND m.f_term = b.f_term AND m.f_term_r = c.f_term");
		// Both related tables must have the same number of rows.
		assertEquals(TermIndexFixture.rows(db, "SELECT COUNT(*) FROM TM_TERM_RELATED"), TermIndexFixture.rows(db, "SELECT COUNT(*) FROM TM_META_RELATED"));
		assertFalse(related.isEmpty());
		for (List<String> row : related) {
			// String order, so each unordered pair is stored once with the smaller text first.
			assertTrue(row.toString(), row.get(0).compareTo(row.get(1)) < 0);
			// The fifth column counts documents holding both terms, which must equal the stored
			// pair count.
			assertEquals(row.toString(), row.get(4), row.get(2));
			assertEquals(row.toString(), row.get(4), row.get(3));
		}

		// TM_SUMMARY: "start,end;" offsets of sentences of each document
		for (int d = 0; d < TermIndexFixture.TEXTS.length; d++) {
			String offsets = TermIndexFixture.rows(db, "SELECT f_offsets FROM TM_SUMMARY WHERE f_did = 'd" + d + "'").get(0).get(0);
			// At least one "start,end;" group, each ending in a semicolon.
			assertTrue(offsets, offsets.matches("(\\d+,\\d+;)+"));
			for (String o : offsets.split(";")) {
				int start = Integer.parseInt(o.split(",")[0]);
				int end = Integer.parseInt(o.split(",")[1]);
				// Each sentence span is non-empty and lies within its document text.
				assertTrue(o, 0 <= start && start < end && end <= TermIndexFixture.TEXTS[d].length());
			}
		}
	}

	@Test
	public void initPrunesTheOldestTaskFilesOnly() throws Exception {
		// the template and the schema, oldest, and 101 query copies: with the new task's database
		// that is 102 task files
		File schema = new File(fx.dir, "schema.sql");
		schema.createNewFile();
		// A timestamp of 1000 makes the schema and template older than every copy.
		schema.setLastModified(1000);
		new File(fx.dir, "db.db").setLastModified(1000);
		for (int i = 0; i < 101; i++) {
			File copy = new File(fx.dir, "t_1700000000000.db." + i);
			copy.createNewFile();
			// Copy i is aged 2000 + 1000i, so copies 0 and 1 are the oldest task files.
			copy.setLastModified(2000 + i * 1000);
		}
		// init is expected to be refused, yet the files are checked afterwards, so pruning must
		// already have happened by then.
		TermIndexFixture.refused(() -> new DataFeeder("p_1700000000000").init(fx.iniPath));
		assertTrue(new File(fx.dir, "db.db").exists() && schema.exists());
		// Exactly the two oldest task files go, leaving 100, while the older template and schema
		// stay.
		assertFalse(new File(fx.dir, "t_1700000000000.db.0").exists() || new File(fx.dir, "t_1700000000000.db.1").exists());
		assertTrue(new File(fx.dir, "t_1700000000000.db.2").exists() && new File(fx.dir, "p_1700000000000.db").exists());
	}

	@Test
	public void feedRefusedAfterRefusedInit() throws Exception {
		DataFeeder feeder = new DataFeeder("none_1700000000000");
		// The task here has no database of its own, and init is expected to be refused.
		TermIndexFixture.refused(() -> feeder.init(fx.iniPath));
		try {
			feeder.feed("d0", TermIndexFixture.TEXTS[0]);
			fail("feed after a refused init");
		} catch (Exception e) {
			// feed must fail with this message once init has failed.
			assertEquals("DataFeeder has already closed or not been initialized.", e.getMessage());
		}
	}

	@Test
	public void buffersCloseWhenTheirDatabaseCannotBeOpened() throws Exception {
		Initiator initiator = new Initiator(fx.iniPath);
		// One thread, and a database path inside a directory that does not exist, so every buffer
		// fails to open it.
		initiator.threadsNum = 1;
		initiator.dbFileFullPath = new File(fx.dir, "gone/db.db").getPath();
		TaskDispatcher dispatcher = new TaskDispatcher(initiator);
		// each final flush logs its error and reports, so the feeder's close goes on
		dispatcher.termBuffMap.close();
		dispatcher.rTermBuffMap.close();
		dispatcher.tiBuffMap.close();
		dispatcher.sumBuffMap.close();
		// Each buffer still marks its final flush done, so a failed flush doesn't stop the close.
		assertTrue(dispatcher.termBuffMap.isIsFinalCloseBatchFlushed() && dispatcher.rTermBuffMap.isIsFinalCloseBatchFlushed()
				&& dispatcher.tiBuffMap.isIsFinalCloseBatchFlushed() && dispatcher.sumBuffMap.isIsFinalCloseBatchFlushed());
	}

	@Test
	public void termScoresKeepFractionsAndLargeSums() throws Exception {
		Initiator initiator = new Initiator(fx.iniPath);
		// A limit of 0 for TM_TERM.
		initiator.termNumLimitTmTerm = 0;
		TermBuffMap terms = new TaskDispatcher(initiator).termBuffMap;
		// each put is written at once: the first inserts the row, the second adds to it
		terms.putTerm(new Term("證所稅", 40000.5f), "t1");
		terms.putTerm(new Term("證所稅", 2.25f), "t1");
		// 40000.5 + 2.25 = 40002.75, read back as text, so both the fraction and the five-digit
		// whole part must survive storage.
		assertEquals("40002.75", TermIndexFixture.rows(initiator.dbFileFullPath, "SELECT f_score FROM TM_TERM").get(0).get(0));
	}
}
