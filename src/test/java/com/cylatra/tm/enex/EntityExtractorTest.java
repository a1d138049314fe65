/*
 * Tests entity extraction end to end: setUp loads the NLP tables from the shipped ini, builds an
 * UnlicensedEntityExtractor over them and gives it a reader on a new empty temporary licence file,
 * which tearDown deletes. Each test picks semantic types with setType, runs extract on a fixed
 * text and compares results flattened by byContent into content to "type@positions x score"
 * strings. Some tests reach into internals: they change the shared setting's fields or lists
 * between calls, replace the extractor's factory, or call a private NameEntityExtractor method
 * through reflection.
 */
package com.cylatra.tm.enex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.enex.nol.NameEntityExtractor;
import com.cylatra.tm.enex.reg.RegularExpressionExtractor;
import com.cylatra.tm.license.LicenseReader;

public class EntityExtractorTest {
	/**
	 * Each ID kind appears as a pair differing in one character, and the expected map keeps only
	 * the first of each pair, so editing a digit here changes which one must survive.
	 */
	static final String TEXT = "王小明在台北市的中華電信上班，信箱 ming@example.com，電話 0912-345-678。"
			+ "身分證 A123456789 與 A123456788，香港身分證 X697634A 與 X6976345，統編 04595257 與 04595258。";

	private EntityNLPSetting us;
	private File rg;
	private EntityExtractor ee;

	@Before
	public void setUp() throws Exception {
		// Built in @Before, so each test gets a fresh setting and its changes to the cap or the
		// lists do not reach the next test.
		us = new EntityNLPSetting("./conf/TextMiner.ini");
		us.loadNLPTables();
		rg = File.createTempFile("licence", ".rg");
		ee = new UnlicensedEntityExtractor(us);
		ee.setLicenseReader(new LicenseReader(rg.getPath()));
	}

	@After
	public void tearDown() {
		rg.delete();
	}

	private static Map<String, String> byContent(Vector<SemanticEntity> v) {
		Map<String, String> m = new HashMap<String, String>();
		for (SemanticEntity s : v)
			m.put(s.content, s.type + "@" + s.index_Position + "x" + s.score);
		return m;
	}

	/**
	 * Expected value for an entity found once with score 1.0; indexOf gives only the first offset,
	 * so this fits only content occurring once in TEXT.
	 */
	private static String at(SemanticType type, String content) {
		return type + "@" + TEXT.indexOf(content) + "x1.0";
	}

	// Location also runs LaeExtract, which finds nothing without its hidden objects: that must not
	// fail the request.
	@Test
	public void extractsEachTypeWithPositionsDropsInvalidIdsAndKeepsTheCap() throws Exception {
		ee.setType(SemanticType.Name, SemanticType.Location, SemanticType.Organization, SemanticType.Mail_address,
				SemanticType.Phone_num, SemanticType.Identification_Number,
				SemanticType.Hong_Kong_Identification_Number, SemanticType.Unified_Number);
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("王小明", at(SemanticType.Name, "王小明"));
		expected.put("台北市", at(SemanticType.Location, "台北市"));
		// Not a requested string of its own: it is expected to come out of the Location run over
		// the phrase before the Hong Kong ID.
		expected.put("香港", at(SemanticType.Location, "香港"));
		expected.put("中華電信", at(SemanticType.Organization, "中華電信"));
		expected.put("ming@example.com", at(SemanticType.Mail_address, "ming@example.com"));
		expected.put("0912-345-678", at(SemanticType.Phone_num, "0912-345-678"));
		expected.put("A123456789", at(SemanticType.Identification_Number, "A123456789"));
		expected.put("X697634A", at(SemanticType.Hong_Kong_Identification_Number, "X697634A"));
		expected.put("04595257", at(SemanticType.Unified_Number, "04595257"));
		assertEquals(expected, byContent(ee.extract(TEXT)));

		// The cap is set on the shared setting after the first run, so extract must read
		// max_entityextractor_count on each call; nine entities are cut to three.
		us.max_entityextractor_count = 3;
		assertEquals(3, ee.extract(TEXT).size());
	}

	@Test
	public void findsAnEntityEndingTheDocument() throws Exception {
		ee.setType(SemanticType.Location);
		// Offsets: the first clause and its comma fill 0..7 and the next three characters 8..10,
		// so the last county starts at 11 and ends just before the closing full stop.
		assertEquals("Location@11x1.0", byContent(ee.extract("目前住在宜蘭縣，週末回花蓮縣。")).get("花蓮縣"));
	}

	// A "term" list in lower case, which the setting takes for Term, is left to the term extractor.
	@Test
	public void listWeightsDropOrScaleEntities() throws Exception {
		// A weight of 0 removes the entity and a weight of 3 scales its score from 1.0 to 3.0.
		us.addBWList("term", "證所稅", 3);
		us.addBWList("Name", "王小明", 0);
		us.addBWList("Location", "台北市", 3);
		ee.setType(SemanticType.Name, SemanticType.Location);
		Map<String, String> got = byContent(ee.extract(TEXT));
		assertFalse(got.containsKey("王小明"));
		assertEquals("Location@" + TEXT.indexOf("台北市") + "x3.0", got.get("台北市"));
	}

