/*
 * Checks the two CRF sentiment taggers and the command-line classifier against the shipped model.
 * extract returns an SPRSet holding character counts and the content with polarity spans wrapped
 * in the classifier's begin and end tags. CRF_classify.parse prints its labels, which the test
 * captures by swapping System.out.
 */
package com.cylatra.tm.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylatra.tm.core.NLPSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Hashtable;

import org.junit.Test;

public class CRFClassifierMalletTest {

	@Test
	public void extractTagsTheShippedModelsPolarities() throws Exception {
		CRFClassifierMallet crf = new CRFClassifierMallet(new NLPSetting(new Hashtable<String, Hashtable<String, String>>()));
		SPRSet pos = crf.extract("服務很好，東西也很好吃。");
		// All 12 characters of the sentence, punctuation included, count toward totCharcount.
		assertEquals(12, pos.totCharcount);
		assertEquals(0, pos.negCharCount);
		assertTrue(pos.markedContent, pos.markedContent.contains(crf.posBeginTag + "很好吃" + crf.posEndTag));
		assertEquals(12, crf.getTaggedSequence().size());
		// Index 10 is 吃, the eleventh character; each entry is the character, a tab and its label.
		assertEquals("吃\tP", crf.getTaggedSequence().get(10));

		SPRSet neg = crf.extract("ok，東西很難吃。");
		assertEquals(0, neg.posCharCount);
		// Only the three characters of 很難吃 count as negative.
		assertEquals(3, neg.negCharCount);
		// ASCII letters reach the model as stopChar
		assertTrue(neg.markedContent, neg.markedContent.startsWith("__，東西" + crf.negBeginTag + "很難吃" + crf.negEndTag));
	}

	@Test
	public void underscoreClassifierCountsTheLastCharacter() throws Exception {
		CRFClassifier_Mallet crf = new CRFClassifier_Mallet(new NLPSetting(new Hashtable<String, Hashtable<String, String>>()));
		SPRSet neg = crf.extract("東西很難吃");
		assertEquals(5, neg.totCharcount);
		assertEquals(3, neg.negCharCount);
		assertEquals("東西" + crf.negBeginTag + "很難吃" + crf.negEndTag, neg.markedContent);
	}

	@Test
	public void crfClassifyPrintsLabelsFromAModelFile() throws Exception {
		CRF_classify c = new CRF_classify();
		c.initial(new File(CRF_classify.class.getResource("/com/cylatra/tm/topic/obj/SentiModel.obj").toURI()).getPath());
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is restored in finally, so a failing parse cannot leave later tests printing
		// into the buffer.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			c.parse("東西很難吃。");
		} finally {
			System.setOut(out);
		}
		String[] lines = buf.toString("UTF-8").trim().split("\n");
		// Only the last printed line is checked: one space-separated label per character of
		// 東西很難吃。.
		assertEquals("X X N N N X", lines[lines.length - 1].trim());
	}
}
