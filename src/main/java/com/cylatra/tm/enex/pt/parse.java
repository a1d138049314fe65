/*
 * Segments a string by choosing, inside a window of at most max_word_len characters, the cut whose
 * product of normalized dictionary weights is largest, then mines the leftover fragments for new
 * terms. part() puts dictionary words in allTermVector, puts multi-character fragments between
 * them in newTermVector, and puts per-word occurrence counts in weightList. learnNewTerm() then
 * finds substrings shared by those fragments, weights them, adds them to weightList and sorts it.
 * getWeightList() filters weightList through setting-controlled rules before returning it, and
 * extract(), run() and call() chain these steps on the text given to inputDocument().
 */
package com.cylatra.tm.enex.pt;

import com.cylatra.tm.document.Term;
import com.cylatra.tm.document.TermComparator;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;
import com.cylatra.tm.util.TermSeparater;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/* 
基于词表权重的分词及新词发现
*/
public class parse implements PowerTermModule{
	private static Logger logger = Logger.getLogger(parse.class);
	private final boolean isCheckLicense = false;//不检查license
   private LicenseReader licenseReader=null;
   private String doc="";
   /**
    * The field is replaced by a new Vector in filterWeightList, so a reference taken from an
    * earlier getWeightList call stops tracking it.
    */
   private Vector weightList = new Vector();// 词表Term*, 存最终结果; Term* = 分词结果 term/score
private final Pattern symbolPattern = Pattern.compile("[\\s\\u2E80-\\u33FF\\uFB00-\\uFFFD~!@#$%\\^&\\*\\(\\)\\+=\\|\\\\\\}\\]\\{\\[:;<,>\\?\\/\"\"\\.]+");
	private int max_word_len = 10;// 词的最大长度
    private int max_str_len = 100;// 句子的最大长度
    private String segment_result = "";
    /**
     * part() fills this with space-separated pieces of multi-character fragments lying between
     * dictionary words; learnNewTerm() reads it and then empties it.
     */
    private Vector newTermVector = new Vector( 50, 20 );   // 记录从句中切出的新词候选
    private Vector allTermVector =new Vector( 100, 50 );
//    不存length=1的term，其他term都存
    private PowerTermNLPSetting setting;

    public parse(PowerTermNLPSetting setting){
        this.setting=setting;
        this.max_str_len=this.setting.max_sentence_len;
        this.max_word_len=this.setting.max_keyword_len;
        // Log4j is configured from the NLP_Index LogPropertiesFile entry each time a parse is
        // constructed, which affects the whole logging setup.
        PropertyConfigurator.configure(this.setting.getConfig().get("NLP_Index").get("LogPropertiesFile"));
    }

    @Override
    public void setLicenseReader(LicenseReader licReader) {
        this.licenseReader = licReader;
    }

    @Override
    public Vector<Term> getWeightList(){
    	filterWeightList();
    	return weightList;}

