/*
 * Holds the key strings passed to the license reader's GetFunction lookups, each a slash-separated
 * path naming either the expiry entry or a licensed feature, module or edition.
 */
package com.cylatra.tm.license;

public class LicenseConst {
	
	/**
	 * LicenseReader reads this key only when loading reports an expired trial, appending its value
	 * to the error message.
	 */
	public static final String LIC_EXPIRE_TIME = "LicenseInfo/ExpireTime";
	public static final String LIC_TEXTMINER_CORE_NAME = "Nlp/TextMinerCore";
	public static final String LIC_SENTIMENT_ANALYSIS_NAME = "Nlp/SentimentAnalysis";
	public static final String LIC_GROUP_KEYWORD_EXTRACTOR_NAME = "Nlp/GroupKeywordExtractor";
	public static final String LIC_ENTITY_EXTRACTOR_NAME = "Nlp/EntityExtractor";
	public static final String LIC_DIMENSION_ANALYSIS_NAME = "Nlp/DimensionAnalysis";
	public static final String LIC_STANDARD_VERSION = "Nlp/Standard";
	public static final String LIC_PREMIUM_VERSION = "Nlp/Premium";
	public static final String LIC_ULTIMATE_VERSION = "Nlp/Ultimate";
	public static final String LIC_ENTERPRISE_VERSION = "Nlp/Enterprise";
}
