/*
 * Builds extractive summaries by scoring each sentence with the weighted key terms that
 * PowerTermExtractor finds, then keeping sentences whose score reaches a cut-off set by limitStyle
 * and limit. For one document, getSummary returns the kept sentences as text in document order,
 * and getSummaryOffsets returns their character ranges; both check the license and then split and
 * rank the document. For a group, each inputDocument call splits and ranks one document into
 * shared tables (docSet, sentenceTermList, all_term_list, doc_term_vector). getGroupSummary then
 * picks documents and sentences by method_style, drops sentences too close by cosine of term
 * counts, and clears those tables.
 */
package com.cylatra.tm.enex.pt;

import com.cylatra.tm.document.Document;
import com.cylatra.tm.document.DocumentComparator;
import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.Sentence;
import com.cylatra.tm.document.SentenceComparator;
import com.cylatra.tm.document.Term;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;
import com.cylatra.tm.topic.TextUtil;
import com.cylatra.tm.util.TermSeparater;
import com.cylatra.tm.util.TextPreprocessor;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Keeps group state in fields between inputDocument and getGroupSummary, so one group has to be
 * finished before another starts on the same instance.
 */
public class Summarizer {
    /**
     * Supplies debugMode and is handed to the extractor.
     */
    protected PowerTermNLPSetting ns;
    /**
     * One extractor is reused for every document; rankSentences feeds it each text before
     * extracting.
     */
    protected PowerTermExtractor pe;
	/**
	 * 授權偵測
	 */
    private final boolean isCheckLicense = true;
    /**
     * Stays null until setLicenseReader is called; checkLicense throws while it is null.
     */
    private LicenseReader licenseReader = null;
	
	/**
	 * 設定是否只使用 白名單 中的詞彙做為摘要關鍵詞
	 */
    private boolean isWhiteListOnly = false;
    
    /**
     * Group methods read by rankSentences, getFinalDocSet and getGroupSummary: ONE ranks documents
     * by their own term weights, TWO rescores with term weights summed over the group, and THREE
     * and FOUR add document-level similarity filtering to ONE and TWO.
     */
    public static final int METHOD_ONE = 1;
    public static final int METHOD_TWO = 2;
    public static final int METHOD_THREE = 3;
    public static final int METHOD_FOUR = 4;
    
    // for single doc summary
    public static final int SINGLE = 5;
	
    /**
     * Summarization method: METHOD_ONE to METHOD_FOUR for group summary, SINGLE for one document
     */
    public int method_style = SINGLE;
	/**
	 * Set candidate sentence+term list to recalculate score if in grouping summary
	 */
	private Hashtable<Sentence, Vector<SemanticEntity>> sentenceTermList = new Hashtable<Sentence, Vector<SemanticEntity>>();
    
    /**
     *  limit style
     */
    private SummarizerLimitStyle limitStyle = SummarizerLimitStyle.LIMIT_BY_PERCENTAGE;
    /**
     * Read according to limitStyle: percent of total sentence characters, a character count, a
     * word count, a sentence count, or a raw score floor.
     */
    private int limit = 25;
    
    /**
     * set limit style 
     * @param s
     */
    public void setLimitStyle(SummarizerLimitStyle s){
    	limitStyle = s;
    }
    
    /**
     * set limit for choosing sentence.
     * @param limit
     */
    public void setLimit(int limit){
    	this.limit = limit;
    }
    
	/**
	 * set which method do you want to use
	 * 
	 * @param method_style
	 */
	public void setMethod_style(int method_style){
		this.method_style = method_style;
	}
	
	/**
	 * set number of document to summarize
	 * 
	 * @param num
	 */
	public void setCandidateDocNum(int num){
		this.candidateDocNum = num;
	}
	
	/**
	 * set similarity threshold
	 * 
	 * @param th similarity threshold (default is 0.3)
	 */
	public void setSimThreshold(double th){
		this.simThreshold = th;
	}
    
    public Summarizer(PowerTermNLPSetting ns){
    	this.ns = ns;
    	pe = new PowerTermExtractor(ns);
    }
    
