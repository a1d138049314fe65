/*
 * Counts runs of N consecutive English words, keyed by their stemmed forms, and reports the runs
 * seen often enough with each stem turned back into a word from the text. parse reduces the text
 * to English tokens, slides an N-word window over them, skips windows with a stopword, a word
 * scored 0 in phrs_u or two neighbouring equal stems, and refills NgramVector and stemMap.
 * getEngCompoundTerm_Fre reads both maps, so parse must run first.
 */
package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.document.Term;
import com.cylatra.tm.document.TermComparator;
import com.cylatra.tm.enex.pt.Stemmer;
import com.cylatra.tm.enex.pt.Stopword;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.util.TermSeparater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

class EngCompoundTermExtractor {

	public EngCompoundTermExtractor(PowerTermNLPSetting ns) {
		this.ns = ns;
	}

	HashMap<String, Integer> NgramVector = new HashMap<String, Integer>(); // keys 是經過stemming的字根

	/**
	 * stem字根對應到原始字彙列表, 用來將組合字還原成原始字彙
	 */
	private HashMap<String, ArrayList<Term>> stemMap = new HashMap<String, ArrayList<Term>>();

	PowerTermNLPSetting ns;

	public void parse(String content, int N) {
		try {
			NgramVector = new HashMap<String, Integer>();
			stemMap = new HashMap<String, ArrayList<Term>>();
			// Every character outside letters, digits, '=', ',' and whitespace becomes a space, as
			// does any whitespace not right after a comma, so Chinese text leaves only gaps around
			// English words and numbers.
			content = content.replaceAll("[^=,\\da-zA-Z\\s]|(?<!,)\\s", " ");
			// One pass turns each pair of spaces into one, so a run of three spaces still leaves
			// two.
			content = content.replaceAll("  ", " ");
			TermSeparater ts = new TermSeparater(content);
			ArrayList<String> english_content = ts.discrete_char;

			Stopword sw = new Stopword(ns);
			
			// With 10 tokens and N = 3, range is 9; with 9 tokens it is 8; with none it is -1 and
			// no window is built.
			int range = english_content.size();
			if (range % N != 0) {
				range = range - range % N;
			}
			else {
				range = range - 1;
			}
			//切成文章大小取N整數
			for (int i = 0; i < range; i++) {
				// 假設有英文句子成立
				boolean continueFlag = false;

				String s = "";
				String pastTerm = "";
				for (int j = i; j < i + N; j++) {
					// A window running past the end rereads the last token, which then equals
					// pastTerm and discards the window: with 10 tokens and N = 3, start 8 reads
					// tokens 8, 9 and 9 again.
					if (j > english_content.size() - 1) {
						j = english_content.size() - 1;
					}
					String term = english_content.get(j).toLowerCase();
					String stemTerm = new Stemmer(term).toString();
					
					if(stemTerm.equals(pastTerm)){
						continueFlag = true;
						break;
					}
					
					// 如果字彙為停頓字, 或是分數為零, 則不予計算
					if (sw.isStopword(term.toLowerCase())) {
						continueFlag = true;
						break;
					}

					// The lookup uses the unstemmed lowercase word; a word absent from the table
					// passes, and only an explicit 0 rejects.
					Integer score = (Integer) ns.phrs_u.get(term);
					if (score != null && score == 0) {
						continueFlag = true;
						break;
					}

					// Words before a rejected word are still recorded, and each window adds its
					// words again, so a word is listed once per window it entered.
					addStemTerm(stemTerm, term);
					s +=  stemTerm;
					if (j != i + N - 1) {
						s += " ";
					}
					pastTerm = stemTerm;
				}
				if (!continueFlag) {
					s = s.toLowerCase();
					if (NgramVector.get(s) == null) {
						NgramVector.put(s, 1);
					} else {
						NgramVector.put(s, NgramVector.get(s) + 1);
					}
				}
			}

			// reversedTerm takes the last entry of each list, so TermComparator's order decides
			// which original word stands for a stem.
			for(String key : stemMap.keySet()){
				Collections.sort(stemMap.get(key), new TermComparator());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Vector<SemanticEntity> getEngCompoundTerm_Fre(int fre) {
		Vector<SemanticEntity> Compounds = new Vector<SemanticEntity>();
		for (Iterator<String> it = NgramVector.keySet().iterator(); it.hasNext();) {
			String term = it.next();
			// 依照出現頻率做篩選
			if (NgramVector.get(term) >= fre) {
				String newterm = reversedTerm(stemMap, term);
				Compounds.add(new SemanticEntity(newterm, NgramVector.get(term),SemanticType.Term));				
			}
			
			// 字典分數為100的字彙也一併加入
			Integer score = (Integer) ns.phrs_u.get(term);
			if (score != null && score == 100) {
				Compounds.add(new SemanticEntity(term, NgramVector.get(term),SemanticType.Term));
			}
		}

		return Compounds;
	}
	
	/**
	 * 將ngram內每個stem字根, 由stemMap還原成原始字彙
	 */
	private String reversedTerm(HashMap<String, ArrayList<Term>> stemMap, String Ngram){
		String reversed = "";
		String ngrams[] = Ngram.split(" ");
		for(int i = 0 ; i < ngrams.length ; i++){
			ArrayList<Term> originalterms = stemMap.get(ngrams[i]);
			// Each stem in a counted key was registered by addStemTerm before being appended, so
			// this list exists and is not empty.
			String reversedterm = originalterms.get(originalterms.size()-1).term;
			reversed += reversedterm;
			if(i != ngrams.length -1){
				reversed +=" ";
			}
		}
		return reversed;
	}

	private void addStemTerm(String stemTerm, String original_term) {
		if (stemMap.get(stemTerm) == null) {
			ArrayList<Term> s = new ArrayList<Term>();
			s.add(new Term(original_term, original_term.toCharArray().length));
			stemMap.put(stemTerm, s);
		} else {
			ArrayList<Term> tmp = stemMap.get(stemTerm);
			tmp.add(new Term(original_term, original_term.toCharArray().length));
			stemMap.put(stemTerm, tmp);		
		}
	}

	public static void main(String argv[]) throws Exception {
		PowerTermNLPSetting ns =  new PowerTermNLPSetting("./conf/tmu.ini");
		ns.loadNLPTables();

		EngCompoundTermExtractor ke = new EngCompoundTermExtractor(ns); 
		new LicenseReader("./license/ENLP SDK 1.0_2016-12-31.rg");
		
		final String content = "證所稅化繁為簡 衝過頭關開徵證所稅第一關闖關成開徵證所稅第一關闖關成功，立法院財政委員會昨（4）日挑燈夜戰初審通過證所稅修法方案 htc butterfly samsung "
				+ "，在三黨黨鞭達成「化繁為簡」的共識下，各黨派整合出5大版本，併案送院會進行朝野協商 htc butterfly samsung "
				+ "。其中，國民黨力推的「立委修正動議版」將是最可能出線的版本。據了解，馬英九總統已下達指令給國民黨團，"
				+ "務求立院在本會期召開臨時會三讀此案。財政部長張盛和認為， htc butterfly samsung "
				+ "證所稅進入「柳暗花明又一村」境界，本會期完成三讀可能性升高。國民黨與行政院先前達成的「共識版」，"
				+ "昨天意外未在財委會提出，改由「立委修正動議版」取代。 htc butterfly samsung "
				+ "這個版本刪除「大股東與高所得課稅條款」，但維持個人出售上市櫃股票全年賣出金額達10億元以上 htc butterfly samsung ，"
				+ "要課徵證所稅的「股市大戶條款」，目的是為保留部分量能課稅的色彩。張盛和與國民黨籍立委重新整合出立委修正動議版，"
				+ "大幅調整先前「共識版」內容，將強制核實申報的課徵對象，縮小僅剩個人全年買賣上市櫃股票逾10億元、承銷取得IPO股票逾1萬股、"
				+ "全年賣出逾5萬股的興櫃股票與非居住者，取消3%大股東要核實申報條款，向市場主流意見靠攏。設算、核實課稅的雙軌制"
				+ "適用期間也縮短2年，102年至103年採雙軌制，104年全部採核實制。"
				+ "府院希望立法院本會期開徵證所稅案，送出財委會第一關的目標已達陣，接下來交付朝野協商 htc butterfly samsung "
				+ "。由於有5個版本，須由立法院長王金平整合版本，若能達成共識，就可以直接逕付二讀；如果朝野協商有意見，可能就交付立法院"
				+ "會表決，不然就是下會期或臨時會處理。";
		
		ke.parse(content, 3);

		// Keeps only the three-word runs that occurred at least twice.
		final Vector<SemanticEntity> v = ke.getEngCompoundTerm_Fre(2);

		System.out.println("組合字如下");
		for (SemanticEntity t : v) {
			System.out.println("詞彙: " + t.content + " 出現頻率:" + t.score);
		}
	}
}
