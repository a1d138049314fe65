/*
 * Tests TFIDF_Search, which maps each keyword to log2 of a set document count over its number of
 * hits in a named data source. Before each test, five UTF-8 texts are written to a docs folder in
 * a temporary directory. An ini is also written whose [DataSource] section maps the name Reviews
 * to that folder. After each test, the files and folders are deleted.
 */
package com.cylatra.tm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TFIDF_SearchTest {

	private File dir;
	private File ini;

	@Before
	public void dataSource() throws Exception {
		dir = Files.createTempDirectory("tfidf").toFile();
		File docs = new File(dir, "docs");
		docs.mkdir();
		// 火锅 occurs in four of these texts and 麻辣 in one, the hit counts the expected scores rest
		// on.
		String[] texts = {"火锅很好吃", "麻辣火锅", "牛排五分熟", "火锅和牛排都有", "冬天吃火锅"};
		for (int i = 0; i < texts.length; i++)
			Files.write(new File(docs, i + ".txt").toPath(), texts[i].getBytes(StandardCharsets.UTF_8));
		ini = new File(dir, "sdk.ini");
		Files.write(ini.toPath(), ("[DataSource]\nReviews=" + docs.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void clean() {
		for (File f : new File(dir, "docs").listFiles())
			f.delete();
		new File(dir, "docs").delete();
		ini.delete();
		dir.delete();
	}

	@Test
	public void mapsEachKeywordToLog2OfDfOverHits() throws Exception {
		TFIDF_Search s = new TFIDF_Search(ini.getPath(), "Reviews");
		// The numerator is set to 8 rather than the real count of 5, so the logs come out whole.
		s.setDf(8);
		s.setMinsupp(0);
		HashMap<String, Float> r = s.search(new HashSet<String>(Arrays.asList("火锅", "麻辣", " ")));
		assertEquals(2, r.size());
		assertEquals(1.0f, r.get("火锅"), 1e-6);	// 4 hits: log2(8/4)
		assertEquals(3.0f, r.get("麻辣"), 1e-6);	// 1 hit: log2(8/1)
		assertFalse(r.containsKey(" "));
	}

	@Test
	public void termsAtOrBelowTheSupportMapToZeroAndFailedSearchesAreLeftOut() throws Exception {
		TFIDF_Search s = new TFIDF_Search(ini.getPath(), "Reviews");
		s.setDf(8);
		// With a support of 1, 麻辣's single hit is not above it, so it is expected to map to 0
		// instead of log2(8/1) = 3.
		s.setMinsupp(1);
		assertEquals(0f, s.search(new HashSet<String>(Arrays.asList("麻辣"))).get("麻辣"), 0f);
		// An unknown source makes the search fail, and the keyword is expected to be left out
		// rather than mapped to zero.
		assertTrue(new TFIDF_Search(ini.getPath(), "NoSuchSource").search(new HashSet<String>(Arrays.asList("火锅"))).isEmpty());
	}

	@Test
	public void missingIniIsAnError() {
		try {
			new TFIDF_Search(new File(dir, "none.ini").getPath(), "Reviews");
			fail("a missing SDK ini must stop the search");
		} catch (Exception e) {
			// The message must name the missing file.
			assertTrue(e.getMessage().contains("none.ini"));
		}
	}
}
