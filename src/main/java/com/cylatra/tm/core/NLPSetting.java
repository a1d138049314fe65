/*
 * Turns the table that INIReader builds into typed public fields for the text-mining and
 * preprocessing settings. Most keys come from the NLP_TextMiner section, and the preprocessing
 * switches come from NLP_Preprocessing. Both constructors let INIReader build the table and then
 * call loadParam, which assigns the fields in a fixed order. It falls back to a built-in default
 * whenever a key or its whole section is missing or its text fails to parse. debugMode is read
 * first because it decides whether the later default warnings are printed. The inherited reload
 * refreshes only the table; these fields keep their values, because only the constructors run
 * loadParam.
 */
package com.cylatra.tm.core;

import com.cylatra.tm.enex.pt.EssayTopicType;
import com.cylatra.tm.enex.pt.PowerTermModuleType;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * NLPSetting NLP設定類別
 * 
 * Super Class
 * 
 * 參數集合描述（文字探勘、串流分析、前處理）
 * 
 */
public class NLPSetting extends INIReader implements Cloneable {

	/**
	 * After loadParam this always ends with File.separator, so callers can append file names to it
	 * directly.
	 */
	public String systablepath = "";	//systable路徑
	
	//前處理
	public boolean convertEnglishToLowerCase = false;
	/**
	 * loadParam overwrites these initial false values. When a key is absent the flag becomes true,
	 * not false.
	 */
	public boolean convertFullCaseToHalfCase = false;
	public boolean filterSymbol = false;
	public boolean filterEmoji = false;
	public boolean filterHTMLTag = false;
	public boolean filterHyperlink = false;
	public boolean stemEnglish = false;
	

	// 文章分析參數
	public int blockSize;
	public int keywordThres;	//關鍵字共現閥值
	public int max_keyword_len;
	public int min_keyword_len;
	public int min_engkeyword_len;
	public boolean adaptiveKeywordThres;
	public boolean keepLongTerm;
	public boolean filterTerm;
	public boolean filterFrequentTerm;		//取得越常出現的字（前百分比或前n個字）======> 結果去除
	public boolean filterVerb;				//取得常出現的動詞為字（前百分比或前n個字）======> 結果去除
	public boolean filterShortOrLongTerm;	//取得長或短的字（前百分比或前n個字）======> 結果去除
	public int min_keyword_score;			//TF-IDF公式評分閥值
	public double combineThreshold;			//合併門檻
	/**
	 * loadParam replaces this with the modules listed under PowerTermModule, or with every enum
	 * value when that key is absent. It can end up as an empty array.
	 */
	public PowerTermModuleType[] moduletype = PowerTermModuleType.values();
	/**
	 * loadParam never assigns this, so it keeps every EssayTopicType unless a caller changes it.
	 */
	public EssayTopicType[] essayTopicTypes = EssayTopicType.values();


	public int max_groupkeywordextractor_count;
	public boolean groupkeywordextractor_isdifferential;
	
	public boolean groupkeywordextractor_TFIDF;

	public int groupkeywordextractor_thread;
	
	public int max_entityextractor_count;

	/**
	 * This field is static, so each NLPSetting that is constructed overwrites the one value shared
	 * by all instances and their clones.
	 */
	public static int max_content_len;

	public int max_sentence_len;
	public int min_sentence_len;

	public boolean enableWeakTermMode;

	public boolean enableEngCompoundTermMode;
	/**
	 * These two are assigned only when enableEngCompoundTermMode is present in the file; otherwise
	 * they stay at the int default 0.
	 */
	public int EngCompoundTermLength;
	public int EngCompoundTermFrequency;

	// 除錯模式
	public boolean debugMode;

	//離線化license
	public String RGFilePath;
	
	public NLPSetting(String iniFilePath) throws Exception {
		super(iniFilePath);
		// This runs after the superclass constructor has filled the table and after this class's
		// field initializers, so the values loadParam assigns are the ones that remain.
		loadParam();
	}

