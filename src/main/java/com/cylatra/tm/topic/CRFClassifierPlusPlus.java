/*
 * Tags non-ASCII text one character at a time as P, N or other by running the external spr.exe
 * tagger through a generated batch file. It then rebuilds the text as HTML with coloured runs and
 * counts the P and N characters into an SPRSet. extract writes the characters to a BIG5 temp file,
 * runs the batch, parses the tab-separated output and keeps the raw char/tag lines for
 * getTaggedSequence. The temp folder, executable and model are looked up under the working
 * directory.
 */
package com.cylatra.tm.topic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class CRFClassifierPlusPlus {

	public static void main(String[] argv) throws Exception {
		CRFClassifierPlusPlus s = new CRFClassifierPlusPlus();
		// Here a missing file stops main with an exception, whereas extract only prints that
		// failure and carries on.
		s.checkFileExist();

		if (argv.length == 0) {
			SPRSet r = s.extract("梁文傑：老蔣和毛澤東都不敢自稱皇帝，輪得到你周杰倫？\n "
					+ "\nNOWnews.com 今日新聞網\n2012年4月2日 12:39\n\n分享\n79\n\n"
					+ "周杰倫改口35歲不急婚，心智未成熟，有待規劃。\n政治中心／綜合報導\n\n"
					+ "周杰倫跟狗仔之間的衝突向來是媒體焦點，最近他在網路上放上了自製的"
					+ "《凍新聞》，其中一段「全名是你叫的嗎？古時候叫皇帝的全名是要砍頭的」"
					+ "引發熱議，網友更是群起攻之，連台北市議員梁文傑也說，這樣的說法「讓我笑"
					+ "不出來」、「老蔣和毛澤東都不敢自稱皇帝，輪得到你周杰倫？」\n\n梁文傑在個"
					+ "人臉書上寫道，他是周杰倫的歌迷，有朋友寄給他這支周杰倫自製的反狗仔偷拍"
					+ "mv，他說，本也覺得有趣，但看到其中一段「周董的全名是你叫的嗎？古時候叫"
					+ "皇帝的全名是要砍頭的」，「讓我笑不出來」。\n\n梁文傑說，知道周杰倫身邊"
					+ "有一票兄弟靠他吃飯，對他們來說，周董當然是要阿諛奉承的皇帝，長久下來，"
					+ "周杰倫也可能自以為是皇帝，但對社會大眾來説並非如此。\n\n梁文傑指出，我們"
					+ "政治人物常講「一張票一世情」，藝人也應該是「一張CD、一張門票一世票」，"
					+ "怎可人家因為人家支持你，就把自己捧上了天？他說，從小做劉德華的影迷到"
					+ "現在，還是見他彬彬有禮，這才令人讚賞。\n\n梁文傑歎道，「老蔣和毛澤東都"
					+ "不敢自稱皇帝，輪得到你周杰倫？」");
			System.out.println("plainContent=" + r.plainContent);
			System.out.println("markedContent=" + r.markedContent);
			// The int count is cast to float before dividing, so 3/4 prints 0.75; an empty output
			// gives 0/0 and prints NaN.
			System.out.println("POS=" + r.posCharCount + "/" + r.totCharcount
					+ "=" + (float) r.posCharCount / r.totCharcount);
			System.out.println("NEG=" + r.negCharCount + "/" + r.totCharcount
					+ "=" + (float) r.negCharCount / r.totCharcount);

			ArrayList<String> data = s.getTaggedSequence();
			for (String ss : data) {
				System.out.println(ss);
			}
		} else if (argv.length == 1) {
			// Lines are joined with a space, which check later turns into stopChar, so each line
			// break becomes one '_'.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(argv[0])));

			String line;
			StringBuffer buf = new StringBuffer();
			while ((line = br.readLine()) != null) {
				buf.append(line + " ");
			}
			br.close();

			SPRSet r = s.extract(buf.toString());

			System.out.println("plainContent=" + r.plainContent);
			System.out.println("markedContent=" + r.markedContent);
			System.out.println("POS=" + r.posCharCount + "/" + r.totCharcount
					+ "=" + (float) r.posCharCount / r.totCharcount);
			System.out.println("NEG=" + r.negCharCount + "/" + r.totCharcount
					+ "=" + (float) r.negCharCount / r.totCharcount);
		}
	}

	/**
	 * HTML fragments wrapped around each run of P- or N-tagged characters in markedContent; they
	 * are public, so callers can restyle before calling extract.
	 */
	public String posBeginTag = "<font color=green><b>";
	public String negBeginTag = "<font color=red><b>";
	public String posEndTag = "</b></font>";
	public String negEndTag = "</b></font>";
	/**
	 * Replacement for every character check rejects; it is static, so a change affects all
	 * instances.
	 */
	public static char stopChar = '_';

	public final String dll_path = System.getProperty("user.dir") + "\\model\\spr\\";
	public final String temp_path = System.getProperty("user.dir") + "\\temp\\";
	public final String encoding = "BIG5";
	public final String modelName = "op.sample1.model";
	public final String dllName = "spr.exe";
	
	private ArrayList<String> taggedSequence = new ArrayList<String>();	
	
	public CRFClassifierPlusPlus(){}

	SPRSet extract(String content) throws IOException {

		try {
			checkFileExist();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SPRSet result = new SPRSet();
		taggedSequence = new ArrayList<String>();
		result.plainContent = content;

		String ms = Long.toString(new Date().getTime());

		String tmp_path = temp_path;
		String in_fname = tmp_path + "tmp_" + ms + "_input.txt";
		String out_fname = tmp_path + "tmp_" + ms + "_output.txt";
		String batch_fname = tmp_path + "tmp_" + ms + ".bat";

		PrintWriter pw = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(in_fname), encoding), true);
		// Writes one character per line; check turns whitespace into stopChar, so no input line is
		// blank.
		for (int i = 0; i < content.length(); i++) {
			pw.println(check(content.charAt(i)));
		}
		pw.close();

		pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(
				batch_fname), encoding), true);
		// The batch changes into the model directory, then runs the tagger on the model and input
		// and redirects its stdout to the output file.
		pw.println("cd \"" + dll_path + "\"");
		pw.println(dllName + " -m \"" + dll_path + modelName + "\" \"" + in_fname
				+ "\" > \"" + out_fname + "\"");
		pw.println("exit");
		pw.close();

		Process p = Runtime.getRuntime().exec(new String[] { batch_fname });
		BufferedReader br = new BufferedReader(new InputStreamReader(p
				.getInputStream()));

		String line;
		// drain the process output until the batch file has finished
		while ((line = br.readLine()) != null) {
		}
		br.close();

		br = new BufferedReader(new InputStreamReader(new FileInputStream(
				new File(out_fname)), encoding));

		StringBuffer buf = new StringBuffer();
		StringBuffer htm = new StringBuffer();
		// "X" matches neither P nor N, so the first character closes nothing and opens a run only
		// if it is tagged P or N.
		String lasttag = "X";
		int TOT = 0;
		int NEG = 0;
		int POS = 0;

		while ((line = br.readLine()) != null) {
			// A blank line moves the pending buffer into htm without resetting lasttag, so a run
			// continues across it.
			if (line.trim().equals("")) {
				htm.append(buf);
				buf = new StringBuffer();
				continue;
			}

			// A line with no tab keeps an empty tag: it still counts toward TOT, is not added to
			// taggedSequence, and closes any open run.
			StringTokenizer st = new StringTokenizer(line, "\t");
			String chr = "";
			String tag = "";
			try {
				chr = st.nextToken();
				tag = st.nextToken();
				
				// put tagged sequence into list
				taggedSequence.add(chr+"\t"+tag);
				
			} catch (NoSuchElementException ne) {
				System.err.println("  WARNING");
			}

			TOT++;
			if (tag.equals("P")) {
				POS++;
			}
			if (tag.equals("N")) {
				NEG++;
			}

			// On a tag change the old run is closed, then the new one opened; e.g. A/P, B/P, C/N
			// gives posBeginTag AB posEndTag negBeginTag C.
			if (!lasttag.equals(tag)) {
				if (lasttag.equals("P")) {
					buf.append(posEndTag);
				}
				if (lasttag.equals("N")) {
					buf.append(negEndTag);
				}

				if (tag.equals("P")) {
					buf.append(posBeginTag);
				}
				if (tag.equals("N")) {
					buf.append(negBeginTag);
				}
			}

			buf.append(chr);
			lasttag = tag;
		}
		htm.append(buf);

		br.close();

		new File(in_fname).delete();
		new File(out_fname).delete();
		new File(batch_fname).delete();


		result.markedContent = htm.toString();
		result.totCharcount = TOT;
		result.posCharCount = POS;
		result.negCharCount = NEG;

		return result;
	}
	
	ArrayList<String> getTaggedSequence(){
		return this.taggedSequence;
	}

	/**
	 * Linear scan: ASCII letters, digits, the listed punctuation, space, tab, CR and LF become
	 * stopChar, and any other character returns unchanged, so 'a' gives '_' and '周' gives '周'.
	 */
	public static char check(char c) {
		String blacklist = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
				+ "1234567890!@#$%^&*(),./<>?;':\"[]\\{}|`-=~_+\n\r\t ";
		for (int i = 0; i < blacklist.length(); i++) {
			char x = blacklist.charAt(i);
			if (c == x) {
				c = stopChar;
				break;
			}
		}
		return c;
	}

	private void deleteDir(File dir) {
		File[] files = dir.listFiles();
		for (File f : files)
			f.delete();
	}

	/**
	 * Checks the temp folder, then the executable, then the model, throwing on the first that does
	 * not exist.
	 */
	private void checkFileExist() throws Exception {

		File f1 = new File(temp_path);
		if (f1.exists() == false)
			throw new Exception("[嚴重錯誤]:" + temp_path + " Not Exist");

		File f2 = new File(dll_path + dllName);
		if (f2.exists() == false)
			throw new Exception("[嚴重錯誤]:" + dll_path + dllName
					+ " Not Exist");

		File f3 = new File(dll_path + modelName);
		if (f3.exists() == false)
			throw new Exception("[嚴重錯誤]:" + dll_path + modelName
					+ " Not Exist");
	}

}
