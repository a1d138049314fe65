/*
 * Loads a serialized term-to-IDF map for one topic and indexes its terms in an inverted radix tree
 * used to find those terms inside text. Either loadTermIDFInfo overload reads the map and then
 * calls prepareDataStruct, which rebuilds termRadixTree from the lowercased keys. The black/white
 * list methods edit that tree, or a second tree supplied from outside through
 * setAnotherTermRadixTree. getTermOccurrence and tagDocument pass the trees, sentiment words and
 * tag label to TextUtil. initialTaggingSequence produces the per-character input that tagging
 * takes.
 */
package com.cylatra.tm.topic;

import com.googlecode.concurrenttrees.radix.node.concrete.DefaultCharArrayNodeFactory;
import com.googlecode.concurrenttrees.radix.node.concrete.voidvalue.VoidValue;
import com.googlecode.concurrenttrees.radixinverted.ConcurrentInvertedRadixTree;
import com.cylatra.tm.core.NLPSetting;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.util.ObjectIO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class TopicMiner {

	public HashMap<String, Double> termIDFMap;
	protected ConcurrentInvertedRadixTree<VoidValue> termRadixTree;
	/**
	 * Never built by this class; it stays null until setAnotherTermRadixTree supplies one.
	 */
	protected ConcurrentInvertedRadixTree<VoidValue> anotherTermRadixTree;

	final double k1 = 2.0;
	final double b = 0.75;
	final double avgDocLen = 572;
	/**
	 * Label passed to TextUtil when tagging; subclasses can change it through setTag.
	 */
	String tag = "tag";

	/**
	 * Each character becomes one entry: the character, a tab and the label X. For example, "ab"
	 * yields "a\tX" and "b\tX", so list indexes line up with character positions in content.
	 */
	protected ArrayList<String> initialTaggingSequence(String content) {
		ArrayList<String> charsequence = new ArrayList<>();
		for (int i = 0; i < content.length(); i++) {
			charsequence.add(String.valueOf(content.charAt(i)) + "\t" + "X");
		}
		return charsequence;
	}

	public ConcurrentInvertedRadixTree<VoidValue> getTermRadixTree() {
		return termRadixTree;
	}

	public void setAnotherTermRadixTree(ConcurrentInvertedRadixTree<VoidValue> anotherTermRadixTree) {
		this.anotherTermRadixTree = anotherTermRadixTree;
	}

	/**
	 * Applies a black/white list: a value of 0 removes the term, anything else adds it.
	 */
	public void addTermRadixTreeBwList(Map<String, Integer> bwList) {
		// termRadixTree must already exist, so a load or prepareDataStruct must run first. The
		// edits change only the tree, not termIDFMap, and a null value fails when it is unboxed
		// for the == 0 check.
		for (Map.Entry<String, Integer> entry : bwList.entrySet()) {
			if (entry.getValue() == 0)
				termRadixTree.remove(entry.getKey());
			else
				termRadixTree.put(entry.getKey(), VoidValue.SINGLETON);
		}
	}

	/**
	 * Applies a black/white list: a value of 0 removes the term, anything else adds it.
	 */
	public void addAnotherRadixTreeBwList(Map<String, Integer> bwList) {
		// Needs a tree from setAnotherTermRadixTree first; removing an absent key or re-adding a
		// present one leaves the tree unchanged.
		for (Map.Entry<String, Integer> entry : bwList.entrySet()) {
			if (entry.getValue() == 0)
				anotherTermRadixTree.remove(entry.getKey());
			else
				anotherTermRadixTree.put(entry.getKey(), VoidValue.SINGLETON);
		}
	}

	protected void setTag(String tag) {
		this.tag = tag;
	}

	public void prepareDataStruct() {
		int index = 0;
		// A fresh tree replaces the old one on every call, so earlier black/white list edits are
		// discarded.
		termRadixTree = new ConcurrentInvertedRadixTree<VoidValue>(new DefaultCharArrayNodeFactory());
		for (String term : this.termIDFMap.keySet()) {
			// Lowercasing here means keys that differ only in case collapse into one tree entry.
			this.termRadixTree.put(term.toLowerCase(), VoidValue.SINGLETON);
			index++;
		}
	}

	public void loadTermIDFInfo(String objPath) {
		try {
			ObjectIO<HashMap<String, Double>> io = new ObjectIO<>(objPath);
			this.termIDFMap = io.readObjectFromFile();
		} catch (FileNotFoundException ex) {
			System.out.println("Load Topic TermInfo-Object Fail : File Not Found ( " + objPath + " )");
		} catch (IOException ex) {
			System.out.println("Load Topic TermInfo-Object Fail : Read Object Fail ( " + objPath + " )");
		}
		// Runs whatever the outcome of the load, rebuilding from the map held after the attempt; a
		// failed read leaves the earlier map in place.
		prepareDataStruct();
	}

	public void loadTermIDFInfo(InputStream inputStream) {
		try {
			ObjectIO<HashMap<String, Double>> io = new ObjectIO<>();
			this.termIDFMap = io.readObjectFromInputStream(inputStream);
		} catch (IOException ex) {
			System.out.println("Load Topic TermInfo-Object Failed");
		}
		prepareDataStruct();
	}

	ArrayList<HashMap<String, SentimentEntity>> getTermOccurrence(String docContent) {
		// Uses both trees as they stand, including any black/white list edits made since the last
		// rebuild.
		return TextUtil.countSentimentTermOccurrence(termRadixTree, anotherTermRadixTree, docContent);
	}
	
	protected ArrayList<String> tagDocument(ArrayList<String> charSequence, LinkedHashSet<String> sentimentWord) {
		return TextUtil.taggedDocument(sentimentWord, charSequence, tag);
	}

	// ============== TEST ==============
	public static void main(String[] args) throws Exception {
		String test1 = "「陶子把問題擴大，不該扣我帽子，說我歧視藝人。」審理賈靜雯和孫志浩爭女官司的法官李維心，昨天感嘆說他審理監護權案件，絕大多數判給女方，但這個案子，孫志浩照顧女兒的條件很好，他才裁定共同監護。\n"
				+ "李維心的辦案品質與操守，頗獲肯定，他在台北地院民事法庭任職時，民間司改會進行法官評鑑，他是少數獲得優異成績的法官。但審理賈靜雯和孫志浩的案子，雙方隔空叫陣，戰火從法庭延燒到媒體，李維心除了承受壓力，更感到為難。\n"
				+ "他指出，法院絕不是如陶子所說的，監護權老是判給男方，「我審理的監護權案件，多數是判給女方，賈靜雯這件案子，實在是男方養育女兒的條件不差，孩子也很喜歡父親，我沒有理由將監護權只判給女方，剝奪任何一方的親權」。\n"
				+ "他表示，夫妻不和，不代表丈夫就沒有條件照顧小孩，兩個大人在決鬥，小孩看在眼裡，不願加入戰場表明要跟誰住。在看不出小孩到底想要和誰住的情況下，法院必須回歸看父或母哪一方能給小孩最好的照顧。\n"
				+ "從社工和親自訪視發現，梧桐妹和父母雙方的關係都很好，而「孫志浩的支持系統更穩定些」。\n"
				+ "對於立法院開公聽會討論這件個案，李維心嘆口氣說，這是要全民討論賈靜雯和孫志浩的相處問題嗎？要全民來評理嗎？雙方既已協議離婚，就不應再攤出個人的恩怨，更不應將小孩監護權的問題混淆其中。\n"
				+ "他認為，賈靜雯和孫志浩應該理性共商未來如何照顧好女兒，化解對立，「人情留一些，日後好見面」。他也不能認同陶子將這件監護權案件貼上網路，因為這涉及隱私，即使賈靜雯同意，但孫志浩也是孩子的法定代理人，他同意了嗎？\n"
				+ "李維心語重心長地說，就算網路上將梧桐妹的名字遮住，但誰會不知道那案子的主角是梧桐妹？網路無遠弗屆，梧桐妹長大後，網路上可能仍會流傳轉貼這案子，父母相爭的惡相全都錄，孩子受得了嗎？\n"
				+ "陶子指美國法院說孫志浩是擄人勒贖，李維心表示，美國法院只是裁定監護權暫時由賈靜雯擔任，讓賈靜雯帶孩子回台打官司，他依據台灣的法律作裁定，台美裁判並沒有衝突：說孫志浩綁票勒贖，已經扭曲事實，小孩明明和父親的關係很好。";
		String test2 = "中華電信要綁約才能辦!每人限購台!";

		// The configuration path is relative, so it is resolved against the working directory.
		SentimentClassifier sentimentClassifier = new SentimentClassifier(new SentimentModel(), new NLPSetting("./conf/tmu.ini"));
		sentimentClassifier.setLicenseReader(new LicenseReader("./license/ENLP SDK 1.0_2016-12-31.rg"));

		TopicMiner positive = new TopicMiner();
		// Reads the map from a classpath resource rather than a file path, so packaged object
		// files can be loaded.
		positive.loadTermIDFInfo(AttitudeMiner.class.getResourceAsStream("/com/cylatra/tm/topic/obj/AttNeg.obj"));

		// Prints every loaded term, one per line, as a check that the resource was read.
		for(String key:positive.termIDFMap.keySet()){
			System.out.println(key);
		}
	}

}
