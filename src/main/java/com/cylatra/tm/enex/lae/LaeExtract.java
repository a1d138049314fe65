/*
 * Finds address, education and location phrases in a document using keyword dictionaries. Each
 * dictionary is an inverted radix tree that is decrypted and deserialized from the classpath.
 * Address keywords are extended by a regex that reads the lane, alley, number, floor and room text
 * following them. Matching then runs in the order address, education, location over one shared
 * copy of the text, and each match is overwritten with underscores so a later category cannot
 * claim it again. The expected call order is loadModel, then setType for each wanted type, then
 * inputDocument, then extract or call, and finally getWeightList.
 */
package com.cylatra.tm.enex.lae;

import com.googlecode.concurrenttrees.common.Iterables;
import com.googlecode.concurrenttrees.radixinverted.ConcurrentInvertedRadixTree;
import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.enex.EntityExtractor;
import com.cylatra.tm.enex.IndexMerger;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 一個可以抓地點，地址和教育程度的演算法。<br>
 * Summary: 一個可以抓地點，地址和教育程度的演算法。<br>
 */
public class LaeExtract implements EntityExtractor.SubExtractor {


	/**
	 * 最終結果的物件<br>
	 * Summary: 作為存放Result的物件<br>
	 */	
	protected Vector<SemanticEntity> weight_list = new Vector<SemanticEntity>();
	
	/**
	 * Holds the raw input. Result keywords are cut from this string, while the searches run on the
	 * converted copy.
	 */
	protected String doc;
	
	//結果的種類
	private HashSet<SemanticType> types=new HashSet<SemanticType>();
	
	final boolean isCheckLicense = true;
	
	protected LicenseReader licenseReader=null;
	
	
	/**
	 * Each resource holds a serialized tree, encrypted by both the stream and a SealedObject.
	 */
	private static final String LOCATION_PATH="/com/cylatra/tm/topic/obj/location.obj";
	private static final String ADDRESS_PATH="/com/cylatra/tm/topic/obj/address.obj";
	private static final String EDUCATION_PATH="/com/cylatra/tm/topic/obj/education.obj";
	private static final String LOAD_ERROR="LAE模組載入失敗";
	private static final SemanticType TYPE_LOCATION=SemanticType.Location_Extend;
	private static final SemanticType TYPE_ADDRESS=SemanticType.Address;
	private static final SemanticType TYPE_EDUCATION=SemanticType.Education;
	/**
	 * The number of characters after an address keyword that are searched for a house-number
	 * continuation.
	 */
	private static final int ADDRESS_WINDOWS=50;
	
	/**
	 * The Boolean values are never read. Only the keys are used, through getKeysContainedIn, which
	 * returns every key that occurs in the text.
	 */
	private ConcurrentInvertedRadixTree<Boolean> locationData;
	private ConcurrentInvertedRadixTree<Boolean> addressData;
	private ConcurrentInvertedRadixTree<Boolean> educationData;
	
	/**
	 * 加入想要回傳的結果<br>
	 * Summary: 加入想要回傳的結果<br>
	 * @param type	回傳類別
	 */		
	public void setType(SemanticType type){
		// Adding the same type twice changes nothing.
		types.add(type);
	}
	
	
	/**
	 * 清除想要回傳的結果<br>
	 * Summary: 清除想要回傳的結果<br>
	 */		
	public void resetType(){
		types.clear();
	}
	
	/**
	 * 讀取關鍵字資料<br>
	 * Summary: 讀取關鍵字資料<br>
	 */		
	public void loadModel()  {
		// The trees load in the order location, education, address. If one load throws, the
		// message is printed, and that tree and the ones after it keep their earlier value.
		// extract then fails on a missing tree, and call returns an empty list.
		try{
			locationData=loadModel(LOCATION_PATH,"REPLACE_WITH_24BYTE_KEY_");
			educationData=loadModel(EDUCATION_PATH,"REPLACE_WITH_24BYTE_KEY_");
			addressData=loadModel(ADDRESS_PATH,"REPLACE_WITH_24BYTE_KEY_");
		} catch (Exception e) {
			System.out.println(LOAD_ERROR+e);
		}
	}
	
	
	/**
	 * The parameters are swapped, so longer sequences sort first, and sequences of equal length
	 * sort lexicographically. For example, "台北市" sorts before "台北". This order matters because
	 * regex alternation tries its branches left to right, so the longest keyword wins at any given
	 * position.
	 */
	public static Comparator lengthComparator() {
		return new Comparator<CharSequence>(){
			public int compare(CharSequence s2, CharSequence s1) {
				if (s1.length() != s2.length()) {
					return Integer.valueOf(s1.length()).compareTo(Integer.valueOf(s2.length()));
				}
				return s1.toString().compareTo(s2.toString());
			}
		};
	}	

	/**
	 * The string is stored by reference and read only when extract runs.
	 */
	public void inputDocument(String doc) {
		this.doc=doc;
	}

