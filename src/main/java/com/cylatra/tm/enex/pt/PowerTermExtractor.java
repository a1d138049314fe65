/*
 * Extracts weighted terms from a document and, across several documents, builds a shared
 * vocabulary. inputDocument sets the text and resets the English term list. extract then checks
 * the license and splits the text into blocks. For each block, extractTerm runs every configured
 * PowerTermModule in a thread pool, applies ns.phrs_u as a blacklist or as weights, and leaves
 * results in weightList and engWeightList. extract merges blocks, English terms and compound
 * terms, filters and sorts them, and getWeightList turns them into SemanticEntity objects with
 * positions. addDocument repeats this per document to fill voc and document_vector, which
 * getDocTerms can recount in weak-term mode.
 */
package com.cylatra.tm.enex.pt;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.document.Term;
import com.cylatra.tm.document.TermComparator;
import com.cylatra.tm.enex.EntityExtractor;
import com.cylatra.tm.enex.SpeedCheck;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;
import com.cylatra.tm.util.TermSeparater;
import com.cylatra.tm.util.TextPreprocessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class PowerTermExtractor implements EntityExtractor.SubExtractor, Cloneable {
	private static Logger logger = Logger.getLogger(PowerTermExtractor.class);
	/**
	 * 原始資料
	 */
	protected String rawDoc;
	protected String doc;
	/**
	 * Chinese-only text of the current block, set by parseContent and given to modules whose
	 * isCHISegment() is true.
	 */
	protected String chineseDoc;
	/**
	 * Declared as SemanticEntity but holds Term objects; Term is a subtype, since Terms are stored
	 * here and cast back. extractTerm leaves one block's sorted result here, and extract finally
	 * replaces it with the merged list.
	 */
	protected Vector<SemanticEntity> weightList = new Vector<SemanticEntity>();
	final boolean isCheckLicense = true;
	protected LicenseReader licenseReader = null;
	protected PowerTermNLPSetting ns;
	/**
	 * Rebuilt by each extractTerm call with one Term per ns.phrs_u entry.
	 */
	protected Vector<SemanticEntity> usr_list;

	/**
	 * 記錄每篇文件的語彙
	 */

	protected HashMap<String, Float> voc = new HashMap<String, Float>();

	/**
	 * Maps each collected term text to its Stemmer form; filled by addDocument.
	 */
	private HashMap<String, String> voc_stem = new HashMap<String, String>();

	/**
	 * 記錄所有文件
	 */
	protected ArrayList<String> documents = new ArrayList<String>();

	/**
	 * One vector of top terms per document. addDocument appends to it, and getDocTerms rebuilds it
	 * from documents in weak-term mode.
	 */
	protected ArrayList<Vector<SemanticEntity>> document_vector = new ArrayList<Vector<SemanticEntity>>();

	private PowerTermModuleFactory ptmf;
	/**
	 * 用來記錄英文詞彙的統計資訊
	 */
	private Vector<Term> engWeightList;

	private HashMap<String, Integer> NgramVector = new HashMap<String, Integer>();
	private HashMap<String, ArrayList<Term>> stemMap = new HashMap<String, ArrayList<Term>>();
	/**
	 * A new fixed pool is created and shut down in every extractTerm call.
	 */
	private ExecutorService executor;

	/**
	 * @param ns
	 * @Decription: initial
	 */
	public PowerTermExtractor(PowerTermNLPSetting ns) {
		this.ns = ns;
		ptmf = new PowerTermModuleFactory(ns);
		// Configures log4j from the NLP_Index LogPropertiesFile setting each time an extractor is
		// constructed, clones included.
		PropertyConfigurator.configure(
				ns.getConfig().get("NLP_Index").get("LogPropertiesFile")
			); // 設定log的屬性檔
		if (ns.filterEmoji) {
			TextPreprocessor.loadObject();
		}

	};

	@Override
	public void extract() throws Exception {
		// Throws LicenseReaderException before any work if no reader was set, the license check
		// fails, or Nlp/TextMinerCore is not granted. extract also relies on inputDocument having
		// set doc and engWeightList.
		checkLicense();
		long startTime = System.currentTimeMillis();
		Hashtable<String, Term> tmp = new Hashtable<String, Term>();
		Vector v = new Vector();
		int pos1 = 0;
		int len = doc.length();
		// Splits doc into blocks of ns.blockSize characters; e.g. length 2500 with blockSize 1000
		// gives [0,1000), [1000,2000), [2000,2500). The do-while runs once even for an empty doc,
		// on an empty block.
		do {
			int pos2 = pos1 + ns.blockSize;
			if (pos2 > len)
				pos2 = len;
			String sub_content = doc.substring(pos1, pos2);
			if (ns.debugMode)
				System.out.println("debug: blockSize=" + ns.blockSize + " pos1=" + pos1 + " pos2=" + pos2
						+ " sub_content=[" + sub_content + "]");
			extractTerm(sub_content);

			// In the first block every term is appended, even if its text repeats. From the second
			// block on, a term whose text was already seen adds its score to the earlier Term kept
			// in tmp instead of being appended. engWeightList is not reset per block, so English
			// terms from all blocks accumulate.
			for (int i = 0; i < weightList.size(); i++) {
				Term t = (Term) weightList.elementAt(i);
				if (tmp.containsKey(t.term) && pos1 > 0) {
					Term ot = tmp.get(t.term);
					ot.score += t.score;
					if (ns.debugMode)
						System.out.println(
								"debug: extractTerm by block - term=[" + t.term + "][" + t.score + "] duplicate -> add score to the former");
				} else {
					v.addElement(t);
					tmp.put(t.term, t);
					if (ns.debugMode)
						System.out.println("debug: extractTerm by block - term=[" + t.term + "][" + t.score + "] added");
				}
			}
			pos1 = pos2;
		} while (pos1 < len);
		/**
		 * 處理英文擷取完的東西
		 */
		engWeightList = deleteEngTermVector(engWeightList);

		v.addAll(engWeightList);

		// Compound terms are parsed from the whole doc rather than per block, and only when the
		// engparse module is configured.
		if (ns.enableEngCompoundTermMode &&
				Arrays.asList(ns.moduletype).contains(PowerTermModuleType.engparse)) {
			EngCompoundTermExtractor e = new EngCompoundTermExtractor(ns);
			e.parse(doc, ns.EngCompoundTermLength);
			Vector<Term> engCompoundTermVector = e.getEngCompoundTerm_Fre(ns.EngCompoundTermFrequency);
			v.addAll(engCompoundTermVector);
		}

		/**
		 * 修正閾值
		 */
		for (int i = 0; i < v.size(); i++) {
			Term t = (Term) v.elementAt(i);
			if (t.score < ns.min_keyword_score ||
			    t.term.length() <= 1) {
				v.removeElementAt(i);
				i--;
			}
		}

		TermCombination termCombination = new TermCombination();
		v = termCombination.reverseDisassembleVector(
				v, ns.keepLongTerm, ns.combineThreshold
			);
		v = termCombination.disassembleVector(
				v, ns.keepLongTerm, ns.combineThreshold
			);

		Collections.sort(v, new TermComparator());

		weightList = v;

		// If extraction took less than the time SpeedCheck allows for this class, license and text
		// length, the thread sleeps the difference. For example, 0.5 s taken against 2.0 s allowed
		// sleeps 1500 ms.
		long endTime = System.currentTimeMillis();
		double totalTime = (endTime - startTime) / 1000.0;
		double speedTime = SpeedCheck.SpeedTime(
				getClass(), licenseReader, len
			);
		if (totalTime < speedTime) {
			long restTime = (long) ((speedTime - totalTime) * 1000);
			Thread.sleep(restTime);
		}
	}

	/**
	 * True for the ideographic full stop, the fullwidth comma, and the ASCII period, comma and
	 * space.
	 */
	private boolean isCom(int c) {
		if (c == 0x3002 ||
		    c == 0xFF0C ||
		    c == '.' ||
		    c == ',' ||
		    c == ' ') {
			return true;
		}
		return false;
	}

	/**
	 * @param content
	 * @throws Exception
	 */
	private void extractTerm(String content) throws Exception {
		// Each whitespace character becomes exactly one space, so the length is unchanged.
		content = content.replaceAll("\\s", " ");

		ArrayList<TextPreprocessor.FilterEntityType> typeList = new ArrayList<TextPreprocessor.FilterEntityType>();
		if (ns.filterEmoji) typeList.add(TextPreprocessor.FilterEntityType.Emoji);
		if (ns.filterSymbol) typeList.add(TextPreprocessor.FilterEntityType.Symbol);
		if (ns.filterHTMLTag) typeList.add(TextPreprocessor.FilterEntityType.HtmlTag);
		if (ns.filterHyperlink) typeList.add(TextPreprocessor.FilterEntityType.HyperLink);

		if (typeList.size() > 0)
			content = TextPreprocessor.filter(content, typeList, ' ');

		if (ns.convertFullCaseToHalfCase)
			// 轉全形 ➝ 半形
			content = NLPUtil.convertFullCaseToHalfCase(content);

		// Trimming happens only together with lowercasing.
		if (ns.convertEnglishToLowerCase)
			// 英文轉小寫
			content = content.trim().toLowerCase();

		// Must run before the modules are submitted, because Chinese-segment modules are given
		// chineseDoc.
		parseContent(content);

		// One thread per module type, with at least one thread.
		if (ns.moduletype.length > 0) {
			executor = Executors.newFixedThreadPool(ns.moduletype.length);
		} else {
			// for avoiding module type is empty.
			executor = Executors.newFixedThreadPool(1);
		}
		// LinkedHashSet keeps submission order, so results are merged in ns.moduletype order.
		LinkedHashSet<Future<SegReturn>> out =
			new LinkedHashSet<Future<SegReturn>>();

		for (PowerTermModuleType type : ns.moduletype) {
			PowerTermModule ptm = ptmf.getModule(type);
			if (ptm.isCHISegment()) {
				ptm.inputDocument(chineseDoc);
			} else {
				ptm.inputDocument(content);
			}
			ptm.setLicenseReader(licenseReader);
			Future<SegReturn> future = executor.submit(ptm);
			out.add(future);
		}

		Vector v = new Vector();

		// shutdown followed by polling awaitTermination every millisecond waits for all modules.
		// If interrupted, the stack trace is printed and future.get below still blocks for each
		// result.
		executor.shutdown();
		try {
			boolean loop = true;
			do {
				loop = !executor.awaitTermination(1, TimeUnit.MILLISECONDS);
			} while (loop);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		for (Future<SegReturn> future : out) {
			SegReturn segReturn = future.get();
			Vector<Term> tmpWeightList = segReturn.weightList;

			if (tmpWeightList == null || tmpWeightList.size() == 0) continue;

			// Modules that do not keep long terms feed engWeightList, which extract merges later.
			// The others are copied into new Terms carrying term, score and topicType.
			if (!segReturn.isKeepLongTerm) {
				/**
				 * 記錄英文詞彙的統計資訊
				 */
				engWeightList.addAll(tmpWeightList);
			} else {
				for (int i = 0; i < tmpWeightList.size(); i++) {
					Term tm = tmpWeightList.elementAt(i);
					tm = new Term(
							tm.term,
							tm.score,
							tm.topicType
						);
					// 加入統計資訊
					v.addElement(tm);
				}
			}
		}

		// A phrs_u weight of 0 blacklists a term and removes it. The term is still put into
		// tmpChinese, which has no effect because the whitelist loop skips weight-0 entries.
		Hashtable tmpChinese = new Hashtable<String, Term>();
		for (int i = 0; i < v.size(); i++) {
			Term t = (Term) v.elementAt(i);
			Integer score = (Integer) ns.phrs_u.get(t.term);
			if (score != null && score == 0) {
				if (ns.debugMode)
					System.out.println("debug: remove blacklist term=[" + t.term + "]");
				v.removeElementAt(i);
				i--;
			}
			tmpChinese.put(t.term, t);
		}

		// The same blacklist rule is applied to the English list.
		Hashtable tmpEnglish = new Hashtable<String, Term>();
		for (int i = 0; i < engWeightList.size(); i++) {
			Term t = engWeightList.elementAt(i);
			Integer score = (Integer) ns.phrs_u.get(t.term);
			if (score != null && score == 0) {
				if (ns.debugMode)
					System.out.println("debug: remove blacklist term=[" + t.term + "]");
				engWeightList.removeElementAt(i);
				i--;
			}
			tmpEnglish.put(t.term, t);
		}

		// Whitelist pass: every phrs_u entry with a nonzero weight that occurs in content either
		// rescales an already extracted term or is added. Scores become occurrence count × weight,
		// where PowerIndexer counts occurrences in content; e.g. 2 occurrences with weight 3 give
		// 6.
		Enumeration enu = ns.phrs_u.keys();
		usr_list = new Vector<SemanticEntity>();

		while (enu.hasMoreElements()) {
			String wt = (String) enu.nextElement();
			int ws = (Integer) ns.phrs_u.get(wt);
			if (ws != 0 && content.indexOf(wt) != -1) {
				TermSeparater ts = new TermSeparater(wt);
				// An entry whose first TermSeparater discrete_char piece spans its whole text
				// takes the English path; the others take the Chinese path on v.
				if (ts.discrete_char.size() > 0 &&
						ts.discrete_char.get(0).length() == wt.length()) {

					if (tmpEnglish.containsKey(wt)) {
						Term t = (Term) tmpEnglish.get(wt);
						Vector<SemanticEntity> vector = new Vector<SemanticEntity>();
						SemanticEntity semanticEntity = new SemanticEntity(
								t.content, t.score, SemanticType.Term
							);
						vector.add(semanticEntity);
						PowerIndexer.getPositionInfo(
								vector, content
							);
						t.score = (float)vector.get(0)
								.index_Position.split(";")
								.length
								* (float) ws;
						if (ns.debugMode)
							System.out.println("debug: adjust whitelist term=[" + wt + "]");
					} else {
						// A new English entry is added only if it is bordered on both sides by a
						// bracket, quote, whitespace, digit, underscore or other non-word
						// character. It therefore cannot sit at the very start or end of content.
						String checkEngWhiteList = "(?s).*?[\\(\\)\"'\\s\\W_0-9]"
								+ wt + "[\\(\\)\"'\\s\\W_0-9].*";

						if (content.matches(checkEngWhiteList)) {
							Vector<SemanticEntity> vector = new Vector<SemanticEntity>();
							SemanticEntity semanticEntity = new SemanticEntity(
									wt, ws, SemanticType.Term
								);
							vector.add(semanticEntity);
							PowerIndexer.getPositionInfo(
									vector, content
								);
							// An empty vector means PowerIndexer found no occurrence, so the raw
							// weight is used.
							if (vector.size() > 0) {
								float weight =
									vector.get(0)
											.index_Position.split(";")
											.length
											* (float) ws;
								engWeightList.addElement(
										new Term(wt, weight)
									);
							} else {
								engWeightList.addElement(
										new Term(wt, ws)
									);
							}

							if (ns.debugMode)
								System.out.println("debug: add whitelist term=[" + wt + "]");
						} else {
							if (ns.debugMode)
								System.out.println("debug: not add whitelist term=[" + wt + "]");
						}
					}
				} else {
					if (tmpChinese.containsKey(wt)) {
						Term t = (Term) tmpChinese.get(wt);
						Vector<SemanticEntity> vector = new Vector<SemanticEntity>();
						SemanticEntity semanticEntity = new SemanticEntity(
								t.content, t.score, SemanticType.Term
							);
						vector.add(semanticEntity);
						PowerIndexer.getPositionInfo(
								vector, content
							);
						if (vector.size() > 0) {
							t.score = vector.get(0).index_Position
									.split(";").length
									* ws;
						} else {
							t.score = ws;
						}
						if (ns.debugMode)
							System.out.println("debug: adjust whitelist term=[" + wt + "]");
					} else {
						Vector<SemanticEntity> vector = new Vector<SemanticEntity>();
						SemanticEntity semanticEntity = new SemanticEntity(
								wt, ws, SemanticType.Term
							);
						vector.add(semanticEntity);
						PowerIndexer.getPositionInfo(
								vector, content
							);
						if (vector.size() > 0) {
							float weight =
							vector.get(0)
										.index_Position.split(";")
										.length
									* (float) ws;
							v.addElement(new Term(wt, weight));
						} else {
							v.addElement(new Term(wt, ws));
						}
						if (ns.debugMode)
							System.out.println("debug: add whitelist term=[" + wt + "]");
					}
				}
			}
			// Every phrs_u entry is recorded here, including blacklisted entries and entries
			// absent from content.
			usr_list.addElement(new Term(wt, ws));
		}

		Collections.sort(v, new TermComparator());
		// Only Chinese and long-term results go to weightList; English terms stay in engWeightList
		// until extract merges them.
		weightList = v;
	}

	/**
	 * 合併重複的英文詞彙並累加分數
	 */
	private Vector deleteEngTermVector(Vector term) {
		// r2 is the same vector as r1, and Vector.clone is shallow, so the input's own Term
		// objects get their scores increased. For each term, every other term with equal text adds
		// its score to it and is replaced by an empty Term, which later comparisons skip and the
		// final loop drops. Example: a(1), b(2), a(3) gives a(4), b(2), kept in first-occurrence
		// order.
		Vector result = new Vector();
		Vector r1 = (Vector) term.clone();
		Vector r2 = r1;
		for (int i = 0; i < r1.size(); i++) {
			for (int j = 0; j < r2.size(); j++) {
				Term t1 = (Term) r1.elementAt(i);
				Term t2 = (Term) r2.elementAt(j);
				String text1 = t1.term;
				String text2 = t2.term;
				if (i != j && text1.length() > 0 && text2.length() > 0) {
					if (text1.equals(text2)) {
						t1.score += t2.score;
						r1.setElementAt(new Term("", 0), j);
					}
				}
			}
		}
		for (int i = 0; i < r1.size(); i++) {
			String text1 = ((Term) r1.elementAt(i)).term;
			if (!text1.equals("")) result.addElement(r1.elementAt(i));
		}
		return result;
	}

	@Override
	public void inputDocument(String doc) {
		// Only doc and the English list are reset; weightList keeps the previous result until
		// extract replaces it.
		this.doc = doc;
		engWeightList = new Vector<Term>();
	}

	public void run() {
		try {
			extract();
			if (ns.debugMode)
				logger.info("Finish.");
		} catch (Exception e) {
			logger.error("Fail!", e);
		}
	}

	@Override
	public Vector<SemanticEntity> call() throws Exception {
		// Exceptions from extract are logged and not rethrown, so call still returns getWeightList
		// for whatever weightList holds.
		try {
			extract();
			if (ns.debugMode)
				logger.info("Finish.");
		} catch (Exception e) {
			logger.error("Fail!", e);
		}
		return getWeightList();
	}

	/**
	 * @param content
	 * @Decription: 取出內文中的中文部分
	 */
	public void parseContent(String content) {
		chineseDoc = TextPreprocessor.getChineseText(content);
	}

	@Override
	public Vector<SemanticEntity> getWeightList() {
		// Each Term becomes a SemanticEntity with its topicType. Positions are then looked up in
		// doc, lowercased when that option is on. getPositionInfo removes entities whose text is
		// not found there, so the result can be shorter than weightList.
		Vector<SemanticEntity> v = new Vector<SemanticEntity>();
		Iterator it = weightList.iterator();
		while (it.hasNext()) {
			Term t = (Term) it.next();
			v.add(
					new SemanticEntity(
						t.term, t.score, SemanticType.Term, t.topicType
					)
				);
		}

		if (v.size() > 0) {
			if (ns.convertEnglishToLowerCase) {
				// 英文大寫轉小寫
				PowerIndexer.getPositionInfo(v, doc.toLowerCase());
			} else {
				PowerIndexer.getPositionInfo(v, doc);
			}
		}

		// addDocument keeps the documents of weak-term mode for getDocTerms
		if (!ns.enableWeakTermMode)
			documents = new ArrayList<String>();
		return v;
	}

	@Override
	public void setLicenseReader(LicenseReader licReader) {
		this.licenseReader = licReader;
	}

	protected void checkLicense()
			throws LicenseReaderException {
		if (licenseReader == null)
			throw new LicenseReaderException(
					"No LicenseReader : Please use the method "
							+ "\"setLicenseReader(LicenseReader licReader) to set up\" ");
		if (!licenseReader.checkLicense())
			throw new LicenseReaderException("模組沒有正確的授權 : "
					+ this.getClass().getName());
		boolean ok = licenseReader.checkModule("Nlp/TextMinerCore");
		if (!ok)
			throw new LicenseReaderException("模組沒有正確的授權 : Nlp/TextMinerCore");
	}

	/**
	 * @param content
	 */
	public void addDocument(String content) {
		try {
			// The raw text is kept only in weak-term mode, for getDocTerms.
			if (ns.enableWeakTermMode)
				documents.add(content);
			inputDocument(content);
			extract();
			Vector vec = getWeightList();

			/**
			 * 走訪所有的keywordlist
			 */
			Vector vec2 = new Vector();
			// Takes at most ns.max_entityextractor_count entities, in weightList's sorted order,
			// and adds each score to voc under its possibly lowercased text.
			for (int j = 0; j < ns.max_entityextractor_count
					&& j < vec.size(); j++) {
				SemanticEntity t = (SemanticEntity) vec.get(j);
				if (ns.convertEnglishToLowerCase)
					t.content = t.content.toLowerCase();
				vec2.add(t);
				/**
				 * <p>
				 * 開啟字幹化詞彙<br>
				 * </p>
				 */
				ns.stemEnglish = true;
				if (ns.stemEnglish)
					voc_stem.put(t.content, new Stemmer(t.content).toString());
				if (voc.containsKey(t.content)) {
					voc.put(
							t.content,
							voc.get(t.content) + t.score);
				} else {
					voc.put(t.content, t.score);
				}
			}
			document_vector.add(vec2);
			vec = null;
			vec2 = null;
		} catch (Exception e) {
			// Failures are printed and swallowed, and the document then adds no entry to
			// document_vector.
			e.printStackTrace();
		}
	}

	/**
	 * @return
	 */
	public ArrayList<Vector<SemanticEntity>> getDocTerms() {
		// Outside weak-term mode the vectors built by addDocument are returned unchanged.
		if (ns.enableWeakTermMode) {
			document_vector = null;
			document_vector = new ArrayList<Vector<SemanticEntity>>();
			for (int i = 0; i < documents.size(); i++) {
				String content = documents.get(i);
				TermSeparater sp = new TermSeparater(content);
				String continue_char = sp.continue_char;
				ArrayList<String> doc_terms = sp.discrete_char;
				Vector<Term> vw = new Vector<Term>();
				int WINDOW_SIZE = 30;

				HashMap<String, Integer> docvec = new HashMap<String, Integer>();
				// At each offset, counts the shortest vocabulary string of up to 30 characters, or up
				// to the end of the text, and continues after it.
				for (int pi = 0; pi < continue_char.length(); pi++) {
					for (int pj = 1; pj <= WINDOW_SIZE && pi + pj <= continue_char.length(); pj++) {
						String s = continue_char.substring(pi, pi + pj);
						if (!voc.containsKey(s))
							continue;
						if (docvec.get(s) == null)
							docvec.put(s, 1);
						else
							docvec.put(s, docvec.get(s) + 1);
						pi = pi + pj - 1;
						break;
					}
				}
				sp = null;
				continue_char = null;
				for (String key : docvec.keySet()) {
					Term t = new Term(key, docvec.get(key));
					vw.add(t);
				}

				HashSet<String> distinct_terms = new HashSet<String>();
				// Second pass over TermSeparater's discrete_char tokens. Each distinct token that
				// is a voc key gets a count summed over all tokens with getWordCount, using
				// Stemmer forms when stemEnglish is set. For example, without stemming, vocabulary
				// "run" over tokens "run" and "running" counts 2.
				for (int j = 0; j < doc_terms.size(); j++) {
					String term = doc_terms.get(j);
					if (ns.convertEnglishToLowerCase)
						term = term.toLowerCase();
					distinct_terms.add(term);
				}
				Iterator<String> it = distinct_terms.iterator();
				while (it.hasNext()) { // 如果同時有在doc以及vocabulary裡，就計算在doc出現的次數，並放進vw
					String distinctterm = it.next();
					if (voc.containsKey(distinctterm)) {
						int fre = 0;
						for (String doc_term : doc_terms) {
							if (ns.convertEnglishToLowerCase)
								doc_term = doc_term.toLowerCase();
							if (ns.convertEnglishToLowerCase)
								distinctterm = distinctterm.toLowerCase();
							String MatchingTerm = distinctterm;
							String termbeMatched = doc_term;
							if (ns.stemEnglish) {
								MatchingTerm = new Stemmer(distinctterm)
										.toString();
								termbeMatched = new Stemmer(doc_term)
										.toString();
							}
							fre += getWordCount(termbeMatched, MatchingTerm);
						}
						Term t = new Term(distinctterm, fre);
						vw.add(t);
					}
				}
				// Sorted, then cut to ns.max_entityextractor_count. A text can appear twice in vw,
				// once from each pass.
				Collections.sort(vw, new TermComparator());
				content = null;
				Vector<SemanticEntity> vw2 = new Vector<SemanticEntity>();
				/**
				 * 走訪所有的keywordlist
				 */
				for (int j = 0; j < ns.max_entityextractor_count
						&& j < vw.size(); j++) {
					Term t = vw.get(j);
					vw2.add(t);
				}
				vw = null;
				document_vector.add(vw2);
			}
		}
		return document_vector;
	}

	/**
	 * 算keyword在doc內出現的次數
	 * 
	 * -- Counting the number of occurrence of words inside Docu
	 * @param text
	 *              contents of document.
	 * @param word
	 *              a word in vocabulary.
	 * @return
	 */
	protected int getWordCount(String text, String word) {
		// Counts case-insensitive, overlapping occurrences, because the search resumes one
		// character after each match; e.g. "aa" in "aaa" counts 2.
		text = text.toLowerCase();
		word = word.toLowerCase();
		int pos = 0, lastpos = 0;
		int count = 0;
		while ((pos = text.indexOf(word, lastpos)) != -1) {
			lastpos = pos + 1;
			count++;
		}
		return count;
	}

	@Override
	public PowerTermExtractor clone() throws CloneNotSupportedException {
		// Only the settings are copied, via ns.clone(). The new extractor starts with no document,
		// vocabulary or results, and its constructor configures logging again.
		PowerTermNLPSetting setting = ns.clone();
		return new PowerTermExtractor(setting);
	}
}
