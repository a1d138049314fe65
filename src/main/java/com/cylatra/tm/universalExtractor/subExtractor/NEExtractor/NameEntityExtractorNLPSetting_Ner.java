/*
 * Reads the ner_path and temp_path directories from the NLP_TextMiner section of the settings that
 * NLPSetting loads, and adds a trailing file separator when one is missing. Where a lookup throws,
 * a default under the working directory is used instead and a warning is printed.
 */
package com.cylatra.tm.universalExtractor.subExtractor.NEExtractor;

import com.cylatra.tm.core.NLPSetting;

import java.io.File;
import java.util.Hashtable;

public class NameEntityExtractorNLPSetting_Ner extends NLPSetting {
	public String ner_path;
	public String temp_path;

	/**
	 * @param iniFilePath
	 *            ini檔路徑
	 */
	public NameEntityExtractorNLPSetting_Ner(String iniFilePath) throws Exception {
		// The superclass reads the settings first, so getValue in loadNParam has data to answer
		// from.
		super(iniFilePath);
		// 讀檔參數
		loadNParam();
	}

	/**
	 * @param config
	 *            NLP單元設定
	 */
	public NameEntityExtractorNLPSetting_Ner(Hashtable<String, Hashtable<String, String>> config) throws Exception {
		super(config);
		// 讀檔參數
		loadNParam();
	}

	/**
	 * load Named Entity parameters and functions.
	 */
	protected void loadNParam() {

		try {
			ner_path = super.getValue("NLP_TextMiner", "ner_path");

			// Example: a configured "model/ner" becomes "model/ner/" where the separator is '/'.
			if (!ner_path.endsWith(File.separator)) {
				ner_path = ner_path + File.separator;
			}
		} catch (Exception e) {
			ner_path = System.getProperty("user.dir") + "\\model\\ner\\";

			System.out.println("Warning set " + "ner_path" + " for default value: " + ner_path);
		}

		try {
			temp_path = super.getValue("NLP_TextMiner", "temp_path");

			if (!temp_path.endsWith(File.separator)) {
				temp_path = temp_path + File.separator;
			}
		} catch (Exception e) {
			temp_path = System.getProperty("user.dir") + "\\temp\\";

			System.out.println("Warning set " + "temp_path" + " for default value: " + temp_path);
		}

	}

}
