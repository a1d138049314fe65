package com.cylatra.tm.universalExtractor.subExtractor.NEExtractor;

import static org.junit.Assert.assertEquals;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.universalExtractor.UniversalNLPSetting;

import java.util.HashMap;

import org.junit.Test;

public class NameExtractorTest {

	@Test
	public void givesTheCrfNamesWhenNerExeIsAbsent() throws Exception {
		NameExtractor ne = new NameExtractor(new UniversalNLPSetting("./conf/TextMiner.ini"));
		ne.inputDocument("記者王小明台北報導，交通部今天在高雄市宣布新的交通政策。陳雅君畢業於經濟部。");
		// run() reports that ner.exe is not in ner_path and keeps what NameEntityExtractor_sp found
		ne.run();
		HashMap<String, String> m = new HashMap<String, String>();
		for (SemanticEntity s : ne.getWeightList())
			m.put(s.type + ":" + s.content, s.index_Position);
		assertEquals(2, m.size());
		assertEquals("2", m.get("Name:王小明"));
		assertEquals("28", m.get("Name:陳雅君"));
	}
}
