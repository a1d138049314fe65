/*
 * Callable that runs one PowerTermExtractor on an executor thread. The constructor builds the
 * extractor and hands it the license reader. inputDocument feeds it text before the task is
 * submitted. call extracts and wraps getWeightList together with the score and category given at
 * construction.
 */
package com.cylatra.tm.group;

import com.cylatra.tm.enex.pt.PowerTermExtractor;
import com.cylatra.tm.enex.pt.PowerTermNLPSetting;
import com.cylatra.tm.license.LicenseReader;

import java.util.concurrent.Callable;

public class PowerTermExtension implements Callable<GroupKeywordReturn> {

	private float groupKeywordScore;
	private String groupKeywordCategory;
	private PowerTermExtractor powerTermExtractor;
	private LicenseReader licenseReader;
	
	public PowerTermExtension(PowerTermNLPSetting powerTermNLPSetting,LicenseReader licenseReader, float score, String category)
	{
		this.powerTermExtractor = new PowerTermExtractor(powerTermNLPSetting);
		this.licenseReader = licenseReader;
		this.groupKeywordScore = score;
		this.groupKeywordCategory = category;
		
		powerTermExtractor.setLicenseReader(licenseReader);
	}
	public void inputDocument(String doc)
	{
		this.powerTermExtractor.inputDocument(doc);
	}
	@Override
	public GroupKeywordReturn call() throws Exception {
		
		// A failed extract is reported on stderr and not thrown. The caller still receives a
		// result built from whatever getWeightList then returns.
		try{
			this.powerTermExtractor.extract();
		}catch(Exception e){
			
			System.err.println("[" + this.getClass().getName() + "] Error:" + e.getMessage());
		}
		return new GroupKeywordReturn(this.powerTermExtractor.getWeightList(),this.groupKeywordScore,this.groupKeywordCategory);
	}

}
