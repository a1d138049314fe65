/*
 * Extracts weighted English terms from one text. inputDocument clears the per-document count
 * tables and calls part, which rewrites the text into space-separated tokens held in doc. extract
 * then runs statTerm with stopword and all-digit removal on, counting tokens by stem into
 * weightList. getWeightList and call filter that list by length and by numeric or address shape
 * before returning it. The tables and doc belong to the instance, so one instance handles one
 * document at a time, and inputDocument must come before extract.
 */
package com.cylatra.tm.enex.pt;

import com.cylatra.tm.document.Term;
import com.cylatra.tm.document.TermComparator;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 英文简化分析器：只作stopword过滤和stemming
 *
 */
public class engparse implements PowerTermModule{
    private static Logger logger = Logger.getLogger(engparse.class);
    // 是否启用License校验
    private final boolean isCheckLicense=false;
    private LicenseReader licenseReader=null;
    /**
     * Used only with matches(), so the whole term must fit. It matches either digits and dots
     * alone, as "3.14" or "1.2.3", or a name of 2 to 256 allowed characters, a dot, 2 to 6
     * lowercase letters and an optional path, as "docs.example.org/a?b=1"; "EXAMPLE.COM" fails
     * because the suffix is lowercase only.
     */
    private static final Pattern NUMERIC_PATTERN = Pattern.compile("[0-9\\.]+" + 
            "|[-a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)"); 
    private String doc;
    private String rawDoc;
    private Vector weightList;
    private static String DELIMITER = " ";
    /**
     * tmp_s counts each surface token, tmp_stem counts each stem, and tmp_map maps each stem to
     * its surface forms joined by spaces; inputDocument replaces all three.
     */
    private Hashtable tmp_s = new Hashtable();
    private Hashtable tmp_stem = new Hashtable();
    private Hashtable tmp_map = new Hashtable();
    private PowerTermNLPSetting ns;
	
    public engparse(PowerTermNLPSetting ns) {
    	this.ns = ns;
		// Each construction reconfigures log4j from the file named under NLP_Index /
		// LogPropertiesFile in the setting's config.
		PropertyConfigurator.configure(this.ns.getConfig().get("NLP_Index").get("LogPropertiesFile"));
    }
	//预处理文本：由字母、数字（可含词内的'-'、'_'、'.'）组成的词以空格分隔，其余字符删除
	public void part(String content){	
		StringBuffer eStrBuf=new StringBuffer();
		StringBuffer buf = new StringBuffer();
		// State 3 is between words, state 1 is inside a word after a letter or digit, and state 2
		// is just after a '-', '_' or '.' inside a word. A mark is kept only when a letter or
		// digit follows it, so "e-mail, a.b." becomes "e-mail a.b " and "x--y" becomes "x y ".
		int state = 3, type = 0;

		for (int i = 0; i < content.length(); i++) {
			char c = content.charAt(i);
			int ctype = Character.getType (c);
			// Letters outside upper and lower case, such as CJK ideographs (OTHER_LETTER), count
			// as type 3 and so split words and are dropped.
			if ((ctype == Character.UPPERCASE_LETTER || ctype == Character.LOWERCASE_LETTER || ctype == Character.DECIMAL_DIGIT_NUMBER)) {
				type = 1;
			} else {
				if (c == '-' || c == '_' || c == '.')
					type = 2;
				else
					type = 3;
			}
			switch (state) {
	
			case 1:
				if (type == 1) {
					buf.append(c);
				} else if (type == 2) {
					buf.append(c);
					state = 2;
				} else if (type == 3) {
			
					if (buf.length() > 0) {    //输出当前词
						// Every word, the last included, is followed by DELIMITER, so a non-empty
						// doc ends with a space.
						eStrBuf.append(buf+DELIMITER);
						buf = new StringBuffer();
					}
					state = 3;
				}
				break;
	
			case 2:
				if (type == 1) {
					buf.append(c);
					state = 1;
				} else if (type == 2 || type == 3) {   //刪除分割符
					// The pending mark is dropped before the word is written, so a second mark in
					// a row ends the word instead of joining two marks.
					buf.deleteCharAt(buf.length()-1);
					if (buf.length() > 0) {
						eStrBuf.append(buf+" ");
						buf = new StringBuffer();
					}
					state = 3;
				}
				break;
	
			case 3:
				if (type == 1) {
					buf.append(c);
					state = 1;
				}
				break;
			}
		}
		// 输出文本末尾的最后一个词
		if (buf.length() > 0) {
			// A text ending in a mark, as "a.b.", still has that mark pending in state 2, so it is
			// trimmed here as well.
			if (state == 2) {
				buf.deleteCharAt(buf.length()-1);
			}
			if (buf.length() > 0) {
				eStrBuf.append(buf+DELIMITER);
			}
		}
		doc= eStrBuf.toString();
	}
	/**
	 * 统计结果，用于权重加强
	 * @param stemEnglish 是否进行英文stemming
	 * @param removeStopword 是否过滤stopword （停止词）
	 * @param removePlainNumbers 是否过滤纯数字
	 * 
	 */
    public Vector statTerm(boolean stemEnglish, boolean removeStopword, boolean removePlainNumbers) throws LicenseReaderException{
    	checkLicense();
    	
    	// Reads doc as left by part. Counts add to the tables rather than replacing them, which is
    	// why inputDocument resets them first.
    	Stopword sw = new Stopword(ns);
    	StringTokenizer st = new StringTokenizer(doc, DELIMITER);

    	while(st.hasMoreTokens()) {
    		String s = st.nextToken();
    		if(removeStopword && sw.isStopword(s)) {
    			continue;
    		}
    		// Only all-digit tokens such as "123" are dropped here; "3.5" passes and is removed
    		// later by isNumeric in filterWeightList.
    		if(removePlainNumbers && isPlainNumbers(s)) {
    			continue;
    		}

    		String stem = s;
    		// Only tokens made wholly of upper or lower case letters are stemmed, so "e-mail" or
    		// "mp3" stays its own stem.
    		if(stemEnglish && isPlainEnglish(s)) {
    			stem = new Stemmer(s).toString();
    		}

    		addToHashtable(tmp_s, s);
    		addToHashtable(tmp_stem, stem);

    		if(tmp_map.containsKey(stem)) {
    			String slist = (String)tmp_map.get(stem);
    			tmp_map.remove(stem);
    			tmp_map.put(stem, slist + " " + s);
    		} else {
    			tmp_map.put(stem, s);
    		}

    	}

    	Vector<Term> v = new Vector<Term>();
    	for(Enumeration e = tmp_stem.keys(); e.hasMoreElements(); ) {
    		String stem = (String)e.nextElement();
    		int f = (Integer)tmp_stem.get(stem);
    		v.addElement(new Term(stem, f));
    	}
    	// Hashtable enumeration order is unspecified, so this sort with TermComparator is the only
    	// ordering the list gets.
    	Collections.sort(v,new TermComparator());

    	// Each stem is shown as its shortest surface form; the strict < keeps the first-seen form
    	// on equal length. If "connects" and "connect" share one stem, the term becomes "connect"
    	// with the count of both.
    	if(stemEnglish) {
    		for(int i=0;i<v.size();i++){
    			Term t = v.elementAt(i);
    			String slist = (String)tmp_map.get(t.term);
    			StringTokenizer st2 = new StringTokenizer(slist," ");
    			String min_s = "";
    			int min_f = 9999999;  //最小字符个数
    			while(st2.hasMoreTokens()){
    				String s = st2.nextToken();
    				if(s.length()<min_f){
    					min_f = s.length();
    					min_s = s;
    				}
    			}
    			t.term = min_s;
    		}
    	}

    	this.weightList = v;

    	return v;
    }
	    