	/**
	 * 處理字串<br>
	 * Summary: 從文件中抓出地址、教育程度與地點<br>
	 */
	@Override
	public void extract() throws Exception {
		// Match positions found in this text are used to cut from doc. This relies on the
		// conversion keeping every character at the same index.
		String processInput=TextConverter.convertToUnified(doc);
		// Each set drops duplicate keywords and keeps the longest keywords first.
		TreeSet<CharSequence> locationKeyword=new TreeSet<CharSequence>(lengthComparator());
		TreeSet<CharSequence> educationKeyword=new TreeSet<CharSequence>(lengthComparator());
		TreeSet<CharSequence> addressKeyword=new TreeSet<CharSequence>(lengthComparator());
		
		locationKeyword.addAll(Iterables.toList(locationData.getKeysContainedIn(processInput)));
		educationKeyword.addAll(Iterables.toList(educationData.getKeysContainedIn(processInput)));
		addressKeyword.addAll(Iterables.toList(addressData.getKeysContainedIn(processInput)));
		
		// The pattern takes optional 巷/弄/衖 parts and a required 號 part with optional floor (樓/F or
		// B), room (室) and dash suffixes. Two other branches accept 巷 or 弄 parts with no number.
		// Digits can be ASCII, full-width or Chinese numerals, so "5巷3號2樓" matches.
		Pattern patternAddress=Pattern.compile("(([\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+巷)?([\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+弄)?([\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+衖)?([\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千之－\\-]+號)([之－\\-][\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+)?((((地下)?[\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+([之－\\-][\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+)?[樓FfＦｆ])|([BbＢｂ][\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+))([\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千之－\\-]+[室])?([之－\\-][\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+)?)?)|(([\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+巷)([\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+弄)?([\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+衖)?)|(([\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+巷)?([\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+弄)([\\d０-９零壹貳參肆伍陸柒捌玖拾佰仟○一二兩三四五六七八九十百千]+衖)?)");
		TreeSet<CharSequence> fullAddress=new TreeSet<CharSequence>(lengthComparator());
		
		// 找到完整的地址
		
		StringBuilder sb=new StringBuilder();
		
		for(CharSequence c:addressKeyword)
			sb.append("|"+c.toString());
		
		// substring(1) drops the leading bar. An empty keyword set gives an empty pattern.
		String patternString=sb.length()>0?sb.toString().substring(1):"";
		
		Matcher match=Pattern.compile(patternString).matcher(processInput);
		
		// An empty pattern matches the empty string, so find succeeds at once, and the length test
		// then ends the loop.
		while(match.find() && patternString.length()>0){
			// The start is clamped so that substring stays in range. With a text of length 10 and
			// a match ending at 10, start becomes 9 and end becomes min(59,10)=10, so only one
			// character is scanned.
			int start=Math.min(match.end(), processInput.length()-1);
			int end=Math.min(start+ADDRESS_WINDOWS, processInput.length());
			String scan=processInput.substring(start,end);
			Matcher matchAddress=patternAddress.matcher(scan);
			// find returns the leftmost match, so requiring start 0 accepts only a continuation
			// that follows the keyword directly. For example, "中山路" followed by "12號3樓" is stored
			// as "中山路12號3樓".
			if(matchAddress.find() && matchAddress.start()==0){
				fullAddress.add(match.group()+matchAddress.group());
			}
		}
		// Full addresses are longer than the bare keywords, so the ordering places them first in
		// the alternation.
		addressKeyword.addAll(fullAddress);
		
		// build regex
		sb=new StringBuilder();
		for(CharSequence c:addressKeyword){
			sb.append("|"+c.toString());
		}
		String addrPat=sb.length()>0?"("+sb.toString().substring(1)+")":"";
		
		sb=new StringBuilder();
		for(CharSequence c:educationKeyword)
			sb.append("|"+c.toString());
		String eduPat=sb.length()>0?"("+sb.toString().substring(1)+")":"";
		
		sb=new StringBuilder();
		for(CharSequence c:locationKeyword)
			sb.append("|"+c.toString());
		String locPat=sb.length()>0?"("+sb.toString().substring(1)+")":"";
		
		Vector<SemanticEntity> resultLocation=new Vector<SemanticEntity>();
		Vector<SemanticEntity> resultAddress=new Vector<SemanticEntity>();
		Vector<SemanticEntity> resultEducation=new Vector<SemanticEntity>();
		
		// This buffer is the masking copy shared by all three stages. Masking keeps its length
		// equal to processInput.
		sb=new StringBuilder();
		sb.append(processInput);
		
		// 地址
		if(addrPat.length()>0 && types.contains(SemanticType.Address)){
			match=Pattern.compile(addrPat).matcher(processInput);
			
			while(match.find()){
				String keyword=doc.substring(match.start(), match.end());
				
				// add search result
				SemanticEntity se=new SemanticEntity(keyword, 1.0f,TYPE_ADDRESS);
				// The position is the start offset in the text, stored as a string.
				se.index_Position=String.valueOf(match.start());
				resultAddress.add(se);
				
				// 以底線遮蓋已比對的字串
				sb.replace(match.start(), match.end(),
						new String(new char[match.group().length()]).replace("\0", "_"));
			}
		}
		// The masked text is the input for the education stage. If the address stage was skipped,
		// the text is unchanged.
		processInput=sb.toString();
		
		// 教育程度
		if(eduPat.length()>0 && types.contains(SemanticType.Education)){
			match=Pattern.compile(eduPat).matcher(processInput);
			
			while(match.find()){
				String keyword=doc.substring(match.start(), match.end());
				
				// add search result
				SemanticEntity se=new SemanticEntity(keyword, 1.0f,TYPE_EDUCATION);
				se.index_Position=String.valueOf(match.start());
				resultEducation.add(se);
				
				// 以底線遮蓋已比對的字串
				sb.replace(match.start(), match.end(),
						new String(new char[match.group().length()]).replace("\0", "_"));
			}
		}
		// Addresses and education phrases are now masked, so the location search cannot overlap
		// them.
		processInput=sb.toString();
		
		// 地點
		if(locPat.length()>0 && types.contains(SemanticType.Location_Extend)){
			match=Pattern.compile(locPat).matcher(processInput);
			
			while(match.find()){
				String keyword=doc.substring(match.start(), match.end());
				
				// add search result
				SemanticEntity se=new SemanticEntity(keyword, 1.0f,TYPE_LOCATION);
				se.index_Position=String.valueOf(match.start());
				resultLocation.add(se);
				
				// 以底線遮蓋已比對的字串
				sb.replace(match.start(), match.end(),
						new String(new char[match.group().length()]).replace("\0", "_"));
			}
		}
		
		// Each category goes through IndexMerger on its own, and the lists are joined in the order
		// location, address, education.
		Vector<SemanticEntity> v=new Vector<SemanticEntity>();
		v.addAll(IndexMerger.mergeIndexRemoveDuplicate(resultLocation));
		v.addAll(IndexMerger.mergeIndexRemoveDuplicate(resultAddress));
		v.addAll(IndexMerger.mergeIndexRemoveDuplicate(resultEducation));
		
		// The previous result is replaced only when extraction completes without throwing.
		weight_list=v;
	}


