/*
 * Finds person, location and organization names in Chinese text with a character-level CRF and
 * reports each one as a SemanticEntity with its offsets in the text and a score. inputDocument
 * keeps the raw text, normalises a copy without changing its length, splits it at 。 and stores
 * each sentence as one-character lines. extract sends each sentence through the model's pipe and
 * the CRF, rebuilds words from the labels with absolute offsets, merges and de-duplicates them,
 * and folds shorter entities into longer ones that contain them. Call addType and inputDocument
 * before each extract, then read the results with getWeightList.
 */
package com.cylatra.tm.universalExtractor.subExtractor.NEExtractor;

import cc.mallet.fst.CRF;
import cc.mallet.pipe.iterator.ArrayIterator;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Sequence;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;
import com.cylatra.tm.universalExtractor.IndexMerger;
import com.cylatra.tm.universalExtractor.UniversalExtractor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class NameEntityExtractor implements UniversalExtractor.SubExtractor {

	/**
	 * Demo run: it loads the model and reports the load time in whole seconds, requests all three
	 * types, feeds in a sample table text, attaches a license reader and prints each entity found.
	 * inputDocument has to be called before extract.
	 */
	public static void main(String[] argv) throws Exception {
		Date stime = new Date();
		NameEntityExtractor ne = new NameEntityExtractor(new NameEntityExtractorNLPSetting("./conf/TextMiner.ini"));
		System.out.println("[Loading NameEntity Model] " + ((new Date()).getTime() - stime.getTime()) / 1000 + " sec.");
		ne.addType(SemanticType.Name);
		ne.addType(SemanticType.Location);
		ne.addType(SemanticType.Organization);

		String text = "林小美,親屬關係,,查詢對象ID,查詢對象,稱謂,姓名,戶籍地址,,A100000001,陳大文,配偶,林小美,範例市甲區一里001鄰測試路一段01號,,A200000002,林小美,父親,林阿山,範例市甲區二里002鄰示範路二段02巷02號,,A200000002,林小美,母親,黃阿花,範例市甲區二里002鄰示範路二段02巷02號,,A100000003,陳小華,父親,陳大文,範例市甲區一里001鄰測試路一段01號,,A100000003,陳小華,母親,林小美,範例市甲區一里001鄰測試路一段01號,,A100000001,陳大文,父親,陳阿水,範例市乙區三里003鄰樣本路03號,,A100000001,陳大文,母親,吳阿蘭,範例市乙區三里003鄰樣本路03號,,A200000004,吳阿蘭,父親,吳阿土,,A200000004,吳阿蘭,母親,吳阿梅,,Sheet2,,Sheet3,";
		System.out.println("文章字數: " + text.length());
		ne.inputDocument(text);

		LicenseReader lic = new LicenseReader("./license/ENLPUniversalLicense.rg");
		ne.setLicenseReader(lic);
		ne.extract();
		Vector<SemanticEntity> v = ne.getWeightList();
		System.out.println(text);
		for (SemanticEntity s : v)
			System.out.println(s);

		System.out.println("[extractor NameEntity] " + ((new Date()).getTime() - stime.getTime()) / 1000 + " sec.");

	}

	/**
	 * Placeholder written over each character the model should see as a non-word, so the text
	 * keeps its length and all positions stay valid.
	 */
	private static char stopChar = '_';
	boolean debug = false;

	/**
	 * One-slot buffer: each sentence is added through the pipe, read at index 0 and removed, so
	 * the list must be empty when extract starts. It is the same object the setting holds, so
	 * extractors built from one setting share it.
	 */
	InstanceList test;
	private CRF crf;
	NameEntityExtractorNLPSetting ns;
	/**
	 * Result of the last extract. getWeightList hands out this object as is, and the next extract
	 * clears and refills this same vector.
	 */
	private Vector<SemanticEntity> weightList = new Vector<SemanticEntity>();
	/**
	 * Types requested through addType. getResult skips any label whose type is not in this set.
	 */
	private HashSet<SemanticType> types = new HashSet<SemanticType>();

	final boolean isCheckLicense = false;
	protected LicenseReader licenseReader = null;

	/**
	 * docSet and newdocSet run in parallel: entry n of docSet is sentence n with its 。, and entry
	 * n of newdocSet is that same sentence as one-character lines.
	 */
	ArrayList<String> docSet = new ArrayList<String>();
	ArrayList<String> newdocSet = new ArrayList<String>();
	/**
	 * Unsplit original text, kept for the windows that filterResult cuts around each position.
	 */
	private String document;

	public NameEntityExtractor(NameEntityExtractorNLPSetting setting) {
		this.ns = setting;
		this.crf = setting.crf;
		this.test = setting.test;
	}

	/**
	 * 加入辨識類別(參見SemanticType)
	 * 
	 * @param semanticTypes
	 *            欲識別的類型
	 */
	public void addType(SemanticType... semanticTypes) {
		// A set, so adding the same type twice has no effect.
		for (SemanticType s : semanticTypes)
			types.add(s);
	}

	/**
	 * 抽取字典詞
	 * 
	 * @throws Exception
	 */
	@Override
	public void extract() throws Exception {
		weightList.clear();
		checkLicense();
		// The absolute offset of the current sentence, which is the sum of the lengths of all
		// earlier docSet entries. For example, sentences "甲乙。" and "丙丁。" get offsets 0 and 3,
		// which is where 丙 sits in the document, because normalisation kept the length.
		int index = 0;
		Vector<SemanticEntity> v = new Vector<SemanticEntity>();
		for (int number = 0; number < newdocSet.size(); number++) {

			// Pushing one string through the pipe yields one Instance at index 0. Removing it
			// right away keeps the next sentence at index 0 as well.
			test.addThruPipe(new ArrayIterator(new String[] { newdocSet.get(number) }));
			@SuppressWarnings("unchecked")
			Instance instance = test.get(0);
			test.remove(0);
			// 取出句子(字集合)
			Sequence input = (Sequence) instance.getData();
			// names : Sequence, 此為預測句子之label
			Sequence predOutput = crf.transduce(input);
			if (number > 0) {
				index += docSet.get(number - 1).length();
			}
			// 預測結果
			v.addAll(getResult(predOutput, docSet.get(number), index));
		}

		// Merging runs per type, so the same text under two types is never combined.
		v = mergeTypeIndex(v);

		// 防止重複可能
		HashSet<String> set = new HashSet<String>();
		// Entities are keyed by toString, so one is dropped only when that whole string matches an
		// earlier one; the first one seen is kept.
		for (SemanticEntity se : v) {
			if (!set.contains(se.toString())) {
				set.add(se.toString());
				weightList.add(se);
			}
		}

		// TO filter result
		weightList = filterResult(weightList);

		// The sentence lists are cleared, so a second extract without a new inputDocument finds no
		// sentences and produces an empty list.
		clearContent();
	}

	/**
	 * Splits v into name, location and organization lists, merges each with IndexMerger, and
	 * refills the cleared v in that order. Entities of any other type are dropped.
	 */
	private Vector<SemanticEntity> mergeTypeIndex(Vector<SemanticEntity> v) {
		// TO merge index
		Vector<SemanticEntity> v_name = new Vector<>();
		Vector<SemanticEntity> v_loc = new Vector<>();
		Vector<SemanticEntity> v_org = new Vector<>();
		for (SemanticEntity se : v) {
			if (se.type.equals(SemanticType.Name))
				v_name.add(se);
			else if (se.type.equals(SemanticType.Location))
				v_loc.add(se);
			else if (se.type.equals(SemanticType.Organization))
				v_org.add(se);
		}
		v.clear();
		v.addAll(IndexMerger.mergeIndex(v_name));
		v.addAll(IndexMerger.mergeIndex(v_loc));
		v.addAll(IndexMerger.mergeIndex(v_org));
		return v;
	}

	private Vector<SemanticEntity> filterResult(Vector<SemanticEntity> v) {
		// Maps the text of each kept entity to its index in v. Among texts that contain one
		// another, the first pass keeps only the longest seen. For example, "陳大" at 0 and then
		// "陳大文" at 1 leave {陳大文=1}, and a later "大文" is skipped. Equal texts keep the first index.
		HashMap<String, Integer> nerMap = new HashMap<String, Integer>();
		for (int i = 0; i < v.size(); i++) {
			int tag = 0;
			String tmp = "";
			Set<Map.Entry<String, Integer>> entrySetTmp = nerMap.entrySet();
			for (Map.Entry<String, Integer> a : entrySetTmp) {
				if (a.getKey().indexOf(v.get(i).content) != -1) {
					tag = 1;
					break;
				} else if (v.get(i).content.indexOf(a.getKey()) != -1) {
					tag = 2;
					tmp = a.getKey();
					break;
				}
			}
			// tag 1 means the text already lies inside a key, or equals one. tag 2 means the text
			// contains key tmp, so it replaces that key.
			if (tag == 1)
				continue;
			else if (tag == 2) {
				nerMap.remove(tmp);
				nerMap.put(v.get(i).content, i);
				continue;
			} else {
				nerMap.put(v.get(i).content, i);
				continue;
			}
		}
		if (debug)
			System.out.println("********************************");
		Set<Map.Entry<String, Integer>> entrySet = nerMap.entrySet();
		// Second pass: each entity is checked against every kept key that contains its text,
		// including its own key.
		for (int i = 0; i < v.size(); i++) {
			for (Map.Entry<String, Integer> a : entrySet) {
				if (a.getKey().indexOf(v.get(i).content) != -1) {
					String[] or_index = v.get(i).index_Position.split(";");
					HashSet<String> replace = new HashSet<String>();
					Vector<Integer> update = new Vector<Integer>();
					for (String index : or_index) {
						// sublength is how many characters longer the key is. The window widens
						// the short span by that much on each side, clamped to the document.
						// Example: "陳大" at 10 inside "陳大文" gives sublength 1 and window [9,13).
						// 陳大文 is found at offset 1 in that window, so position 10 moves and the
						// long entity gains start 10.
						int sublength = a.getKey().length() - v.get(i).content.length();
						int l = Integer.parseInt(index) - sublength;
						if (l < 0)
							l = 0;
						int r = Integer.parseInt(index) + v.get(i).content.length() + sublength;
						if (r > document.length())
							r = document.length();
						String target = document.substring(l, r);
						// sublength > 0 rules out the entity's own key, which would otherwise
						// match itself.
						if (target.indexOf(a.getKey()) != -1 && sublength > 0) {
							if (debug)
								System.out.println(target);
							replace.add(index);
							update.add(l + target.indexOf(a.getKey()));
						}
					}
					// All positions moved: the short entity is blanked for removal below, and the
					// long one gains those positions plus one score point per position. No other
					// key is tried, as the blank content would be found in every one.
					if (replace.size() == or_index.length && replace.size() > 0) {
						if (debug)
							System.out.println(v.get(i).content + " " + v.get(i).type + " " + v.get(i).index_Position);
						SemanticEntity t_short = v.get(i);
						t_short.content = "";
						SemanticEntity t_long = v.get(a.getValue());
						String index = t_long.index_Position + ";";
						for (int j = 0; j < update.size(); j++) {
							index += update.get(j);
							if (j + 1 < update.size())
								index += ";";
						}
						t_long.index_Position = index;
						t_long.score = t_long.score + update.size();
						break;
					} else if (replace.size() != or_index.length && replace.size() > 0) {
						if (debug)
							System.out.println(v.get(i).content + " " + v.get(i).type + " " + v.get(i).index_Position);
						String index_po[] = v.get(i).index_Position.split(";");
						String index = "";
						StringBuffer remove = new StringBuffer();
						for (String position : index_po) {
							boolean flag = false;
							for (String s : replace) {
								if (position.equals(s))
									flag = true;
							}
							if (!flag)
								remove.append(position + ";");
						}
						// Drops the trailing ';'.
						remove.deleteCharAt(remove.length() - 1);
						index = remove.toString();
						SemanticEntity t_short = v.get(i);
						t_short.index_Position = index;
						t_short.score = t_short.score - replace.size();

						SemanticEntity t_long = v.get(a.getValue());
						index = t_long.index_Position + ";";
						for (int j = 0; j < update.size(); j++) {
							index += update.get(j);
							if (j + 1 < update.size())
								index += ";";
						}
						t_long.index_Position = index;
						t_long.score = t_long.score + update.size();
					}
				}
			}
		}
		// Removes the blanked entities. i-- re-checks the element that has shifted into slot i.
		for (int i = 0; i < v.size(); i++) {
			SemanticEntity s = v.get(i);
			if (s.content.equals("")) {
				v.remove(i);
				i--;
			}
		}
		IndexMerger.mergeIndex(v);
		return v;
	}

	/**
	 * Returns stopChar for any character in the blacklist, which holds full-width and ASCII
	 * letters, digits, ASCII punctuation and whitespace including the ideographic space. Every
	 * other character is returned unchanged, so 'A' gives '_' and '林' gives '林'.
	 */
	public static char check(char c) {
		String blacklist = "ａｂｃｄｅｆｇｈｉｊｋｌｍｎｏｐｑｒｓｔｕｖｗｘｙｚＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺabcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!@#$%^&*(),./<>?;':\"[]\\{}|`-=~_+　\n\r\t ";

		for (int i = 0; i < blacklist.length(); i++) {
			if (c == blacklist.charAt(i)) {
				c = stopChar;
				break;
			}
		}
		return c;
	}

	@Override
	public void inputDocument(String doc) {
		// Clears the lists from the previous document, then keeps the raw text before it is
		// normalised.
		clearContent();
		document = doc;
		// Each replacement swaps one character for one character, so the normalised copy has the
		// same length as document and its offsets carry over.
		doc = doc.replaceAll(" |　| ", String.valueOf(stopChar)).replaceAll("[(|)]", "、")
				.replaceAll("[\\x4e00-\\x9fa5]|[\\x00-\\xff]|[\uFF41-\uFF5a\uFF21-\uFF3A\uFF10-\uFF19]|[\uFF1a\uFF1b\uFF01\uFF1f\uFF0f]", String.valueOf(stopChar));
		String split_word = "。";
		// split drops trailing empty pieces and each piece gets 。 added back below, so a text that
		// does not end in 。 gains one extra character on its last sentence.
		String[] sentences = doc.split(split_word);
		for (String sentence : sentences) {
			String content = "";
			for (int j = 0; j < sentence.length(); j++)
				content = content + String.valueOf(sentence.charAt(j));
			content += split_word;
			docSet.add(content);
			StringBuilder sv = new StringBuilder();
			// One character per line, each followed by the placeholder label " O", since the pipe
			// runs with target processing on.
			for (int j = 0; j < content.length(); j++) {
				sv.append(content.charAt(j));
				sv.append(" " + "O" + "\n");
			}
			newdocSet.add(sv.toString());
		}
	}

	/**
	 * Rebuilds entities from the per-character labels of one sentence, whose absolute start is
	 * temp_index.
	 */
	private Vector<SemanticEntity> getResult(Sequence pre_out, String content, int temp_index) {
		String pred_tempWord = "";
		String pred_tempLabel = "";
		HashMap<String, String> queryResult = new HashMap<String, String>();
		int index = 0;
		char[] chars = content.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			String word = String.valueOf(chars[i]);
			String preLabel = pre_out.get(i).toString();
			if (debug)
				System.out.println("index : " + (i + temp_index) + "\t" + "word : " + word + "\t" + "preLabel : " + preLabel);
			// 避免類別不符之標籤
			if ((preLabel.contains("name") && !types.contains(SemanticType.Name))
					|| (preLabel.contains("location") && !types.contains(SemanticType.Location))
					|| (preLabel.contains("organization") && !types.contains(SemanticType.Organization)))
				continue;
			Boolean flag = false;
			// A label ending in B or S marks where a word starts, stored as an absolute offset.
			if (preLabel.endsWith("S") || preLabel.endsWith("B"))
				index = i + temp_index;
			// X labels add nothing. Any other label appends its character, and a label ending in E
			// or S closes the word. The text before "_" then gives the type key, so such labels
			// must contain "_".
			if (!preLabel.equals("X")) {
				pred_tempWord = pred_tempWord + word;
				if (preLabel.endsWith("E") || preLabel.endsWith("S")) {
					pred_tempLabel = preLabel.substring(0, preLabel.indexOf("_"));
					flag = true;
				}
			}
			if (flag) {
				// Each type key collects "word,offset" pairs joined by '|'. For example, name_B
				// and name_E on 陳大 at i=2 in the sentence at offset 10 give "陳大,12" under the key
				// "name".
				if (queryResult.containsKey(pred_tempLabel))
					queryResult.put(pred_tempLabel, queryResult.get(pred_tempLabel) + "|" + pred_tempWord + "," + index);
				else
					queryResult.put(pred_tempLabel, pred_tempWord + "," + index);
				pred_tempWord = "";
				pred_tempLabel = "";
			}
		}
		return convertHash2Vector(queryResult);
	}

	// hashmap to vector
	// 單一詞多處出現將其對應的索引位置整併
	Vector<SemanticEntity> convertHash2Vector(HashMap<String, String> map) {
		Vector<SemanticEntity> v = new Vector<SemanticEntity>();
		for (String key : map.keySet()) {
			SemanticType type = null;
			if (key.equals("name"))
				type = SemanticType.Name;
			if (key.equals("location"))
				type = SemanticType.Location;
			if (key.equals("organization"))
				type = SemanticType.Organization;

			String[] word_index = map.get(key).split("\\|");
			HashMap<String, String> tmp = new HashMap<String, String>();
			// 單一詞多處出現將其對應的索引位置整併
			for (String aWord_index : word_index) {
				String[] temp = aWord_index.split(",");
				String word = temp[0];
				String index = temp[1];
				if (word.length() >= 2) {
					if (!tmp.containsKey(word))
						tmp.put(word, index);
					else
						tmp.put(word, tmp.get(word) + ";" + index);
				}
			}
			for (String term : tmp.keySet()) {
				if (type != null) {
					SemanticEntity e = new SemanticEntity(term, tmp.get(term).split(";").length, type);
					e.index_Position = tmp.get(term);
					v.add(e);
				}
			}
		}
		return v;
	}

	private void clearContent() {
		docSet.clear();
		newdocSet.clear();
	}

	@Override
	public synchronized Vector<SemanticEntity> getWeightList() {
		return weightList;
	}

	@Override
	public void run() {
		try {
			extract();
		} catch (Exception e) {
			System.err.print("[" + getClass().getName() + "] Error:" + e.getMessage());
		}
	}

	@Override
	public void setLicenseReader(LicenseReader licReader) {
		licenseReader = licReader;
	}

	/**
	 * this method will be called by extract()
	 */
	protected void checkLicense() throws LicenseReaderException {
	}

}
