/*
 * Parses one JSON text into DocumentListfromJson and DocumentList_fromJson, checking the top-level
 * fields, a missing keyword and each document field, including a float score and a content with a
 * newline. The older class must read the same list.
 */
package com.cylatra.tm.group;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.google.gson.Gson;

public class DocumentListfromJsonTest {

	@Test
	public void parsesTheDocumentListShape() {
		// Keys are a mix of quoted and unquoted, keyword is absent, and the first content holds a
		// raw newline.
		String text = "{\"white_term_list\":[\"GOOD\",\"BAD\"],documentlist:[\n"
				+ "{no: 1, dockey: \"001\", type: \"cat1\", title: \"證所稅\", content: \"開徵證所稅\n第一關\", score: 20},\n"
				+ "{no: 2, dockey: \"002\", type: \"cat2\", title: \"標題\", content: \"內文\", score: 1.5}\n"
				+ "],\"TaskID\":\"T7\"}";
		DocumentListfromJson jo = new Gson().fromJson(text, DocumentListfromJson.class);
		assertEquals(List.of("GOOD", "BAD"), jo.getWhite_term_list());
		assertEquals("T7", jo.getTaskID());
		// keyword is absent from the text, yet it reads as "" rather than null.
		assertEquals("", jo.getKeyword());
		DocumentfromJson d = jo.getDocumentlist().get(1);
		assertEquals(2, d.getNo());
		assertEquals("002", d.getDockey());
		assertEquals("cat2", d.getType());
		assertEquals("標題", d.getTitle());
		assertEquals("內文", d.getContent());
		// 1.5 is exact in a float, so a zero tolerance holds.
		assertEquals(1.5f, d.getScore(), 0f);
		assertEquals("開徵證所稅\n第一關", jo.getDocumentlist().get(0).getContent());

		// The same text into the older class, which must read the same list.
		DocumentList_fromJson old = new Gson().fromJson(text, DocumentList_fromJson.class);
		assertEquals(2, old.getDocumentlist().size());
		assertEquals("cat1", old.getDocumentlist().get(0).getType());
	}
}
