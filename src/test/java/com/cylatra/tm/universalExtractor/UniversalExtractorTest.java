/*
 * Runs UniversalExtractor over fixed Chinese text, with settings read from ./conf/TextMiner.ini
 * and the power-term modules narrowed to bigram and parse. byTypeAndContent keys the returned
 * SemanticEntity values by type and content, maps each key to its semicolon-joined character
 * positions, and fails when a pair appears twice. The tests check those positions, a match at the
 * very end of the text, and positions counted in text with spaces. They also check that a later
 * setType replaces the earlier types.
 */
package com.cylatra.tm.universalExtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.enex.pt.PowerTermModuleType;

import java.util.HashMap;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Term, Name, Location and Organization need no licence here (their checks are empty), and
 * ner.exe is absent, so Name comes from NameEntityExtractor_sp.
 */
public class UniversalExtractorTest {

	static final String TEXT = "記者王小明台北報導，交通部今天在高雄市宣布新的交通政策。陳雅君畢業於經濟部，交通政策將在高雄市試辦。";
	static UniversalNLPSetting us;

	@BeforeClass
	public static void load() throws Exception {
		us = new UniversalNLPSetting("./conf/TextMiner.ini");
		// Only the bigram and parse term modules run, so the Term results below come from these
		// two.
		us.powerTerm_nlpsetting.moduletype = new PowerTermModuleType[]{PowerTermModuleType.bigram, PowerTermModuleType.parse};
	}

	static HashMap<String, String> byTypeAndContent(Vector<SemanticEntity> v) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (SemanticEntity s : v) {
			String key = s.type + ":" + s.content;
			// Map.put returns the previous value, so a non-null result means the same type and
			// content were given twice.
			assertNull("given twice: " + key, m.put(key, s.index_Position));
		}
		return m;
	}

	@Test
	public void extractGivesEachEntityOnceWithPositions() {
		UniversalExtractor u = new UniversalExtractor(us);
		u.setType(SemanticType.Term, SemanticType.Name, SemanticType.Location, SemanticType.Organization);
		HashMap<String, String> m = byTypeAndContent(u.extract(TEXT));
		// 交通政策 occurs at offsets 23 and 38, and both are kept in one entity, joined by a
		// semicolon.
		assertEquals("23;38", m.get("Term:交通政策"));
		assertEquals("34", m.get("Term:經濟部"));
		assertEquals("2", m.get("Name:王小明"));
		assertEquals("28", m.get("Name:陳雅君"));
		assertEquals("16;44", m.get("Location:高雄市"));
		assertEquals("10", m.get("Organization:交通部"));
		// 經濟部 is also a Term at 34; the keys differ by type, so both are kept.
		assertEquals("34", m.get("Organization:經濟部"));
	}

	@Test
	public void findsALocationEndingTheDocument() {
		UniversalExtractor u = new UniversalExtractor(us);
		u.setType(SemanticType.Location);
		// 高雄市 starts at 8 and ends the text with no punctuation after it.
		assertEquals("8", byTypeAndContent(u.extract("我住台北市。他住高雄市")).get("Location:高雄市"));
	}

	@Test
	public void givesPositionsInTheTextWithItsSpaces() {
		UniversalExtractor u = new UniversalExtractor(us);
		// Name comes from NameEntityExtractor_sp, Location from NameEntityExtractor
		u.setType(SemanticType.Name, SemanticType.Location);
		HashMap<String, String> m = byTypeAndContent(u.extract("記者 王小明 台北報導，交通部今天在 高雄市 宣布新的交通政策。"));
		// The spaces are counted, so 王小明 is at 3 here rather than 2 as in TEXT.
		assertEquals("3", m.get("Name:王小明"));
		assertEquals("19", m.get("Location:高雄市"));
	}

	@Test
	public void setTypeAgainNarrowsTheTypes() {
		UniversalExtractor u = new UniversalExtractor(us);
		u.setType(SemanticType.Location, SemanticType.Organization);
		assertFalse(u.extract(TEXT).isEmpty());
		u.setType(SemanticType.Location);
		HashMap<String, String> m = byTypeAndContent(u.extract(TEXT));
		// Only Location remains after the second setType, so one entity is left.
		assertEquals(1, m.size());
		assertEquals("16;44", m.get("Location:高雄市"));
	}
}
