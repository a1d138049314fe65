/*
 * Builds GroupFeatureAnalysis over hand-made term vectors and checks the chi-square ranking,
 * differential mode, the support cut, the feature cap, TF-IDF scoring and a category with no
 * documents, with expected scores worked by hand. Every test follows the same order: input the
 * documents, set the cap and optionally the support, run startFeatureSelection, and only then read
 * getFeatures. A last test sorts category terms with a comparator reached through reflection.
 */
package com.cylatra.tm.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.document.Term;
import com.cylatra.tm.enex.pt.PowerTermNLPSetting;
import com.cylatra.tm.group.classifier.util.CategoryTerm;

public class GroupFeatureAnalysisTest {

	/**
	 * The settings come from an in-memory table instead of an INI file, with only the TF-IDF flag
	 * varying.
	 */
	static PowerTermNLPSetting setting(boolean tfidf) throws Exception {
		Hashtable<String, String> tm = new Hashtable<String, String>();
		tm.put("systablepath", "./systable/");
		tm.put("PowerTermModule", "bigram");
		tm.put("groupkeywordextractor_TFIDF", String.valueOf(tfidf));
		Hashtable<String, Hashtable<String, String>> config = new Hashtable<String, Hashtable<String, String>>();
		config.put("NLP_TextMiner", tm);
		return new PowerTermNLPSetting(config);
	}

	// "term:count:positions" entries; positions only matter to the TF-IDF mode
	static Vector<SemanticEntity> doc(String... terms) {
		Vector<SemanticEntity> v = new Vector<SemanticEntity>();
		for (String t : terms) {
			String[] p = t.split(":");
			SemanticEntity e = new SemanticEntity(p[0], Float.parseFloat(p[1]), SemanticType.Term);
			// Entries without positions get "0", which the chi-square mode ignores.
			e.index_Position = p.length > 2 ? p[2] : "0";
			v.add(e);
		}
		return v;
	}

	static List<String> names(Vector<Term> v) {
		List<String> l = new ArrayList<String>();
		for (Term t : v)
			l.add(t.term);
		return l;
	}

	static GroupFeatureAnalysis twoCategories(boolean tfidf) throws Exception {
		GroupFeatureAnalysis g = new GroupFeatureAnalysis(setting(tfidf));
		// Food counts total 3+2+1+2+1 = 9, 火锅 alone holding 5 over both food documents.
		g.inputDocument(doc("火锅:3:0;5;9", "牛排:2:2;7", "价格:1:11"), 1f, "food");
		g.inputDocument(doc("火锅:2:0;4", "海鲜:1:2"), 1f, "food");
		// Sport also totals 9, and 价格 appears in both categories, 1 in food and 2 in sport.
		g.inputDocument(doc("籃球:3", "球鞋:2", "价格:2"), 1f, "sport");
		g.inputDocument(doc("籃球:1", "跑步:1"), 1f, "sport");
		return g;
	}

	@Test
	public void eachCategoryGetsItsOwnTermsRankedByChiSquare() throws Exception {
		GroupFeatureAnalysis g = twoCategories(false);
		// -1 lifts the cap, so every term of the category is listed.
		g.setNum_Features(-1);
		g.startFeatureSelection(false);
		// 价格 comes last in both lists because it is split across the categories.
		assertEquals(List.of("火锅", "牛排", "海鲜", "价格"), names(g.getFeatures("food")));
		assertEquals(List.of("籃球", "球鞋", "跑步", "价格"), names(g.getFeatures("sport")));
		// 火锅: 5 of the 9 food counts, N = 18, alone in its category: (5*9 / (9*13))^0.15
		assertEquals(Math.pow(5.0 / 13.0, 0.15), g.getFeatures("food").get(0).score, 1e-5);
	}

	@Test
	public void aTermHoldingEveryCountScoresFinite() throws Exception {
		GroupFeatureAnalysis g = new GroupFeatureAnalysis(setting(false));
		g.inputDocument(doc("火锅:3"), 1f, "food");
		// One term and only that term in both categories, the case where the chi-square
		// denominator could reach zero.
		g.inputDocument(doc("火锅:2"), 1f, "sport");
		g.setNum_Features(-1);
		g.startFeatureSelection(false);
		// N = c = 5, d floored at 1: (3*1)^2 / (3*2*5*1)
		assertEquals(Math.pow(0.3, 0.15), g.getFeatures("food").get(0).score, 1e-5);
	}

