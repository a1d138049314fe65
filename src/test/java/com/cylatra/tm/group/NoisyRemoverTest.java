/*
 * Checks that NoisyRemover loads regex patterns from a file and strips each match from a text, and
 * that a missing file leaves text unchanged.
 */
package com.cylatra.tm.group;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class NoisyRemoverTest {

	@Test
	public void removesThePatternsOfTheFileInOrder() throws Exception {
		File f = File.createTempFile("patternList", ".txt");
		try {
			// A comment line and a blank line, then two patterns: numbers with an optional decimal
			// part, and a literal phrase.
			Files.write(f.toPath(), ("# numbers, then a phrase\n\n\\d+(\\.\\d+)?\n清蒸\n").getBytes(StandardCharsets.UTF_8));
			NoisyRemover n = new NoisyRemover(f.getPath());
			n.readPatternsfromFile();
			// The comment and blank lines are skipped.
			assertEquals(2, n.patterns_list.size());
			// "101.5", "5" and 清蒸 are stripped, and nothing else changes.
			assertEquals("这家海鲜为主，特别好吃的是海蟹，说分熟。",
					n.getContent("101.5这家海鲜为主，特别好吃的是清蒸海蟹，说5分熟。"));
		} finally {
			f.delete();
		}
	}

	@Test
	public void missingPatternFileLeavesTheTextAsItIs() {
		NoisyRemover n = new NoisyRemover("target/no-such-patternList.txt");
		// A missing file raises nothing and loads no patterns.
		n.readPatternsfromFile();
		assertEquals("101.5这家海鲜", n.getContent("101.5这家海鲜"));
	}
}