    /**
     *  For each sentence in Document d, sets its ranking score and stores it in
     *  the sentence.score property.
     */
    protected void rankSentences(Document d) throws Exception {
        // 取的關鍵字
    	pe.inputDocument(d.content);
    	// Must follow inputDocument; getWeightList then yields the weighted terms, each cast to
    	// SemanticEntity below.
    	pe.extract();
        Vector v = pe.getWeightList();
    	
        if (ns.debugMode) System.out.println("debug: PowerTermExtractor.extract() result="+ v);
        
    	// 只信任使用者的詞彙
        Vector termList = null;
        // In white-list mode, terms come from the extractor's usr_list, and the weight list just
        // computed is not used for scoring.
        if (isWhiteListOnly){
        	termList = pe.usr_list;
        }else{
        	termList = v;
        }
        
		if (method_style == METHOD_TWO || method_style == METHOD_FOUR) {
			// calculate whole term's score
			for (Object se : termList) {
				SemanticEntity t = (SemanticEntity) se; 
				// Sums each term's weight over every document of the group; a term weighted 0.5 in
				// one document and 0.75 in another ends at 1.25, which recalculateScore later
				// applies in both.
				if (!all_term_list.containsKey(t.content)) {
					// accumulate each term's score over all documents
					all_term_list.put(t.content, t.score);
				} else {
					all_term_list.put(t.content, all_term_list.get(t.content)+t.score);
				}
			}
			// store each document's top term list
			doc_term_vector.put(d.ID, termList);

		} else if (method_style == METHOD_THREE) {
			// store each document's top term list
			doc_term_vector.put(d.ID, termList);
		} 

    	
        // 語句評分，設為關鍵字出現次數的總分
        for (int i = 0; i < d.sentence_vector.size(); i++) {
        	// Collects the terms found in this sentence for later similarity checks.
        	Vector<SemanticEntity> termVector = new Vector<SemanticEntity>();
            Sentence se = (Sentence)d.sentence_vector.elementAt(i);
            
        	for (int n = 0; n < termList.size(); n++) {
        		SemanticEntity t = (SemanticEntity) termList.elementAt(n);
        		// Adds occurrences times weight to the score the sentence already holds; a term of
        		// weight 0.4 found 3 times adds 1.2.
        		int f = count(se.content, t.content);
        		se.score += f * t.score;  //保存語句得分的過程
        		if(se.content.contains(t.content)){	
        			// store according term 
        			termVector.add(t);
        		}
			}
        	
        	
        	if (method_style == SINGLE) {
				// only one doc, therefore do not do other calculation 

			} else { // need to consider to whole documents in group
				// Empty sentences skip the division, avoiding a zero divisor; a 16-character
				// sentence has its score divided by 4, and position weighting then scales the i-th
				// of 4 sentences by (4-i)/4, so the first keeps its full score and the last a
				// quarter.
				if (se.content.length() > 0) {
					// regularize based on sentence length
					se.score /= (float) Math.sqrt(se.content.length());
				}

				// sentence's position in article, weights goes down
				se.score *= (float) (d.sentence_vector.size() - i)
						/ (float) d.sentence_vector.size();

				// store each sentence's score
				if (se.score != 0) {
					// Sentences scoring zero get no entry, so only scored sentences can be looked
					// up in the similarity steps.
					sentenceTermList.put(se, termVector);
				}
			} 
        }
        
		// Here sentence_vector stays in document order; SINGLE needs that because getSummary and
		// getSummaryOffsets walk it to emit sentences and offsets in text order.
		if (method_style == SINGLE || method_style == METHOD_TWO || method_style == METHOD_FOUR) {
			// only one doc, therefore do not do other calculation; METHOD_TWO and METHOD_FOUR sort
			// in recalculateScore, which weights each sentence by its place in the document
			
		} else {
			// For ONE and THREE the document's own sentences are reordered, so getGroupSummary's
			// top_sen_num taken from the front are the first by SentenceComparator.
			Collections.sort(d.sentence_vector, new SentenceComparator());
		}
        
		d.calculateScore();
        
		// The document score is set only for group methods, where documents are ranked with
		// DocumentComparator.
		if (method_style == SINGLE) {

		} else {
			d.score = d.getScore(true);
		}
    }
    
    /**
     * Returns summary of Document d
     * @param d
     * @return
     * @throws Exception
     */
    public String getSummary(Document d) throws Exception{
    	// Sentences are joined with a single space.
    	return getSummary(d, " ");
    }