	@Test
	public void differentialModeKeepsEachTermInOneCategory() throws Exception {
		GroupFeatureAnalysis g = twoCategories(false);
		g.setNum_Features(-1);
		// Differential mode: each term goes to one category only.
		g.startFeatureSelection(true);
		List<String> food = names(g.getFeatures("food"));
		List<String> sport = names(g.getFeatures("sport"));
		assertTrue(food.containsAll(List.of("火锅", "牛排", "海鲜")));
		assertTrue(sport.containsAll(List.of("籃球", "球鞋", "跑步")));
		// Seven distinct terms in all, so no term is listed twice.
		assertEquals(7, food.size() + sport.size());
		// 价格 lands in exactly one of the two.
		assertTrue(food.contains("价格") != sport.contains("价格"));
	}

	@Test
	public void supportCutAndFeatureCap() throws Exception {
		GroupFeatureAnalysis g = twoCategories(false);
		g.setNum_Features(-1);
		g.setSupp_Features(2);
		g.startFeatureSelection(false);
		// Only 海鲜 is dropped, the one food term whose count over all documents is 1.
		assertEquals(List.of("火锅", "牛排", "价格"), names(g.getFeatures("food")));

		g = twoCategories(false);
		g.setNum_Features(2);
		g.startFeatureSelection(false);
		// A cap of 2 keeps the two highest ranked in each category.
		assertEquals(List.of("火锅", "牛排"), names(g.getFeatures("food")));
		assertEquals(List.of("籃球", "球鞋"), names(g.getFeatures("sport")));
		// "all" holds the top term of each category.
		assertEquals(List.of("火锅", "籃球"), names(g.getFeatures("all")));
	}

	@Test
	public void tfidfModeScoresByPositionsAndDocumentCounts() throws Exception {
		GroupFeatureAnalysis g = twoCategories(true);
		g.setNum_Features(-1);
		g.startFeatureSelection(false);
		Vector<Term> food = g.getFeatures("food");
		// 牛排: 2 positions over 4 distinct food terms, in 1 of the 2 food documents
		assertEquals("牛排", food.get(0).term);
		// 2/4 × log10(2 documents / 1).
		assertEquals(2f / 4f * Math.log10(2), food.get(0).score, 1e-6);
		// 火锅 is in every food document
		assertEquals("火锅", food.get(3).term);
		// log10(2/2) = 0.
		assertEquals(0f, food.get(3).score, 0f);
	}

	@Test
	public void tfidfModeCapKeepsTheBestTerms() throws Exception {
		GroupFeatureAnalysis g = twoCategories(true);
		g.setNum_Features(2);
		g.startFeatureSelection(false);
		Vector<Term> food = g.getFeatures("food");
		// 火锅, first by chi-square, scores 0 and gives way to 海鲜 or 价格
		assertEquals("牛排", food.get(0).term);
		// 海鲜 and 价格 each have 1 position in 1 of the 2 food documents: 1/4 × log10(2).
		assertEquals(1f / 4f * Math.log10(2), food.get(1).score, 1e-6);
	}

	@Test
	public void oneCategoryAlone() throws Exception {
		GroupFeatureAnalysis g = new GroupFeatureAnalysis(setting(false));
		g.inputDocument(doc("火锅:3", "牛排:2", "价格:1"), 1f, "food");
		g.inputDocument(doc("火锅:2", "海鲜:1"), 1f, "food");
		// A null vector is accepted and leaves sport with no features.
		g.inputDocument(null, 1f, "sport");
		g.setNum_Features(-1);
		g.startFeatureSelection(false);
		List<String> food = names(g.getFeatures("food"));
		assertEquals(4, food.size());
		// Only the first two are fixed, since 价格 and 海鲜 have equal counts.
		assertEquals(List.of("火锅", "牛排"), food.subList(0, 2));
		assertTrue(g.getFeatures("sport").isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void ratioComparatorSortsByTheFractionalRatio() throws Exception {
		// The comparator's no-argument constructor isn't public, so it is opened by reflection.
		Constructor<?> constructor = Class.forName("com.cylatra.tm.group.classifier.util.TermComparator2").getDeclaredConstructor();
		constructor.setAccessible(true);
		// citf / acidf: 3/1, 7/2 and 1/0
		List<CategoryTerm> terms = new ArrayList<CategoryTerm>(List.of(new CategoryTerm("a", 3, 0, 0, 1, 0),
				new CategoryTerm("b", 7, 0, 0, 2, 0), new CategoryTerm("c", 1, 0, 0, 0, 0)));
		terms.sort((Comparator<CategoryTerm>) constructor.newInstance());
		// The sort is descending: c, with a zero divisor, comes first.
		assertEquals("c", terms.get(0).key);
		// b at 3.5 comes ahead of a at 3, which only a fractional division can separate.
		assertEquals("b", terms.get(1).key);
	}
}
