package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

import com.cylatra.tm.document.Document;
import com.cylatra.tm.document.DocumentComparator;
import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.Sentence;
import com.cylatra.tm.document.SentenceComparator;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;
import com.cylatra.tm.topic.TextUtil;
import com.cylatra.tm.util.TermSeparater;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Vector;

/**
 * 
 * Summarizer 是以 PowerTermExtractor 擷取的詞彙來判斷每個句子的權重分數,並依分數產生摘要<br>
 * 
 * <br>
 * 使用說明:<br>
 * 1.使用前請以 setLicenseReader(..) 設定授權<br>
 */
public class Summarizer {

	/** Pointer to PowerTermExtractor. */
	protected PowerTermExtractor pe;

	/** 版權聲明旗標 */
	private final boolean isCheckLicense = true;
	/** 授權檢查用的 LicenseReader */
	private LicenseReader licenseReader = null;
	
	protected PowerTermNLPSetting ns;
    
	private boolean isWhiteListOnly = false;

	/** 句子分隔符號 */
	public String default_delimiters = "\u3002|!|?"; 

	/** Limit summary by percentage of input doc size. */
	public static final int LIMIT_BY_PERCENTAGE = 1;

	/** Limit summary by total number of characters. */
	public static final int LIMIT_BY_CHAR_NUMBER = 2;

	/** Limit summary by total number of sentences. */
	public static final int LIMIT_BY_SENTENCE_NUMBER = 3;

	/**
	 * Limit summary by thresholding sentence score. (This method will not
	 * output the exact number or percent of sentences.)
	 */
	public static final int LIMIT_BY_SENTENCE_SCORE = 4;

	/** Current limit style, valid values 1-4. */
	public int limit_style = LIMIT_BY_PERCENTAGE;

	/**
	 * Number of chars/percent to limit summaries to (depending on limit_style).
	 * Assumed units of <em>limit</em> change based on value of limit_style.
	 */
	public int limit = 25;
    
    /**
     * Filled by rankSentences and kept across calls until getGroupSummary clears it.
     */
    private Hashtable<Sentence,Vector<SemanticEntity>> sentenceTermList = new Hashtable<Sentence,Vector<SemanticEntity>>();
    Vector<Document> docSet = new Vector<Document>();
    public  int candidateDocNum = 10;
    public  double simThreshold = 0.3;


