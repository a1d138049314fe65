/*
 * Loads a serialized CRF model from the classpath and builds an empty InstanceList over that
 * model's input pipe, with target processing on. NameEntityExtractor reads both through these
 * package-visible fields. Neither constructor uses its argument; each one only calls loadNParam,
 * so the model is read again on every construction.
 */
package com.cylatra.tm.universalExtractor.subExtractor.NEExtractor;

import cc.mallet.fst.CRF;
import cc.mallet.pipe.Pipe;
import cc.mallet.types.InstanceList;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;

public class NameEntityExtractorNLPSetting {

	protected InstanceList test;
	protected CRF crf;

	/**
	 * @param iniFilePath
	 *            ini路徑檔
	 */
	public NameEntityExtractorNLPSetting(String iniFilePath) throws Exception {
		// 讀檔參數
		loadNParam();
	}

	/**
	 * @param config
	 *            NLP單元設定
	 */
	@SuppressWarnings("all")
	public NameEntityExtractorNLPSetting(Hashtable<String, Hashtable<String, String>> config) throws Exception {
		// 讀檔參數
		loadNParam();
	}

	/**
	 * load Named Entity parameters and functions.
	 */
	@SuppressWarnings("unchecked")
	protected void loadNParam() {
		ObjectInputStream oos = null;
		try {
			String ner_path = "/com/cylatra/tm/topic/obj/final_Label_TNLO_20130502_model.obj";
			// The leading slash makes the path absolute on the classpath, rather than relative to
			// the package of the class.
			InputStream in = NameEntityExtractor.class.getResourceAsStream(ner_path);
			oos = new ObjectInputStream(in);
			crf = (CRF) oos.readObject();
		} catch (IOException ex) {
			ex.printStackTrace();
			System.out.println("[Loading Model Failed] 請確認 model 是否存在");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		Pipe inputPipe = crf.getInputPipe();
		inputPipe.setTargetProcessing(true);
		test = new InstanceList(inputPipe);
	}
}