    /**
     * Returns summary of Document d, separate sentences by delimiter
     * @param d
     * @param delimiter
     * @return
     * @throws Exception
     */
    public String getSummary(Document d, String delimiter) throws Exception {
    	// Fails with LicenseReaderException before any text is processed.
    	checkLicense();
    	int totalChars = 0;
    	
        d.splitIntoSentences();
        rankSentences(d);
        // A sorted copy drives the cut-off, while d.sentence_vector stays in document order for
        // output.
        Vector sv = (Vector)d.sentence_vector.clone();
        Collections.sort(sv, new SentenceComparator());
        
        int dlen = 0;
        
        for (int i = 0; i < sv.size(); i++) {
            dlen += ((Sentence)sv.elementAt(i)).content.length();
        }
        
        float thres = 0;
        
        int k = 0;

        int totalWords = 0;
        // Each size-based case walks the sorted copy from the front, adding sentence sizes until
        // the target is reached; the score of the last sentence reached becomes thres, and later
        // every sentence scoring at or above it is kept. If the guard fails, thres stays 0.
        switch(limitStyle){
            case LIMIT_BY_PERCENTAGE:
                // With dlen 200 and limit 25 the target is 50; sentences of 30 and 25 characters
                // give 55, k=2, and thres is the second one's score. The loop cannot run past the
                // end, since all lengths sum to dlen, which exceeds the target; with a target of 0
                // it never runs and the first sentence's score is used.
                if(dlen > dlen * limit / 100){
                    while(totalChars < dlen * limit / 100){
                        totalChars += ((Sentence)sv.elementAt(k)).content.length();
                        k++;
                    }
                    
                    if(k-1 >= 0)
                        thres = ((Sentence)sv.elementAt(k-1)).score;
                    else
                        thres = ((Sentence)sv.elementAt(0)).score;
                }
                break;
            case LIMIT_BY_CHAR_NUMBER:
            	
                // Same walk as the percentage case, with limit as the character target.
                if(dlen > limit){
                    while(totalChars < limit){
                        totalChars += ((Sentence)sv.elementAt(k)).content.length();
                        k++;
                    }
                    
                    if(k-1 >= 0)
                        thres = ((Sentence)sv.elementAt(k-1)).score;
                    else
                        thres = ((Sentence)sv.elementAt(0)).score;
                }
                break;
            case LIMIT_BY_SENTENCE_SCORE:
                // limit is used directly as a score floor; only sentences strictly above it are
                // kept.
                thres = limit;
                break;
            case LIMIT_BY_WORD_NUMBER:
                
                // When the whole text has no more than limit words, thres stays 0 and every
                // sentence scoring 0 or more is kept; here the walk is also bounded by the
                // sentence count.
                int docWordLength = TextPreprocessor.tokenize(d.content).length;
                if(docWordLength > limit){
                    while(totalWords < limit && k < sv.size()){
                        totalWords += TextPreprocessor.tokenize(((Sentence)sv.elementAt(k)).content).length;
                        k++;
                    }
                    if(k-1 >= 0)
                        thres = ((Sentence)sv.elementAt(k-1)).score;
                    else
                        thres = ((Sentence)sv.elementAt(0)).score;
                }
                break;
            case LIMIT_BY_SENTENCE_NUMBER:
            	
                // With at least limit sentences, the cut-off is the score of the limit-th; with
                // fewer it stays 0.
                if(sv.size() >= limit)
                	thres = ((Sentence)sv.elementAt(limit-1)).score;
                	
                break;
        }
        
        String result = "";
        int totalSen = 0;
        // Set when a sentence is dropped, so the next kept one is preceded by " .." to mark the
        // gap; a result opening with " .." means the first sentence was dropped, and drops at the
        // end add nothing.
        boolean skipFlag = false;
        
        for(int i=0; i < d.sentence_vector.size(); i++){
            Sentence se = (Sentence)d.sentence_vector.elementAt(i);
            switch(limitStyle){
                case LIMIT_BY_SENTENCE_SCORE:
                    if(se.score > thres){
                        if(skipFlag){
                            result += " ..";
                            skipFlag = false;
                        }
                        result += se.content + delimiter;
                        totalSen++;
                    }
                    else{
                        skipFlag = true;
                    }
                    break;
                    
                case LIMIT_BY_SENTENCE_NUMBER:
                	
                    // Ties at the cut-off can admit more than limit sentences, so totalSen caps
                    // the count, keeping the earliest in document order.
                    if(se.score >= thres && totalSen < limit){
                        if(skipFlag){
                            result += " ..";
                            skipFlag = false;
                        }
                        result += se.content + delimiter;
                        totalSen++;
                    }
                    else{
                        skipFlag = true;
                    }
                    break;
                    
                default:
                    if(se.score >= thres){
                        if(skipFlag){
                            result += " ..";
                            skipFlag = false;
                        }
                        result += se.content + delimiter;
                        totalSen++;
                    }
                    else{
                        skipFlag = true;
                    }
                    break;
            }
        }
        
        // The budget grows by 3 when the result opens with " ..", so the marker does not use up
        // the limit; ".." is appended after the cut.
        if(limitStyle.equals(SummarizerLimitStyle.LIMIT_BY_CHAR_NUMBER) && result.length() > limit + (result.startsWith(" ..") ? 3 : 0)) {
        	int charLimit = limit;
        	if(result.startsWith(" ..")) {
        		// leave room for the leading " .."
        		charLimit += 3;
        	}
        	// When the cut falls between two letters of an English word, cut back to the last
        	// space so the word is not split; with no space before it in the text, cut at the limit.
        	if(result.substring(charLimit-1, charLimit).matches("^[A-Za-z]$") && charLimit+1 < result.length() && !result.substring(charLimit, charLimit+1).equals(" ")){
        		// For "Hello world again" with limit 8, "Hello wo" ends inside a word and the last
        		// space is at 5, giving "Hello..".
        		int lastIndex = result.substring(0,charLimit).lastIndexOf(" ");
            	// A space at index 0, or none at all, falls back to cutting at the limit, which
            	// may split the word.
            	result = result.substring(0, lastIndex > 0 ? lastIndex : charLimit) + "..";	
        	}else{
        		result = result.substring(0, charLimit) + "..";
        	}
        }
        
        if(limitStyle.equals(SummarizerLimitStyle.LIMIT_BY_WORD_NUMBER)){
        	// True when the first sentence was kept, so no leading marker is present.
        	boolean isDocOpening = true;
        	if(result.startsWith(" ..")){
        		isDocOpening = false;
        		// Removes the leading " ..", so the tokens counted below come from summary text; it
        		// is put back below.
        		result = result.substring(3);
        	}
            String[] tokenArray  = TextPreprocessor.tokenize(result);
            if(tokenArray.length > limit){
            	int endIndex = 0;
                // Finds where the limit-th token ends by searching from the previous token's end;
                // for "the cat sat" with tokens the, cat, sat and limit 2, the end moves to 3 and
                // then 7, giving "the cat".
                for(int i = 0; i < limit; i++){
                	String subString = result.substring(endIndex, result.length());
                	endIndex += subString.indexOf(tokenArray[i]) + tokenArray[i].length();
                }
                result = result.substring(0, endIndex);
                if(isDocOpening){
                	result += "..";
                }else{
                	result = " ..".concat(result).concat("..");
                }
            }else if(!isDocOpening){
            	result = " ..".concat(result);
            }
        }else if(limitStyle.equals(SummarizerLimitStyle.LIMIT_BY_PERCENTAGE)){
        	// Uses the same target as the cut-off walk and the same word-boundary rule as the
        	// character style, but gives no allowance for a leading " .."; delimiters and markers
        	// count toward the length.
        	int charlimit = dlen * limit / 100;
        	if(result.length() > charlimit) {
        		if(result.substring(charlimit-1, charlimit).matches("^[A-Za-z]$") && charlimit+1 < result.length() && !result.substring(charlimit, charlimit+1).equals(" ")){
        			int lastIndex = result.substring(0,charlimit).lastIndexOf(" ");
            		result = result.substring(0, lastIndex > 0 ? lastIndex : charlimit) + "..";
        		}else{
        			result = result.substring(0, charlimit) + "..";
        		}
        	}
        	
        }
        if(ns.debugMode){
            System.out.println("debug: Summarizer.getSummary() sentence threshold=[" + thres +"]");
            System.out.println("debug: Summarizer.getSummary() selected num of sentences=[" + totalSen +"]");
        }
        return result;
    }
    
