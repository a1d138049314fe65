/*
 * Tests the text helpers. FilterChinese and Judge_Unicode each give the share of a text's
 * characters that are hits, by fixed CJK ranges or by a loaded table. UniversalTagger wraps each
 * entity's positions in a highlight span.
 */
package com.cylatra.tm.util;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;

public class TextUtilitiesTest {

	@Test
	public void filterChineseFindsEveryRangeAndCountsSpacesOnlyInTheLength() {
		// One character from each range, so every character is a hit and the share is 1.0.
		assertEquals(1.0, FilterChinese.Compute("\u2E80\u31A0\u3400\u4E00\uF900\uF901\uFA0E"), 0.0);
		// The space counts toward the length of 5 but is not a hit, so two of five gives 0.4.
		assertEquals(0.4, FilterChinese.Compute("土豪 ok"), 1e-9);
	}

	@Test
	public void judgeUnicodeReadsTheShippedTable() {
		// The table is loaded through a static call, so each test loads its own rather than
		// relying on an earlier one.
		Judge_Unicode.loadTable("./systable/UnicodeTable");
		assertEquals(1.0, Judge_Unicode.judgeString("土豪作为2013年流行于中国大陆的网络用语，本指“钱多”。"), 0.0);
		// the space counts as a hit, the Latin letters do not
		assertEquals(3.0 / 7.0, Judge_Unicode.judgeString("abc 土豪a"), 1e-9);
	}

	@Test
	public void judgeUnicodeWithoutATableMatchesNothing() {
		Judge_Unicode.loadTable("target/no-such-UnicodeTable");
		assertEquals(0.0, Judge_Unicode.judgeString("土豪"), 0.0);
	}

	@Test
	public void universalTaggerMarksEachPosition() {
		Vector<SemanticEntity> v = new Vector<SemanticEntity>();
		SemanticEntity city = new SemanticEntity("台北", 1f, SemanticType.Term);
		// Positions are ';'-separated character offsets: 台北 at 0 and 6.
		city.index_Position = "0;6";
		SemanticEntity food = new SemanticEntity("好吃", 1f, SemanticType.Term);
		food.index_Position = "8";
		v.add(city);
		v.add(food);
		String s = "<span style=\"background-color:#ffff00;\">";
		// 台北 at 6 ends where 好吃 at 8 begins, so the two are expected in one span. The & in the
		// text is escaped to &amp;.
		assertEquals(s + "台北</span>好玩&amp;，" + s + "台北好吃</span>",
				new UniversalTagger().tag(v, "台北好玩&，台北好吃"));
	}
}