	/**
	 * The supplied table is used as is, not copied, so later edits to it show through getValue but
	 * do not change fields that are already set.
	 */
	public NLPSetting(Hashtable<String, Hashtable<String, String>> config)
			throws Exception {
		super(config);
		loadParam();
	}

	/**
	 * 取得參數
	 * 
	 */
	private void loadParam() {
		String value = null;
		String localRGFilePath = null;
		
		//除錯模式
		try {
			value = getValue("NLP_TextMiner", "debugMode");
			// Boolean.parseBoolean(null) returns false instead of throwing, so this explicit throw
			// is what sends an absent key to the default. Any text other than "true" in any letter
			// case still parses as false and does not fall back.
			if (value == null)
				throw new Exception();
			// The key is read a second time here; the first read only feeds the null check. The
			// same pattern repeats for the boolean settings below.
			debugMode = Boolean.parseBoolean(getValue("NLP_TextMiner","debugMode"));
		} catch (Exception e) {
			debugMode = false;
			// This warning is printed whatever the setting, because debugMode itself failed to
			// load.
			System.out.println("Warning set debugMode for default value: "
					+ Boolean.toString(debugMode));
		}
		
		// systablepath
		try {
			// If the NLP_TextMiner section is absent, getValue throws NullPointerException here
			// and in every later lookup in that section, so each one takes its default.
			systablepath = getValue("NLP_TextMiner", "systablepath");
			if (systablepath == null) {
				throw new Exception();
			}
			// For example, "data/systable" becomes "data/systable/" on a system whose separator is
			// '/'.
			if(!systablepath.endsWith(File.separator)) systablepath = systablepath + File.separator;
		} catch (Exception e) {
			// The default path is systable under the working directory, with the system's separator.
			systablepath = System.getProperty("user.dir") + File.separator + "systable" + File.separator;
			if (debugMode)
				System.out.println("Warning set systablepath for default value: "
						+ systablepath);
		}
		
		// sliding window Block size
		
		try {
			// A missing key gives Integer.parseInt(null), which throws NumberFormatException, so
			// the numeric settings need no null check. Non-integer text such as "1000.5" also
			// falls back to the default, while surrounding spaces were already trimmed by the
			// loader.
			blockSize = Integer.parseInt(getValue("NLP_TextMiner", "blockSize"));
		} catch (Exception e) {
			blockSize = 1000;
			if (debugMode)
				System.out.println("Warning set blockSize for default value: "
						+ blockSize);
		}
		
		// keywordThres
		try {
			keywordThres = Integer.parseInt(getValue("NLP_TextMiner",
					"keywordThres"));
		} catch (Exception e) {
			keywordThres = 2;
			if (debugMode)
				System.out.println("Warning set keywordThres for default value: "
						+ keywordThres);
		}

		// maxSentenceLength
		try {
			max_sentence_len = Integer.parseInt(getValue("NLP_TextMiner",
					"max_sentence_len"));
		} catch (Exception e) {
			max_sentence_len = 120;
			if (debugMode)
				System.out.println("Warning set max_sentence_len for default value: "
						+ max_sentence_len);
		}

		// min_sentence_len
		try {
			min_sentence_len = Integer.parseInt(getValue("NLP_TextMiner",
					"min_sentence_len"));
		} catch (Exception e) {
			min_sentence_len = 10;
			if (debugMode)
				System.out.println("Warning set min_sentence_len for default value: "
						+ min_sentence_len);
		}

		// max keyword length
		try {
			max_keyword_len = Integer.parseInt(getValue("NLP_TextMiner",
					"max_keyword_len"));
		} catch (Exception e) {
			max_keyword_len = 10;
			if (debugMode)
				System.out.println("Warning set max_keyword_len for default value: "
						+ max_keyword_len);
		}

		// 一般字最少字數
		try {
			min_keyword_len = Integer.parseInt(getValue("NLP_TextMiner",
					"min_keyword_len"));
		} catch (Exception e) {
			min_keyword_len = 2;
			if (debugMode)
				System.out.println("Warning set min_keyword_len for default value: "
						+ min_keyword_len);
		}

		// 英文字最少字數
		try {
			min_engkeyword_len = Integer.parseInt(getValue("NLP_TextMiner",
					"min_engkeyword_len"));
		} catch (Exception e) {
			min_engkeyword_len = 3;
			if (debugMode)
				System.out.println("Warning set min_engkeyword_len for default value: "
						+ min_engkeyword_len);
		}

		// adaptiveKeywordThres
		try {
			value = getValue("NLP_TextMiner", "adaptiveKeywordThres");
			if (value == null)
				throw new Exception();

			adaptiveKeywordThres = Boolean.parseBoolean(getValue(
					"NLP_TextMiner", "adaptiveKeywordThres"));
		} catch (Exception e) {
			adaptiveKeywordThres = true;
			if (debugMode)
				System.out.println("Warning set adaptiveKeywordThres for default value: "
						+ Boolean.toString(adaptiveKeywordThres));
		}

		// keepLongTerm
		try {
			value = getValue("NLP_TextMiner", "keepLongTerm");
			if (value == null)
				throw new Exception();

			keepLongTerm = Boolean.parseBoolean(getValue("NLP_TextMiner",
					"keepLongTerm"));
		} catch (Exception e) {
			keepLongTerm = false;
			if (debugMode)
				System.out.println("Warning set keepLongTerm for default value: "
						+ Boolean.toString(keepLongTerm));
		}

		// filterTerm
		try {
			value = getValue("NLP_TextMiner", "filterTerm");
			if (value == null)
				throw new Exception();

			filterTerm = Boolean.parseBoolean(getValue("NLP_TextMiner",
					"filterTerm"));
		} catch (Exception e) {
			filterTerm = true;
			if (debugMode)
				System.out.println("Warning set filterTerm for default value: "
						+ Boolean.toString(filterTerm));
		}

		// filterFrequentTerm
		try {
			value = getValue("NLP_TextMiner", "filterFrequentTerm");
			if (value == null)
				throw new Exception();

			filterFrequentTerm = Boolean.parseBoolean(getValue("NLP_TextMiner",
					"filterFrequentTerm"));
		} catch (Exception e) {
			filterFrequentTerm = true;
			if (debugMode)
				System.out.println("Warning set filterFrequentTerm for default value: "
						+ Boolean.toString(filterFrequentTerm));
		}

		// filterVerb
		try {
			value = getValue("NLP_TextMiner", "filterVerb");
			if (value == null)
				throw new Exception();

			filterVerb = Boolean.parseBoolean(getValue("NLP_TextMiner",
					"filterVerb"));
		} catch (Exception e) {
			filterVerb = true;
			if (debugMode)
				System.out.println("Warning set filterVerb for default value: "
						+ Boolean.toString(filterVerb));
		}

		// filterShortOrLongTerm
		try {
			value = getValue("NLP_TextMiner", "filterShortOrLongTerm");
			if (value == null)
				throw new Exception();

			filterShortOrLongTerm = Boolean.parseBoolean(getValue(
					"NLP_TextMiner", "filterShortOrLongTerm"));
		} catch (Exception e) {
			filterShortOrLongTerm = true;
			if (debugMode)
				System.out.println("Warning set filterShortOrLongTerm for default value: "
						+ Boolean.toString(filterShortOrLongTerm));
		}

		// min_keyword_score
		try {
			min_keyword_score = Integer.parseInt(getValue("NLP_TextMiner",
					"min_keyword_score"));
		} catch (Exception e) {
			min_keyword_score = 3;
			if (debugMode)
				System.out.println("Warning set min_keyword_score for default value: "
						+ min_keyword_score);
		}

		// combineThreshold
		try {
			// Double.parseDouble(null) throws NullPointerException, and the same catch handles it.
			combineThreshold = Double.parseDouble(getValue("NLP_TextMiner",
					"combineThreshold"));
		} catch (Exception e) {
			combineThreshold = 0.0001;
			if (debugMode)
				System.out.println("Warning set combineThreshold for default value: "
						+ combineThreshold);
		}

		// PowerTerm Modules
		try {
			// When the key is absent, getValue returns null and the split call throws, so control
			// goes to the catch that selects all modules. Items are not trimmed, so "a, b" yields
			// " b", which matches no constant.
			String[] module = super.getValue("NLP_TextMiner", "PowerTermModule")
					.split(",");
			if (module == null) {
				throw new Exception();
			}

			ArrayList<PowerTermModuleType> moduleTypes = new ArrayList<PowerTermModuleType>();
			// The loops are driven by the enum, so the result follows declaration order rather
			// than file order. Names that match no constant are dropped, and a name listed twice
			// adds its constant twice. If nothing matches, the array is left empty rather than
			// taking the default.
			for (PowerTermModuleType m : PowerTermModuleType.values()) {
				for (String s : module) {
					if (m.toString().equalsIgnoreCase(s)) {
						moduleTypes.add(m);
					}
				}
			}

			moduletype = moduleTypes
					.toArray(new PowerTermModuleType[moduleTypes.size()]);

		} catch (Exception e) {
			moduletype = PowerTermModuleType.values();
			// Builds a comma-separated list of the names for the warning, then removes the
			// trailing ", ".
			StringBuffer output = new StringBuffer();
			for (PowerTermModuleType m : moduletype) {
				output.append(m.name() + ", ");
			}
			output.replace(output.length() - 2, output.length(), "");

			if (debugMode)
				System.out.println("Warning set moduletype for default value: "
						+ output);
		}

		// max_groupkeywordextractor_count
		try {
			max_groupkeywordextractor_count = Integer.parseInt(getValue(
					"NLP_TextMiner", "max_groupkeywordextractor_count"));
		} catch (Exception e) {
			max_groupkeywordextractor_count = 10;
			if (debugMode)
				System.out.println("Warning set max_groupkeywordextractor_count for default value: "
						+ max_groupkeywordextractor_count);
		}

		// groupkeywordextractor_isdifferential
		try {
			value = getValue("NLP_TextMiner",
					"groupkeywordextractor_isdifferential");
			if (value == null)
				throw new Exception();

			groupkeywordextractor_isdifferential = Boolean
					.parseBoolean(getValue(
							"NLP_TextMiner",
							"groupkeywordextractor_isdifferential"));
		} catch (Exception e) {
			groupkeywordextractor_isdifferential = true;
			if (debugMode)
				System.out.println("Warning set groupkeywordextractor_isdifferential for default value: "
						+ Boolean.toString(groupkeywordextractor_isdifferential));
		}

		// groupkeywordextractor_thread
		try {
			groupkeywordextractor_thread = Integer.parseInt(getValue(
					"NLP_TextMiner", "groupkeywordextractor_thread"));
		} catch (Exception e) {
			groupkeywordextractor_thread = 2;
			if (debugMode)
				System.out.println("Warning set groupkeywordextractor_thread for default value: "
						+ groupkeywordextractor_thread);
		}

		// max_entityextractor_count
		try {
			max_entityextractor_count = Integer.parseInt(getValue(
					"NLP_TextMiner", "max_entityextractor_count"));
		} catch (Exception e) {
			max_entityextractor_count = 20;
			if (debugMode)
				System.out.println("Warning set max_universalsemanticEntity_count for default value: "
						+ max_entityextractor_count);
		}

		// max_content_len
		try {
			max_content_len = Integer.parseInt(getValue("NLP_TextMiner",
					"max_content_len"));
		} catch (Exception e) {
			max_content_len = 1048576;
			if (debugMode)
				System.out.println("Warning set max_content_len for default value: "
						+ max_content_len);
		}

		// enableWeakTermMode
		try {
			value = getValue("NLP_TextMiner", "enableWeakTermMode");
			if (value == null)
				throw new Exception();

			enableWeakTermMode = Boolean.parseBoolean(getValue("NLP_TextMiner",
					"enableWeakTermMode"));
		} catch (Exception e) {
			enableWeakTermMode = false;
			if (debugMode)
				System.out.println("Warning set enableWeakTermMode for default value: "
						+ Boolean.toString(enableWeakTermMode));
		}

		// enableEngCompoundTermMode
		try {
			value = getValue("NLP_TextMiner", "enableEngCompoundTermMode");
			if (value == null)
				throw new Exception();

			// The two nested settings below are read only when this key exists, even when its
			// value is false. A failure in either goes to its own catch and does not reset
			// enableEngCompoundTermMode.
			enableEngCompoundTermMode = Boolean.parseBoolean(getValue(
					"NLP_TextMiner", "enableEngCompoundTermMode"));

			// EngCompoundTermLength
			try {
				EngCompoundTermLength = Integer.parseInt(getValue(
						"NLP_TextMiner", "EngCompoundTermLength"));
			} catch (Exception e) {
				EngCompoundTermLength = 2;
				if (debugMode)
					System.out.println("Warning set EngCompoundTermLength for default value: "
							+ EngCompoundTermLength);
			}

			// EngCompoundTermFrequency
			try {
				EngCompoundTermFrequency = Integer.parseInt(getValue(
						"NLP_TextMiner", "EngCompoundTermFrequency"));
			} catch (Exception e) {
				EngCompoundTermFrequency = 2;
				if (debugMode)
					System.out.println("Warning set EngCompoundTermFrequency for default value: "
							+ EngCompoundTermFrequency);
			}

		} catch (Exception e) {
			// This is reached when the key or the NLP_TextMiner section is absent;
			// EngCompoundTermLength and EngCompoundTermFrequency are then left unchanged.
			enableEngCompoundTermMode = false;
			if (debugMode)
				System.out.println("Warning set enableEngCompoundTermMode for default value: "
						+ Boolean.toString(enableEngCompoundTermMode));
		}

		// groupkeywordextractor_TFIDF
		try {
			value = getValue("NLP_TextMiner", "groupkeywordextractor_TFIDF");
			if (value == null)
				throw new Exception();

			groupkeywordextractor_TFIDF = Boolean.parseBoolean(getValue(
					"NLP_TextMiner", "groupkeywordextractor_TFIDF"));
		} catch (Exception e) {
			groupkeywordextractor_TFIDF = false;
			if (debugMode)
				System.out.println("Warning set groupkeywordextractor_TFIDF for default value: "
						+ Boolean.toString(groupkeywordextractor_TFIDF));
		}
		
		// RGFilePath
		try {
			// The value is read into a local first so that an absent key leads to the default
			// instead of leaving RGFilePath null.
			localRGFilePath = getValue("NLP_TextMiner", "RGFilePath");
			if (localRGFilePath == null)
				throw new Exception();

			RGFilePath = getValue(
					"NLP_TextMiner", "RGFilePath");
		} catch (Exception e) {
			// This default is a relative path, so it resolves against the working directory of the
			// process.
			RGFilePath = "./license/ENLP SDK 1.0.rg";
			if (debugMode)
				System.out.println("Warning set RGFilePath for default value: "
						+ RGFilePath);
		}

		
		//convertEnglishToLowerCase
		try {
			// NLP_Preprocessing is checked first and NLP_TextMiner only as a fallback. If
			// NLP_Preprocessing does not exist at all, this first lookup throws, and the default
			// applies without consulting NLP_TextMiner. The next two switches work the same way.
			String option = getValue("NLP_Preprocessing","convertEnglishToLowerCase");
			if (option == null) option = getValue("NLP_TextMiner","convertEnglishToLowerCase");
			if (option == null)
			    throw new Exception();
			  
			convertEnglishToLowerCase = Boolean.parseBoolean(option);
		} catch (Exception e) {
			convertEnglishToLowerCase = true;
			if (debugMode)
				System.out.println("Warning set convertEnglishToLowerCase for default value: "
						+ Boolean.toString(convertEnglishToLowerCase));
		}
		
		//convertFullCaseToHalfCase
		try {
			String option = getValue("NLP_Preprocessing","convertFullCaseToHalfCase");
			if (option == null) option = getValue("NLP_TextMiner","convertFullCaseToHalfCase");
			if (option == null)
			    throw new Exception();
			  
			convertFullCaseToHalfCase = Boolean.parseBoolean(option);
		} catch (Exception e) {
			convertFullCaseToHalfCase = true;
			if (debugMode)
				System.out.println("Warning set convertFullCaseToHalfCase for default value: "
						+ Boolean.toString(convertFullCaseToHalfCase));
		}
		
		//stemEnglish
		try {
			String option = getValue("NLP_Preprocessing","stemEnglish");
			if (option == null) option = getValue("NLP_TextMiner","stemEnglish");
			if (option == null)
			    throw new Exception();
			  
			stemEnglish = Boolean.parseBoolean(option);
		} catch (Exception e) {
			stemEnglish = true;
			if (debugMode)
				System.out.println("Warning set stemEnglish for default value: "
						+ Boolean.toString(stemEnglish));
		}
		
		//filterSymbol
		try {
			// Unlike the three switches above, this and the following filter switches are read
			// only from NLP_Preprocessing, with no NLP_TextMiner fallback.
			String option = getValue("NLP_Preprocessing","filterSymbol");
			if (option == null)
			    throw new Exception();
			  
			filterSymbol = Boolean.parseBoolean(option);
		} catch (Exception e) {
			filterSymbol = true;
			if (debugMode)
				System.out.println("Warning set filterSymbol for default value: "
						+ Boolean.toString(filterSymbol));
		}
		
		//filterEmoji
		try {
			String option = getValue("NLP_Preprocessing","filterEmoji");
			if (option == null)
			    throw new Exception();
			  
			filterEmoji = Boolean.parseBoolean(option);
		} catch (Exception e) {
			filterEmoji = true;
			if (debugMode)
				System.out.println("Warning set filterEmoji for default value: "
						+ Boolean.toString(filterEmoji));
		}
		
		//filterHTMLTag
		try {
			String option = getValue("NLP_Preprocessing","filterHTMLTag");
			if (option == null)
			    throw new Exception();
			  
			filterHTMLTag = Boolean.parseBoolean(option);
		} catch (Exception e) {
			filterHTMLTag = true;
			if (debugMode)
				System.out.println("Warning set filterHTMLTag for default value: "
						+ Boolean.toString(filterHTMLTag));
		}
		
		//filterHyperlink
		try {
			String option = getValue("NLP_Preprocessing","filterHyperlink");
			if (option == null)
			    throw new Exception();
			  
			filterHyperlink = Boolean.parseBoolean(option);
		} catch (Exception e) {
			filterHyperlink = true;
			if (debugMode)
				System.out.println("Warning set filterHyperlink for default value: "
						+ Boolean.toString(filterHyperlink));
		}
	}
	
	@Override
	public NLPSetting clone() throws CloneNotSupportedException {
		// INIReader.clone gives the copy its own outer table, and the primitive and String fields
		// are copied by value. Both arrays are cloned here, so replacing an element in one copy
		// leaves the other unchanged, while the enum constants themselves are shared.
		NLPSetting setting = (NLPSetting) super.clone();
		setting.moduletype = moduletype.clone();
		setting.essayTopicTypes = essayTopicTypes.clone();
		return setting;
	}
}
