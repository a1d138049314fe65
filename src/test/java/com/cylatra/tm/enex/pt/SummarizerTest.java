package com.cylatra.tm.enex.pt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cylatra.tm.document.Document;
import com.cylatra.tm.document.Sentence;
import com.cylatra.tm.license.LicenseReader;

import java.io.File;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Summaries behind the licence checks of the summarizer and its extractor.
 */
public class SummarizerTest {

	static class UncheckedSummarizer extends Summarizer {
		UncheckedSummarizer(PowerTermNLPSetting ns) {
			super(ns);
			pe = new PowerTermExtractorTest.UncheckedExtractor(ns);
		}

		@Override
		protected void checkLicense() {
		}
	}

	// Sentence lengths 20, 27, 10 and 19; the third holds no term and scores 0.
	static final String NEWS = "立法院今天召開院會，朝野協商證所稅修法。財政部表示，證所稅修法將影響股市，投資人關心股市走勢。"
			+ "天氣晴朗，適合出遊。行政院表示，證所稅草案已送立法院審議。";

	static File rg;
	static PowerTermNLPSetting ns;

	@BeforeClass
	public static void setUp() throws Exception {
		rg = File.createTempFile("licence", ".rg");
		ns = new PowerTermNLPSetting("./conf/TextMiner.ini");
	}

	@AfterClass
	public static void tearDown() {
		rg.delete();
	}

	static Summarizer summarizer(SummarizerLimitStyle style, int limit) throws Exception {
		Summarizer su = new UncheckedSummarizer(ns);
		su.setLicenseReader(new LicenseReader(rg.getPath()));
		su.setLimitStyle(style);
		su.setLimit(limit);
		return su;
	}

	static Document document(String id, String text) {
		Document d = new Document(text);
		d.ID = id;
		d.setNLPSetting(ns);
		return d;
	}

	@Test
	public void summaryAndOffsetsKeepToTheLimit() throws Exception {
		Summarizer su = summarizer(SummarizerLimitStyle.LIMIT_BY_SENTENCE_NUMBER, 1);
		assertEquals(" ..財政部表示，證所稅修法將影響股市，投資人關心股市走勢。 ", su.getSummary(document("1", NEWS)));

		// 100 characters take every sentence; 60 keep the first two (47), 30 the first (20).
		su = summarizer(SummarizerLimitStyle.LIMIT_BY_CHAR_NUMBER, 100);
		assertArrayEquals(new String[] { "0,20", "20,47", "47,57", "57,76" }, su.getSummaryOffsets(document("1", NEWS)));
		su.setLimit(60);
		assertArrayEquals(new String[] { "0,20", "20,47" }, su.getSummaryOffsets(document("1", NEWS)));
		su.setLimit(30);
		assertArrayEquals(new String[] { "0,20" }, su.getSummaryOffsets(document("1", NEWS)));
		String summary = su.getSummary(document("1", NEWS));
		assertEquals("立法院今天召開院會，朝野協商證所稅修法。 財政部表示，證所稅..", summary);

		// 25 percent of 76 characters is 19: the best sentence stays although it is longer.
		su = summarizer(SummarizerLimitStyle.LIMIT_BY_PERCENTAGE, 25);
		assertArrayEquals(new String[] { "20,47" }, su.getSummaryOffsets(document("1", NEWS)));
		// 50 percent is 38: of the two best (47), the first stays.
		su.setLimit(50);
		assertArrayEquals(new String[] { "0,20" }, su.getSummaryOffsets(document("1", NEWS)));

		// 27 words take the best sentence, whole and after the mark of the one left out.
		su = summarizer(SummarizerLimitStyle.LIMIT_BY_WORD_NUMBER, 27);
		assertArrayEquals(new String[] { "20,47" }, su.getSummaryOffsets(document("1", NEWS)));
		assertEquals(" ..財政部表示，證所稅修法將影響股市，投資人關心股市走勢。 ", su.getSummary(document("1", NEWS)));
	}