    /**
     *  Returns "start,end" character offsets of the summary sentences of Document d
     * @param d
     * @return
     * @throws Exception
     */
    public String[] getSummaryOffsets(Document d) throws Exception {

    	// Repeats getSummary's checks, ranking and cut-off rules, but returns positions without
    	// markers, delimiters or text trimming.
    	checkLicense();
        d.splitIntoSentences();
        rankSentences(d);
        Vector sv = (Vector)d.sentence_vector.clone();
        Collections.sort(sv, new SentenceComparator());
        
        int dlen = 0;
        
        for (int i = 0; i < sv.size(); i++) {
            dlen += ((Sentence)sv.elementAt(i)).content.length();
        }
        
        float thres = 0;

        int k = 0;
        int totalChars = 0;
        int totalWords = 0;

        // From large to small order of sentence scores
        switch(limitStyle){
        case LIMIT_BY_PERCENTAGE:
            if(dlen > dlen * limit / 100){
                while(totalChars < dlen * limit / 100){
                    totalChars += ((Sentence)sv.elementAt(k)).content.length();
                    k++;
                }
                
                if(k-1 >= 0)
                    thres = ((Sentence)sv.elementAt(k-1)).score;
                else
                    thres = ((Sentence)sv.elementAt(0)).score;
            }
            break;
        case LIMIT_BY_CHAR_NUMBER:
            if(dlen > limit){
                while(totalChars < limit){
                    totalChars += ((Sentence)sv.elementAt(k)).content.length();
                    k++;
                }
                
                if(k-1 >= 0)
                    thres = ((Sentence)sv.elementAt(k-1)).score;
                else
                    thres = ((Sentence)sv.elementAt(0)).score;
            }
            break;
        case LIMIT_BY_WORD_NUMBER:
            if(TextPreprocessor.tokenize(d.content).length > limit){
                while(totalWords < limit && k < sv.size()){
                    totalWords += TextPreprocessor.tokenize(((Sentence)sv.elementAt(k)).content).length;
                    k++;
                }
                if(k-1 >= 0)
                    thres = ((Sentence)sv.elementAt(k-1)).score;
                else
                    thres = ((Sentence)sv.elementAt(0)).score;
            }
            break;
            
        case LIMIT_BY_SENTENCE_SCORE:
            thres = limit;
            break;
        case LIMIT_BY_SENTENCE_NUMBER:
        	
            if(sv.size() >= limit)
            	thres = ((Sentence)sv.elementAt(limit-1)).score;
            	
            break;
        }
        
        LinkedList<Integer[]> resultSent = new LinkedList<Integer[]>();
        // Offsets are running sums of sentence lengths in document order, so they index the
        // sentence contents joined end to end; lengths 10, 15 and 8 give "0,10", "10,25" and
        // "25,33".
        int sentStartIdx = 0, sentEndIdx = 0;

        // Make the summary array by going from start to back in the document. 
        for(int i=0; i < d.sentence_vector.size(); i++){
            Sentence se = (Sentence)d.sentence_vector.elementAt(i);
            sentStartIdx = sentEndIdx;
            sentEndIdx += se.content.length();
            if(limitStyle.equals(SummarizerLimitStyle.LIMIT_BY_SENTENCE_SCORE)){
                if(se.score > thres){
                    // The third slot holds the length, used only by the trimming below.
                    resultSent.add(new Integer[]{sentStartIdx, sentEndIdx, se.content.length()});
                }
            }
            else {
                if(se.score >= thres){
                	resultSent.add(new Integer[]{sentStartIdx, sentEndIdx, se.content.length()});
                }
            }
	                
        }
        // Drops sentences from the first point where the running length passes limit, but always
        // keeps the first one even if it alone is longer; with limit 20 and lengths 10 and 15,
        // only the first remains.
        if(limitStyle.equals(SummarizerLimitStyle.LIMIT_BY_CHAR_NUMBER)){
	        int totalLength = 0;
	        for(int i = 0; i < resultSent.size(); i++){
	        	totalLength += resultSent.get(i)[2];
	        	
	        	if(totalLength > limit){
	        		// Check if # of sentences already greater than 1
	        		if(i > 0){
	        			resultSent.subList(i, resultSent.size()).clear();
	        			break;
	        		}
	        	}
	        		
	        }
        }else if(limitStyle.equals(SummarizerLimitStyle.LIMIT_BY_PERCENTAGE)){
        	// Same trimming, with the percentage target in place of limit.
        	int charlimit = dlen * limit / 100;
        	int totalLength = 0;
	        for(int i = 0; i < resultSent.size(); i++){
	        	totalLength += resultSent.get(i)[2];
	        	
	        	if(totalLength > charlimit &&  i > 0){
	        		resultSent.subList(i, resultSent.size()).clear();
	        		break;
	            }
	        }
        }
        
        // Each entry becomes a "start,end" string.
        String[] result = new String[resultSent.size()];
        for(int i = 0; i < result.length; i++)
        	result[i] = resultSent.get(i)[0] + "," + resultSent.get(i)[1];
        
        return result;
	}



