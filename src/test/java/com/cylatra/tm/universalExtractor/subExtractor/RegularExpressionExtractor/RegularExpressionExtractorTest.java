package com.cylatra.tm.universalExtractor.subExtractor.RegularExpressionExtractor;

import static org.junit.Assert.assertEquals;

import com.cylatra.tm.document.SemanticType;

import java.util.Vector;

import org.junit.Test;

public class RegularExpressionExtractorTest {

	/** Begins behind the licence. */
	static class Unchecked extends RegularExpressionExtractor {
		Unchecked(SemanticType type, RegularExpressionNLPSetting ns) {
			super(type, ns);
		}

		protected void checkLicense() {
		}
	}

	@Test
	public void keepsOnlyValidIdentificationNumbers() throws Exception {
		RegularExpressionNLPSetting ns = new RegularExpressionNLPSetting("./conf/TextMiner.ini");
		ns.loadNLPTables();
		RegularExpressionExtractor r = new Unchecked(SemanticType.Identification_Number, ns);
		r.inputDocument("身分證號：A123456789，誤填為A123456780，再核對A123456789。");
		r.extract();
		Vector v = r.getWeightList();
		assertEquals(1, v.size());
		assertEquals("(Identification_Number:A123456789|score:2.0|index:5;33)", v.get(0).toString());
	}
}