	@Test
	public void limitsNearTheEndOfALineBrokenTextOrInsideAnEnglishWordStillCut() throws Exception {
		// The line breaks count as words of the text (80) but of no sentence (76).
		Summarizer su = summarizer(SummarizerLimitStyle.LIMIT_BY_WORD_NUMBER, 77);
		assertArrayEquals(new String[] { "0,20", "20,47", "47,57", "57,76" },
				su.getSummaryOffsets(document("1", NEWS.replace("。", "。\n"))));
		// No space comes before the word cut at 20.
		su = summarizer(SummarizerLimitStyle.LIMIT_BY_CHAR_NUMBER, 20);
		assertEquals("證所稅修法草案今天送交立法院審議iPho..", su.getSummary(document("1", "證所稅修法草案今天送交立法院審議iPhone銷售。天氣晴朗。")));
	}

	@Test
	public void groupSummaryTakesTheBestSentencesOfTheGroup() throws Exception {
		Summarizer su = summarizer(SummarizerLimitStyle.LIMIT_BY_SENTENCE_NUMBER, 3);
		su.setMethod_style(Summarizer.METHOD_ONE);
		su.inputDocument(document("1", NEWS));
		su.inputDocument(document("2", "台積電公布財報，半導體營收成長。台積電表示，半導體市場明年持續成長。"));
		// Lines longest first: the best sentences of the group, less those too like a better one.
		assertEquals("財政部表示，證所稅修法將影響股市，投資人關心股市走勢。\n立法院今天召開院會，朝野協商證所稅修法。\n"
				+ "台積電公布財報，半導體營收成長。\n", su.getGroupSummary());

		// 20 words take the best sentence of the group.
		su = summarizer(SummarizerLimitStyle.LIMIT_BY_WORD_NUMBER, 20);
		su.setMethod_style(Summarizer.METHOD_ONE);
		su.inputDocument(document("1", NEWS));
		su.inputDocument(document("2", "台積電公布財報，半導體營收成長。台積電表示，半導體市場明年持續成長。"));
		assertEquals("立法院今天召開院會，朝野協商證所稅修法。\n", su.getGroupSummary());
	}

	@Test
	public void groupOfOneDocumentScoresItsSentencesAlikeByEveryMethod() throws Exception {
		Summarizer one = summarizer(SummarizerLimitStyle.LIMIT_BY_SENTENCE_NUMBER, 3);
		one.setMethod_style(Summarizer.METHOD_ONE);
		one.inputDocument(document("1", NEWS));
		Summarizer two = summarizer(SummarizerLimitStyle.LIMIT_BY_SENTENCE_NUMBER, 3);
		two.setMethod_style(Summarizer.METHOD_TWO);
		two.inputDocument(document("1", NEWS));
		// The terms summed over a group of one are the document's own, so the rescored sentences
		// keep their scores and their order.
		Vector first = one.getFinalDocSet(Summarizer.METHOD_ONE).get(0).sentence_vector;
		Vector again = two.getFinalDocSet(Summarizer.METHOD_TWO).get(0).sentence_vector;
		for (int i = 0; i < first.size(); i++)
			assertEquals(((Sentence) first.get(i)).score, ((Sentence) again.get(i)).score, 1e-6);
	}

	@Test
	public void unmatchedBracketsHoldNoLaterSentence() throws Exception {
		// list numbering closes a bracket it never opened
		assertEquals(2, document("1", "1)立法院今天召開院會。2)財政部表示證所稅修法將影響股市。").splitIntoSentences().size());
		// a bracket never closed holds its sentence up to the length cut, and no further
		PowerTermNLPSetting cut = ns.clone();
		cut.max_sentence_len = 12;
		Document d = new Document("（立法院今天召開院會。財政部表示證所稅修法將影響股市。投資人關心股市走勢。天氣晴朗。");
		d.setNLPSetting(cut);
		assertEquals("天氣晴朗。", ((Sentence) d.splitIntoSentences().lastElement()).content);
	}
}