	@Override
	public Vector<SemanticEntity> getWeightList() {
		// This returns the field itself, so later changes to the vector are visible to the caller.
		return weight_list;
	}


	@Override
	public void setLicenseReader(LicenseReader licReader) {
		// The reader is read only by checkLicense.
		licenseReader=licReader;
	}

	
	/**
	 * Thread class的執行方法<br>
	 * Summary: 執行Thread的內容<br>
	 */	
	@Override
	public Vector<SemanticEntity> call() throws Exception {
		// The task entry point: each call extracts again from the current doc and types.
		try {
			extract();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("["+getClass().getName()+"] Error:"+e.getMessage());
			weight_list=new Vector<SemanticEntity>();
		}
		// Exceptions are only printed. On failure this returns an empty list.
		return getWeightList();
	}
	
	/**
	 * 確認當前的模組版本有正確的授權<br>
	 * Summary: 確認當前的模組版本有正確的授權<br>
	 * @throws LicenseReaderException 授權過期或者是沒有正確的licenseReader
	 */	
	protected void checkLicense() throws LicenseReaderException{
		// The checks run in the order reader present, overall licence, then the
		// Nlp/EntityExtractor module. The first check that fails throws.
		if(licenseReader==null)
			throw new LicenseReaderException("No LicenseReader : Please use the method \"setLicenseReader(LicenseReader licReader) to set up\" ");
		else if(!licenseReader.checkLicense())  //直接確認模組是否被授權
			throw new LicenseReaderException("模組沒有正確的授權 : "+getClass().getName());
		else {
			boolean ok=licenseReader.checkModule("Nlp/EntityExtractor");
			if(!ok)
				throw new LicenseReaderException("模組沒有正確的授權 : Nlp/EntityExtractor");
		}
	}
	
	/**
	 * The UTF-8 bytes of the key string are used directly as the DESede key. The resource stream
	 * is decrypted as it is read, and the SealedObject read from it is then opened with the same
	 * initialised cipher.
	 */
	private static ConcurrentInvertedRadixTree<Boolean> loadModel(String path,String key) throws IOException, ClassNotFoundException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
        String alg = "DESede";
        SecretKey key64 = new SecretKeySpec(key.getBytes("UTF8"), alg);
        Cipher cipher = Cipher.getInstance(alg);
        cipher.init(Cipher.DECRYPT_MODE, key64);
        CipherInputStream cipherInputStream = new CipherInputStream(new BufferedInputStream(LaeExtract.class.getResourceAsStream(path)), cipher);
        ObjectInputStream inputStream = new ObjectInputStream(cipherInputStream);
        SealedObject sealedObject = (SealedObject) inputStream.readObject();
        ConcurrentInvertedRadixTree<Boolean> object= (ConcurrentInvertedRadixTree<Boolean>) sealedObject.getObject(cipher);
        return object;
	}
}
