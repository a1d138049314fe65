/*
 * Tests name-extraction parts on their own. One test runs NameExtractor without ner.exe and checks
 * the names that come from NameEntityExtractor_sp. Another checks that two sub-extractors are
 * still found in a HashSet after they are added. A third calls the private filterResult of
 * NameEntityExtractor and NameEntityExtractor_sp by reflection on hand-made entities. entity
 * builds a SemanticEntity whose count is the number of semicolon-separated positions.
 */
package com.cylatra.tm.universalExtractor.subExtractor.NEExtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.universalExtractor.UniversalExtractor;
import com.cylatra.tm.universalExtractor.UniversalNLPSetting;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class NameExtractorTest {

	static UniversalNLPSetting us;

	@BeforeClass
	public static void load() throws Exception {
		us = new UniversalNLPSetting("./conf/TextMiner.ini");
	}

	@Test
	public void givesTheCrfNamesWhenNerExeIsAbsent() throws Exception {
		NameExtractor ne = new NameExtractor(us);
		ne.inputDocument("記者王小明台北報導，交通部今天在高雄市宣布新的交通政策。陳雅君畢業於經濟部。");
		// run() reports that ner.exe is not in ner_path and keeps what NameEntityExtractor_sp found
		ne.run();
		HashMap<String, String> m = new HashMap<String, String>();
		// Keys are type and content, so the size check below also shows that no third name was
		// given.
		for (SemanticEntity s : ne.getWeightList())
			m.put(s.type + ":" + s.content, s.index_Position);
		assertEquals(2, m.size());
		assertEquals("2", m.get("Name:王小明"));
		assertEquals("28", m.get("Name:陳雅君"));
	}

	static SemanticEntity entity(String content, String positions, SemanticType type) {
		// The count is the number of positions, so "2;14" gives 2; that count is the score shown
		// in the expected output.
		SemanticEntity s = new SemanticEntity(content, positions.split(";").length, type);
		s.index_Position = positions;
		return s;
	}

	@Test
	public void extractorsKeepTheirPlaceInAHashSet() throws Exception {
		NameEntityExtractor_Ner ner = new NameEntityExtractor_Ner(us.nameExtractor_nlpsetting_ner);
		NameEntityExtractor_sp sp = new NameEntityExtractor_sp(us.nameExtractor_nlpsetting_sp);
		HashSet<UniversalExtractor.SubExtractor> set = new HashSet<UniversalExtractor.SubExtractor>();
		set.add(ner);
		set.add(sp);
		// Lookups come after a short pause, and both extractors must still be found after it.
		Thread.sleep(5);
		assertEquals(2, set.size());
		assertTrue(set.contains(ner) && set.contains(sp));
	}

	@Test
	public void foldsShortNamesIntoTheLongerOnes() throws Exception {
		// Both extractors get the same document and the same entities, and their filterResult
		// output must be identical.
		for (UniversalExtractor.SubExtractor ne : new UniversalExtractor.SubExtractor[]{
				new NameEntityExtractor(us.nameExtractor_nlpsetting), new NameEntityExtractor_sp(us.nameExtractor_nlpsetting_sp)}) {
			ne.inputDocument("市長陳大文說。市長王小明說。陳大文");
			// getDeclaredMethod is called on each object's own class, so each of the two classes
			// must declare filterResult itself.
			Method filterResult = ne.getClass().getDeclaredMethod("filterResult", Vector.class);
			filterResult.setAccessible(true);
			Vector<SemanticEntity> v = new Vector<SemanticEntity>();
			v.add(entity("陳大文", "2;14", SemanticType.Name));
			v.add(entity("陳大", "2", SemanticType.Name));
			v.add(entity("市長", "7", SemanticType.Organization));
			// 大文 at 15 sits inside the second 陳大文 at 14, just as 陳大 at 2 sits inside the first.
			v.add(entity("大文", "15", SemanticType.Name));
			// 陳大 and 大文, the last of the text, fold into 陳大文; 市長 at 0, just before 陳大, was
			// never found and stays out
			assertEquals("[(Name:陳大文|score:2.0|index:2;14), (Organization:市長|score:1.0|index:7)]",
					filterResult.invoke(ne, v).toString());
		}
	}
}
