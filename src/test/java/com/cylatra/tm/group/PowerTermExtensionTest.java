/*
 * Runs PowerTermExtension on two short Chinese news texts with the extractor's licence check
 * stubbed out, then feeds the returned term lists into GroupFeatureAnalysis to see that each
 * category's keywords come from its own text. The extractor is swapped before inputDocument so the
 * document reaches the replacement.
 */
package com.cylatra.tm.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import com.cylatra.tm.core.INIReader;
import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.Term;
import com.cylatra.tm.enex.pt.PowerTermExtractor;
import com.cylatra.tm.enex.pt.PowerTermNLPSetting;
import com.cylatra.tm.license.LicenseReader;

public class PowerTermExtensionTest {

	// The extension's extractor, replaced by one whose licence check does nothing.
	static PowerTermExtension behindTheLicence(PowerTermNLPSetting ns, LicenseReader lic, float score, String cat, String doc) throws Exception {
		PowerTermExtension ext = new PowerTermExtension(ns, lic, score, cat);
		// An anonymous subclass with an empty checkLicense, so extraction runs under a licence
		// file that grants nothing.
		PowerTermExtractor p = new PowerTermExtractor(ns) {
			@Override
			protected void checkLicense() {
			}
		};
		p.setLicenseReader(lic);
		// The extension's extractor is private, so it is replaced through reflection.
		Field f = PowerTermExtension.class.getDeclaredField("powerTermExtractor");
		f.setAccessible(true);
		f.set(ext, p);
		ext.inputDocument(doc);
		return ext;
	}

	@Test
	public void documentsBecomeTermListsThatGroupKeywordsRank() throws Exception {
		Hashtable<String, Hashtable<String, String>> config = new INIReader("./conf/TextMiner.ini").getConfig();
		// bigram module and TF-IDF on, overriding the shipped INI in memory.
		config.get("NLP_TextMiner").put("PowerTermModule", "bigram");
		config.get("NLP_TextMiner").put("groupkeywordextractor_TFIDF", "true");
		PowerTermNLPSetting ns = new PowerTermNLPSetting(config);
		// An empty temporary file is enough for LicenseReader to construct.
		File rg = File.createTempFile("licence", ".rg");
		try {
			LicenseReader lic = new LicenseReader(rg.getPath());
			GroupKeywordReturn tax = behindTheLicence(ns, lic, 2f, "tax",
					"立法院財政委員會初審通過證所稅修法方案，證所稅修法送院會協商，證所稅爭議未了。").call();
			GroupKeywordReturn market = behindTheLicence(ns, lic, 1f, "market",
					"股市今天大漲，投資人看好半導體產業，股市成交量放大，半導體類股領漲。").call();
			assertEquals("tax", tax.category);
			// The category and score given at construction come back unchanged in the result.
			assertEquals(2f, tax.score, 0f);
			List<String> taxTerms = new ArrayList<String>();
			for (SemanticEntity e : tax.semanticEntityVector) {
				taxTerms.add(e.content);
				// Every returned term carries positions, which the TF-IDF mode needs.
				assertTrue(e.index_Position.length() > 0);
			}
			assertTrue(taxTerms.toString(), taxTerms.contains("證所稅"));

			GroupFeatureAnalysis g = new GroupFeatureAnalysis(ns);
			g.inputDocument(tax.semanticEntityVector, tax.score, tax.category);
			g.inputDocument(market.semanticEntityVector, market.score, market.category);
			g.setNum_Features(-1);
			// Differential mode, so a term can be a keyword of only one category.
			g.startFeatureSelection(true);
			List<String> keys = new ArrayList<String>();
			for (Term t : g.getFeatures("market"))
				keys.add(t.term);
			// Market keywords hold a word from the market text and none from the tax text.
			assertTrue(keys.toString(), keys.contains("股市") && !keys.contains("證所稅"));
		} finally {
			rg.delete();
		}
	}
}
