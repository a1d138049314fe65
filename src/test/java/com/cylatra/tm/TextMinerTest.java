/*
 * Runs TextMiner's batch end to end with UncheckedTextMiner, whose licence checks and whose
 * extractor's check do nothing. setUp makes a temporary folder holding an empty licence file.
 * settings rewrites the shipped batch settings so the target is a SQLite file in that folder.
 * runAndCheck then reads doc_terms and hot_terms back and checks that each term occurs in its
 * source texts. Two smaller tests call the private load by reflection and store a hot term that
 * holds apostrophes.
 */
package com.cylatra.tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylatra.tm.enex.pt.PowerTermExtractor;
import com.cylatra.tm.license.LicenseReader;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The batch behind TextMiner's licence check: the shipped example settings (texts in files) and a
 * source whose texts are in a column, each into a SQLite target in a temporary folder.
 */
public class TextMinerTest {

	/** TextMiner and the extractor it runs, with their licence checks doing nothing. */
	static class UncheckedTextMiner extends TextMiner {
		UncheckedTextMiner(String cfile, LicenseReader lic) throws Exception {
			super(cfile, lic);
		}

		/**
		 * An empty body lets construction go on to read the sources and fill the target.
		 */
		protected void checkLicense(String cfile) {
		}

		/**
		 * The extractor is built with its own check emptied, but it still receives the refusing
		 * licence reader.
		 */
		protected PowerTermExtractor newPowerTermExtractor() {
			return new PowerTermExtractor(ns) {
				protected void checkLicense() {
				}
			};
		}
	}

	/**
	 * Source ids and their categories, in the order doc_terms returns them by id; text(id) reads
	 * each id's text.
	 */
	private static final String[][] ROWS = { { "n1", "財經" }, { "n2", "財經" }, { "t1", "科技" }, { "t2", "科技" } };