	// A clone's list changes leave the original's lists alone, like its power-term list.
	@Test
	public void clonedSettingKeepsItsOwnLists() throws Exception {
		// The lists are compared as toString snapshots taken before cloning; both adding to the
		// copy and clearing it must leave this string unchanged.
		String lists = us.getBwList().toString();
		EntityNLPSetting copy = us.clone();
		copy.addBWList("Term", "證所稅", 0);
		copy.addBWList("Name", "王小明", 0);
		assertEquals(lists, us.getBwList().toString());
		copy.clearBWList();
		assertEquals(lists, us.getBwList().toString());
	}

	// The shipped module list: a white-listed term is kept, not crowded out by character spans.
	@Test
	public void termsKeepTheWhiteListedTerm() throws Exception {
		ee.setType(SemanticType.Term);
		Map<String, String> got = byContent(ee.extract("資料探勘能找出規律。記者說，研究資料探勘的團隊也研究證所稅，證所稅的爭議很大。"));
		// The term occurs at offsets 26 and 30 of the text above, and its score is compared
		// exactly.
		assertEquals("Term@26;30x8.0", got.get("證所稅"));
	}

	@Test
	public void specificTermExtractorCountsEachTerm() {
		Map<String, String> terms = new HashMap<String, String>();
		terms.put("小叮噹", "Name");
		terms.put("竹蜻蜓", "Object");
		SpecificTermExtractor s = new SpecificTermExtractor(terms);
		s.inputDocument("小叮噹拿出竹蜻蜓，大雄跟著小叮噹飛走了。");
		s.extract();
		Map<String, String> got = byContent(s.getWeightList());
		// The score is the occurrence count: the character name starts at 0 and again at 13, the
		// flying toy once at 5; the other name in the text is not in the map, so only two entities
		// come back.
		assertEquals("Name@0;13x2.0", got.get("小叮噹"));
		assertEquals("Object@5x1.0", got.get("竹蜻蜓"));
		assertEquals(2, got.size());
	}

	// A short name folds into the longer one around it, also where that one ends the text.
	@Test
	public void shortNamesFoldIntoTheLongerOnes() throws Exception {
		NameEntityExtractor ne = new NameEntityExtractor(us.nameExtractor_nlpsetting);
		ne.inputDocument("市長陳大文說。市長王小明說。陳大文");
		// filterResult is private, so it is looked up by name and parameter type; renaming it or
		// changing its Vector parameter makes this throw NoSuchMethodException.
		Method filterResult = NameEntityExtractor.class.getDeclaredMethod("filterResult", Vector.class);
		filterResult.setAccessible(true);
		Vector<SemanticEntity> v = new Vector<SemanticEntity>();
		// In the document the full name sits at 2 and at 14, where it ends the text; the first
		// two-character part lies inside it at 2, the second inside it at 15, and each score is
		// the number of offsets.
		for (String[] e : new String[][] { { "陳大文", "2;14" }, { "陳大", "2" }, { "大文", "15" } }) {
			SemanticEntity s = new SemanticEntity(e[0], e[1].split(";").length, SemanticType.Name);
			s.index_Position = e[1];
			v.add(s);
		}
		assertEquals("[(Name:陳大文|score:2.0|index:2;14)]", filterResult.invoke(ne, v).toString());
	}

	// A task that fails (here: no licence reader) answers with an empty list, not the previous
	// document's result or null.
	@Test
	public void failedSubExtractorsReturnAnEmptyList() throws Exception {
		Map<String, String> terms = new HashMap<String, String>();
		terms.put("小叮噹", "Name");
		SpecificTermExtractor s = new SpecificTermExtractor(terms);
		s.inputDocument("小叮噹拿出竹蜻蜓。");
		s.extract();
		s.inputDocument("大雄跟著飛走了。");
		assertEquals(0, s.call().size());
		// Built directly rather than through the test factory, so its own licence check runs and
		// the phone number in TEXT must yield nothing.
		RegularExpressionExtractor r = new RegularExpressionExtractor(SemanticType.Phone_num, us.regExp_nlpsetting);
		r.inputDocument(TEXT);
		assertEquals(0, r.call().size());
	}

	// The pattern tasks are read before the name task: one that throws must not lose the names.
	@Test
	public void aThrowingTaskKeepsTheOtherTasksResults() throws Exception {
		// Every type but Phone_num goes to the saved factory f, keeping the Name path from setUp;
		// Phone_num gets a SpecificTermExtractor whose call throws.
		final ExtractorFactory f = ee.factory;
		ee.factory = new ExtractorFactory(us) {
			public EntityExtractor.SubExtractor getExtractor(SemanticType type) {
				return type != SemanticType.Phone_num ? f.getExtractor(type) : new SpecificTermExtractor() {
					public Vector<SemanticEntity> call() throws Exception {
						throw new Exception("task failed");
					}
				};
			}
		};
		ee.setType(SemanticType.Phone_num, SemanticType.Name);
		assertEquals(at(SemanticType.Name, "王小明"), byContent(ee.extract(TEXT)).get("王小明"));
	}
}