    /*
    From setting.phrs_a
    */
    public int getWeight(String t){
        try{
            // An entry that does not parse as an int, including a null from a missing key, gives
            // -1, which part() treats as not in the dictionary.
            return Integer.parseInt((String)this.setting.phrs_a.get(t));
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }
 
    /**
     * part() calls this itself, so any candidates or weights from a previous run are lost once
     * part() starts again.
     */
    public void reset(){
        this.weightList.clear();
        this.newTermVector.removeAllElements();
        this.allTermVector.removeAllElements();
        this.segment_result = "";
    }
    
	/**
	 * 在最大长度的窗口内按词表权重求最大权重路径进行分词，
	 * 词表中的词存入allTermVector，其余片段作为新词候选存入newTermVector
	 * 
	 * @param content
	 *            待分词的串
	 * @return 最大权重路径的分词结果，词之间以"-"隔开
	 */
	public String part(String content) throws LicenseReaderException {
		checkLicense();
		reset();
		// 清除之前的记录
		if (content.length() == 0)
			return "";
		int i, j, len = content.length();
		// 单词的最大长度不超过句的长度
		int word_max_len = max_word_len > len ? len : max_word_len;
		int[] new_words = new int[len];
		// new_words[i]为content[i..len-1]最优切分中第一个词的词尾（不含）
		float[] weight_iteration = new float[len];
		// content[i..len-1]最优切分的得分
		float[][] w = new float[len][len];
		// 子串content[i..j]的权重
		String[] new_word = new String[len];// content[i..len-1]的最优切分结果
		float delta_word_weight;// 子串在词表中的权值，不在词表中为-1
		int mark = -1;// 已记录的词表匹配的最右端
		int mark_delta_term_mark = 0;// 当前未切分片段的起点
		float denominator = 1;// 归一化权重时的除数

		// 初始化子串权重
		for (i = 0; i < len; i++) {
			delta_word_weight = -1;
			int match_len = 1;// 当前位置在词表中匹配到的最长长度
			for (j = 1; j <= word_max_len
					&& (i + j - 1 < len); j++) {
				String sub = content.substring(i, i + j);
				delta_word_weight = this.getWeight(sub);
				// A match counts only if it ends past mark, the right end of the last accepted
				// match, so a word lying inside an accepted match that began earlier (such as "bc"
				// after "abc" was taken at the previous position) is scored as a plain 1.
				if (delta_word_weight != -1 && (i + j - 1) > mark) {
					w[i][i + j - 1] = delta_word_weight;
					match_len = j;
					mark = i + j - 1;
				} else
					w[i][i + j - 1] = 1;
			}
			// Only the longest accepted match at i keeps its dictionary weight; shorter prefixes
			// that also matched are reset to 1, and that longest weight alone feeds the
			// denominator.
			for (int k = 1; k < match_len; k++)
				w[i][i + k - 1] = 1;
			float tmp_weight = w[i][i + match_len - 1];
			// With a largest weight of 5, a weight-5 word normalizes to 5/5+1 = 2 and every plain
			// cell to 1/5+1 = 1.2; denominator starts at 1, so it never shrinks a weight.
			if (denominator < tmp_weight)
				denominator = tmp_weight;
		}
		// 归一化，使所有子串权重都不小于1
		for (i = 0; i < len; i++)
			for (j = 0; j < word_max_len && (i + j) < len; j++)
				w[i][i + j] = w[i][i + j] / denominator + 1;

		for (i = 0; i < len; i++) {
			weight_iteration[i] = 0;
		}

		// 从后向前求content[i..len-1]的最大权重切分
		for (i = len - 1; i >= 0; i--) {
			// Scores are products of factors of at least 1 over the best suffix from j, and the <=
			// comparison lets a later, longer j win ties.
			for (j = i + 1; j - i < word_max_len && j < len; j++) {
				float tmp = w[i][j - 1] * weight_iteration[j];
				if (weight_iteration[i] <= tmp) {
					weight_iteration[i] = tmp;
					new_word[i] = content.substring(i, j) + "-" + new_word[j];
					if (j - i == 1)
						new_words[i] = j;
					else
						new_words[i] = new_words[j - 1];
				}
			}
			// 整个窗口作为一个词
			j = i + word_max_len < len ? i + word_max_len : len;

			// The window is also tried as one word scored alone; for i = len-1 the inner loop runs
			// no steps, so this sets the last character as a one-character word with new_words =
			// len.
			if (weight_iteration[i] <= w[i][j - 1]) {
				weight_iteration[i] = w[i][j - 1];
				new_word[i] = content.substring(i, j);
				if (j - i == 1)
					new_words[i] = j;
				else
					new_words[i] = new_words[j - 1];
			}
		}

		// 按切分结果收集词表中的词和新词候选
		i = 0;
		// Walks the cut left to right: single characters build up a pending fragment starting at
		// mark_delta_term_mark, and a multi-character word flushes that fragment as new-term
		// candidates.
		while (i < len) {
			if (i == (len - 1)) {// 最末边界
				// The pending fragment, which runs through the last character, becomes candidates
				// only if longer than one character; it is split on spaces and empty pieces are
				// skipped.
				if (i != mark_delta_term_mark && len - mark_delta_term_mark > 1) {
					String[] new_word_tmp = content.substring(mark_delta_term_mark, len).split(" ");
					for (int n = 0; n < new_word_tmp.length; ++n) {
						String term = new_word_tmp[n];
						if (!term.equals("")) {
							newTermVector.addElement(term);
							segment_result += content.substring(mark_delta_term_mark, len) + '-';
						}
					}
				}
				i++;
			} else if (new_words[i] != (i + 1)) {// 当前位置开始的是词表中的词
				// Before the word is recorded, the fragment gathered since the previous word is
				// flushed under the same more-than-one-character rule.
				if (i != (mark_delta_term_mark) && (i - mark_delta_term_mark) > 1) {
					String[] new_word_tmp = content.substring(mark_delta_term_mark, i).split(" ");
					for (int n = 0; n < new_word_tmp.length; ++n) {
						String term = new_word_tmp[n];
						if (!term.equals("")) {
							newTermVector.addElement(term);
							segment_result += content.substring(mark_delta_term_mark, len) + '-';
						}
					}
				}
				allTermVector.addElement(content.substring(i, new_words[i]));
				segment_result += content.substring(i, new_words[i]) + '-';
				// Jumping to the word end skips its characters, and the next fragment starts right
				// after it.
				i = new_words[i];
				mark_delta_term_mark = i;
			} else {// 单字，并入未切分片段
				i++;
				segment_result += content.substring(mark_delta_term_mark, i) + ' ';
			}
		}

		// 统计词表中的词出现的次数
		HashMap<String,Term> termMap = new HashMap<String,Term>();
		// The first occurrence creates a Term with score 1 and each repeat increments it, so
		// "ab","cd","ab" gives ab=2 and cd=1.
		for(Object term:allTermVector){
			if(!termMap.containsKey(term.toString())){
				Term t = new Term(term.toString(),1);
				termMap.put(term.toString(), t);
			}else{
				Term t = termMap.get(term.toString());
				t.score++;
			}
		}
		weightList.addAll(termMap.values());
		
		// new_word[0] is the best cut of the whole string with words joined by '-'.
		return new_word[0];
	}
	/**
	 * Works only on the fragments left by the latest part() call.
	 */
	public Vector learnNewTerm() throws LicenseReaderException {
		checkLicense();
		Hashtable candidates = new Hashtable( 30, 0.8f );
		Vector ite_candidates = new Vector( 20, 10 );//候选新词集
		int size = newTermVector.size();
		// Search for candidates
		// 两两判断，如果两个单词串中有相同的部分，则把相同的部分收集起来并统计出现次数
		for ( int i = 0; i < size; ++i ){
			String text = (String) newTermVector.get( i );
			for ( int j = i + 1; j < size; ++j ){
				String pat = (String) newTermVector.get( j ); 
			    // Each pair contributes its longest common substring of two or more characters;
			    // candidates maps it to the number of pairs sharing it, and ite_candidates keeps
			    // first-seen order.
			    String cs = LCS(text,pat);
			    if(!cs.equals("")){
			      if(candidates.containsKey(cs)){
			       int value = ((Integer)(candidates.get(cs))).intValue();
			       candidates.put(cs,new Integer (++value ));
			        }
			      else{
			        candidates.put(cs,new Integer(1 ));
			        ite_candidates.add(cs);
			        }
			    }
		    }
		}
		// Refine the candidates
		String text,pat;
		for ( int i = 0; i < ite_candidates.size(); ++i ){
			text = (String) ite_candidates.get( i );
		    for ( int j = 0; j < ite_candidates.size(); ++j ){
				if(i!=j){
		    	pat = (String) ite_candidates.get( j );
			    // Looks for pat inside text from position 0; k is where it starts, or -1.
			    int k=BM(text,pat,0);
			    if(k!=-1){
			    	int text_num=((Integer)candidates.get(text)).intValue();
			    	int pat_num=((Integer)candidates.get(pat)).intValue();
			    	// For text_num 3 and pat_num 1, the loop stops at p = 2 with pat_num = 2 - 3 =
			    	// -1, so text_num is larger and pat is removed.
			    	for(int p=2;;p++){
			    		if((p-1)*p/2>=text_num){text_num=p;}
			    		if((p-1)*p/2>=pat_num){pat_num=p;
			    		  pat_num=pat_num-text_num;break;}
			    	}
			    	try{
				    if(text_num>pat_num){
				    	if(j<ite_candidates.size()){
					    	// Decrementing after a removal keeps the loop on the element that
					    	// shifted into the removed slot, and text's own index i follows it left.
					    	if(j<i) i--;
					    	ite_candidates.remove(j--);
				    	}
					    }
				        else{
				        	if(i<ite_candidates.size()){
					    	// In this branch text itself is removed, the parts of text left and
					    	// right of pat that are at least two characters long are queued with
					    	// text's derived count, and the break stops comparing the removed
					    	// text.
					    	ite_candidates.remove(i--);
					    }
					    // 去掉被包含的串后，左右两侧剩余部分作为新的候选
					    String left=text.substring(0,k);
					    String right=text.substring(k+pat.length() , text.length());
					    if(left.length()>=2){
					    	candidates.put(left,new Integer ( text_num) );
					    	ite_candidates.add(left);
					    	}
					    if(right.length()>=2){
					    	candidates.put(right,new Integer ( text_num ));
					    	ite_candidates.add(right);
					    	}
					    break;

				      }
			        }catch(ArrayIndexOutOfBoundsException  ae){
					    System.err.println("[WARNING] Exception in learning new term.");
					    ae.printStackTrace();
			    }
			    
			    }
			}}}

		// 出现次数是两两比较的次数，反推出含有该串的词条数p（p*(p-1)/2>=num）作为权重
		for ( int i = 0; i < ite_candidates.size(); ++i ){
			int num = ((Integer) candidates.get( ite_candidates.elementAt( i ) ))
					.intValue();
			// For num 4: p=2 gives 1, p=3 gives 3, p=4 gives 6 which is at least 4, so the weight
			// is 4.
			for(int p=2;;p++){
			if(( ( p - 1 ) * p / 2 ) >= num ) {num=p;break;}}
			weightList.addElement( new Term( (String) ite_candidates.elementAt( i ),num) );
		}
		// weightList now holds both the counted dictionary words from part() and these candidates,
		// ordered by TermComparator.
		Collections.sort( weightList, new TermComparator() );
		// The returned vector has just been cleared, so results are read from weightList; with
		// newTermVector emptied, a second call without a new part() finds no candidates.
		ite_candidates.clear();
		newTermVector.removeAllElements();
		return ite_candidates;
	}

	// 在a中从idx开始查找b，返回起始位置，找不到返回-1
	private int BM(String a, String b,int idx) {
		int al = a.length();
		int bl = b.length();

		// When too few characters remain after idx, this returns -1 or the loop below runs no
		// steps.
		if (al - idx + 1 < bl) return -1;

		int i, j, k,m;
		int ty=0;// 上一次窗口末字符在b中出现的位置

		// i is the index in a aligned with b's last character; after a mismatch the window moves
		// by bl - m - 1, where m is the last position of a.charAt(i) in b before its final
		// character, or -1 for a full shift of bl. For b "abc" and a.charAt(i) 'a', m = 0 and the
		// shift is 2.
		for (i = bl - 1 + idx; i < al; i += bl - ty - 1) {
			for (j = bl - 1, k = i; j >= 0; j--) {
				if (b.charAt(j) != a.charAt(k)){ 
					break;
				}
				k--;
			}

			// j below 0 means every character matched backwards, and k + 1 is where the match
			// starts.
			if (j < 0) return k + 1;

			for(m = bl - 2; m >= 0; m--) {
				if (b.charAt(m) == a.charAt(i)) break;
				}
			ty = m;
		}

		return -1;
	}
        
        //最长公共子串（长度至少为2）
          private String LCS(String seqA, String seqB) { 
              // Tries each start in the shorter string whose first two characters occur in the
              // longer one, from the longest length down, and keeps only strictly longer hits, so
              // ties go to the earliest start. "abcd" and "xbcdy" give "bcd", no shared pair gives
              // "", and with equal lengths seqA is the shorter.
              String lcs = "";
          String longTerm = seqA.length()>seqB.length()?seqA:seqB;
          String shortTerm = seqA.length()>seqB.length()?seqB:seqA;
          for(int index=0;index<shortTerm.length()-1;index++){
	          	  if(longTerm.contains(shortTerm.substring(index, index+2))){
		              for(int csLength = shortTerm.length()-index;csLength>lcs.length();csLength--){
		            	  if(longTerm.contains(shortTerm.substring(index, index+csLength))){
		            		  if(csLength>lcs.length()){
		            		  lcs = shortTerm.substring(index, index+csLength);
		            		  break;
		            	  }
		              }
		            }
	          	  
	            }
          }
              return lcs;
    }

	public Vector getAllTerms(){
		// Returns the live vector, which the next part() or reset() empties.
		return allTermVector;
	}
	
	private void checkLicense() throws LicenseReaderException {
    }
	
	private void removeWords() {
        allTermVector.removeAllElements();
    }

    @Override
    public void parseContent(String content) {
    }

    @Override
    public void inputDocument(String doc){
        this.doc=doc;
    }

    @Override
    public void extract() throws Exception {
    	// If part throws, learnNewTerm is skipped and the exception reaches the caller.
    	reset();
    	part(doc);
        learnNewTerm();
    }

    @Override
    public void filterWeightList(){
        // Runs on every getWeightList call and replaces weightList with the filtered copy.
        Vector<Term> v=new Vector<Term>();
        for (int i=0;i<weightList.size();i++){
            Term tm=(Term)weightList.elementAt(i);
            
            TermSeparater ts=new TermSeparater(tm.term);
            // Terms whose first discrete_char entry from TermSeparater is as long as the term
            // itself are dropped; the rest are kept, trimmed.
            if (ts.discrete_char.size()>0&&(ts.discrete_char.get(0)).length()==tm.term.length())
            	;
            else {
                tm=new Term(tm.term.trim(),tm.score);
                v.addElement(tm);
                if(setting.debugMode)
                 System.out.println("debug: parse "+i+"th term=["+tm.term+"]["+tm.score+"]");
            }
        }

        //过滤
        Filter f=new Filter(this.setting);
         // Removal is followed by i-- so the element shifted into slot i is checked next. The
         // first matching rule removes a term: whitespace or line breaks first, then the Filter
         // checks and length bounds, each only when its setting flag is on.
         for (int i=0;i<v.size();i++){
            Term t=v.elementAt(i);
            TermSeparater ts=new TermSeparater(t.term);
            //去掉描述词中有空格的term，这个子系统，暂时不能处理有空格的term
            if((t.term.indexOf(" ")!=-1)||(t.term.indexOf("\n")!=-1)||(t.term.indexOf("\r")!=-1)) { v.remove(i);i--;
			   if(this.setting.debugMode)
				   System.out.println("debug: topicfiltering noise term=["+t.term+"]");
			   }
			else if(this.setting.filterTerm&&f.match(t.term)){v.remove(i);i--;
			    if(this.setting.debugMode)
			       System.out.println("debug: topicfiltering trivial term=["+t.term+"]");
			    }
			else if(this.setting.filterShortOrLongTerm&&(t.term.length()<this.setting.min_keyword_len||t.term.length()>this.setting.max_keyword_len)){v.remove(i);i--;
			    if(this.setting.debugMode)
			        System.out.println("debug: topicfiltering too short/long term=["+t.term+"]");
			    }
			else if (this.setting.filterFrequentTerm&&f.matchFrequentTerm(t.term)){v.remove(i);i--;
			    if(this.setting.debugMode)
			        System.out.println("debug: topicfiltering frequent term=["+t.term+"]");
			    }
			else if(this.setting.filterVerb&&f.matchVerb(t.term)){v.remove(i);i--;
			    if(this.setting.debugMode)
			        System.out.println("debug: topicfiltering verb term=["+t.term+"]");
			    }
        }
        this.weightList=v;
    }

    @Override
    public boolean isKeepLongTerm(){
        return true;
    }

    @Override
    public boolean isCHISegment() {
        return true;
    }
	/**
	 * this is normally called after inputDocument
	 */
	public void run() {
		try{
			extract();
			if(this.setting.debugMode)
			logger.info("Finish.");
		}catch (Exception e) {
			logger.error("Fail!",e);
		}
		
	}
	/**
	 * Unlike run(), this returns the filtered weight list wrapped in SegReturn, even when
	 * extract() failed and the exception was only logged.
	 */
	@Override
	public SegReturn call() throws Exception {
		try{
			extract();
			if(this.setting.debugMode)
			logger.info("Finish.");
		}catch (Exception e) {
			logger.error("Fail!",e);
		}
		return new SegReturn(this.isKeepLongTerm(),PowerTermModuleType.parse,getWeightList());
		
	}
}