	/**
	 * Counts non-overlapping occurrences of t: terms that TextUtil.isEnglishTerm accepts are
	 * searched in the original text, and other terms in TermSeparater's continue_char form of it.
	 * For "aaaa" and "aa" the result is 2.
	 */
	protected int count(String s, String t) {
        // Keeps the original text, since s is reassigned to the separated form.
        String content = s;
        TermSeparater ts = new TermSeparater(s);
        s = ts.continue_char;
        
        
        int result = 0, pos = 0;
        if(!TextUtil.isEnglishTerm(t)){
        	while ((pos = s.indexOf(t,pos)) != -1) {
                result++;
                // Skips past each match so that occurrences never overlap.
                pos += t.length();
            }
        }
        else{
        	boolean tag = true;
        	int index =0;
        	while(tag){
        		if(content.indexOf(t,index)!=-1){
        			index = content.indexOf(t,index) +t.length(); 
        			result ++;
        		}
        		else tag = false;
        	}
        }
        
        
        return result;
    }
    
    
    /**
     * Inject a licenseReader instance for authorization checking.
     * @param licReader 
     */
    public void setLicenseReader(LicenseReader licReader){
    	// The same reader is also passed to the extractor.
    	licenseReader = licReader;
    	this.pe.setLicenseReader(licenseReader);
    }
    
    /**
     * 設定是否只使用 白名單 中的詞彙做為摘要關鍵詞
     * @param isWhiteListOnly
     */
	public void setWhiteListOnly(boolean isWhiteListOnly) {
		this.isWhiteListOnly = isWhiteListOnly;
	}
	
	protected void checkLicense() throws LicenseReaderException{
		// Checks run in order: a reader is present, the license is valid, and the
		// Nlp/TextMinerCore module is enabled; any failure throws LicenseReaderException.
		if(this.licenseReader == null){
			throw new LicenseReaderException("No LicenseReader : Please use the method \"setLicenseReader(LicenseReader licReader) to set up\" ");
		}
		if( !this.licenseReader.checkLicense()){
			throw new LicenseReaderException("模組沒有正確的授權 : " + this.getClass().getName() );
		}
		boolean ok = licenseReader.checkModule("Nlp/TextMinerCore");
		if(!ok){
			throw new LicenseReaderException("模組沒有正確的授權 : Nlp/TextMinerCore");
		}
	}

    


// ########## Grouping Summary Part ########## 
	
	


	/**
	 * Input documents of the group
	 */
	private Vector<Document> docSet = new Vector<Document>();
	
	/**
	 * All term list
	 */
	private Hashtable<String, Float> all_term_list = new Hashtable<String, Float>();
	
	
    /**
     *  store final result of doc set
     */
	private Vector<Document> newDocSet = new Vector<Document>();
	/**
	 * Each document's top term list
	 */
	private Hashtable<String, Vector<SemanticEntity>> doc_term_vector = new Hashtable<String, Vector<SemanticEntity>>();
	/**
	 * Set sentence+term list to recalculate score
	 */
    private Hashtable<Sentence, Vector<SemanticEntity>> newSentenceTermList = new Hashtable<Sentence, Vector<SemanticEntity>>();
    /**
     *  store candidate documents if in method three or four
     */
    private Vector<Document> candidateDocSet = new Vector<Document>();
	/**
	 * limit of candidate document number used in group summary
	 */
    public int candidateDocNum = 10;
	/**
	 * Similarity threshold below which a sentence or document is kept
	 */
    public double simThreshold = 0.3;
    
    /**
     * Splits and ranks Document d and adds it to the group
     * @param d
     * @throws Exception
     */
    public void inputDocument(Document d) throws Exception {
        // Documents with null content are skipped. method_style must be set before the first call,
        // because rankSentences decides then whether to fill all_term_list and doc_term_vector.
        if (d.content != null) {
            d.splitIntoSentences();
            rankSentences(d);
            docSet.add(d);
        }
    }
    
