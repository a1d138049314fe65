/*
 * Finds English compound terms by counting word n-grams in a text and folding shorter n-grams into
 * longer ones that have the same count. It then returns the ones at or above a frequency
 * threshold. parse must run first: it resets and fills NgramMap (n-gram to count) and stemMap
 * (lowercased token to its recorded occurrences). getEngCompoundTerm_Fre then reads both maps and
 * checks each n-gram against the phrs_u table of the shared PowerTermNLPSetting. Each parse call
 * discards the results for the previous text.
 */
package com.cylatra.tm.enex.pt;

import com.cylatra.tm.document.Term;
import com.cylatra.tm.document.TermComparator;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.util.TermSeparater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class EngCompoundTermExtractor  {

	private HashMap<String, Integer> NgramMap = new HashMap<String, Integer>();
	/**
	 * Every token of the parsed text is recorded here, even one that never joins an n-gram, so
	 * reversedTerm can find each word of any counted n-gram.
	 */
	private HashMap<String,ArrayList<Term>> stemMap = new HashMap<String,ArrayList<Term>>();
	private PowerTermNLPSetting ns;
   
    public EngCompoundTermExtractor(PowerTermNLPSetting ns) {
    	this.ns = ns;
    }
    public void parse(String content,int N) {
    	
		try {
			
			// Fresh maps on every call, so counts from an earlier text don't carry over.
			NgramMap = new HashMap<String, Integer>();
			stemMap = new HashMap<String,ArrayList<Term>>();
			// let't consider alphanumeric only
			content = content.replaceAll("[^=,\\\\da-zA-Z0-9\\\\s]|(?<!,)\\\\s", " ");
			content = content.replaceAll("  ", " ").trim();
			TermSeparater ts = new TermSeparater(content);
			ArrayList<String> english_content = ts.sequence_char;
			// find possible compound terms
			Stopword sw = new Stopword(ns);
			String token = null;
			for(String sequence : english_content) {
				String[] tokenArray = sequence.split(" ");
				for(int index= 0;index < tokenArray.length;index++) {
					token = tokenArray[index];
					// Key and original are both the lowercased token, so each list holds one Term
					// per occurrence, scored by its character length.
					addStemTerm(token.toLowerCase(), token.toLowerCase());
				}
				// Each start index builds n-grams of length 2 up to N. The index stops at length-2
				// because the last token can't begin a two-word gram. Example with N=3 and tokens
				// wet wipe on, where on is a stopword: start 0 counts wet wipe and then breaks at
				// on; start 1 breaks at on without counting anything.
				for(int index = 0; index <= tokenArray.length - 2; index++) {
					StringBuilder stringBuilder = new StringBuilder();
					for(int length = 1; length <= N && index+length <= tokenArray.length; length++) {
						token = tokenArray[index+length-1].toLowerCase();
						// A stopword ends the n-gram at its position, so no counted gram contains
						// one, and a stopword as the first token yields nothing.
						if(sw.isStopword(token)) {
							break;
						}
						if(length >=2){
							stringBuilder.append(" "+token);
							// Grams made only of digits and spaces, such as 10 20, aren't counted,
							// but continue still lets longer grams from the same start be built.
							if(stringBuilder.toString().matches("^[0-9 ]+$")) { 
								continue;
							}
							if(NgramMap.get(stringBuilder.toString()) == null) {
								NgramMap.put(stringBuilder.toString(), 1);
							}
							else {
								NgramMap.put(stringBuilder.toString(), NgramMap.get(stringBuilder.toString())+1);
							}
						}else {
							stringBuilder.append(token);
						}
					}
				}
			}
				
				// Orders each token's occurrence list with TermComparator; reversedTerm reads the
				// last entry of each list after this sort.
				for (String key:stemMap.keySet()) {
					Collections.sort(stemMap.get(key), new TermComparator());
				}
				
				//remove child phrase 
				ArrayList<Map.Entry<String, Integer>> nGramEntryList = new ArrayList<Map.Entry<String, Integer>>();

				boolean isAdded = true;

				// A gram that contains a kept gram with the same count replaces it, and a gram
				// contained in a kept gram with the same count is dropped. Example: wet wipe 2 and
				// a wet wipe 2 leave only a wet wipe; with counts 3 and 2, both stay. The test is
				// a plain substring check, so it can also match inside words.
				for(Map.Entry<String, Integer> termTfEntity : NgramMap.entrySet()) {
					isAdded = true;
					for(int i =0;i<nGramEntryList.size();i++){
						if ((termTfEntity.getKey().contains(nGramEntryList.get(i).getKey())) && (termTfEntity.getValue().equals(nGramEntryList.get(i).getValue()))){ 
							nGramEntryList.remove(i); //比較短的移除
							// Step back so the element that shifted into slot i is checked too.
							i--;
						}
						else if((nGramEntryList.get(i).getKey().contains(termTfEntity.getKey())) && (termTfEntity.getValue().equals(nGramEntryList.get(i).getValue()))) {
							isAdded = false;
							break;
						}
					}
					
					if(isAdded ) {
						nGramEntryList.add(termTfEntity);
					}
				}

				NgramMap.clear();
			
				for(Map.Entry<String, Integer> termTfEntity : nGramEntryList) {
					NgramMap.put(termTfEntity.getKey(), termTfEntity.getValue());
				}

			} 
			
			catch (Exception e) 
			{
				// Any exception is printed and swallowed, leaving NgramMap with whatever had been
				// built so far.
				e.printStackTrace();
			};
    }
    /**
     * Returns each n-gram counted at least fre times, unless phrs_u gives it score 0, rewritten
     * through reversedTerm. A term with phrs_u score 100 is added again as stored, regardless of
     * fre, so such a term at or above fre yields two entries.
     */
    public Vector<Term> getEngCompoundTerm_Fre(int fre )
    {
    	Vector<Term> Compounds = new Vector<Term>();		
		Iterator<String> it = NgramMap.keySet().iterator();
		while (it.hasNext()) {
			String term = it.next();
			if (NgramMap.get(term)>=fre) {
				Integer score = (Integer) ns.phrs_u.get(term);
				if (score==null||score!=0) {
					String newterm = reversedTerm(stemMap, term);
					Compounds.addElement(new Term(newterm, NgramMap.get(term).intValue()));
				}
			}
			Integer score = (Integer) ns.phrs_u.get(term);
			if (score !=null && score == 100) {
				Compounds.addElement(new Term(term, NgramMap.get(term).intValue()));
			}
				
		}
		return (Compounds);
    }
    
    /**
     * Rebuilds the n-gram word by word from the last entry of each word's sorted occurrence list,
     * joined with single spaces. Every n-gram word is a token that parse added to stemMap, so each
     * lookup finds a list.
     */
    private String reversedTerm(HashMap<String,ArrayList<Term>> stemMap,String Ngram) {
		String reversed="";
		String[] ngrams = Ngram.split(" ");
		for(int i=0;i<ngrams.length;i++) {
			ArrayList<Term> originalterms = stemMap.get(ngrams[i]);
			String reversedterm = originalterms.get(originalterms.size()-1).term;//最長的為還原
			reversed +=reversedterm;
			if(i!=ngrams.length-1) reversed +=" ";
		}
		return reversed;
	}
	
	private void addStemTerm(String stemTerm,String original_term) {
		if(stemMap.get(stemTerm)==null) {
			ArrayList<Term> s = new ArrayList<Term>();
			s.add(new Term(original_term,original_term.toCharArray().length));
			stemMap.put(stemTerm,s);
		}
		else {
			ArrayList<Term> tmp = stemMap.get(stemTerm);
			tmp.add(new Term(original_term,original_term.toCharArray().length));
			stemMap.put(stemTerm, tmp);
		}
	}
    
    /**
     * Loads settings and NLP tables from the ini path and reads the license file. It then prints
     * every two-word compound seen at least once in the sample text.
     */
    public static void main(String[] argv) throws Exception
	{
		PowerTermNLPSetting ns = new PowerTermNLPSetting("./conf/TextMiner.ini");
		ns.loadNLPTables();
		EngCompoundTermExtractor ke = new EngCompoundTermExtractor(ns);
		new LicenseReader(ns.RGFilePath);
	
		String content =  "About not wiping babies after they pee. About not wiping babies after they pee posterone May 2009 postertwo: Adults wipe with a dry piece of paper so that we don't drip pee on our clothes or down our legs. It's not like you're using a wet wipe and cleaning out all your little folds.So that doesn't compare to using a wet wipe on a baby who is going to be back in a new diaper in 10 seconds.I don't wipe my baby after pees. Urine is sterile.The nurses' aides wipe with wet wipes when they change diapers, not dry TP. And then the adults go back in a new diaper. Just like a baby.";
		ke.parse(content,2);
		
		//for Compound Term
		Vector<Term> v = ke.getEngCompoundTerm_Fre(1);
		
		System.out.println("組合字如下");
		for (Term t : v) {
			System.out.println("詞彙: "+t.content +" 出現頻率:"+t.score);
		}
}
}
