/*
 * Finds person names in one text by running two name sub-extractors side by side, each set to the
 * Name type. inputDocument hands the same text to both, extract runs them in turn, and
 * getWeightList joins their results with ne's ahead of ner's, merges index positions and keeps
 * only the first entity for each name. setLicenseReader passes one reader on to both, and callers
 * give input and license before extract and read results after it.
 */
package com.cylatra.tm.universalExtractor.subExtractor.NEExtractor;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.universalExtractor.IndexMerger;
import com.cylatra.tm.universalExtractor.UniversalExtractor;
import com.cylatra.tm.universalExtractor.UniversalNLPSetting;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * 結合 NameEntityExtractor_sp 與 NameEntityExtractor_Ner 擷取人名<br>
 * Usage:<br>
 * <br>
 * NameExtractor ne = new NameExtractor(nlpSetting); <br>
 * <br>
 * 寫入 license reader<br>
 * ne.setLicenseReader(licenseReader)<br>
 * <br>
 * ne.inputDocument(content)<br>
 * ne.extract()<br>
 */
public class NameExtractor implements UniversalExtractor.SubExtractor {

	private NameEntityExtractor_sp ne;
	private NameEntityExtractor_Ner ner;
	private String doc;
	private HashSet<SemanticType> types = new HashSet<SemanticType>();

	public NameExtractor(UniversalNLPSetting ns) {
		ne = new NameEntityExtractor_sp(ns.nameExtractor_nlpsetting_sp);
		ner = new NameEntityExtractor_Ner(ns.nameExtractor_nlpsetting_ner);

		ne.addType(SemanticType.Name);
		ner.addType(SemanticType.Name);
	}

	@Override
	public void run() {
		try {
			extract();
		} catch (Exception e) {
			// An exception from extract is printed to standard error, with no trailing newline,
			// and goes no further, so run returns normally even when a sub-extractor failed.
			System.err.print("[" + this.getClass().getName() + "] Error:"
					+ e.getMessage());
		}
	}

	@Override
	public void inputDocument(String doc) {
		this.doc = doc;
		ne.inputDocument(doc);
		ner.inputDocument(doc);
	}

	@Override
	public void extract() throws Exception {
		// ne runs first, so its results stay when ner fails (as it does without ner.exe).
		ne.extract();
		ner.extract();
	}

	@Override
	public Vector<SemanticEntity> getWeightList() {
		Vector<SemanticEntity> weightlist_ner = ner.getWeightList();
		Vector<SemanticEntity> weightlist_ne = ne.getWeightList();

		Vector<SemanticEntity> v = new Vector<SemanticEntity>();
		// ne's entities go in first, so when both find the same name the dedupe below keeps ne's
		// entity.
		v.addAll(weightlist_ne);
		v.addAll(weightlist_ner);

		// 合併索引位置
		IndexMerger.mergeIndex(v);

		// 移除重複的名稱, 只保留第一個出現者
		HashMap<String, Integer> filter = new HashMap<String, Integer>();
		// Removing at i shifts the next entity into slot i, so i is stepped back to read it. For
		// contents A, B, A, C: at i = 2 the second A is removed, i becomes 1, the loop moves to 2
		// and reads C. Only content is compared, not score or type.
		for (int i = 0 ; i < v.size() ; i++) {
			SemanticEntity s = v.get(i);
			if (filter.get(s.content) == null) {
				filter.put(s.content, 1);
			} else {
				v.remove(i);
				i = i - 1;
			}
		}

		return v;

	}

	@Override
	public void setLicenseReader(LicenseReader licReader) {
		this.licenseReader = licReader;
		ne.setLicenseReader(licenseReader);		
		ner.setLicenseReader(licenseReader);
	}

	
	/**
	 * Null until setLicenseReader is called; the same reader is handed to both sub-extractors.
	 */
	protected LicenseReader licenseReader = null;

	@Override
	public int hashCode() {
		// Every instance gives the same hash code; equals is not overridden, so two instances are
		// still distinct keys in a hash-based collection.
		return 8888;
	}

	public static void main(String[] args) throws Exception {
		Date stime = new Date();

		NameExtractor ne = new NameExtractor(
				new UniversalNLPSetting("./conf/TextMiner.ini"));

		// The elapsed time here covers reading the settings and building both sub-extractors.
		System.out.println("[Loading NameEntity Model] "
				+ (new Date().getTime() - stime.getTime()) / 1000 + " sec.");

		String text = "一、犯罪嫌疑人，陳雅君查有強盜刑案資料，業工。" +
				"二、犯罪嫌疑人，陳雅君，明知詐欺集團係以銀行帳戶及電話做為詐騙聯絡及洗  " +
				"錢工具，竟意圖為自己不法之所有，涉嫌將所有０９８７６５４３２１號行動電話提供予詐欺集團使用，\" +\n *           \"" +
				"詐欺集團取得謝嫌之行動電話號碼後，即於奇摩０８０聊天網站與被害人聊天佯稱可以外出見面援交行使詐騙，\" +\n *           \"" +
				"致使被害人李小芬信以為真，復於上記犯罪時、地，詐騙集團以犯罪聯絡工具０９８７６５４３２１號電話通知被害人李小芬說\" +\n *           \"" +
				"要先到銀行自動櫃員機確認身份，被害人遂依照指示操作將新台幣２７０００元金額匯入另嫌疑人，" +
				"陳雅君所開立之第一商業銀行桃園\" +\n *           \"" +
				"大園分行『帳號：０８８８８８８８８８８』帳戶內，被害人將錢匯入後始發覺受" +
				"騙，涉有幫助詐欺罪嫌。" +
				"三、案經被害人李小芬知遭詐騙後，檢具相關資料向本分局博愛四路派出所報案，據以調查。" +
				"四、詢據犯罪嫌疑人王小明坦承上述犯行不諱，並供稱：\" +\n *           \"" +
				"「該行動電話門號是渠親自向亞太電信公司申請０９１９８８８８８８號行動電話後，即將該ＳＩＭ卡以新台幣５００元之代價賣給１名年約２０－３０歲不詳姓名之男子，是因為沒有工作才會將門號賣掉等語。」，\" +\n *           \"" +
				"案有調查筆錄、被害人報案資料、通聯調閱查詢單等附卷可稽，顯有詐欺之嫌。" +
				"五、另嫌疑人，陳雅君本分局業以高市警左分偵字０９９００７７５５５號移送台灣高雄地方法院檢察署偵辦，併予敘明。\";";
				
		System.out.println("文章字數: " + text.length());

		ne.inputDocument(text);
		
		LicenseReader lic = new LicenseReader("./license/ENLPUniversalLicense.rg");
		ne.setLicenseReader(lic);
		
		ne.extract();

		Vector<SemanticEntity> v = ne.getWeightList();

		System.out.println(text);
		for (SemanticEntity s : v) {
			System.out.println(s);
		}

		System.out.println("[extractor NameEntity] " + ((new Date().getTime() - stime.getTime())) / 1000 + " sec.");
	}
}