    /**
     *  Returns summary of all input documents
     */
	public String getGroupSummary() throws Exception{
		// With SINGLE no method case matches, so the set is empty and the summary is an empty
		// string.
		Vector<Document> finalDocResultSet = getFinalDocSet(method_style);
		
		// number of sentence choice by document
		int top_sen_num;
		// Three sentences per document are taken when there are fewer than 10 documents, otherwise
		// two; this count is made before the candidateDocNum cut.
		if(finalDocResultSet.size() < 10){
			top_sen_num = 3;
		}else{
			top_sen_num = 2;
		}
		
		// construct sentence vector
        Vector<Sentence> v = new Vector<Sentence>();
        // Only the first candidateDocNum documents contribute, and only sentences scoring above
        // zero.
        for(int i = 0; i < candidateDocNum && i < finalDocResultSet.size(); i++){
        	Document d = finalDocResultSet.get(i);
            	for(int j = 0; j < d.sentence_vector.size() && j < top_sen_num; j++) {
                    Sentence se = (Sentence)d.sentence_vector.elementAt(j);
                    if (se.score > 0)  v.add(se);
                }
        }
        // The pool is sorted first, since getCandidateSentence uses front entries as anchors for
        // dropping similar ones.
        Collections.sort(v,new SentenceComparator());
        
		// TWO and FOUR compare using terms that carry the summed group weights from
		// recalculateScore.
		if(this.method_style == METHOD_ONE || this.method_style == METHOD_THREE){
			v = getCandidateSentence(sentenceTermList, v);
		}else if(this.method_style == METHOD_TWO || this.method_style == METHOD_FOUR){
			v = getCandidateSentence(newSentenceTermList, v);
		}
		
		// will not use this data anymore, clear data
		clearData();
        
        // After clearData all group tables are empty, so the next inputDocument starts a new
        // group; v keeps its own sentence references.
        int dlen = 0;

        for (int i = 0; i < v.size(); i++) {
            dlen += v.elementAt(i).content.length();
        }
        
        float thres = 0;
        int k = 0;
        int totalChars = 0;
        int totalWords = 0;
        
        // From large to small order of sentence scores
        switch(limitStyle){
        // Same cut-off walks as in getSummary, over the pooled sentences.
        case LIMIT_BY_PERCENTAGE:
            if(dlen > dlen * limit / 100){
                while(totalChars < dlen * limit / 100){
                    totalChars += v.elementAt(k).content.length();
                    k++;
                }
                
                if(k-1 >= 0)
                    thres = v.elementAt(k-1).score;
                else
                    thres = v.elementAt(0).score;
            }
            break;
        case LIMIT_BY_CHAR_NUMBER:
            if(dlen > limit){
                while(totalChars < limit){
                    totalChars += v.elementAt(k).content.length();
                    k++;
                }
                
                if(k-1 >= 0)
                    thres = v.elementAt(k-1).score;
                else
                    thres = v.elementAt(0).score;
            }
            break;
        case LIMIT_BY_WORD_NUMBER:
            // There is no whole-text word check here; an empty pool leaves thres at 0.
            while(totalWords < limit && k < v.size()){
                totalWords += TextPreprocessor.tokenize(v.elementAt(k).content).length;
                k++;
            }
            if(k-1 >= 0)
                thres = v.elementAt(k-1).score;
            break;
        case LIMIT_BY_SENTENCE_SCORE:
            thres = limit;
            break;
        case LIMIT_BY_SENTENCE_NUMBER:
        	
            if(v.size() >= limit)
            	thres = v.elementAt(limit-1).score;
            	
            break;
        }
        
        
        String result = "";
        // Each kept sentence ends with a line break.
        String split_tag = "\n";
        int totalSen = 0;
        boolean skipFlag = false;
        
        for(int i=0; i < v.size(); i++){
            Sentence se = v.elementAt(i);
            if(limitStyle.equals(SummarizerLimitStyle.LIMIT_BY_SENTENCE_SCORE)){
                if(se.score > thres){
                    if(skipFlag){
                        result += " ..";
                        skipFlag = false;
                    }
                    result += se.content + split_tag;   //Use the sentence for summary
                    totalSen++;
                }
                else{
                    skipFlag = true;
                }
            }
            else {
                if(se.score >= thres){
                    if(skipFlag){
                        result += " ..";
                        skipFlag = false;
                    }
                    result += se.content + split_tag;   //Use the sentence for summary
                    totalSen++;
                }
                else{
                    skipFlag = true;
                }
            }
	                
	    }
        
        // Cuts at the raw limit and appends ".. ", with no word-boundary check.
        if(limitStyle.equals(SummarizerLimitStyle.LIMIT_BY_CHAR_NUMBER)){
            if(result.length() > limit)
            	result = result.substring(0, limit) + ".. ";
            
        }else if(limitStyle.equals(SummarizerLimitStyle.LIMIT_BY_PERCENTAGE)){
        	int charlimit = dlen * limit / 100;
        	if(result.length() > charlimit)
        		result = result.substring(0, charlimit) + ".. ";
        	
        }else{
        	// For the other styles, lines are reordered longest first, and any " .." marker moves
        	// with the sentence it precedes.
        	result = sortSenByLen(result, split_tag);
        }
        
        return result;
    }
	
