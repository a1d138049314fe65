/*
 * Estimates how long an analysis will take by multiplying the number of characters by a
 * per-character rate. The rate depends on the analysis class and the licensed tier. Only
 * PowerTermExtractor, EntityExtractor and SentimentClassifier have their own rate tables. All four
 * tier flags are read from the LicenseReader on every call, and within each table they are tried
 * in a fixed order.
 */
package com.cylatra.tm.enex;

import com.cylatra.tm.enex.pt.PowerTermExtractor;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.topic.SentimentClassifier;

public class SpeedCheck {
	/**
	 * Entity extractor模組每個字的預估時間<br>
	 */		
	private static final double ENTITY_STANDARD_SPEED=0.0013;
	private static final double ENTITY_PREMIUM_SPEED=0.00125;
	private static final double ENTITY_ULTIMATE_SPEED=0.0012;
	/**
	 * With an enterprise licence and no lower tier, the estimate is zero for every length.
	 */
	private static final double ENTITY_ENTERPRISE_SPEED=0.0;
	
	/**
	 * Power term extractor模組每個字的預估時間<br>
	 */		
	private static final double POWERTERM_STANDARD_SPEED=0.000135;
	private static final double POWERTERM_PREMIUM_SPEED=0.00011;
	private static final double POWERTERM_ULTIMATE_SPEED=0.000085;
	private static final double POWERTERM_ENTERPRISE_SPEED=0.0;
	
	/**
	 * Sentiment Classifier模組每個字的預估時間<br>
	 */		
	private static final double SENTIMENT_STANDARD_SPEED=0.00109;
	private static final double SENTIMENT_PREMIUM_SPEED=0.00105;
	private static final double SENTIMENT_ULTIMATE_SPEED=0.00101;
	private static final double SENTIMENT_ENTERPRISE_SPEED=0.0;
	
	/**
	 * 毫秒與秒之間的換算單位<br>
	 */		
	public static final double SPEED_MS_DOUBLE=1000.0;
	public static final int SPEED_MS_INT=1000;


	/**
	 * 分析的時間會與字元數和版本有關<br>
	 * @param className	模板的類別
	 * @param licenseReader 	版本的讀取
	 * @param contentLength		字元數
	 * @return	預估的分析時間
	 */	
	
	public static double SpeedTime(Class className,LicenseReader licenseReader,int contentLength){
		// This is the result for any class outside the three tables; it equals
		// ENTITY_STANDARD_SPEED.
		double versionSpeed=0.0013;
		boolean standard=licenseReader.checkModule("Nlp/Standard");
		boolean premium=licenseReader.checkModule("Nlp/Premium");
		boolean ultimate=licenseReader.checkModule("Nlp/Ultimate");
		boolean enterprise=licenseReader.checkModule("Nlp/Enterprise");
		// The tiers are tried in the order standard, premium, ultimate, enterprise, and the first
		// one licensed wins. A licence holding both standard and premium therefore gets the
		// standard rate. When no tier is licensed, the standard rate is used.
		if(className==PowerTermExtractor.class){
			if(standard)
				versionSpeed=POWERTERM_STANDARD_SPEED;
			else if(premium)
				versionSpeed=POWERTERM_PREMIUM_SPEED;
			else if(ultimate)
				versionSpeed=POWERTERM_ULTIMATE_SPEED;
			else if(enterprise)
				versionSpeed=POWERTERM_ENTERPRISE_SPEED;
			else 
				versionSpeed=POWERTERM_STANDARD_SPEED;
		}
		else if(className==EntityExtractor.class){
			if(standard)
				versionSpeed=ENTITY_STANDARD_SPEED;
			else if(premium)
				versionSpeed=ENTITY_PREMIUM_SPEED;
			else if(ultimate)
				versionSpeed=ENTITY_ULTIMATE_SPEED;
			else if(enterprise)
				versionSpeed=ENTITY_ENTERPRISE_SPEED;
			else 
				versionSpeed=ENTITY_STANDARD_SPEED;
		}
		else if(className==SentimentClassifier.class){
			if(standard)
				versionSpeed=SENTIMENT_STANDARD_SPEED;
			else if(premium)
				versionSpeed=SENTIMENT_PREMIUM_SPEED;
			else if(ultimate)
				versionSpeed=SENTIMENT_ULTIMATE_SPEED;
			else if(enterprise)
				versionSpeed=SENTIMENT_ENTERPRISE_SPEED;
			else 
				versionSpeed=SENTIMENT_STANDARD_SPEED;
		}
		// For example, PowerTermExtractor with only premium licensed and 10,000 characters gives
		// 10000 × 0.00011 = 1.1.
		return contentLength*versionSpeed;
	}
}
