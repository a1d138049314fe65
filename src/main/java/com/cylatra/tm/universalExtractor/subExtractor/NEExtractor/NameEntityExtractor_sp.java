/*
 * Finds Name, Location and Organization entities in text with a MALLET CRF model taken from the
 * setting object. inputDocument keeps the raw text, replaces spaces, brackets and other character
 * classes, splits the text into sentences at "。" and writes each sentence as one character per
 * line. extract feeds those lines through the pipe one sentence at a time, decodes the label
 * sequence into entities with absolute character offsets, merges and de-duplicates them, then
 * folds shorter entities into longer ones found around the same spots. Calls must go
 * inputDocument, then extract, then getWeightList, since extract empties the sentence lists when
 * it finishes.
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

public class NameEntityExtractor_sp implements UniversalExtractor.SubExtractor {
	/**
	 * Demo run: loads the model from the settings file, asks for all three entity types, extracts
	 * from one sample article, and prints each entity along with the model load time and the total
	 * time in whole seconds.
	 */
	public static void main(String[] argv) throws Exception {
		Date stime = new Date();
		NameEntityExtractor_sp ne = new NameEntityExtractor_sp(new NameEntityExtractorNLPSetting_sp("./conf/TextMiner.ini"));
		System.out.println("[Loading NameEntity Model] " +(new Date().getTime()-stime.getTime())/1000+" sec.");
		ne.addType(SemanticType.Name);//人名
		ne.addType(SemanticType.Location);//地點
		ne.addType(SemanticType.Organization);//組織
		String text = "周渝民（仔仔）應邀為日本第一品牌爽健美茶「黑覺醒烏龍複合茶」在台上市代言。（記者王大明╱攝影） 記者林小華╱台北報導<BR>亞洲巨星周渝民（仔仔）私底下相當低調，就連玩線上遊戲要與人交談，都選擇用變聲器來扮男扮女。不過關於緋聞的問題他顯得有些困惑，透露自己平常是不看八卦的，但他也坦言自己是個「渴望戀愛感覺的人」。<BR>仔仔昨（31日）為代言新的烏龍複合茶出席記者會，這次為了呈現更Man的味道他也開始勤練肌，笑說自己胸圍大了兩吋。不過當被問到近期關於他和阿寶（曾寶儀）奉子成婚的消息，讓他顯得一頭霧水，因為自己平常不看娛樂版面，公司的人覺得太誇張也乾脆直接忽略，而且兩人首次見面是在《殺手歐陽盆栽》前製期，之後根本很少見面！<BR>▲仔仔代言複合茶飲，Man味十足。（記者王大明╱攝影）<BR>至於先前和喻虹淵的緋聞，他則說「小淵是很好的好朋友」，其實有八卦要傳時，「朋友」都會先打來給他，意指事發前喻虹淵已有先告訴他了，不過兩人都覺得這個八卦「很瞎」。仔仔也說知道「當事人」是誰，只是對方跟他有很多相似，跟他一樣是30歲、一樣是雙子座、剛好也有一台「藍寶堅尼」。<BR>對於緋聞或是有交往對象，仔仔說若有的話也很想公開，但又覺得若是承認有，又會在意是否長久，所以他寧可不多提。不過他也說到，下次公開時，應該就是要結婚的對象了，因為他其實也是個「渴望有戀愛感覺」的人。<BR>▲仔仔說下次公開戀情時，應該就是要結婚的對象了。（記者王大明╱攝影）<BR>私底下喜歡享受自己空間的仔仔，透露自己就連手機都不愛碰，頂多看到未接來電時再回覆，若是他沒接電話，他也比較喜歡收簡訊，而不愛APP，原因是「這樣看APP的話會留下上線時間」。低調的他就連玩線上遊戲要與人對話，都買個「變聲器」來和別人溝通。面對即將到來的生日，他還是以一貫的態度來面對生活，但言談之間不難看出，現在的他在心境上也有了不少改變。 關鍵字: 仔仔 周渝民 曾寶儀 喻虹淵 爽健美茶 黑覺醒 ※【NOW娛樂】粉絲頁成立囉！快來按讚加入粉絲團，每天給你最快最有趣的星鮮事。";
		System.out.println("文章字數: "+text.length());
		ne.inputDocument(text);
		LicenseReader lic = new LicenseReader("./license/ENLPUniversalLicense.rg");
		ne.setLicenseReader(lic);
		ne.extract();
		Vector<SemanticEntity> v = ne.getWeightList();
		System.out.println(text);
		for(SemanticEntity s:v){
			System.out.println(s);
		}  
		
		System.out.println("[extractor NameEntity] " +(new Date().getTime()-stime.getTime())/1000+" sec.");
	}
	
	/**
	 * Replacement character for filtered input; inputDocument puts it in place of spaces and other
	 * matched characters, and check maps blacklisted characters to it.
	 */
	private static char stopChar='_';
	boolean debug=false;
	InstanceList test;
	private CRF crf;
	NameEntityExtractorNLPSetting_sp ns;
	/**
	 * Results of the last extract call; getWeightList hands out this same vector, so a later
	 * extract clears and refills what callers already hold.
	 */
	private Vector<SemanticEntity> weightList = new Vector<SemanticEntity>();
	/**
	 * Entity types to report; getResult skips labels of any type not in this set, so with an empty
	 * set nothing is found.
	 */
	private HashSet<SemanticType> types = new HashSet<SemanticType>();
	final boolean isCheckLicense=false; 
	protected LicenseReader licenseReader = null;
	
	/**
	 * docSet holds each sentence with its "。" restored, and newdocSet holds the same sentence in
	 * the one-character-per-line form fed to the pipe; both share an index and are emptied by
	 * clearContent.
	 */
	ArrayList<String> docSet = new ArrayList<String>();
	ArrayList<String> newdocSet = new ArrayList<String>();
	/**
	 * Raw input text; filterResult reads windows of it around each occurrence, which is why
	 * sentence offsets must line up with it.
	 */
	private String document;
	
	/**
	 * Constructor.
	 * @param ne setting holding the loaded CRF model and test pipe
	 */
	public NameEntityExtractor_sp(NameEntityExtractorNLPSetting_sp ne) {
		// The model and the instance list are the setting's own objects, not copies, so every
		// extractor built on one setting works on the same list.
		ns = ne;
		crf = ne.crf;
		test = ne.test;
	}
	
	/**
	 * Add extract type.
	 * 
	 * @param semanticTypes
	 */
	public void addType(SemanticType... semanticTypes) {
		for(SemanticType s:semanticTypes)
			types.add(s);
	}

	public void extract() throws Exception {
		weightList.clear();
		checkLicense();
		int index=0;
		Vector<SemanticEntity> v=new Vector<SemanticEntity>();
		Sequence input;
		Sequence predOutput;
		
		// Each sentence goes through the pipe alone: it is added, read back at position 0 and
		// removed, which keeps the list empty for the next sentence and assumes the list starts
		// empty.
		for (int number = 0; number < newdocSet.size(); number++) {
			test.addThruPipe(new ArrayIterator(new String[] { newdocSet.get(number) }));
			Instance instance = test.get(0);
			test.remove(0);
			input = (Sequence) instance.getData();
			predOutput = crf.transduce(input);
			// offset of this sentence within the whole text
			if(number > 0) index = index + docSet.get(number - 1).length();
			// Offsets add up the lengths of earlier sentences including their "。": with sentences
			// "甲乙。" and "丙丁。", the second starts at 3, matching its place in document.
			v.addAll(this.getResult(predOutput, docSet.get(number),index));
		}
		// Merging runs per type before de-duplication; the toString set then keeps only the first
		// of any entities that print the same.
		v =  mergeTypeIndex(v);
		HashSet<String> set=new HashSet<String>();
		for(SemanticEntity se:v){
			if(!set.contains(se.toString())){
				set.add(se.toString());
				getWeightList().add(se);
			}
		}
		// filterResult edits and returns the same vector. clearContent then empties the sentence
		// lists, so a second extract without a new inputDocument yields an empty result.
		weightList=filterResult(weightList);
		clearContent();
	}
	
    /**
     * Sorts entities into Name, Location and Organization groups, runs IndexMerger.mergeIndex on
     * each, and refills the caller's vector with the results in that order; entities of any other
     * type are dropped.
     */
    private Vector<SemanticEntity> mergeTypeIndex(Vector<SemanticEntity> v){
        Vector<SemanticEntity> v_name=new Vector<SemanticEntity>();
        Vector<SemanticEntity> v_loc=new Vector<SemanticEntity>();
        Vector<SemanticEntity> v_org=new Vector<SemanticEntity>();
        for(SemanticEntity se:v){
            if(se.type.equals(SemanticType.Name))
                v_name.add(se);
            else if(se.type.equals(SemanticType.Location))
                v_loc.add(se);
            else if(se.type.equals(SemanticType.Organization))
                v_org.add(se);
        }
        v.clear();
        v.addAll(IndexMerger.mergeIndex(v_name));
        v.addAll(IndexMerger.mergeIndex(v_loc));
        v.addAll(IndexMerger.mergeIndex(v_org));
        return v;
    }
	
	/**
	 * The first pass builds a map from the longest contents to their positions in v: content
	 * already inside a key is skipped, content containing a key replaces that key, and anything
	 * else is added. For "周渝" then "周渝民", the map ends up holding only "周渝民". Only the first
	 * matching key is acted on, and types are not compared.
	 */
	private Vector<SemanticEntity> filterResult(Vector<SemanticEntity> v){
		int tag;
		String tmp=null;
		HashMap<String, Integer> Ner=new HashMap<String, Integer>();
		for (int i=0; i<v.size(); i++){
			tag=0;
			tmp="";
			Set<Map.Entry<String, Integer>> EntrySet=Ner.entrySet();
			for (Map.Entry<String, Integer> Entry1 : EntrySet){
				if (Entry1.getKey().indexOf((v.get(i)).content)!=-1){
					tag=1;
					break;
				} 
				else if ((v.get(i)).content.indexOf(Entry1.getKey())!=-1){
					tag=2;
					tmp=Entry1.getKey();
					break;
				}
			}
			if (tag==1){
				
			}else{
				if (tag==2){
					Ner.remove(tmp);
					Ner.put((v.get(i)).content, i);
				} else{
					Ner.put((v.get(i)).content, i);
				}
			}
		}
		if (debug) System.out.println("********************************");
		Set<Map.Entry<String, Integer>> EntrySet=Ner.entrySet();
		// Every entity's content lies inside some key, at least its own; with its own key
		// sublength is 0, so the sublength>0 test leaves it alone.
		for (int i=0; i<v.size(); i++){
			for (Map.Entry<String, Integer> Entry1 : EntrySet){
				if (Entry1.getKey().indexOf((v.get(i)).content)!=-1){
					String[] or_index=(v.get(i)).index_Position.split(";");
					HashSet<String> replace=new HashSet<String>();
					int l, r, sublength;
					String index;
					Vector<Integer> update=new Vector<Integer>();
					for (String org_word_position : or_index){
						// Each occurrence is widened by the length difference on both sides and
						// clamped to the document. For short "周渝" at 10 and key "周渝民", sublength
						// is 1 and the window is document[9,13); if "周渝民" starts at the window's
						// offset 1, position 10 is claimed and 10 is recorded as a start for the
						// long entity.
						sublength=Entry1.getKey().length()-(v.get(i)).content.length();
						l=Integer.parseInt(org_word_position)-sublength;
						if (l<0) l=0;
						r=Integer.parseInt(org_word_position)+(v.get(i)).content.length()+sublength;
						if (r>document.length()) r=document.length();
						String target=document.substring(l, r);
						if (target.indexOf(Entry1.getKey())!=-1 && sublength>0){
							if (debug) System.out.println(target);
							replace.add(org_word_position);
							update.add(l+target.indexOf(Entry1.getKey()));
						}
					}
					// If every occurrence is claimed, the short entity is blanked here and dropped
					// by the removal loop below. Its positions and count move to the longer
					// entity, and no other key is tried, as every key holds the blank content.
					if (replace.size()==or_index.length && replace.size()>0){
						if (debug) System.out.println((v.get(i)).content+" "+(v.get(i)).type+" "+(v.get(i)).index_Position);
						SemanticEntity t_short=v.get(i);
						t_short.content="";
						SemanticEntity t_long=v.get(Entry1.getValue());
						index=""+t_long.index_Position+";";
						for (int j=0; j<update.size(); j++){
							index=index+update.get(j);
							if (j+1<update.size()) index=index+";";
						}
						t_long.index_Position=index;
						t_long.score=t_long.score+update.size();
						break;
					}
					else if (replace.size()!=or_index.length && replace.size()>0){
						if (debug) System.out.println((v.get(i)).content+" "+(v.get(i)).type+" "+(v.get(i)).index_Position);
	    				String[] index_po=(v.get(i)).index_Position.split(";");
	    				index="";
	    				StringBuffer remove=new StringBuffer();
	    				for (String position : index_po){
	    					boolean flag=false;
	    					for (String s : replace){
	    						if (position.equals(s)) flag=true;
	    					}
	    					if (flag==false)
	    						remove.append(position+";");
	    				}
	    				remove.deleteCharAt(remove.length()-1);
	    				index=remove.toString();
	    				SemanticEntity t_short=v.get(i);
	    				t_short.index_Position=index;
	    				t_short.score=t_short.score- replace.size();
	    				
	    				SemanticEntity t_long=v.get(Entry1.getValue());
	    				index=""+t_long.index_Position+";";
						for (int j=0; j<update.size(); j++){
							index=index+update.get(j);
							if (j+1<update.size()) index=index+";";
						}
						t_long.index_Position=index;
						t_long.score=t_long.score+update.size();
					}
				}
			}
		}
		// Blanked entities are removed here; stepping i back keeps the element that shifted into
		// slot i from being skipped.
		for (int i=0; i<v.size(); i++){
			SemanticEntity s=v.get(i);
			if (s.content.equals("")) {
				v.remove(i);
				i--;
			}

		}
		IndexMerger.mergeIndex(v);
		return v;
	}
	
	/**
	 * Scans the blacklist linearly and returns stopChar if the character appears in it, otherwise
	 * returns the character unchanged.
	 */
	public static char check(char c){
		String blacklist="ａｂｃｄｅｆｇｈｉｊｋｌｍｎｏｐｑｒｓｔｕｖｗｘｙｚＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺabcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!@#$%^&*(),./<>?;':\"[]\\{}|`-=~_+　\n\r\t ";
		for (int i=0; i<blacklist.length(); i++){
			if (c==blacklist.charAt(i)) {
				c=stopChar; 
				break;
			}
		}
		return c;
	}

    @Override
    public void inputDocument(String doc) {
		clearContent();
        document = doc;
		// Each pattern matches a single character and puts a single character in its place, so the
		// text keeps its length and sentence offsets still line up with document.
		doc = doc.replaceAll(" |　| ", String.valueOf(stopChar)).replaceAll("[(|)]", "、").
		        replaceAll("[\\x4e00-\\x9fa5]|[\\x00-\\xff]|[ａ-ｚＡ-Ｚ０-９]|[：；！？／]", String.valueOf(stopChar));
		String[] sentences = null;
		String split_word = "。";
		// split drops trailing empty strings, and each piece gets "。" added back, so a text not
		// ending in "。" gains one extra character, at its end.
		sentences = doc.split(split_word);
		String content;
		for (String sentence : sentences) {
			content = "";
			for (int k = 0; k < sentence.length(); k++) {
				content += String.valueOf((sentence.charAt(k)));
			}
			content += split_word;
			docSet.add(content);
			StringBuilder s = new StringBuilder();
			for (int k = 0; k < content.length(); k++) {
				char c = content.charAt(k);
				s.append(c);
				// One character per line, each with an " O" label. For example, "周渝。" becomes
				// "周 O\n渝 O\n。 O\n".
				s.append(" O\n");
			}
			newdocSet.add(s.toString());
		}
	}

	/**
	 * Turns one sentence's label sequence into entities, assuming one label per character. Labels
	 * of unrequested types and "X" labels are skipped. A label ending in B or S records the
	 * absolute start, every other character is appended to the current word, and a label ending in
	 * E or S closes the word under the text before "_". For "仔仔" at offset 120 labelled name_B,
	 * name_E, the "name" entry gains "仔仔,120".
	 */
	private Vector<SemanticEntity> getResult(Sequence pre_out, String content, int temp_index){
		String pred_tempWord = "", pred_tempLabel = "";
		HashMap<String, String> queryResult = new HashMap<String, String>();
		int index = 0;
        char[] chars = content.toCharArray();
        for(int i = 0; i < chars.length; i++){
        	String word=String.valueOf(chars[i]);
            String preLabel = pre_out.get(i).toString();
            if(debug) System.out.println("index : " + (i+temp_index) + "\t" +
            "word : " + word + "\t" + "preLabel : " + preLabel);
            if(((preLabel.contains("name")) && (!types.contains(SemanticType.Name)))||
               ((preLabel.contains("location")) && (!types.contains(SemanticType.Location)))||
               ((preLabel.contains("organization")) && (!types.contains(SemanticType.Organization)))){
                continue;
            }
            Boolean flag = false;
            if (preLabel.endsWith("S") || preLabel.endsWith("B")){
            	index = i+temp_index;
            }
            if (preLabel.equals("X")) {
            	continue;
            }else{
            	pred_tempWord += word;
            	if (preLabel.endsWith("E") || preLabel.endsWith("S")){
            		pred_tempLabel = preLabel.substring(0,preLabel.indexOf("_"));
            		flag = true;
            	}
            }
            if (flag){
            	if (queryResult.containsKey(pred_tempLabel)){
            	    // 以 | 分隔各筆, 每筆為 詞,起始位置
            		queryResult.put(pred_tempLabel, queryResult.get(pred_tempLabel) +"|"+ pred_tempWord + "," + index);
            	}
            	else {
            		queryResult.put(pred_tempLabel,pred_tempWord + "," + index);
            	}
            	pred_tempWord = "";
            	pred_tempLabel = "";
            }
        }
         return convertHash2Vector(queryResult);
    }

    /**
     * 組裝
     */
	Vector<SemanticEntity> convertHash2Vector(HashMap<String, String> map){
		Vector<SemanticEntity> v=new Vector<SemanticEntity>();
		for(String key:map.keySet()){
			SemanticType type=null;
			if(key.equals("name")) type=SemanticType.Name;
            if(key.equals("location")) type=SemanticType.Location;
            if(key.equals("organization")) type=SemanticType.Organization;
			String[] word_index = map.get(key).split("\\|");
			String index;
			String word;
			String temp[];
			HashMap<String, String> tmp = new HashMap<String, String>();
			for (String aWord_index : word_index) {
				temp = aWord_index.split(",");
				word = temp[0];
				index = temp[1];
				if (word.length() >= 2){
					if (!tmp.containsKey(word)) {
						tmp.put(word, index);
					} else {
						tmp.put(word, tmp.get(word) + ";" + index);
					}
				}
			}
			for(String term:tmp.keySet()){
				if(type==null) continue;
				SemanticEntity e=new SemanticEntity(term, tmp.get(term).split(";").length, type);
				e.index_Position=tmp.get(term);
				v.add(e);
			}
		}
		return v;
	}
	
    private void clearContent() {
        docSet.clear();
        newdocSet.clear();
    }
	
	/**
	 * Get Result
	 * @return Vector
	 */
	public Vector<SemanticEntity> getWeightList() {
		// Returns the live result vector, not a copy.
		synchronized(weightList){}
		return weightList;
	}
	
	/**
	 * Runs extract under this object's lock; any failure is only printed to standard error, and
	 * the sentence lists are not cleared in that case.
	 */
	public void run() {
		try {
			synchronized(this){
				extract();
			}
		} catch (Exception e) {
			System.err.print("["+getClass().getName()+"] Error:"+e.getMessage());
		}
	}
	
	public int hashCode(){
		return super.hashCode();
	}
	
	/**
	 * Identity equality, consistent with the inherited Object hashCode.
	 */
	public boolean equals(Object obj){
		if(obj==this) return true;
		return false;
	}
	
	public void setLicenseReader(LicenseReader licReader){
		this.licenseReader=licReader;
	}
	
	/**
	 * Called first by extract; its body is empty here, so extraction never stops for licensing
	 * unless a subclass overrides it.
	 */
	protected void checkLicense() throws LicenseReaderException{
	}
}
