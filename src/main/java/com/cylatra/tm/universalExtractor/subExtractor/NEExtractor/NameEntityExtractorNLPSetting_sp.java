/*
 * Loads a serialized CRF model from a classpath resource and builds an empty InstanceList on that
 * model's input pipe, with target processing on. Both are kept in protected fields, which classes
 * in this package can read. Neither constructor uses its argument; each one just runs loadNParam.
 */
package com.cylatra.tm.universalExtractor.subExtractor.NEExtractor;

import cc.mallet.fst.CRF;
import cc.mallet.pipe.Pipe;
import cc.mallet.types.InstanceList;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;

public class NameEntityExtractorNLPSetting_sp {

	protected InstanceList test;
	protected CRF crf;

	/**
	 * @param iniFilePath
	 *            ini路徑檔
	 */
	public NameEntityExtractorNLPSetting_sp(String iniFilePath) throws Exception {
		// 讀檔參數
		loadNParam();
	}

	/**
	 * @param config
	 *            NLP單元設定
	 */
	@SuppressWarnings("all")
	public NameEntityExtractorNLPSetting_sp(Hashtable<String, Hashtable<String, String>> config) throws Exception {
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
			// The resource is looked up through NameEntityExtractor's class, and the leading slash
			// makes the path absolute on the classpath.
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