	/**
	 * recalculate score if in method two or four
	 */	
	private void recalculateScore() {
		// rebuild every documents score
		for (Document d : docSet) {
        	// 語句評分，設為關鍵字出現次數的總分
            for (int i = 0; i < d.sentence_vector.size(); i++) {
            	Vector<SemanticEntity> termVector = new Vector<SemanticEntity>();
                Sentence se = (Sentence)d.sentence_vector.elementAt(i);
                // Resets the score, unlike rankSentences, which adds to the existing one.
                se.score = 0;
            	// Each document keeps its own term list, but weights come from the group sums;
            	// every such term was summed into all_term_list in rankSentences, so the lookup
            	// finds a value.
            	for (int n = 0; n < doc_term_vector.get(d.ID).size(); n++) {
            		SemanticEntity t = doc_term_vector.get(d.ID).elementAt(n);
            		int f = count(se.content, t.content);
            		se.score += f * all_term_list.get(t.content);
            		// Sentence terms are rebuilt as new Term objects carrying the summed weight.
            		if(se.content.contains(t.content)){	
            			// use new term generator
            			termVector.add(new Term(t.content, all_term_list.get(t.content)));
            		}
    			}

            	// Applies the same length and position weighting as rankSentences.
            	se.score /= (float) Math.sqrt(se.content.length());
        		// sentence position recalculation
        		se.score *= (float)(d.sentence_vector.size()-i) / (float)d.sentence_vector.size();
        		if(se.score != 0){
        			newSentenceTermList.put(se, termVector);
        		}
            }
            
            // Sorts, scores the document, then adds it to newDocSet for ranking.
            Collections.sort(d.sentence_vector,new SentenceComparator());
            d.calculateScore();
            d.score = d.getScore(true);
            newDocSet.add(d);
		}
	}
	
	
	/**
	 * compare between doc set and new doc set
	 * get final doc set
	 */
	public Vector<Document> getFinalDocSet(int method) {
		// Takes the method as a parameter, so it can be called with a value other than
		// method_style.
		Vector<Document> temp = new  Vector<Document>();
		switch (method) {
		case METHOD_ONE:
			// sort by document score
			Collections.sort(docSet,new DocumentComparator());
			// Returns docSet itself, not a copy.
			temp = docSet;		
			break;
		case METHOD_TWO:
			// recalculate with the accumulated term scores
			recalculateScore();
			// sort by document score
			Collections.sort(newDocSet,new DocumentComparator());
			temp= newDocSet;
			break;
		case METHOD_THREE:
			// sort by document score
			Collections.sort(docSet,new DocumentComparator());
			// Sorting first matters, because getCandidateDoc uses front documents as anchors.
			candidateDocSet = getCandidateDoc(docSet);
			Collections.sort(candidateDocSet, new DocumentComparator());
			temp = candidateDocSet;
			
			break;
		case METHOD_FOUR:
			// recalculate with the accumulated term scores
			recalculateScore();
			// sort by document score
			Collections.sort(newDocSet,new DocumentComparator());
			candidateDocSet = getCandidateDoc(newDocSet);
			Collections.sort(candidateDocSet, new DocumentComparator());
			temp = candidateDocSet;
			break;
		}
		return temp;
	}
	
 	/**
 	 * Keeps the first start+1 documents unchanged. A later document stays only if it passes
 	 * isStart2Sim against the anchor and its cosine is below simThreshold, so one sharing more
 	 * than two top terms is dropped without a cosine check.
 	 */
 	private Vector<Document> filterDoc(Vector<Document> ori_doc, int start){
	    Vector<Document> v = new Vector<Document>();
	    for(int i=0;i<=start;i++){
	            v.addElement(ori_doc.elementAt(i));
	    }
	    for(int i=start+1;i<ori_doc.size();i++){
	            // 比對詞彙是否夠找出分數
	            if (isStart2Sim(doc_term_vector.get(ori_doc.elementAt(start).ID), doc_term_vector.get(ori_doc.elementAt(i).ID), 2)) {
	            	double score = getDocSimScore(ori_doc.elementAt(start), ori_doc.elementAt(i));
		            if(score<this.simThreshold){
	                    v.addElement(ori_doc.elementAt(i));
		            }
	           }
	    }           
	    return v;
	}
	
	/**
	 * get documents which are suitable for summarization
	 */	
 	private Vector<Document> getCandidateDoc(Vector<Document> old_v) {
 		// Greedy pass: position 0 filters everything after it, then each surviving position in
 		// turn does the same; for A, B, C with B too close to A, v becomes [A, C], and later
 		// anchors with nothing behind them change nothing.
 		Vector<Document> v = new  Vector<Document>();
		for (int i = 0; i < old_v.size(); i++) {
			if (i == 0) {
				v = filterDoc (old_v, i);
			} else if (i > 0 && i < v.size()) {
				v = filterDoc (v, i);
			}
		}
		// The survivors are re-sorted by DocumentComparator.
		Collections.sort(v,new DocumentComparator());
		return v;
	}