	private File dir;
	private File rg;
	private UncheckedTextMiner tm;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("textminer").toFile();
		// a refusing reader, which the extractor's speed check still asks
		rg = new File(dir, "TextMiner.rg");
		rg.createNewFile();
	}

	@After
	public void tearDown() throws Exception {
		// tm stays null when construction threw, and each connection is closed only if it was
		// opened.
		if (tm != null) {
			for (Connection c : new Connection[] { tm.con1, tm.con2 })
				if (c != null) c.close();
		}
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	private static String text(String id) throws Exception {
		return new String(Files.readAllBytes(new File("conf/textminer/" + id + ".txt").toPath()), StandardCharsets.UTF_8);
	}

	/** The example settings with the target moved into the temporary folder, and the given lines added. */
	private String settings(String... extra) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String line : Files.readAllLines(new File("conf/TextMinerBatch.ini").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("Target.SourceName="))
				line = "Target.SourceName=jdbc:sqlite:" + new File(dir, "target.db").getPath();
			// A line is dropped when an extra line shares its key up to and including '=', e.g.
			// Source.ContentInFile=no replaces Source.ContentInFile=yes. Every extra must contain
			// '=', since without one the prefix is empty and every line is dropped.
			boolean replaced = false;
			for (String e : extra)
				replaced |= line.startsWith(e.substring(0, e.indexOf('=') + 1));
			if (!replaced) sb.append(line).append('\n');
		}
		// Extra lines go at the end of the file.
		for (String e : extra)
			sb.append(e).append('\n');
		File ini = new File(dir, "batch.ini");
		Files.write(ini.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return ini.getPath();
	}

	private void runAndCheck(String ini) throws Exception {
		tm = new UncheckedTextMiner(ini, new LicenseReader(rg.getPath()));
		Statement st = tm.con2.createStatement();

		// Statement2: one row a source row, whose terms its text holds
		Map<String, String> catText = new HashMap<String, String>();
		Map<String, Integer> catDocs = new HashMap<String, Integer>();
		ResultSet rs = st.executeQuery("SELECT id, cat, kwd_list FROM doc_terms ORDER BY id");
		// Sorting by id gives n1, n2, t1, t2, matching ROWS.
		for (String[] row : ROWS) {
			assertTrue(rs.next());
			assertEquals(row[0], rs.getString(1));
			assertEquals(row[1], rs.getString(2));
			// kwd_list holds space-separated terms, at least two of them per row.
			String[] terms = rs.getString(3).split(" ");
			assertTrue(row[0] + " has terms", terms.length >= 2);
			for (String t : terms)
				assertTrue(t + " in " + row[0], text(row[0]).contains(t));
			// Each text counts for its own category and for ALL, so ALL gets 4 texts and each
			// category 2.
			for (String cat : new String[] { row[1], "ALL" }) {
				catText.put(cat, catText.getOrDefault(cat, "") + text(row[0]));
				catDocs.put(cat, catDocs.getOrDefault(cat, 0) + 1);
			}
		}
		assertFalse(rs.next());

		// Statement1: T, P and C rows ranked from 1 for each category and for ALL
		for (String cat : catText.keySet()) {
			for (String type : new String[] { "T", "P", "C" }) {
				PreparedStatement ps = tm.con2.prepareStatement("SELECT text, rank, score FROM hot_terms WHERE cat = ? AND type = ? ORDER BY rank");
				ps.setString(1, cat);
				ps.setString(2, type);
				ResultSet hs = ps.executeQuery();
				// Ranks must run 1, 2, 3 with no gap.
				int rank = 0;
				while (hs.next()) {
					assertEquals(++rank, hs.getInt(2));
					// a hot term counts at most 1.4 a text that holds it
					if (type.equals("T"))
						assertTrue(hs.getString(1), hs.getInt(3) <= catDocs.get(cat) * 1.4);
					// a cluster of three terms or more joins pairs that each score at least the
					// threshold, 4 for so few texts
					if (type.equals("C") && hs.getString(1).split("-").length > 2)
						assertTrue(hs.getString(1), hs.getInt(3) >= 8);
					// Cluster text joins its terms with '-', and each part must occur in the
					// category's joined texts.
					for (String t : hs.getString(1).split("-"))
						assertTrue(t + " in " + cat, catText.get(cat).contains(t));
				}
				// Every category, ALL included, must have at least one row of each type.
				assertTrue(cat + " " + type, rank > 0);
				ps.close();
			}
		}
		st.close();
	}

	@Test
	public void batchReadsTextsFromFiles() throws Exception {
		runAndCheck(settings());
	}

	@Test
	public void batchReadsTextsFromColumnAndSkipsRowWithoutCategory() throws Exception {
		File source = new File(dir, "source.db");
		Connection c = DriverManager.getConnection("jdbc:sqlite:" + source.getPath());
		c.createStatement().executeUpdate("CREATE TABLE docs (id TEXT, cat TEXT, body TEXT)");
		PreparedStatement ps = c.prepareStatement("INSERT INTO docs VALUES (?, ?, ?)");
		List<String[]> rows = new ArrayList<String[]>();
		// a0 has no category and sorts first; since the batch skips it, doc_terms must still begin
		// with n1.
		rows.add(new String[] { "a0", null, "x" });
		for (String[] row : ROWS)
			rows.add(row);
		for (String[] row : rows) {
			ps.setString(1, row[0]);
			ps.setString(2, row[1]);
			ps.setString(3, row[1] == null ? "無類別的資料探勘" : text(row[0]));
			ps.executeUpdate();
		}
		c.close();
		// These three keys replace their lines in the shipped settings, so texts come from the
		// body column instead of files.
		runAndCheck(settings("Source.SourceName=jdbc:sqlite:" + source.getPath(), "Source.ContentInFile=no",
				"Source.Statement=SELECT id, cat, body FROM docs ORDER BY id"));
	}

	@Test
	public void loadReadsFlatKeysWithDefaults() throws Exception {
		File ini = new File(dir, "flat.ini");
		Files.write(ini.toPath(), ("Source.DriverName=org.sqlite.JDBC\nSource.ContentInFile=no\nMaxRecNum=7\n"
				+ "Cluster.TopN=5\n[NLP_TextMiner]\nDebug=yes\n").getBytes(StandardCharsets.UTF_8));
		// a missing settings file leaves a bare instance, loaded here
		tm = new UncheckedTextMiner(new File(dir, "none.ini").getPath(), null);
		assertNull(tm.con1);
		// load is private, so reflection makes it callable on the bare instance.
		Method load = TextMiner.class.getDeclaredMethod("load", String.class);
		load.setAccessible(true);
		load.invoke(tm, ini.getPath());

		assertEquals("org.sqlite.JDBC", tm.s_driverName);
		assertFalse(tm.s_infile);
		assertEquals(7, tm.MaxRecNum);
		assertEquals(5, tm.c_topn);
		// a key under a [section] is not a flat key
		assertFalse(tm.debug);
		// Keys that the flat file lacks keep their defaults, e.g. Big5 for t_encoding and 3 for
		// nlp_keywordThres.
		assertEquals("", tm.t_before);
		assertEquals("Big5", tm.t_encoding);
		assertEquals("./conf/tmu.ini", tm.INIPath);
		assertEquals(3, tm.nlp_keywordThres);
		assertEquals(6, tm.nlp_min_keyword_score);
	}

	@Test
	public void hotTermsKeepQuotesInTheirValues() throws Exception {
		tm = new UncheckedTextMiner(new File(dir, "none.ini").getPath(), null);
		tm.s_encoding = tm.t_encoding = "UTF-8";
		tm.con2 = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "target.db").getPath());
		tm.con2.createStatement().executeUpdate("CREATE TABLE hot_terms (cat TEXT, type TEXT, text TEXT, score INTEGER, rank INTEGER)");
		// The values sit inside single quotes in this template, yet the stored row must keep each
		// apostrophe intact.
		tm.t_statement1 = "INSERT INTO hot_terms (cat, type, text, score, rank) VALUES ('${cat}', '${type}', '${text}', ${score}, ${rank})";
		CategoryMap ca = new CategoryMap(tm, 0, 0);
		// One term, O'Neill, scored 2 under the category Editor's.
		ca.add(ca.PT, "Editor's", "O'Neill", 2f);
		ca.dump(1, ca.PT, "hotterm", 10);
		ResultSet rs = tm.con2.createStatement().executeQuery("SELECT cat, text FROM hot_terms");
		assertTrue(rs.next());
		assertEquals("Editor's O'Neill", rs.getString(1) + " " + rs.getString(2));
	}
}
