/*
 * Finds named entities in a text by handing it to an external executable and parsing the tagged
 * text that the executable writes back. extract() filters the document character by character into
 * a Big5 temp file, then writes and runs a batch script that calls the executable. It reads the
 * executable's output file, deletes the three temp files, and passes the output to stat(). stat()
 * walks the output for the three tags held by NERSet, counts each entity found after a '[' and
 * records where it occurs in the original document; NERSet.dump then keeps only the types given to
 * addType. Callers set up an instance with addType, inputDocument and setLicenseReader before
 * calling extract() or run(), and then read getWeightList().
 */
package com.cylatra.tm.universalExtractor.subExtractor.NEExtractor;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.document.Term;
import com.cylatra.tm.document.TermComparator;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;
import com.cylatra.tm.universalExtractor.UniversalExtractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Name entity recognition 名詞辨識模組<br/>
 * 投入文件,經由外部 ner.exe 進行 Named Entity Recognition<br/>
 * 找出文件內含有的人名、地名等名詞<br/>
 */
public class NameEntityExtractor_Ner implements UniversalExtractor.SubExtractor {
	/**
	 * check() writes this character in place of every blacklisted character in the executable's
	 * input.
	 */
	private static char stopChar = '_'; // 黑名單字元一律替換成此字元

	/**
	 * Static, so it is shared by all instances and each constructor call overwrites it; it is
	 * joined directly with nerName, so it needs a trailing separator for checkFileExist to find
	 * the executable.
	 */
	private static String ner_path;

	/**
	 * The temp file names are this value with the prefix appended directly, so without a trailing
	 * separator the files land beside the folder instead of inside it.
	 */
	private String temp_path; // 路徑資訊

	/**
	 * Used both to write the input file and to read the output file, so both sides of the exchange
	 * agree on Big5.
	 */
	private final String encoding = "Big5"; // 導入編碼

	final String modelName = "Name.entity.model"; // 暫存檔檔名前綴

	final String nerName = "ner.exe"; // NER 執行檔名稱

	private String doc; // 來源文件

	/**
	 * extract() reassigns this field only after a run completes; until then it is the empty
	 * vector.
	 */
	private Vector<SemanticEntity> weightList = new Vector<SemanticEntity>(); // 回傳結果

	/**
	 * Being a set, repeated addType calls for the same type change nothing.
	 */
	private HashSet<SemanticType> types = new HashSet<SemanticType>(); // 欲找出之名詞類型

	/**
	 * Inside stat() a local NERSet of the same name shadows this field.
	 */
	private NameEntityExtractorNLPSetting_Ner ns; // 設定檔

	final boolean isCheckLicense = true;

	/**
	 * Must be set through setLicenseReader before extract, or checkLicense throws.
	 */
	protected LicenseReader licenseReader = null;

	/**
	 * 初始化名詞辨識模組,需要投入NameEntityExtractorNLPSetting_Ner類別
	 */
	public NameEntityExtractor_Ner(NameEntityExtractorNLPSetting_Ner ns) {
		this.ns = ns;
		// Assigning the static field also changes the path used by every other instance.
		ner_path = ns.ner_path;
		temp_path = ns.temp_path;
	}

	/**
	 * 欲找出的名詞類別
	 *
	 * @param semanticTypes
	 *            要取得的名詞類型為
	 */
	public void addType(SemanticType... semanticTypes) {
		for (SemanticType s : semanticTypes) {
			types.add(s);
		}
	}

