/*
 * Scores each dimension through a DimensionExtractor whose checkLicense is overridden to do
 * nothing. The bag-of-words maps are loaded once into a shared DimensionNLPSetting. The score
 * helper asserts that the first result value is the dimension's name and returns the second as a
 * number. The tests check that unrelated text scores 0 and on-topic text scores above 0. They also
 * check the ^0.21 mapping of matched characters over text length, and rounding in getScore under a
 * German default locale.
 */
package com.cylatra.tm.topic.dimension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Begins behind the licence: each dimension is scored by the extractor DimensionAnalysis starts
 * for it, through a subclass whose checkLicense does nothing.
 */
public class DimensionAnalysisTest {

	private static DimensionNLPSetting setting;

	@BeforeClass
	public static void load() throws Exception {
		setting = new DimensionNLPSetting(new Hashtable<String, Hashtable<String, String>>());
		setting.loadModel();
	}

	/**
	 * call() returns the dimension name and then the score as text; Double.parseDouble reads only
	 * a dot as the decimal point.
	 */
	private static double score(java.util.HashMap<String, Integer> model, DimensionModuleType type, String doc) throws Exception {
		DimensionExtractor extractor = new DimensionExtractor(model, type.name()) {
			@Override
			public void checkLicense() {
			}
		};
		// The document must be given before call(), which scores whatever was input.
		extractor.inputDocument(doc);
		Vector<String> result = extractor.call();
		assertEquals(type.toString(), result.get(0));
		return Double.parseDouble(result.get(1));
	}

	@Test
	public void eachDimensionScoresItsOwnTerms() throws Exception {
		String plain = "今天下午我們一起去公園散步，天氣晴朗，路上的人也不多，大家都玩得很高興。";
		// The plain text is about a walk in the park, and each dimension must give exactly 0 for
		// it.
		assertEquals(0.0, score(setting.bowPrice, DimensionModuleType.Price, plain), 0);
		assertEquals(0.0, score(setting.bowQuality, DimensionModuleType.Quality, plain), 0);
		assertEquals(0.0, score(setting.bowService, DimensionModuleType.Service, plain), 0);
		assertEquals(0.0, score(setting.bowDesire, DimensionModuleType.Desire, plain), 0);
		assertEquals(0.0, score(setting.bowAdvertisement, DimensionModuleType.Advertisement, plain), 0);

		assertTrue(score(setting.bowPrice, DimensionModuleType.Price, "這家店的價格很實惠，比別家便宜，週末還有折扣活動可以參加。") > 0);
		assertTrue(score(setting.bowQuality, DimensionModuleType.Quality, "這支手機的品質不錯，做工精細，相機功能齊全，電池續航也很持久，用起來很穩定。") > 0);
		assertTrue(score(setting.bowService, DimensionModuleType.Service, "店員的服務態度親切，客服回覆很快，售後維修也很方便。") > 0);
		assertTrue(score(setting.bowDesire, DimensionModuleType.Desire, "看完介紹之後我很心動，已經想買一台了，準備下個月入手。") > 0);
		assertTrue(score(setting.bowAdvertisement, DimensionModuleType.Advertisement, "限時優惠！全館商品下殺5折，買一送一，立即購買。") > 0);
	}

	@Test
	public void aShortReviewScoresTheTermAtItsEnd() throws Exception {
		// 20 characters, of which "想買" at the end is a desire term
		assertEquals(Math.pow(2 / 20.0, 0.21), score(setting.bowDesire, DimensionModuleType.Desire, "這雙鞋很耐用，做工精細，店員親切，好想買"), 1e-9);
	}

	@Test
	public void getScoreRoundsUnderALocaleWithADecimalComma() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			DimensionAnalysis analysis = new DimensionAnalysis(setting);
			// priceScore is set directly, so getScore's rounding is tested without running an
			// extraction.
			Field price = DimensionAnalysis.class.getDeclaredField("priceScore");
			price.setAccessible(true);
			price.set(analysis, 0.86453);
			// 0.86453 rounds to three places as 0.865 even though the default locale writes a
			// decimal comma.
			assertEquals(0.865, analysis.getScore(DimensionModuleType.Price), 0);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void priceCountsMoneyAmounts() throws Exception {
		// 21 characters, of which "3000元" and "NT500" are amounts: (5 + 5) / 21 mapped by ^0.21
		double score = score(setting.bowPrice, DimensionModuleType.Price, "這個只要3000元而已，配件再加NT500");
		// 10 / 21 is the share of characters inside the two amounts, and 3000元 and NT500 each
		// contribute 5.
		assertEquals(Math.pow(10 / 21.0, 0.21), score, 1e-9);
	}
}