	/**
	 * Set limit style for summarizer - valid values are LIMIT_BY_PERCENTAGE, LIMIT_BY_CHAR_NUMBER,
	 * LIMIT_BY_SENTENCE_NUMBER, and LIMIT_BY_SENTENCE_SCORE
	 * @param limit_style desired limit style
	 */
	public void setLimitStyle(int limit_style) {
		this.limit_style = limit_style;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
    public void setCandidateDocNum(int num){
        candidateDocNum = num;
    }
    public void setSimThreshold(double threshold){
        simThreshold = threshold;
    }

	/** Constructor. */
	public Summarizer(PowerTermNLPSetting ns) {
		this.ns = ns;
        pe = new PowerTermExtractor(ns);
	}

	/**
	 * Rank sentences of a document.
	 * 
	 * @param d
	 *            Document object to fill in vectors with ranked sentences.
	 */
	protected void rankSentences(Document d) throws Exception {
		pe.inputDocument(d.content);
		pe.extract();		
		// This list is only printed; scoring reads pe.usr_list or pe.weight_list below.
		Vector v = pe.getWeightList();
		if (ns.debugMode) {
			System.out.println("debug: PowerTermExtractor.extract() result=" + v);
		}

        Vector termList=null;
		if(isWhiteListOnly){
            termList = pe.usr_list;
		}
        else{
            termList = pe.weight_list;
        }

		// loop through sentences
		for(int i = 0; i < d.sentence_vector.size(); i++) {

            Vector<SemanticEntity> termVector = new Vector<SemanticEntity>();
			Sentence se = (Sentence) d.sentence_vector.elementAt(i);
			for(int n = 0; n < termList.size(); n++) {
				SemanticEntity t = (SemanticEntity) termList.elementAt(n);
				int f = count(se.content, t.content);				
				se.score += f * t.score; // adjusted score by key value
                // Term presence is tested on the raw content while count() searches
                // TermSeparater's text, so a term can be recorded here even when it added nothing
                // to the score.
                if(se.content.contains(t.content)){
                    termVector.add(t);
                }
			}	


			// 每個句子的長度各個不同,調整成單位分數, 即 score / sqrt(length) 
			// add bias to put summary towards beginning of input
			se.score = se.score / (float) (Math.sqrt(se.content.length()));
			// Position bias: the factor is (n - i) / n for n sentences, so with 4 sentences the
			// first keeps 1.0 of its score and the last keeps 0.25.
			se.score *= (float) (d.sentence_vector.size() - i)/ d.sentence_vector.size();
            // Only sentences with a nonzero score get an entry; getSimScore and isStart2Sim look
            // sentences up here, which is why getGroupSummary only gathers sentences scoring above
            // 0.
            if(se.score != 0){
                sentenceTermList.put(se,termVector);
            }
        }

		// d.score is what DocumentComparator ranks on in getGroupSummary.
		d.calculateScore();
		d.score = d.getScore(true);
	}

	/**
	 * 
	 * Summarize document.
	 * 
	 * @param d
	 *            Document to summarize. The output summary should contain
	 *            sentences in the same order as they appear in input document.
	 */
	public String getSummary(Document d) throws Exception {
		return getSummary(d, " ");
	}

	public String getSummary(Document d, String delimiter) throws Exception {
		checkLicense();
		// getSummaryOffsets calls the no-argument split, so default_delimiters does not apply
		// there.
		d.splitIntoSentences(default_delimiters);

		rankSentences(d);  //分析每個句子

		Vector sv = (Vector) d.sentence_vector.clone();
		Collections.sort(sv, new SentenceComparator());

		// estimate limit for summary size
		int dlen = 0;
		for(int i = 0; i < sv.size(); i++) {
			dlen += ((Sentence) sv.elementAt(i)).content.length();
		}

		// set summarize threshold
		float thres = 0.0f;
		int k = 0;
		int totalChars = 0;

		switch (limit_style) {

		case LIMIT_BY_PERCENTAGE:

			// Integer math: dlen 200 with limit 25 gives a 50-character target. The best sentences
			// are taken until at least 50 characters are reached, and the last one's score becomes
			// the threshold, so ties can add more. At limit 100 or more the test fails and thres
			// stays 0.
			if (dlen > (dlen * limit / 100)) {
				while (totalChars < (dlen * limit / 100) ) {
					totalChars += ((Sentence) sv.elementAt(k)).content.length();
					k++;
				}
				// k is 0 only when the target rounds to 0, for example dlen 3 and limit 25 give 75
				// / 100 = 0; the top score is then used.
				if (k-1 >= 0 ) {
					thres = ((Sentence) sv.elementAt(k-1)).score;
				} else {
					thres = ((Sentence) sv.elementAt(0)).score;
				}
			}

			break;

		case LIMIT_BY_CHAR_NUMBER:
			if (dlen > limit) {
				while (totalChars < limit) {
					totalChars += ((Sentence) sv.elementAt(k)).content.length();
					k++;
				}
				if (k-1 >= 0 ) {
					thres = ((Sentence) sv.elementAt(k-1)).score;
				} else {
					thres = ((Sentence) sv.elementAt(0)).score;
				}				
			}
			break;

		case LIMIT_BY_SENTENCE_NUMBER:
			// With fewer sentences than limit, thres stays 0 and every sentence scoring at least 0
			// is kept.
			if ( sv.size() >= limit ) {

				thres = ((Sentence) sv.elementAt(limit-1)).score;
			}
			break;

		case LIMIT_BY_SENTENCE_SCORE:
			// Here limit is an absolute score, and the selection below uses a strict >, so a
			// sentence scoring exactly limit is dropped.
			thres = limit;
			break;
		}

		String result = "";
		int totalSen = 0;
		boolean skipFlag = false; // adds '..' as context sentence markers
		for(int i = 0; i < d.sentence_vector.size(); i++) {
			Sentence se = (Sentence) d.sentence_vector.elementAt(i);
			if  (limit_style == LIMIT_BY_SENTENCE_SCORE)  { 
				if( se.score > thres) {
					// " .." goes in once, before a kept sentence that follows one or more dropped
					// ones, never at the end.
					if (skipFlag) {
						result += " ..";
						skipFlag = false;
					}
					result += se.content + delimiter;
					totalSen++;
				} else {
					skipFlag = true;
				}

			} else {

				if( se.score >= thres) {
					if (skipFlag) {
						result += " ..";
						skipFlag = false;
					}
					result += se.content + delimiter;

					totalSen++;
				} else {
					skipFlag = true;

				}

			}

		}

		// trim to limit size if LIMIT_BY_CHAR_NUMBER (just to be safe)
		if (limit_style == LIMIT_BY_CHAR_NUMBER) {

			// The cut ignores sentence boundaries, and the appended ".. " can make the result 3
			// characters longer than limit.
			if (result.length() > limit ) {
				result = result.substring(0, limit) + ".. ";
			}

		} else if ( limit_style == LIMIT_BY_PERCENTAGE ) {
			int charlimit = dlen * limit / 100;

			if ( result.length() > charlimit ) {
				result = result.substring(0, charlimit) + ".. ";

			}

		}

		if(ns.debugMode) {
			System.out.println("debug: Summarizer.getSummary() sentence threshold=[" + thres + "]");
			System.out.println("debug: Summarizer.getSummary() selected num of sentences=[" + totalSen + "]");
		}

		return result;

	}

	/**
	 * 取得文章摘要的起訖位置<br>
	 */
	public String[] getSummaryOffsets(Document d) throws Exception {
		checkLicense();
		d.splitIntoSentences();

		rankSentences(d);

		Vector sv = (Vector) d.sentence_vector.clone();

		// sort by score
		Collections.sort(sv, new SentenceComparator());

		// estimate limit for summary size
		int dlen = 0;
		for(int i = 0; i < sv.size(); i++) {
			dlen += ((Sentence) sv.elementAt(i)).content.length();
		}

		// set summarize threshold
		float thres = 0.0f;
		int k = 0;
		int totalChars = 0;

		switch (limit_style) {

		case LIMIT_BY_PERCENTAGE:

			if (dlen > (dlen * limit / 100)) {
				while (totalChars < (dlen * limit / 100) ) {
					totalChars += ((Sentence) sv.elementAt(k)).content.length();
					k++;
				}
				if (k-1 >= 0 ) {
					thres = ((Sentence) sv.elementAt(k-1)).score;
				} else {
					thres = ((Sentence) sv.elementAt(0)).score;
				}
			}

			break;

		case LIMIT_BY_CHAR_NUMBER:
			if (dlen > limit) {
				while (totalChars < limit) {
					totalChars += ((Sentence) sv.elementAt(k)).content.length();
					k++;
				}
				if (k-1 >= 0 ) {
					thres = ((Sentence) sv.elementAt(k-1)).score;
				} else {
					thres = ((Sentence) sv.elementAt(0)).score;
				}				
			}
			break;

		case LIMIT_BY_SENTENCE_NUMBER:
			if ( sv.size() >= limit ) {

				thres = ((Sentence) sv.elementAt(limit-1)).score;
			}
			break;

		case LIMIT_BY_SENTENCE_SCORE:
			thres = limit;
			break;
		}

		LinkedList<Integer[]> resultSent=new LinkedList<Integer[]>();
		int sentStartIdx=0;
		int sentEndIdx=0;
		for(int i = 0; i < d.sentence_vector.size(); i++) {
			Sentence se = (Sentence) d.sentence_vector.elementAt(i);
			// Each sentence is looked up in the text from the end of the one before, past the line
			// breaks and fragments the split drops; one not found there (its spaces were changed)
			// follows on directly.
			sentStartIdx=Math.max(sentEndIdx, d.content.indexOf(se.content, sentEndIdx));
			sentEndIdx=sentStartIdx+se.content.length();
			if  (limit_style == LIMIT_BY_SENTENCE_SCORE)  { 
				if( se.score > thres) {
					// The third slot holds the length, used only by the trimming below; the
					// returned strings carry just "start,end".
					resultSent.add(new Integer[]{sentStartIdx, sentEndIdx, se.content.length()});
				} else {
					continue;
				}

			} else {

				if( se.score >= thres) {
					resultSent.add(new Integer[]{sentStartIdx, sentEndIdx, se.content.length()});
				} else {
					continue;
				}

			}

		}

		// trim to limit size if LIMIT_BY_CHAR_NUMBER (just to be safe)
		if (limit_style == LIMIT_BY_CHAR_NUMBER) {
			int totalLength=0;
			// Once the running length passes limit at index i > 0, entries from i on are cleared, so
			// at least one is kept. Lengths 10, 15, 20 with limit 30 reach 45 at i = 2, so the first
			// two entries are kept.
			for(int i=0;i<resultSent.size();i++){
				totalLength+=resultSent.get(i)[2];
				if(totalLength > limit){
					if(i>0){
						resultSent.subList(i, resultSent.size()).clear();
						break;
					}
				}
			}

		} else if ( limit_style == LIMIT_BY_PERCENTAGE ) {
			int charlimit = dlen * limit / 100;
			int totalLength=0;
			for(int i=0;i<resultSent.size();i++){
				totalLength+=resultSent.get(i)[2];
				if(totalLength > charlimit){
					if(i>0){
						resultSent.subList(i, resultSent.size()).clear();
						break;
					}
				}
			}

		}
		
		String result[]=new String[resultSent.size()];
		for(int i=0;i<result.length;i++){
			result[i]=resultSent.get(i)[0]+","+resultSent.get(i)[1];
		}

		return result;

	}

	/**
	 * Count occurences of a string in another string.
	 * 
	 * @param s
	 *            String to be searched through
	 * @param t
	 *            Target string to be found
	 * @return Number of occurences of t in s: a score in [0-infinity).
	 */
	protected int count(String s, String t) {

		// Non-English terms are counted without overlap, since the search resumes after each
		// match: "aa" in "aaaa" counts 2. English terms must equal a whole token in discrete_char.
		TermSeparater ts = new TermSeparater(s);
		s = ts.continue_char;

		int result = 0;
		int pos = 0;

		if(!TextUtil.isEnglishTerm(t)){

			while( (pos = s.indexOf(t, pos)) != -1 ) { 
				result++;
				pos = pos + t.length();
			} 

		}
		else{
			for(String term : ts.discrete_char){
				if(term.equals(t))
					result++;
			}
		}
		

		return result;
	}

	/**
	 * Sets the LicenseReader object<br>
	 * 
	 * @param licReader
	 */
	public void setLicenseReader(LicenseReader licReader) {
		// The extractor gets the same reader, so both objects check one license.
		licenseReader = licReader;
		pe.setLicenseReader(licenseReader);
	}
    
    public void setWhiteListOnly(boolean isWhiteListOnly){
        this.isWhiteListOnly = isWhiteListOnly;
    }

	/**
	 * Needs a reader, a valid license and the "Nlp/TextMinerCore" module. Only getSummary and
	 * getSummaryOffsets call this.
	 */
	private void checkLicense() throws LicenseReaderException {

		// 檢查是否有設定正確的授權
		if( licenseReader == null )
			throw new LicenseReaderException("No LicenseReader : Please use the method \"setLicenseReader(LicenseReader licReader) to set up\" ");

		// 是否沒有正確的授權
		if( !licenseReader.checkLicense() ) 
			throw new LicenseReaderException("模組沒有正確的授權 : " + this.getClass().getName());
		// 是否沒有 Nlp/TextMinerCore 模組的授權
		boolean ok = licenseReader.checkModule("Nlp/TextMinerCore");
		if( !ok ) 
			throw new LicenseReaderException("模組沒有正確的授權 : " + "Nlp/TextMinerCore");

	}
    /**
     * Cosine similarity of 0/1 presence vectors over the union of both sentences' recorded terms,
     * rounded to three decimals. Sharing one of three terms, (1,1,0) and (0,1,1), gives 1 /
     * (√2·√2) = 0.5. Both sentences must have entries in sentenceTermList.
     */
    private double getSimScore(Sentence high_se,Sentence else_se){
        HashSet<String> termSet = new HashSet<String>();
        Vector<Integer> high_se_vector = new Vector<Integer>();
        Vector<Integer> else_se_vector = new Vector<Integer>();

        for(SemanticEntity term : sentenceTermList.get(high_se)){
            termSet.add(term.content);
        }
        for(SemanticEntity term : sentenceTermList.get(else_se)){
            termSet.add(term.content);
        }

        for(String term : termSet){
            if(high_se.content.contains(term)){//use count method perhaps is more suitable
                high_se_vector.add(1);
            }
            else{
                high_se_vector.add(0);
            }
            if(else_se.content.contains(term)){//use count method perhaps is more suitable
                else_se_vector.add(1);
            }
            else{
                else_se_vector.add(0);
            }

        }
        double dot=0, high_dis=0, else_dis=0;
        // The decimal point is '.' whatever the default locale, so the text parses back.
        DecimalFormat df = new DecimalFormat("#.000", DecimalFormatSymbols.getInstance(Locale.US)); 
        // Index i lines up in both vectors because both were filled in the same pass over termSet.
        for(int i=0;i<termSet.size();i++){
            dot += high_se_vector.get(i)*else_se_vector.get(i);
            high_dis += high_se_vector.get(i);
            else_dis += else_se_vector.get(i);
        }
        return Double.parseDouble(df.format(dot/(Math.sqrt(high_dis)*Math.sqrt(else_dis))));
    }
    /**
     * Returns false when more than limit terms are shared, or when a one-term side has that term
     * shared. With limit 2, three shared terms give false, and filter drops the sentence.
     */
    private Boolean isStart2Sim(Vector<SemanticEntity> v1,Vector<SemanticEntity> v2,int limit){
        int count = 0; 
        for(SemanticEntity se : v1){
            if(v2.contains(se))
                count++;
        }
        boolean isOne =(v1.size() == 1 || v2.size() == 1) && count == 1;
        if(count > limit || isOne)
            return false;
        return true;

    }
    /**
     * Entries 0..start_num are kept as they are. A later entry is kept only if isStart2Sim allows
     * it and its similarity to the pivot at start_num is below simThreshold.
     */
    private Vector<Sentence> filter( Vector<Sentence> ori_v,int start_num ){
        Vector<Sentence> v = new Vector<Sentence>();
        for(int i=0; i<=start_num; i++){
            v.addElement(ori_v.elementAt(i));
        }
        for(int i=start_num+1; i<ori_v.size(); i++){
            if( isStart2Sim(sentenceTermList.get(ori_v.get(start_num)),sentenceTermList.get(ori_v.get(i)),2 )){
                Double score = getSimScore(ori_v.elementAt(start_num),ori_v.elementAt(i));
                if(score < simThreshold){//less likely, remain it
                    v.addElement(ori_v.elementAt(i));
                }
            }
        }
        return v;
    }
    /**
     * Each surviving sentence in turn becomes the pivot that filters everything after it. Because
     * the input is sorted by score, a higher-scored sentence is kept over lower-scored similar
     * ones. The i < v.size() check stops once the pivot index passes the shrinking list.
     */
    private Vector<Sentence> getCandidateSentence(Vector<Sentence> old_v){
        Vector<Sentence> v = new Vector<Sentence>();
        for(int i=0;i<old_v.size();i++){
            if(i == 0){
                v = filter( old_v,i );
            }
            else if(i > 0 && i < v.size()){
                v = filter( v,i );
            }
        }
		Collections.sort(v, new SentenceComparator());	

        return v;
    }
    /**
     * A document with null content is ignored. Others are split and ranked now and kept until
     * getGroupSummary.
     */
    public void inputDocument(Document d) throws Exception{
        if(d.content != null){
            d.splitIntoSentences(default_delimiters);
            rankSentences(d);
            // getGroupSummary takes the first two entries of each document, so they go in score order.
            Collections.sort(d.sentence_vector, new SentenceComparator());
            docSet.add(d);
        }
    }
    /**
     * Takes the candidateDocNum best documents by DocumentComparator and up to two
     * positive-scoring sentences from each.
     */
    public String getGroupSummary()throws Exception{
        Vector<Sentence> v = new Vector<Sentence>();
        Collections.sort(docSet, new DocumentComparator());	
        for(int i=0;i<candidateDocNum && i<docSet.size();i++){
            Document d = docSet.get(i);
            for(int j=0; j<d.sentence_vector.size() && j<2; j++){
                Sentence se = (Sentence)d.sentence_vector.elementAt(j);
                if(se.score > 0)
                    v.add(se);
            }
        }
        // Each call consumes the documents gathered by inputDocument.
        docSet.clear();
        Collections.sort(v, new SentenceComparator());
        v = getCandidateSentence(v);
        // Cleared only after getCandidateSentence, which still needs the term lists.
        sentenceTermList.clear();
		int dlen = 0;
		for(int i = 0; i < v.size(); i++) {
			dlen += v.elementAt(i).content.length();
		}

		// set summarize threshold
		float thres = 0.0f;
		int k = 0;
		int totalChars = 0;

		switch (limit_style) {

		case LIMIT_BY_PERCENTAGE:

			if (dlen > (dlen * limit / 100)) {
				while (totalChars < (dlen * limit / 100) ) {
					totalChars += v.elementAt(k).content.length();
					k++;
				}
				if (k-1 >= 0 ) {
					thres = v.elementAt(k-1).score;
				} else {
					thres = v.elementAt(0).score;
				}
			}

			break;

		case LIMIT_BY_CHAR_NUMBER:
			if (dlen > limit) {
				while (totalChars < limit) {
					totalChars += v.elementAt(k).content.length();
					k++;
				}
				if (k-1 >= 0 ) {
					thres = v.elementAt(k-1).score;
				} else {
					thres = v.elementAt(0).score;
				}				
			}
			break;

		case LIMIT_BY_SENTENCE_NUMBER:
			if ( v.size() >= limit ) {

				thres = v.elementAt(limit-1).score;
			}
			break;

		case LIMIT_BY_SENTENCE_SCORE:
			thres = limit;
			break;
		}

		String result = "";
		int totalSen = 0;
		boolean skipFlag = false; // adds '..' as context sentence markers
		for(int i = 0; i < v.size(); i++) {
			Sentence se = v.elementAt(i);
			if  (limit_style == LIMIT_BY_SENTENCE_SCORE)  { 
				if( se.score > thres) {
					if (skipFlag) {
						result += " ..";
						skipFlag = false;
					}
					result += se.content + "→";
					totalSen++;
				} else {
					skipFlag = true;
				}

			} else {

				if( se.score >= thres) {
					if (skipFlag) {
						result += " ..";
						skipFlag = false;
					}
					result += se.content + "→";

					totalSen++;
				} else {
					skipFlag = true;

				}

			}

		}

		// trim to limit size if LIMIT_BY_CHAR_NUMBER (just to be safe)
		if (limit_style == LIMIT_BY_CHAR_NUMBER) {

			if (result.length() > limit ) {
				result = result.substring(0, limit) + ".. ";
			}

		} else if ( limit_style == LIMIT_BY_PERCENTAGE ) {
			int charlimit = dlen * limit / 100;

			if ( result.length() > charlimit ) {
				result = result.substring(0, charlimit) + ".. ";

			}

		}

		return result;

    }

	public static void main(String[] args) throws Exception {
        String content = "\u6709\u4e86\u4e0a\u6b21\u7d0d\u5229\u98b1\u98a8\u7684\u6158\u75db\u7d93\u9a57\uff0c\u53f0\u5317\u7e23\u5e02\u6c11\u773e\u6700\u6015\u7684\u5c31\u662f\u6df9\u5927\u6c34\u4e86\uff0c\u6240\u4ee5\u5e02\u653f\u5e9c\u990a\u5de5\u8655\u96d6\u7136\u9023\u591c\u8d95\u505a\u4e86\u6578\u842c\u500b\u6c99\u5305\u4ecd\u7136\u4f9b\u4e0d\u61c9\u6c42\uff0c\u6709\u4e9b\u5546\u4eba\u5c31\u8d81\u6a5f\u62ac\u9ad8\u50f9\u9322\u5927\u8cfa\u98b1\u98a8\u8ca1\uff0c\u4f46\u6c11\u773e\u4e0d\u7ba1\u8981\u591a\u5c11\u9322\uff0c\u90fd\u662f\u5148\u8cb7\u4e86\u518d\u8aaa\u3002\u5de5\u4eba\u5011\u4e00\u93df\u4e00\u93df\u7684\u8d95\u505a\u6c99\u5305\uff0c\u5c31\u77e5\u9053\u73fe\u5728\u7684\u6c99\u5305\u6709\u591a\u6436\u624b\u3002\u6709\u4e86\u7d0d\u8389\u98a8\u707d\u7684\u6559\u8a13\uff0c\u6c11\u773e\u4e0d\u6562\u6389\u4ee5\u8f15\u5fc3\uff0c\u7d1b\u7d1b\u958b\u8457\u5361\u8eca\u4f86\u5230\u5ef6\u5e73\u5317\u8def\u7d22\u53d6\u6c99\u5305\uff0c\u5169\u5929\u4f86\u4e8c\u842c\u4e94\u5343\u500b\u9084\u662f\u4f9b\u4e0d\u61c9\u6c42\u3002\u653f\u5e9c\u505a\u7684\u4e0d\u5920\u7528\uff0c\u6c11\u773e\u53ea\u597d\u8f49\u5411\u5efa\u6750\u884c\u8cfc\u8cb7\uff0c\u4f46\u6709\u4e9b\u696d\u8005\u8d81\u6a5f\u558a\u50f9\u5927\u8cfa\u98b1\u98a8\u8ca1\uff0c\u6709\u826f\u5fc3\u7684\u5247\u662f\u7dad\u6301\u539f\u50f9\u4e00\u5305\u8ce360\uff0c\u5982\u679c\u662f\u5167\u6e56\u707d\u6c11\u751a\u81f3\u9084\u53ef\u4ee5\u6253\u516b\u6298\u62ff\u5b8c\u4e86\u6c99\u5305\uff0c\u5c31\u8981\u6b63\u78ba\u64fa\u653e\u5728\u9580\u53e3\uff0c\u58d3\u5e73\u3001\u7d81\u7dca\u3001\u888b\u53e3\u5411\u5167\u4ee5\u4eba\u5b57\u5f62\u4ea4\u6703\u58d3\u758a\uff0c\u770b\u5230\u6cbf\u8857\u5e97\u5bb6\u90fd\u666e\u904d\u5b8c\u6210\u9632\u98b1\u6e96\u5099\uff0c\u76f8\u4fe1\u653f\u5e9c\u8207\u6c11\u9593\u9019\u6b21\u61c9\u8a72\u5df2\u7d93\u6e96\u5099\u597d\u8fce\u6230\u5229\u5947\u99ac\u3002";
        PowerTermNLPSetting ns = new PowerTermNLPSetting("./conf/TextMiner.ini");
        ns.loadNLPTables();
        Document d = new Document(content);
        d.setNLPSetting(ns);

		Summarizer su = new Summarizer(ns);
        LicenseReader lic = new LicenseReader("./license/ENLP SDK 1.0_20161231.rg");
        su.setLicenseReader(lic);

        su.setLimitStyle(LIMIT_BY_PERCENTAGE);
        su.setLimit(30);

        String result = su.getSummary(d);

        System.out.println(content);

		System.out.println("debug: summary=\n" + result);

	}

	/**
	 * 將文章檔案作摘要分析
	 * @param file_path
	 * @param encoding
	 * @throws Exception 
	 */
	private void extractSampleFile(String file_path, String encoding, Summarizer su) throws Exception {
		String content = "";

		//從檔案開始讀起
		BufferedReader br = new BufferedReader(new		 InputStreamReader(new FileInputStream(file_path),encoding));
		String line;		
		// Line breaks become single spaces.
		while ((line = br.readLine()) != null){			   	
			content += line + " ";		
		}

		Document d = new Document(content);
		d.setNLPSetting(su.ns);
		su.getSummary(d);
	}


}