 	/**
 	 * Cosine of term counts in the full texts, over the union of both documents' top terms; the
 	 * vectors stay aligned because both are filled in the same pass over the set.
 	 */
 	private double getDocSimScore(Document first_d, Document else_d) {
        Vector<SemanticEntity> first_v = doc_term_vector.get(first_d.ID);
        Vector<SemanticEntity> else_v = doc_term_vector.get(else_d.ID);
        
        HashSet<String> termSet = new HashSet<String>();
        Vector<Integer> high_se_vector = new Vector<Integer>();
        Vector<Integer> else_se_vector = new Vector<Integer>();
        
        for (SemanticEntity term : first_v) {
           termSet.add(term.content);
        }

        for (SemanticEntity term : else_v) {
           termSet.add(term.content);	
        }
        
        for (String term : termSet) {
        	high_se_vector.add(count(first_d.content, term));
            else_se_vector.add(count(else_d.content, term));
        }
        
        // cosine similarity calculation
        double dot = 0.0,high_dis = 0.0, else_dis = 0.0;
        
        DecimalFormat df = new DecimalFormat("#.000");

        for(int i = 0; i < termSet.size(); i++){
	        dot += high_se_vector.get(i) * else_se_vector.get(i);
	        high_dis += Math.pow(high_se_vector.get(i), 2);
	        else_dis += Math.pow(else_se_vector.get(i), 2);
        }
	
	    double denominator = Math.sqrt(high_dis)*Math.sqrt(else_dis);
	    // If either vector has all-zero counts, the similarity is reported as 0.
	    if(denominator == 0.0) return 0.0;
	
	    // Counts (2,0,1) and (1,1,0) give 2/(√5·√2)=0.632, rounded to three decimals by formatting
	    // and then parsing.
	    return Double.parseDouble(df.format(dot/denominator));
	}	
 	

 	
 	/**
 	 * file top term and sentence term comparator
 	 * return value boolean
 	 */
	private Boolean isStart2Sim(Vector<SemanticEntity> v1,Vector<SemanticEntity> v2, int limit){
	    // Counts v1 entries that v2 contains by equals; the result is true when the overlap is at
	    // most limit and v2 is not a single term that is matched. {a,b,c} against {a,b,c,d} gives
	    // 3 > 2, so false, and against {a} it is false too.
	    int count = 0;
	    for(SemanticEntity se : v1){
	            if(v2.contains(se)) count++;
	    }
	    boolean isOne = (v2.size()==1) && (count==1);
	    return (count <= limit) && !isOne;
	}
	
	
	/**
	 * filter candidate sentence
	 * get sentence start to every sentence
	 */	
	private Vector<Sentence> filter(Hashtable<Sentence, Vector<SemanticEntity>> senList, Vector<Sentence> ori_v,int start){
		// Works like filterDoc, but on sentences; the term overlap uses senList, while the cosine
		// always reads sentenceTermList through getSimScore.
		Vector<Sentence> v = new Vector<Sentence>();
		for(int i=0;i<=start;i++){
		        v.addElement(ori_v.elementAt(i));
		}
		for(int i=start+1;i<ori_v.size();i++){
		        // 比對詞彙是否夠找出分數
		        if (isStart2Sim(senList.get(ori_v.get(start)), senList.get(ori_v.get(i)), 2)) {
		        	Double score = getSimScore(ori_v.elementAt(start),ori_v.elementAt(i));
		            if(score<this.simThreshold){
		                    v.addElement(ori_v.elementAt(i));
		            }
		        }
		}           
		return v;
	}
	
	/**
	 * get cosine similarity score 
     * return double
	 */
	private double getSimScore(Sentence high_se, Sentence else_se){
	        // Same cosine as getDocSimScore, but over the two sentences' texts and the terms
	        // recorded for them in sentenceTermList.
	        HashSet<String> termSet = new HashSet<String>();
	        Vector<Integer> high_se_vector = new Vector<Integer>();
	        Vector<Integer> else_se_vector = new Vector<Integer>();
	        
	        for (SemanticEntity term : sentenceTermList.get(high_se)) {
	           termSet.add(term.content);
	        }

	        for (SemanticEntity term : sentenceTermList.get(else_se)) {
	           termSet.add(term.content);	
	        }

	        for (String term : termSet) {
	        	high_se_vector.add(count(high_se.content, term));
	            else_se_vector.add(count(else_se.content, term));
	        }
	        
	        // cosine similarity calculation
	        double dot = 0.0,high_dis = 0.0, else_dis = 0.0;
	        
	        DecimalFormat df = new DecimalFormat("#.000");
	
	        for(int i = 0; i < termSet.size(); i++){
		        dot += high_se_vector.get(i) * else_se_vector.get(i);
		        high_dis += Math.pow(high_se_vector.get(i), 2);
		        else_dis += Math.pow(else_se_vector.get(i), 2);
	        }
		
		    double denominator = Math.sqrt(high_dis)*Math.sqrt(else_dis);
		    if(denominator == 0.0) return 0.0;
		
		    return Double.parseDouble(df.format(dot/denominator));
	}
	
	/**
	 * get sentences which are suitable for summarization
	 */	
    private Vector<Sentence> getCandidateSentence(Hashtable<Sentence, Vector<SemanticEntity>> senList, Vector<Sentence> old_v) {
    	// Same greedy anchor pass as getCandidateDoc, applied to sentences.
    	Vector<Sentence> v = new  Vector<Sentence>();
		for (int i = 0; i < old_v.size(); i++) {
			if (i == 0) {
				v = filter (senList, old_v, i);
			} else if (i > 0 && i < v.size()) {
				v = filter (senList, v, i);
			}
		}
		Collections.sort(v, new SentenceComparator());
		return v;
	}
    
    /**
     * clear all data
     */
    private void clearData(){
    	// Empties every group table; limit, method and threshold settings are kept.
    	docSet.clear();
    	newDocSet.clear();
    	candidateDocSet.clear();
    	sentenceTermList.clear();
    	newSentenceTermList.clear();
    	all_term_list.clear();
    	doc_term_vector.clear();
    }
    
    /**
     * sort by sentence length
     * @param result
     * @param split_word
     * @return
     */
    private String sortSenByLen(String result, String split_word){
    	// split_word is read as a regular expression, and trailing empty pieces are dropped, so
    	// the final delimiter adds no blank entry.
    	String sort_result = "";
        String[] temp = sortArray(result.split(split_word));
        for(String s:temp){
        	sort_result += s + split_word;
        }
        return sort_result;
    }
    
    /**
     * sort result sentence set method
     * @param myString
     * @return
     */
    private String[] sortArray(String myString[])
    {
        // Exchange sort in place on the passed array, longest first: each position is compared
        // with every later one and swapped when shorter, so lengths 3, 7, 5 become 7, 5, 3.
        for (int j = 0; j < myString.length; j++) {
            for (int k = 1 + j; k < myString.length; k++) {
                if (myString[j].length() < myString[k].length()) {
                    String tempString = myString[j];
                    myString[j] = myString[k];
                    myString[k] = tempString;
                }
            }
        }
        return myString;
    }
}
