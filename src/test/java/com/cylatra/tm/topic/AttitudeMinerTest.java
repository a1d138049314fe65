package com.cylatra.tm.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Begins behind the licence: the miner's private check flag is set.
 */
public class AttitudeMinerTest {

	private static AttitudeMiner miner() throws Exception {
		AttitudeMiner miner = new AttitudeMiner();
		SentimentClassifierTest.set(miner, "ischeckok", true);
		return miner;
	}

	@Test
	public void wordListScoring() throws Exception {
		AttitudeMiner miner = miner();
		miner.loadDefaultTermModel();
		// "很好吃" (degree + term) holds "好" too; only the longer term counts
		miner.processSentimentNaive("東西很好吃");
		assertEquals(0.6, miner.getPositiveScore_naive(), 1e-9);
		assertEquals(0.0, miner.getNegativeScore_naive(), 0);
		assertEquals("[很好吃]", miner.posWord.toString());
		assertEquals("[東\tX, 西\tX, 很\tP, 好\tP, 吃\tP]", miner.getTaggedResult("東西很好吃").toString());
		assertEquals("[東\tX, 西\tX, 很\tD, 好\tP, 吃\tP]", miner.getTaggedAllResult("東西很好吃").toString());

		// a reversing word turns the positive term negative
		miner.processSentimentNaive("東西不好吃");
		assertEquals(0.0, miner.getPositiveScore_naive(), 0);
		assertEquals(0.6, miner.getNegativeScore_naive(), 1e-9);
		// the centre word keeps its own polarity and the reversing word is marked R
		assertEquals("[東\tX, 西\tX, 不\tR, 好\tP, 吃\tP]", miner.getTaggedAllResult("東西不好吃").toString());

		// an exclusive-reversing word does not reverse
		miner.processSentimentNaive("不過很好吃");
		assertEquals(0.6, miner.getPositiveScore_naive(), 1e-9);
		// it is marked E only before the match it stands near
		miner.processSentimentNaive("不過很好吃，菜也很好吃");
		assertEquals("[不\tE, 過\tE, 很\tD, 好\tP, 吃\tP, ，\tX, 菜\tX, 也\tX, 很\tD, 好\tP, 吃\tP]", miner.getTaggedAllResult("不過很好吃，菜也很好吃").toString());
	}

	@Test
	public void matrixFromAFolderAloneScoresWithItsSign() throws Exception {
		AttitudeMiner miner = miner();
		miner.loadAssAttMatrix(new File(AttitudeMiner.class.getResource("/com/cylatra/tm/topic/obj/" + AssociateAttitudeManager.MATRIX).toURI()).getParent());
		miner.parseContentByAssAttMatrix("服務很親切，價格也便宜。");
		assertEquals(2.0, miner.getAssAttPositiveScore(false), 0);
		assertEquals(2.0 / 12, miner.getAssAttPositiveScore(true), 1e-9);
		assertEquals(0.0, miner.getAssAttNegativeScore(true), 0);

		miner.parseContentByAssAttMatrix("服務很差，排隊又久，東西不好吃。");
		assertEquals(0.0, miner.getAssAttPositiveScore(true), 0);
		assertEquals(3.0 / 16, miner.getAssAttNegativeScore(true), 1e-9);

		// the attitude must lie within the set range after the subject
		miner.setPostRangeOfAttitude(0);
		miner.parseContentByAssAttMatrix("服務人員都很親切。");
		assertEquals(0.0, miner.getAssAttPositiveScore(false), 0);
	}
}
