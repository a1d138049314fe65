/*
 * Extracts candidate keyword terms from a document by counting character n-grams, where each run
 * of ASCII or full-width letters and digits counts as one unit and every other character counts as
 * its own unit. inputDocument stores the raw text and a filtered copy in doc. extract then splits
 * that copy into sentences at punctuation, tokenize turns each sentence into offset-tagged units,
 * and generateNGram counts every run of min_keyword_len to max_keyword_len consecutive units
 * within one sentence. The counts become Term scores in weightList, which is sorted and exposed
 * through getWeightList and the SegReturn built by call. inputDocument must come before extract,
 * because extract reads only doc.
 */
package com.cylatra.tm.enex.pt;

import com.cylatra.tm.document.Term;
import com.cylatra.tm.document.TermComparator;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;
import com.cylatra.tm.util.HtmlRegexpUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ngram implements PowerTermModule {
	private static Logger logger = Logger.getLogger(ngram.class);	
	
	private final boolean isCheckLicense = false;	
	private LicenseReader licenseReader = null;
	/**
	 * Filtered text produced by parseContent. It starts empty, so calling extract before any input
	 * splits it into one empty sentence and yields no terms.
	 */
	private String doc = "";
	/**
	 * Unfiltered input, kept only so call can log it when extraction fails.
	 */
	private String rawDoc = "";
	/**
	 * Result of the last extract. reset clears this same Vector, so a list returned earlier by
	 * getWeightList is emptied by the next extract.
	 */
	private Vector<Term> weightList = new Vector<Term>();
	
	/**
	 * Bounds on n-gram length, counted in tokens rather than characters. The constructor
	 * overwrites both from the setting.
	 */
	private int maxGramLength = 10;
	private int minGramLength = 2;
	
	private PowerTermNLPSetting setting;
				
	/**
	 * Copies the keyword length bounds from the setting and reconfigures log4j from the NLP_Index
	 * LogPropertiesFile entry. log4j configuration is process-wide, so this happens again on every
	 * construction.
	 */
	public ngram(PowerTermNLPSetting setting) {
		this.setting = setting;

		// Setting
		this.maxGramLength = setting.max_keyword_len;
		this.minGramLength = setting.min_keyword_len;
		
		// set logger
		PropertyConfigurator.configure(this.setting.getConfig().get("NLP_Index").get("LogPropertiesFile"));
	}
	
	public void reset(){
		weightList.clear();
	}
	
	/**
	 * Rebuilds weightList from doc in four steps: split into sentences, tokenize each sentence,
	 * count n-grams, then sort with TermComparator.
	 */
	public void extract() throws Exception{
		reset();
		checkLicense();
		
		// The ASCII ranges cover printable punctuation except space and the block from '[' to '`'.
		// Spaces therefore stay inside sentences and are handled later in generateNGram.
		// Consecutive delimiters give empty sentences, which produce no tokens.
		String[] sentenceArray = doc.split("[\\x7B-\\x7E]|[\\x3A-\\x40]|[\\x21-\\x2f]|[\uFF0C\u3001\uFF1A\uFF5C\u2022\u3002\uFF01\uFFFD\uFF1F\uFF1B\u2026\u25B2\u25C6\u203B\uFF5E\n]"); // split into sentences by symbols and punctuation
        // The token lists are indexed in step with sentenceArray, and generateNGram relies on this
        // to cut substrings from the matching sentence.
        ArrayList<ArrayList<Map.Entry<String, Integer>>> sentGramIndexList = tokenize(sentenceArray);
        weightList = generateNGram(sentenceArray, sentGramIndexList);
       
        Collections.sort(weightList, new TermComparator());
	}
	
	/*
	 input: String
	 	sentenceArray - Array of sentences.
	 
	 output: AbstractMap.SimpleEntry - 2D Array of [[word, word-offset], .....]
	 	sentGramIndexList - List of SimpleEntry.
	 	
	 function: Separates words by symbol.
	 */
	private ArrayList<ArrayList<Map.Entry<String, Integer>>> tokenize(String[] sentenceArray){
		char[] characterArray;
        ArrayList<Map.Entry<String, Integer>> gramIndexList;
        // Collects the current alphanumeric run. It is emptied after each flush, so it never
        // carries over between sentences.
        StringBuilder englishNumberBuilder = new StringBuilder();
        ArrayList < ArrayList < Map.Entry < String, Integer > > > sentGramIndexList = new ArrayList<ArrayList<Map.Entry<String, Integer>>>();

        for (String sentence : sentenceArray) {
            characterArray = sentence.toCharArray();
            gramIndexList = new ArrayList<Map.Entry<String, Integer>>();
            // Each character either extends the alphanumeric run or, after that run is flushed,
            // becomes a one-character token with its own offset. The tokens thus cover the
            // sentence contiguously and in order.
            for (int index = 0; index < characterArray.length; index++) { // check each word with alphabet/numbers
                if (characterArray[index] >= 'a' && characterArray[index] <= 'z' || // English
                        characterArray[index] >= 'A' && characterArray[index] <= 'Z' ||
                        characterArray[index] >= '0' && characterArray[index] <= '9' || // Numbers
                        characterArray[index] >= '\uFF41' && characterArray[index] <= '\uFF5A' || // full-width letters and digits
                        characterArray[index] >= '\uFF21' && characterArray[index] <= '\uFF3A' ||
                        characterArray[index] >= '\uFF10' && characterArray[index] <= '\uFF19') {
                    englishNumberBuilder.append(characterArray[index]);  //i.e. E N G L I S H --> English
                } //end if
                else {
                    if (englishNumberBuilder.length() > 0) {
                        // The run ended just before index, so it began run-length characters
                        // earlier. For example, in "ab1 x" the run "ab1" is flushed at the space
                        // (index 3) with length 3, giving offset 0.
                        int startIndex = index - englishNumberBuilder.length();
                        gramIndexList.add(new AbstractMap.SimpleEntry<String, Integer>(englishNumberBuilder.toString(), startIndex)); //set english/number as a word
                        englishNumberBuilder.setLength(0);
                    } //end if
                    // Spaces and CJK characters alike land here, each as its own token.
                    gramIndexList.add(new AbstractMap.SimpleEntry<String, Integer>(String.valueOf(characterArray[index]), index)); //set normal word
                } //end else
            } //end for

            // Flushes a run that reaches the end of the sentence. Its start is counted back from
            // the sentence length.
            if (englishNumberBuilder.length() > 0) {
                int startIndex = characterArray.length - englishNumberBuilder.length();
                gramIndexList.add(new AbstractMap.SimpleEntry<String, Integer>(englishNumberBuilder.toString(), startIndex)); //set english/number as a word
                englishNumberBuilder.setLength(0);
            } //end if
            sentGramIndexList.add(gramIndexList); //set gramIndexList as a part of word
        } //end for
        return sentGramIndexList;
	}//end tokenize()
	
	/*
	 input: String
	 	sentenceArray - Array of sentences.
	 	
	 output: Vector
	 	weightList - word ranking after use n-gram.
	 */
	private Vector<Term> generateNGram(String[] sentenceArray, ArrayList<ArrayList<Map.Entry<String, Integer>>> sentGramIndexList){
		// Insertion-ordered map from n-gram text to its Term, so equal strings from any sentence
		// share one counter.
		LinkedHashMap<String, Term> termEntityMap = new LinkedHashMap<String, Term>();
		int startIndex = 0;
		int endIndex = 0;
        String term = "";
        Term nGram = null;
        ArrayList<Map.Entry<String, Integer>> gramIndexList;

        for (int numSent = 0; numSent < sentenceArray.length; numSent++) {
            gramIndexList = sentGramIndexList.get(numSent);
            // gramLength is the index distance from the first token to the last, so a window spans
            // gramLength+1 tokens. For example, min 2 and max 10 give windows of 2 through 10
            // tokens.
            for (int gramLength = minGramLength - 1; gramLength < maxGramLength; gramLength++) {
                // Windows never cross sentence boundaries, and a sentence with fewer tokens than
                // the window adds nothing.
                for (int index = 0; index + gramLength < gramIndexList.size(); index++) {
                    startIndex = gramIndexList.get(index).getValue();
                    // The window's text runs from the first token's offset to the end of the last
                    // token. For tokens "ab1"@0, " "@3 and "x"@4, the two-token window from index
                    // 1 is substring(3,5) = " x".
                    endIndex = gramIndexList.get(index + gramLength).getValue() + gramIndexList.get(index + gramLength).getKey().length();
                    nGram = null;
                    term = sentenceArray[numSent].substring(startIndex, endIndex);

                    // Windows that begin or end on a space token are dropped, like the " x" case
                    // above, while inner spaces are kept.
                    if (term.startsWith(" ") || term.endsWith(" ")) {
                        continue;
                    }

                    if (!termEntityMap.containsKey(term)) {
                    	nGram = new Term(term, 0.0F);
                        termEntityMap.put(term, nGram);
                    }
                    else {
                        nGram = termEntityMap.get(term);
                    }
                    // Score is the raw number of occurrences across all sentences and window
                    // lengths, starting from 0.0 for a new term.
                    nGram.score++;
                } //end for

            } //end for

        } //end for
        // Only distinct terms are returned, in first-seen order until extract sorts them.
        return new Vector (termEntityMap.values()); 
	}
	
	/**
	 * Stores the input as given, plus the filtered form that extract works on.
	 */
	public void inputDocument(String doc){
		this.rawDoc = doc;
		
		this.parseContent(doc);
	}
	
	/**
	 * Filters HTML through HtmlRegexpUtil, then deletes brackets and the listed symbols instead of
	 * splitting on them. Text on both sides therefore joins into one sentence: "ab(cd" becomes
	 * "abcd" and tokenizes as one run.
	 */
	public void parseContent(String content){
		content = HtmlRegexpUtil.filterHtml(content);
		
		// Filter symbols
		content = content.replaceAll("[(|)]", "");
		content = content.replaceAll("[\u300C\u300D\u300E\u300F\uFF08\uFF09\u300A\u300B\uFF05\uFF0F\u2192\u256F\u2588\u25E2\u25E3\u25E5\u25E4\uFF0E\u25CF\u2027\u2019\u25CE\u25CB\u2571]", "");
		
		doc = content;
	}

	public void filterWeightList(){
		
	}
	
	/**
	 * Returns the live vector, not a copy, so its contents change on the next extract.
	 */
	public Vector<Term> getWeightList(){
		return weightList;
	}
	
	/**
	 * Passed into SegReturn by call; this module always reports false.
	 */
	public boolean isKeepLongTerm() {
		return false;
	}
	
	public boolean isCHISegment(){
		return false;
	}
		
	public void setLicenseReader(LicenseReader licReader){
		licenseReader = licReader;
	}
	
	private void checkLicense() throws LicenseReaderException{
	}
	
	/**
	 * Runs extract and logs the outcome. Failures are logged and swallowed, so callers get no
	 * signal besides the log.
	 */
	public void run(){
		try{
			extract();
			logger.info("Finish.");
		} catch (Exception e){
			logger.error("Fail!", e);
		}
	}
	
	/**
	 * Works like run, but on failure it also logs the raw document, and it always returns a
	 * SegReturn. After a failure, that SegReturn's list may be empty or unsorted.
	 */
	public SegReturn call() throws Exception {
		try{
			extract();
			if(setting.debugMode){
				logger.info("Finish.");		
			}				
		} catch (Exception e){
			logger.error("Doc : "+rawDoc);			
			logger.error("Fail!", e);
		}
		
		return new SegReturn(isKeepLongTerm(), PowerTermModuleType.ngram, getWeightList());
	}
	
	/**
	 * Demo that loads settings from a config file, filters and extracts one sample document, and
	 * prints the elapsed time and the weight list.
	 */
	public static void main(String args[]) throws Exception{	
		String content = "\u3010\u6bcf\u671d\u5065\u5eb7\u3011\u6bcf\u671d\u5065\u5eb7\u723d\u9177\u98f2\u6599590ml-24\u5165(\u8d08\u822a\u6d77\u738b\u8cc7\u6599\u593e)\u6578\u91cf\u6709\u9650,\u552e\u5b8c\u70ba\u6b62\uff01\u9650\u91cf\u662f\u6b98\u9177\u7684,\u4e0d\u8981\u7336\u8c6b\u5165\u624b\u8981\u5feb~google\u627e\u4e00\u4e0b\u6709\u4e9b\u4eba\u518d\u71b1\u70c8\u8a0e\u8ad6\u3010\u6bcf\u671d\u5065\u5eb7\u3011\u6bcf\u671d\u5065\u5eb7\u723d\u9177\u98f2\u6599590ml-24\u5165(\u8d08\u822a\u6d77\u738b\u8cc7\u6599\u593e).\u4e00\u76f4\u4ee5\u4f86\u6211\u90fd\u5f88\u76f8\u4fe1sandra\u63a8\u8350\u7684\u6771\u897f\u3002sandra\u4e5f\u8acb\u6211\u5e6b\u5fd9\u6536\u96c6\u8a72\u5546\u54c1\u8cc7\u6599\uff01\u552e\u50f9\u96a8\u6642\u6703\u8abf\u6574;\u7279\u50f9\u6709\u6642\u6548\u6027,\u6709\u9700\u8981\u7684\u4eba\u52d5\u4f5c\u8981\u5feb!\u76ee\u524d\u552f\u4e00\u7372\u5f97\u570b\u5bb6\u5065\u5eb7\u98df\u54c1\u8a8d\u8b49\u64c1\u6709\u6291\u5236\u98f2\u98df\u4e2d\u8102\u80aa\u5438\u6536\u53c8\u88ab\u66b1\u7a31\u70ba\u300c\u6cb9\u5207\u53ef\u6a02\u300d\u552e\u50f9:590\u6211\u8981\u8cfc\u8cb7 tommy\u4e0d\u541d\u55c7\u5206\u4eab\u4ed6\u7684\u751f\u6d3b\u9ede\u9ede\u6ef4\u6ef4;\u5305\u62ec\u7db2\u8def\u4e0a\u8cfc\u8cb7\u7684\u4efb\u4f55\u6771\u897f.tommy\u4e5f\u8acb\u6211\u5e6b\u5fd9\u6536\u96c6\u8a72\u5546\u54c1\u8cc7\u6599\uff01\u3010\u6bcf\u671d\u5065\u5eb7\u3011\u6bcf\u671d\u5065\u5eb7\u723d\u9177\u98f2\u6599590ml-24\u5165(\u8d08\u822a\u6d77\u738b\u8cc7\u6599\u593e)\u4e5f\u6709\u4e9b\u7db2\u8def\u4e0a\u90e8\u843d\u5ba2\u7684\u8a55\u50f9\u4e5f\u503c\u5f97\u6211\u5011\u53c3\u8003.\u7db2\u8def\u8cfc\u7269ec\u662f\u64cb\u4e0d\u4f4f\u7684\u8da8\u52e2,\u53ef\u4ee5\u65b9\u4fbf\u6bd4\u50f9\u53ea\u8981\u7528\u529f\u901a\u5e38\u90fd\u80fd\u8cb7\u5230\u76f8\u5c0d\u4fbf\u5b9c\u7684\u5546\u54c1\uff01tommy\u662f\u6211\u7684\u597d\u670b\u53cb,\u70ba\u4eba\u6b63\u76f4\u53c8\u6709\u611b\u5fc3;tommy\u4ed6\u53ea\u6703\u63a8\u8350\u597d\u6771\u897f\uff01\u5546\u54c1\u7d44\u5408\uff1a\u6bcf\u671d\u5065\u5eb7\u723d\u9177\u98f2\u6599590ml(1\u7bb1/24\u5165)\u91cd\u91cf/\u5bb9\u91cf:590ml\u6210\u5206:\u6c34\u3001\u78b3\u9178\u6c34\u3001\u6ab8\u6aac\u9178\u3001\u7da0\u8336\u8403\u53d6\u7269\u3001\u9999\u6599\u3001\u7dad\u751f\u7d20c(\u6297\u6c27\u5316\u5291)\u3001\u5c0f\u8607\u6253\u96e3\u6d88\u5316\u6027\u9ea5\u82bd\u7cca\u7cbe\u3002\u7522\u5730:\u53f0\u7063\u6709\u6548\u671f\u9650:10\u500b\u6708\u8a73\u7d30\u5546\u54c1\u8aaa\u660e\u25cf\u71b1\u92b7\u5546\u54c1\u25cf\u3010\u7f8e\u570bdr pepper\u3011\u7121\u5496\u5561\u56e0\u53ef\u6a02(355ml*12\u74f6) \u552e\u50f9:399\u6211\u8981\u8cfc\u8cb7\u7f8e\u570b\u539f\u88dd\u9032\u53e3\u7368\u7279\u98a8\u5473party\u5fc5\u5099\u8fe5\u7570\u65bc\u5176\u4ed6\u53ef\u6a02\u7684\u7368\u7279\u98a8\u5473\u53e3\u611f\u3010galvanina\u7fa9\u5927\u5229\u7f85\u99ac\u4e4b\u6e90\u3011\u53ef\u6a02(355ml /12\u5165) \u552e\u50f9:1680\u6211\u8981\u8cfc\u8cb7\u5fa9\u53e4\u83ef\u9e97\u7684\u523b\u7d0b\u74f6\u8eab\u5929\u7136\u78b3\u9178\u6c23\u6ce1\u98f2\u54c1\u7f8e\u570b\u6709\u6a5f\u8a8d\u8b49\u7684\u69ae\u8000\u6842\u51a0\u3010\u7f8e\u570bshasta\u3011\u7d93\u5178\u53ef\u6a02(355ml*24\u74f6) \u552e\u50f9:560\u6211\u8981\u8cfc\u8cb7\u7f8e\u570b\u539f\u88dd\u9032\u53e3\u7f8e\u5f0f\u98a8\u5473\u7368\u7279\u53e3\u611f\u3010\u7f8e\u570bpepsi\u3011\u7121\u5496\u5561\u56e0\u53ef\u6a02(355ml*12\u74f6) \u552e\u50f9:399\u6211\u8981\u8cfc\u8cb7\u7f8e\u570b\u539f\u88dd\u9032\u53e3\u7121\u6dfb\u52a0\u5496\u5561\u56e0\u7368\u7279\u74f6\u8eab\u8a2d\u8a08\u8cc7\u6599\u4f86\u6e90\uff1amomo\u8cfc\u7269\u7db2";
		PowerTermNLPSetting ns = new PowerTermNLPSetting("./conf/TextMiner.ini");
		ns.loadNLPTables();

		ngram n = new ngram(ns);
		LicenseReader lic = new LicenseReader("./license/ENLPUniversalLicense.rg");
		n.setLicenseReader(lic);
				
		// The timing covers filtering in inputDocument as well as extraction.
		long startTime = System.currentTimeMillis();
		n.inputDocument(content);
		n.extract();
		long executionTime = System.currentTimeMillis() - startTime;

		System.out.println("N-Gram Finish. Execution Time : "+executionTime+" ms");
		System.out.println(n.getWeightList());
	}// End of main()
}