	/**
	 * Counts occurrences of s in h, starting at 1.
	 */
	private void addToHashtable(Hashtable h, String s) {
		if(h.containsKey(s)) {
			int f = (Integer)h.get(s);
			h.remove(s);
			h.put(s, new Integer(f+1));
		} else {
			h.put(s, new Integer(1));
		}
	}

    protected boolean isPlainEnglish(String s) {
    	boolean result = true;
    	for(int i=0;i<s.length();i++){
    		char c = s.charAt(i);
    		int ctype = Character.getType (c);
    		if ((ctype!=Character.UPPERCASE_LETTER && ctype != Character.LOWERCASE_LETTER)) {
    			result = false;
    			break;
    		}
    	}
    	return result;
    }

    protected boolean isPlainNumbers(String s) {
    	boolean result = true;
    	for(int i=0;i<s.length();i++){
    		char c = s.charAt(i);
    		int ctype = Character.getType (c);
    		if (ctype != Character.DECIMAL_DIGIT_NUMBER) {
    			result = false;
    			break;
    		}
    	}
    	return result;
    }

	public void setLicenseReader(LicenseReader licReader) {
		licenseReader=licReader;
	}

	private void checkLicense() throws LicenseReaderException {
	}



	
	public void parseContent(String content) {
		
	}



	public void inputDocument(String doc) {
		this.rawDoc=doc;
		this.tmp_s = new Hashtable();
	    this.tmp_stem = new Hashtable();
	    this.tmp_map = new Hashtable();
		part(doc);
	}

	public void extract() throws Exception{
		// Stopwords and all-digit tokens are always removed here; only stemming follows
		// ns.stemEnglish.
		this.weightList = statTerm(ns.stemEnglish, true, true);
	}

	public void filterWeightList() {
		// 过滤术语，过滤长度等
		Vector<Term> v = new Vector<Term>();
		// Builds a new list of copied Terms. It drops terms shorter than ns.min_engkeyword_len
		// when length filtering is on, and any term isNumeric matches; rerunning the same tests on
		// that list gives the same list.
		for (int i = 0; i < this.weightList.size(); i++) {
			Term tm = (Term) this.weightList.elementAt(i);
			tm = new Term(tm.term, tm.score);
			// 过滤短词
			if(ns.filterShortOrLongTerm) {
				if (tm.term.length() < ns.min_engkeyword_len) {
						if (ns.debugMode) {
							System.out.println("debug: topicfiltering too short engterm=[" + tm.term + "]");
						}
						continue;
				}
			}
			// 过滤纯数字、带小数点的数字以及网址形式的词
			if (isNumeric(tm.term)) {
				continue;
			}
			v.addElement(tm);
		}
		this.weightList = v;
	}

	  /** 
	  * 是否为数字（或网址形式）
	  */  
	public static boolean isNumeric(String str){ 
		  Matcher isNum = NUMERIC_PATTERN.matcher(str);
		  return isNum.matches();
    }

	public Vector<Term> getWeightList() {
		//返回前先过滤
		this.filterWeightList();
		return weightList;
	}

	
	public boolean isKeepLongTerm() {
		return false;
	}



	@Override
	public boolean isCHISegment(){
		return false;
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
			// An exception from extract is logged with the tokenized text and not rethrown, so
			// call still returns whatever weightList then holds.
			logger.error("Doc : " + this.doc);
			logger.error("Fail!", e);
		}
		return new SegReturn(this.isKeepLongTerm(), PowerTermModuleType.engparse, this.getWeightList());
	}
}
