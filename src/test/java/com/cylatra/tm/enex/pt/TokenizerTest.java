/*
 * Checks the Tokenizer by printing each token's type, text and start offset into one string, so a
 * single comparison covers Latin words, CJK characters, punctuation, tags and numbers. A second
 * test checks which tag forms open a comment.
 */
package com.cylatra.tm.enex.pt;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tokens of the universal PowerTermExtractor's parseContent, with their start positions.
 */
public class TokenizerTest {

	/**
	 * Token type constants are negative, so negating one indexes this table: a type of -2 prints
	 * as "TEXT", and slot 0 is never used.
	 */
	static final String[] TYPES = {"", "EOF", "TEXT", "TAG", "COMMENT", "CTEXT", "NUM", "COM"};

	@BeforeClass
	public static void setUp() throws Exception {
		// sets max_content_len, which nextToken checks
		new PowerTermNLPSetting("./conf/TextMiner.ini");
	}

	/**
	 * TT_EOF ends the loop and is never printed, and the trailing space is trimmed.
	 */
	static String tokens(String s) throws Exception {
		Tokenizer tok = new Tokenizer(new StringReader(s));
		StringBuilder sb = new StringBuilder();
		while (tok.nextToken() != Tokenizer.TT_EOF)
			sb.append(TYPES[-tok.getTokenType()] + " " + tok.getToken() + "@" + tok.getpos() + " ");
		return sb.toString().trim();
	}

	@Test
	public void wordsTagsAndTheLastNumber() throws Exception {
		// "data" starts at 0, 中 at 4, the comma at 5, the tag name b at 7 just after '<' at 6, and
		// 12 at 9.
		assertEquals("TEXT data@0 CTEXT 中@4 COM ,@5 TAG b@7 NUM 12@9", tokens("data中,<b>12"));
	}

	@Test
	public void onlyExclamationAndTwoHyphensOpenAComment() throws Exception {
		// A single hyphen leaves "<ab-c>" an ordinary tag whose name starts at 1, just after '<'.
		assertEquals("TAG ab-c@1 TEXT x@6", tokens("<ab-c>x"));
		Tokenizer tok = new Tokenizer(new StringReader("<!--c-->"));
		// With "<!--", the text between the markers comes back as the comment's token.
		assertEquals(Tokenizer.TT_COMMENT, tok.nextToken());
		assertEquals("c", tok.getToken());
	}
}
