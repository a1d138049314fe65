/*
 * Loads a trained MALLET CRF from a serialized object bundled on the classpath and turns on target
 * processing in its input pipe. Both constructors run the same load. Cloning gives each copy its
 * own CRF instance.
 */
package com.cylatra.tm.enex.nol;

import cc.mallet.fst.CRF;
import cc.mallet.pipe.Pipe;

import com.cylatra.tm.util.ObjectIO;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class NameEntityExtractorNLPSetting implements Cloneable{
	protected CRF crf;
	
	public NameEntityExtractorNLPSetting(String iniFilePath) throws Exception
		{
			loadNParam();
		}
	public NameEntityExtractorNLPSetting(Hashtable<String, Hashtable<String, String>> config) throws Exception
	{
		loadNParam();
	}
	
	@SuppressWarnings("unchecked")
	protected void loadNParam() {
		String ner_path = "/com/cylatra/tm/topic/obj/nol_model.obj";
		ObjectIO<CRF> crfObjectIO = new ObjectIO<CRF>();
		try
		{
			InputStream inputStream = NameEntityExtractorNLPSetting.class.getResourceAsStream(ner_path);
			crf = crfObjectIO.readObjectFromInputStream(inputStream);
		} catch (IOException ex)
		{
			ex.printStackTrace();
			System.out.println("["+NameEntityExtractorNLPSetting.class.getName()+"Loading Model Failed] 請確認 model 是否存在");
		}
		// Target processing makes the input pipe convert each instance's target labels as well as
		// its input data.
		Pipe p = crf.getInputPipe();
		p.setTargetProcessing(true);
	}
	
	@Override
	public NameEntityExtractorNLPSetting clone() throws CloneNotSupportedException {
		NameEntityExtractorNLPSetting setting = (NameEntityExtractorNLPSetting) super.clone();
		// super.clone copies only the crf reference, so building a new CRF from the original keeps
		// the two settings from sharing one CRF object.
		setting.crf = new CRF(crf);
		return setting;
	}
}