	/**
	 * 執行NameEntityRecognition 之 萃取動作
	 *
	 * @throws Exception
	 */
	@Override
	public void extract() throws Exception {
		// Both checks run before any temp file is written, so a failure leaves nothing behind.
		checkFileExist();

		checkLicense();

		// The millisecond stamp ties the three files of one run together, e.g. temp_path plus
		// "Name.entity.modeltmp_123_input.txt" for a stamp of 123.
		String ms = Long.toString(new Date().getTime());

		// 開始產生需要的各個檔案路徑
		// 1.輸入檔
		String in_fname = temp_path + modelName + "tmp_" + ms + "_input.txt";
		// 2.輸出檔
		String out_fname = temp_path + modelName + "tmp_" + ms + "_output.txt";
		// 3.批次指令檔
		String batch_fname = temp_path + modelName + "tmp_" + ms + ".bat";

		// 產生此次要執行 NER 的輸入檔
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(in_fname), encoding), true);
		// doc must already be set by inputDocument. Filtering turns letters, digits, whitespace
		// and brackets into '_', so the input is one line and no '[' in the output comes from the
		// document itself.
		for (int i = 0; i < doc.length(); i++) {
			pw.print(check(doc.charAt(i)));
		}

		// Closing flushes the input before the executable reads it.
		pw.close();

		// 產生此次要執行 NER 的batch檔
		pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(
				batch_fname), encoding), true);
		// Changing into ner_path lets the executable be started by its bare name, with the model
		// argument "cityu" followed by the input and output paths.
		pw.println("cd " + ner_path);
		pw.println(nerName + " " + "cityu" + " " + in_fname + " " + out_fname);
		// Ends the command interpreter so that its output stream closes.
		pw.println("exit");
		pw.close();

		String line;

		// 執行batch檔,並讀完其標準輸出
		String cmd = "" + batch_fname + "";

		// The batch file path alone is the whole command.
		Process process = Runtime.getRuntime().exec(cmd);
		BufferedReader br = new BufferedReader(new InputStreamReader(process
				.getInputStream()));
		// The lines are discarded; reading to end of stream makes extract wait until the script
		// finishes and keeps the process from stalling on a full output pipe.
		while ((line = br.readLine()) != null) {
		}

		process.destroy();
		br.close();

		// 讀取CMD解出之結果
		br = new BufferedReader(new InputStreamReader(new FileInputStream(
				new File(out_fname)), encoding));
		// Each line gets a "\n" appended, so the text stat() scans always ends with a newline when
		// it is not empty.
		String output = "";
		while ((line = br.readLine()) != null) {
			output += line + "\n";
		}
		br.close();

		// 刪除相關暫存檔
		boolean delok = false;
		File inputFile = new File(in_fname);
		File outputFile = new File(out_fname);
		File batchFile = new File(batch_fname);
		delok = inputFile.delete();
		// A file that cannot be deleted now (still locked, or already gone) is left for the JVM to
		// delete at exit, so extract() does not spin on it.
		if (delok == false) {
			inputFile.deleteOnExit();
		}

		delok = outputFile.delete();
		if (delok == false) {
			outputFile.deleteOnExit();
		}

		delok = batchFile.delete();
		if (delok == false) {
			batchFile.deleteOnExit();
		}

		// 統計名詞出現的頻率
		weightList = stat(output).dump(types);
	}

	/**
	 * 統計 ner.exe 輸出中各類標籤所標出之名詞,<br/>
	 * 以及其出現次數與於原始文件中的位置<br/>
	 *
	 * @param output
	 *            傳入的字串
	 * @return 回傳實體模型 NERSet
	 */
	NERSet stat(String output) {
		// posit maps tag to entity to start offsets in doc, and map maps tag to entity to count.
		NERSet ns = new NERSet();
		HashMap<String, Hashtable<String, ArrayList<Integer>>> posit = new HashMap<String, Hashtable<String, ArrayList<Integer>>>();
		HashMap<String, Hashtable<String, Integer>> map = new HashMap<String, Hashtable<String, Integer>>();
		Hashtable<String, Integer> tmp1 = new Hashtable<String, Integer>();
		Hashtable<String, Integer> tmp2 = new Hashtable<String, Integer>();
		Hashtable<String, Integer> tmp3 = new Hashtable<String, Integer>();

		// All three tag tables are registered up front, so map.get(tag) is never null for a
		// matched tag; posit's inner tables are created lazily.
		map.put(ns.TAG[0], tmp1);
		map.put(ns.TAG[1], tmp2);
		map.put(ns.TAG[2], tmp3);

		int pos = 0;
		// pos_orig is where the next doc search starts; String.indexOf treats the initial -1 as 0.
		int pos_orig = -1;
		int doclength = output.length();
		// A 4-character window is compared with each tag. For a length of 10, pos runs 0..5;
		// because the output ends with "\n", a tag that ends a line is still reached.
		while (pos < (doclength - 4)) // 每次取 4 個字元比對標籤
		{
			String tag = "";
			boolean flag = false;
			String c = output.substring(pos, pos + 4); // 取第
			// pos～
			// pos+3
			// (含)
			if (c.equals(ns.TAG[0])) {
				tag = ns.TAG[0];
				flag = true;
			}
			if (c.equals(ns.TAG[1])) {
				tag = ns.TAG[1];
				flag = true;
			}
			if (c.equals(ns.TAG[2])) {
				tag = ns.TAG[2];
				flag = true;
			}

			// Not a tag, so the window slides one character.
			if (!flag) { // flag為false,代表不是標籤頭
				pos = pos + 1;
				continue;
			}// 非標籤頭
			else {
				Hashtable<String, Integer> tmp = map.get(tag);

				// 名詞位於標籤之前:自最近的 [ 之後起,至標籤前一個字元止
				int lpos = output.lastIndexOf("[", pos);
				// The entity runs from just after the nearest preceding '[' to the character
				// before the one that sits in front of the tag. With '[' at 3 and the tag at 9,
				// this is substring(4, 8), and character 8 is dropped. With no '[', lpos is -1 and
				// the entity starts at 0.
				String s = output.substring(lpos + 1, pos - 1);

				// Entities of zero or one character are ignored.
				if (s.length() <= 1) {
					pos = pos + 1;
					continue;
				} else {
					if (tmp.containsKey(s)) {
						// 更新出現次數
						int temp_pos = doc.indexOf(s, pos_orig); // 在原始文獻中，在第一次比對後尋找位置

						// The entity is skipped uncounted if doc has no occurrence at or after
						// pos_orig. This happens when a later occurrence is missing, or when the
						// entity contains '_' where doc had a filtered character.
						if (temp_pos == -1) {
							pos = pos + 1;
							continue;
						}

						// Count is raised only after the entity is located in doc.
						int tf = tmp.get(s);
						tmp.remove(s);
						tmp.put(s, new Integer(tf + 1));

						// Non-null, because the first sighting stored a list under this tag and
						// entity.
						ArrayList<Integer> poss = posit.get(tag).get(s);
						pos_orig = temp_pos;

						if (!poss.contains(temp_pos))
							poss.add(temp_pos);
						posit.get(tag).put(s, poss);

						map.put(tag, tmp);
						// The next search starts one past this occurrence's start, so repeated
						// mentions map to successive occurrences in order, overlaps included.
						pos_orig++;
					}

					else {
						// 第一次
						int temp_pos = doc.indexOf(s, pos_orig);

						if (temp_pos == -1) {
							pos = pos + 1;
							continue; // 找不到，直接進到下一回合比對
						}

						// The first sighting starts at a count of 1 only once it is located in
						// doc.
						tmp.put(s, new Integer(1));
						ArrayList<Integer> poss = new ArrayList<Integer>();
						pos_orig = temp_pos;
						poss.add(temp_pos);

						Hashtable<String, ArrayList<Integer>> table = posit
								.get(tag);
						if (table == null)
							table = new Hashtable<String, ArrayList<Integer>>();
						table.put(s, poss);
						posit.put(tag, table);
						map.put(tag, tmp);
						pos_orig++;
					}

					// Matches also advance by one, so scanning continues through the tag's own
					// characters.
					pos = pos + 1;

				}

			}

		}

		// list indices line up with TAG indices; each list holds that tag's entities sorted as
		// Terms.
		ns.list[0] = convertHashtableToVector(map.get(ns.TAG[0]));
		ns.list[1] = convertHashtableToVector(map.get(ns.TAG[1]));
		ns.list[2] = convertHashtableToVector(map.get(ns.TAG[2]));
		// A tag with no located entity has no entry here.
		ns.positions = posit;

		return ns;
	}

	// 將hashtable轉成vector
	static Vector convertHashtableToVector(Hashtable h) {
		// Keys are cast to String and values to Integer; an empty table gives an empty vector,
		// ordered by TermComparator.
		Vector terms = new Vector();
		Enumeration keys = h.keys();
		while (keys.hasMoreElements()) {
			String term = (String) keys.nextElement();
			int freq = (Integer) h.get(term);
			terms.addElement(new Term(term, freq));
		}

		Collections.sort(terms, new TermComparator());
		return terms;
	}

	/**
	 * 檢查是否為黑名單字元,是則換成 stopChar
	 *
	 * @param c
	 *            欲檢查的字元
	 * @return 檢查後的字元
	 */
	protected static char check(char c) {
		String blacklist = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!@#$%^&*(),./<>?;':\"[]\\{}|`─-=~_+\n\r\t 【】";

		// Linear search of the blacklist for each character; characters not listed, such as
		// full-width punctuation, pass through unchanged.
		for (int i = 0; i < blacklist.length(); i++) {
			if (c == blacklist.charAt(i)) {
				c = stopChar;
				break;
			}
		}
		return c;
	}

	/**
	 * 檢查檔案是否存在,否則以錯誤之方式提醒
	 *
	 * @throws Exception
	 */
	private void checkFileExist() throws Exception {
		// The temp folder is checked first, then the executable inside ner_path.
		File tempFile = new File(temp_path);
		if (!tempFile.exists()) {
			throw new Exception("[嚴重錯誤]:" + temp_path + " Not Exist");
		}

		File nerFile = new File(ner_path + nerName);
		if (!nerFile.exists()) {
			throw new Exception("[嚴重錯誤]:" + ner_path + nerName + " Not Exist");
		}
	}

	@Override
	public void inputDocument(String doc) {
		// Letters and digits only affect this length test; the stored doc keeps them. "Hello 123
		// 世界" trims to "世界", length 2, so doc becomes " ", which check() turns into a single '_'.
		String filterContent = doc.replaceAll("[A-Za-z0-9]", " ");
		if (filterContent.trim().length() < 10) {
			this.doc = " ";
		} else {
			this.doc = doc;
		}
	}

	@Override
	public Vector<SemanticEntity> getWeightList() {
		// Returns the field itself; extract replaces it with a new vector rather than changing it.
		return weightList;
	}

	@Override
	public void run() {
		// Only Exception is caught; an Error from extract still propagates.
		try {
			this.extract();
		} catch (Exception e) {
			// The error is only printed, so getWeightList() keeps its earlier value, empty before
			// any successful run.
			System.err.print("[" + this.getClass().getName() + "] Error:"
					+ e.getMessage());
		}
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is identity, which matches the inherited hashCode.
		if (obj == this) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setLicenseReader(LicenseReader licReader) {
		licenseReader = licReader;
	}

	protected void checkLicense() throws LicenseReaderException {
		// Checked in order: reader present, license valid, then the "Nlp/EntityExtractor" module
		// enabled; each failure throws LicenseReaderException.
		if (licenseReader == null) {
			throw new LicenseReaderException(
					"No LicenseReader : Please use the method \"setLicenseReader(LicenseReader licReader) to set up\" ");
		}
		if (licenseReader.checkLicense() == false) {
			throw new LicenseReaderException("模組沒有正確的授權 : " + this.getClass().getName());
		}

		boolean ok = licenseReader.checkModule("Nlp/EntityExtractor");
		if (!ok) {
			throw new LicenseReaderException("模組沒有正確的授權 : Nlp/EntityExtractor");
		}
	}

	/**
	 * Demonstrates the required order: settings, types, document, license reader, then extract.
	 * Because extract is called directly rather than through run, its exceptions leave main.
	 */
	public static void main(String[] argv) throws Exception {
		// 以設定檔建立名詞辨識模組
		NameEntityExtractor_Ner ne = new NameEntityExtractor_Ner(new NameEntityExtractorNLPSetting_Ner("./conf/TextMiner.ini"));

		// 欲找出解釋詞之名詞類別
		ne.addType(SemanticType.Name);
		ne.addType(SemanticType.Location);
		ne.addType(SemanticType.Organization);

		// 舉例文件來源
		String text = "陳大文 DW Chen 星河資訊 資源統合部副總經理\n面對日新月異的資訊技術發展及組織人員的快速成長，國內知識管理領導廠商─星河資訊除了運用該公司的eKM系統來管理相關的知識相關文件與資訊之外，近來更引進極光軟體的TS 5.0知識檢索系統，針對公司既有檔案伺服器的資料保存動作，提供內容搜尋機制，不僅將公司成立至今近十年來的資料做有效的管理，也讓許多封存的有價值資訊重見天日，使得許多新進員工，可以利用TS 5.0做為單一知識檢索入口，快速掌握前人的工作經驗與知識。而TS 5.0直覺式的介面與低廉的導入成本，也讓星河資訊的所有同仁，在不知不覺中使用了新的資訊利器，對於該公司的營運管理效率大幅提昇。\n企業最完整的資訊通常散落在最無法有效管理的檔案伺服器裡\n雖然本身是知識管理的專業廠商，星河資訊資源統合部副總經理陳大文也不諱言，知識管理工具的導入，對於有歷史的企業來說，並無法完全涵蓋企業的全部知識。「畢竟系統的導入有時間差的問題及選擇性的差別，最完整的知識其實還是散落在各個檔案伺服器及員工的工作本機中。」陳大文強調，對於公司MIS人員而言，最頭痛的問題即在於從企業成立至今的龐大資料，無法被有效管理的狀況。MIS傳統的檔案管理方式，不外乎建立一台檔案伺服器，提供足夠的空間讓員工自行使用。「在公司沒有一套完整的規範之下，公司員工又對於檔案伺服器已有直覺化的儲存資料習慣，讓檔案伺服器內的文件雜亂無比。」陳大文表示，通常員工都是根據個人的檔案命名邏輯，與自己習慣的自定分類，來做資料的儲存。不過這樣的資料儲存方式，隨著資料量日益龐大，卻成為MIS人員最頭痛的問題。\n「我們常常接到同仁的電話，要我們幫忙找一份重要的文件，但是卻連存放路徑，甚或檔名都不記得。」陳大文表示，多數同仁都只能提供一些關鍵字或資料，但是如何從上萬份檔案中，精準找出確定的文件，猶如大海撈針。尤其多數文件的命名常常是以個人的思考邏輯組成，或是關鍵字都必須比對過檔案內文才能知道，找資料成為最痛苦的工作，也浪費不少MIS人員與同仁的時間。\n「員工的人力與時間應該花在主要業務上，而不是浪費時間找尋文件。」-陳大文 DW Chen\nWindows 網路磁碟機 + TS 5.0知識檢索系統，就是最佳的入門文管系統\n「Windows 網路磁碟機 + TS 5.0知識檢索系統，就是最佳的入門文管系統。」陳大文這麼說。為了有效解決同仁在資料上搜尋與管理的問題，陳大文經過多家廠商的比較，選定了TS 5.0知識檢索系統。其高效率、準確的檢索能力，馬上節省了大部份的搜尋時間，進而提高了工作效率。「在50,000筆的龐大資料下，TS 5.0知識檢索系統僅僅只要花2秒時間，就可以精準又完整的將所要檢索的資料一次呈現。」陳大文說，比起人工方式一個個點開資料夾，再做每個檔案的人工比對的方式，TS 5.0知識檢索系統可以讓找資料變得輕鬆，同仁也可以將時間放在核心業務上，而不再為找資料所苦。\n徹底解決人員交接的資料疏漏問題\nTS 5.0知識檢索系統除了精準搜尋與完整呈現的效能，其對於各種異質資料源的搜尋能力，也同樣令陳大文大為讚賞。「有時因為職務異動的狀況，會有新進人員的交接，新人通常會大頻率地利用搜尋的功能，將各種可能的有用資料全部收集起來，類似上述情形，對於不同資料源的一次檢索，TS 5.0知識檢索系統就發揮了他的功能。」TS 5.0知識檢索系統除了可以搜尋不同伺服器的檔案資料，還可以同時檢索網站、資料庫，甚至連外部的資料也可以一併搜尋，「同仁不需要在不同搜尋系統間切換，不需要擔心檔案格式的問題，就可以完整的找出他們要的文件。」\n五分鐘系統導入、使用者直覺式操作，省時、省錢低門檻\n「對MIS而言，除了效能的主要考量，最重要的是可以快速導入，又能符合成本。」陳大文表示，TS 5.0知識檢索系統不但安裝容易，只要花五分鐘就可以快速完成，其操作介面平易近人，所有的員工可不需額外訓練就能馬上上手，使用門檻極低；更重要的是，不需要安裝額外軟硬體，即可上線運作，並且在不影響原先檔案伺服器的資料儲存架構下，發揮優秀的檢索能力。「基本上只要一安裝好，所有的同仁馬上就可以利用TS 5.0知識檢索系統找資料，這就是MIS部門最終想要的效果。」\n「員工的人力與時間應該花在主要業務上，而不是浪費時間找尋文件。」陳大文說。星河資訊僱請員工工作，絕對不希望將寶貴工作時間浪費在找資料中，為了讓員工的工作效率提高，TS 5.0知識檢索系統的導入，絕對是明智之舉。「快速地找到正確資料，幫助同仁處理日常事務，同時也能增進工作的效率與效能。」對星河資訊而言，找文件再也不是麻煩事，只要輕鬆一按，任何資料都找得到，同時達成了資料完整保存利用及人員知識能力快速交接的目標，同時大幅提昇營運管理效率。\n\n實際導入TS 5.0畫面\n顯示摘要\nTS 5.0幫助教授在浩瀚資料海中快速找到所需\n隨著電子化文件興起，加上企業營運過程中的資料量不斷增加，如何保存資料與管理，已成為現在企業能否繼續成長甚至是關乎其存續的重要關鍵。極光軟體始終相信一句話：「每個企業都該擁有精準的知識檢索能力」，這也是極光軟體提供快、狠、準的知識檢索系統 TS 5.0，帶給使用者智慧型的搜尋功能以及跨資料格式的分析能力的目的。而今，隨著學術發展的高度數位化，學術機構對於資料搜尋的強烈需求已不亞於一般企業，不管來自於文管類科系亦或是資管類系所，都以實際的肯定與鼓勵，帶給我們繼續前進的動力。\n資訊科系教授的親身體驗 ~ 實驗室管理的得力助手\n台大資訊管理所畢業的李博士從研究生時代起便長期以研究室為家，妥善利用眾多已畢業學長留下來的報告等相關重要文獻內容, 以及快速的建立研究計劃相關文件的檢索或查詢，一直是他研究生學術追求的重要目標。在企業界友人的推薦下，李助教試用了極光軟體的 TS 5.0 知識檢索系統，試用過後讓李助教感到相當興奮，他發現 TS5.0 可以協助他做到：\n實驗室歷年來研究成果管理\n許多實驗室的學生在畢業前匆忙留下諸如論文、報告、作業、讀書清單等學術資料，這些有用資訊卻因每個人分類名稱、索引管理方式的相同，讓日後需要參考的成員在搜尋過程備感辛苦。TS 5.0全文檢索功能讓這類大量、多樣且無從整理的資料源有了方便的搜尋依歸，實驗室可以快速地建立起索引，方便查詢。\n研究議題相關文獻管理\n老師與學生們常會建立研究主題相關的參考文件的書目、內文以及摘要或報告等，利用TS 5.0建立研究室專屬的文獻全文檢索，針對特定資料源內的研究主題做搜尋，不但方便老師學生們查詢與做檢索, 也避免過多的重複資料充斥在個別檔案空間裡。\n研究計劃的有效管理\n在研究室中老師經常會同時帶領許多的研究計劃，每個計畫均會產生大量的計劃書、成果、報告等文件，以及數據圖表等，不論是正在進行中或是已完成的研究計劃，目前都沒有一種很方便的查詢工具可以使用。TS 5.0正可以滿足這樣的需求，並可以針對Word、Excel、PowerPoint、PDF、HTML、XML甚至database等做檢索，讓各種研究計畫能被單一搜索入口有效管理。\n顯示摘要\n極光活動\n下載試用Aurora Search 5.0 極光知識檢索系統，奪獎金10萬！\n自2008/10/1起至2008/10/31止，只要下載TS 5.0 知識檢索系統試用版本進行試用，並回答題目至藍色小舖活動討論區寫下您的試用感想，極光將會選出最符合題目情境的試用心得前三名，最高可獲得獎金NT$100,000！還在等什麼？現在立即下載Aurora Search 5.0 極光知識檢索系統。\nHello ! Tech Ed 2008 ! 極光來囉 !\n台灣軟體界年度技術盛會Tech‧Ed 2008，23日上午在微軟全球副總裁Steve Guggenheimer 精采有趣的演說中揭開序幕，第一天現場便吸引超過2500人參與盛會，現場用萬頭鑽動來形容絕不誇張，工作人員將事前因颱風可能侵台所準備的七大備案拋諸腦後，與所有參與貴賓盡情投入這場年度軟體饗宴！\n\n我們笑稱，極光來了，颱風也該退避三舍！Tech‧Ed 2008的主題是：「學習、連結與探索（Learn、Connect、Explore）」，對極光而言，今年確實也是個重新學習、加強連結以及探索市場趨勢的一年。今年極光以一系列整合性的搜尋解決方案做為參展的重點，包括從前端的紙本文件數位化開始，然後利用 MOSS索引機制搭配 Aurora OCR IFilter 增益集，將電子化紙本文件檔案經由 OCR 辨識後建立索引，最後再搭配極光中文搜尋增益集來進行電子畫紙本文件檔案的全文搜索，強大的搜尋功能讓使用者不但可以搜尋到含有搜尋字串的電子化紙本文件，還可以搜尋到 OCR 辨識錯誤而形成的同形字。\n\n我們此次有幸成為微軟的BPIO特別夥伴，可在微軟的 MOSS Server 上提供各式的加值服務，除了微軟特別協助以抽獎來利誘參加者參觀我們的攤位之外，也由於極光的解決方案實在對企業用戶而言實在是太有吸引力了，極光的攤位總是擠滿詢問與觀看Demo的人群，看著我們的顧問群無間斷的替來賓講解著產品的特性與操作守則，問卷也不停的傳進來，當然，我們精美可愛的紀念品也居功厥偉。\n\n極光非常重視此次Tech‧Ed 2008 的盛會，除了攤位上有全方位解決方案的展示之外，也參與了今年首度舉辦的互動式說明會，利用簡單的簡報與近距離互動讓有興趣的群眾能更理解我們的產品訴求，在中午吃飯時間這個冷門時段，極光的互動是座談會依舊吸引了近30位貴賓蒞臨與我們互動，極光的產品魅力可見一般。\n重頭戲還有極光兩位首席技術顧問受邀於貴賓廳對著近 200 人所演講的主題：「你要找什麼？Microsoft Office SharePoint Server 2007 的企業搜尋功能」。內容精采讓台下觀眾始終聚精會神，直到演講完畢後都還有許多人圍著講師發問問題，久久不肯離去。\n除了嚴肅正經的議題之外，極光也希望帶給與會者歡樂與難忘的參與感與回憶，我們派出了全場獨有的 4 個極光造型人偶，除了現場發送資料講義與小贈品之外，也可以與熱情的群眾合影留念。看著人手一袋極光資料袋的景觀，以及川流不息的攤位人潮，加上舞台活動時大家賣力喊著「極光！極光！」時的熱情，我們知道，今年我們沒有白來，我們已經盡力將極光最好的都傳遞給大家了。感謝微軟！感謝大家！我們明年 Tech‧Ed 2009 再會！";
		// The sample text has far more than ten characters that are not letters or digits, so
		// inputDocument keeps it as given.
		ne.inputDocument(text);

		// 設定授權資訊
		LicenseReader lic = new LicenseReader("./license/ENLPUniversalLicense.rg");
		// Set before extract, or checkLicense rejects the run.
		ne.setLicenseReader(lic);

		// 執行萃取解釋詞模組
		ne.extract();

		// 取得萃取結果
		Vector<SemanticEntity> entities = ne.getWeightList();
		// Prints whatever NERSet.dump kept for the three requested types.
		for (SemanticEntity s : entities) {
			System.out.println(s);
		}
	}

}
