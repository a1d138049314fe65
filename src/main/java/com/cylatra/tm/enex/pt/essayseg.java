/*
 * Finds every occurrence in a text of words from an essay word list taken from the settings
 * object, and returns them as terms. inputDocument stores the text and clears the result. extract
 * tries each start offset with substrings up to ten characters long and builds a Term for each one
 * found in the word map: the substring, its value in that map, and its topic types from essayMap
 * joined by ";". call runs extract, logs any failure, and wraps the unfiltered list with the
 * long-term and Chinese-segment flags both true.
 */
package com.cylatra.tm.enex.pt;

import com.cylatra.tm.document.Term;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 基于作文词表的分词
 * 
 */
public class essayseg implements PowerTermModule{

	private static Logger logger = Logger.getLogger(essayseg.class);

	// 是否启用License校验
    private final boolean isCheckLicense=false;
    private LicenseReader licenseReader=null;

    // 需要分词的文章
    private String doc = "";
    
    // 返回的分词结果
    private Vector weightList = new Vector();
    
    // 每次查询的最大长度
    private final int MAX_WORD_LENGTH = 10;
    
    // 本地词表
    private HashMap<String, Integer> word = new HashMap<String, Integer>();

    // 本地词表的解释
    private HashMap<String, HashSet<String>> essayMap = new HashMap<String, HashSet<String>>();
    
    private PowerTermNLPSetting ns;
	
    public essayseg(PowerTermNLPSetting ns) {
    	this.ns = ns;
    	// The maps are the setting's own objects rather than copies, so any change made to them
    	// through the setting is seen here.
    	word = ns.essayWord;
    	essayMap = ns.essayMap;
    }

	public void setLicenseReader(LicenseReader licReader) {
		licenseReader=licReader;
	}

	private void checkLicense() throws LicenseReaderException {
	}

	public void parseContent(String content) {
	}

	public void inputDocument(String doc) {
        this.weightList = new Vector();
        this.doc = doc;
	}

	public void extract() throws Exception{
        // 在词表中查找文中出现的词
		Vector v = new Vector();
		
		// Every start offset is tried with lengths from 1 to MAX_WORD_LENGTH that stay within the
		// text; a word ending the text takes the else branch. Overlapping and repeated matches are
		// all kept.
		for (int i = 0; i < doc.length(); i++) {
			for (int j = 1; j <= MAX_WORD_LENGTH && i + j <= doc.length(); j++) {
				if(i + j < doc.length()) {
					String target = doc.substring(i, i + j);
					if (word.get(target) != null) {
						HashSet<String> hashSet = essayMap.get(target);
						StringBuilder topicType = new StringBuilder(); 
						// HashSet order is unspecified, so the types can be joined in any order;
						// the trailing ";" is removed, so types {"a","b"} give "a;b" or "b;a".
						for(String type : hashSet) {
							topicType.append(type + ";");
						}
						if(topicType.length() > 0) {
							topicType.deleteCharAt(topicType.length()-1);
						}
						// The score is the word's value in the word map, not a count of its
						// occurrences; a word seen twice yields two separate Terms.
						v.add(new Term(target, word.get(target), topicType.toString()));
					}
				} else {
					// This branch is reached only when i + j equals the text length, so the
					// assignment leaves j unchanged and the inner loop ends after this pass. For
					// "abc" at i = 0, "a" and "ab" take the first branch and "abc" takes this one.
					j = doc.length() - i;
					String target = doc.substring(i, i + j);
					if (word.get(target) != null) {
						HashSet<String> hashSet = essayMap.get(target);
						StringBuilder topicType = new StringBuilder(); 
						for(String type : hashSet) {
							topicType.append(type + ";");
						}
						if(topicType.length() > 0) {
							topicType.deleteCharAt(topicType.length()-1);
						}
						v.add(new Term(target, word.get(target), topicType.toString()));
					}
					
				}
			}
		}
		
		// The list is replaced only after the full scan, so a failure midway leaves the list
		// inputDocument emptied.
		this.weightList = v;
	}

	public void filterWeightList() {
		
	}

	public Vector<Term> getWeightList() {
		return weightList;
	}

	public boolean isKeepLongTerm() {
		return true;
	}
	@Override
	public boolean isCHISegment(){
		return true;
	}
	public void run() {
		try {
			this.extract();
			if (ns.debugMode) {
				logger.info("Finish.");
			}
		} catch (Exception e) {
			logger.error("Doc : " + this.doc);
			logger.error("Fail!", e);
		}
	}

	@Override
	public SegReturn call() throws Exception {
		try {
			this.extract();
			if (ns.debugMode) {
				logger.info("Finish.");
			}
		} catch (Exception e) {
			logger.error("Doc : " + this.doc);
			logger.error("Fail!", e);
		}
		return new SegReturn(this.isKeepLongTerm(), PowerTermModuleType.essayseg, this.getWeightList());
	}
}
