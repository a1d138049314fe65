/*
 * Tests the regular-expression extractor on identification numbers, addresses and education terms,
 * and checks that loading tables from a missing folder reports failure. Each extracting test first
 * loads the tables named by the ini. It then builds the extractor through a subclass whose
 * checkLicense has an empty body, and calls inputDocument, extract and getWeightList in that
 * order.
 */
package com.cylatra.tm.universalExtractor.subExtractor.RegularExpressionExtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cylatra.tm.document.SemanticType;

import java.util.Arrays;
import java.util.HashSet;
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
		// A123456789 appears twice, at offsets 5 and 33, so it is expected as one entity with
		// score 2.0 and both positions joined by ';'. A123456780 differs only in its last digit
		// and is expected to be dropped.
		r.inputDocument("身分證號：A123456789，誤填為A123456780，再核對A123456789。");
		r.extract();
		Vector v = r.getWeightList();
		assertEquals(1, v.size());
		assertEquals("(Identification_Number:A123456789|score:2.0|index:5;33)", v.get(0).toString());
	}

	@Test
	public void loadingAMissingTableFails() throws Exception {
		RegularExpressionNLPSetting ns = new RegularExpressionNLPSetting("./conf/TextMiner.ini");
		// With no tables at this path, loadNLPTables is expected to return false rather than
		// throw.
		ns.systablepath = "./no-such-folder/";
		assertFalse(ns.loadNLPTables());
	}

	@Test
	public void findsAddressAndEducation() throws Exception {
		RegularExpressionNLPSetting ns = new RegularExpressionNLPSetting("./conf/TextMiner.ini");
		ns.loadNLPTables();
		HashSet<String> found = new HashSet<String>();
		// Each type gets its own extractor on the same text, and all results go into one set, so
		// their order does not matter.
		for (SemanticType t : new SemanticType[]{SemanticType.Address, SemanticType.Education}) {
			RegularExpressionExtractor r = new Unchecked(t, ns);
			r.inputDocument("他住在嘉義市民權路12號，大學畢業後到台北市大安區忠孝東路四段100號讀碩士。");
			r.extract();
			for (Object o : r.getWeightList())
				found.add(o.toString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("(Address:嘉義市民權路12號|score:1.0|index:3)",
				"(Address:台北市大安區忠孝東路四段100號|score:1.0|index:19)", "(Education:大學畢業|score:1.0|index:13)",
				"(Education:碩士|score:1.0|index:36)")), found);
	}
}
