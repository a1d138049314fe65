/*
 * Finds the substrings of a document that match the regular expressions set up for one semantic
 * type, and turns each distinct match into an entity with its occurrence count and start offsets.
 * The caller passes the text through inputDocument and a license reader through setLicenseReader
 * before calling extract or run. extract checks the license first, then walks the patterns that
 * RegularExpressionNLPSetting loaded under the type's name. For identification numbers, a match is
 * counted only if it also passes Validation. The result is read back through getWeightList.
 */
package com.cylatra.tm.universalExtractor.subExtractor.RegularExpressionExtractor;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;
import com.cylatra.tm.universalExtractor.UniversalExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**************************************************************
* 
* @說明  比對符合設定之 Regular Expression 的字串
* @備註  身分證字號類型會另外檢查字號正確性，過濾非正確的身分證字號
*************************************************************
*/
public class RegularExpressionExtractor  implements UniversalExtractor.SubExtractor {
	
	protected RegularExpressionNLPSetting ns ;
	protected Vector<SemanticEntity> weight_list;
	protected String doc ;
	protected SemanticType type;
	final boolean isCheckLicense = true;
	protected LicenseReader licenseReader = null;
	
	public RegularExpressionExtractor(SemanticType type, RegularExpressionNLPSetting ns)  {
		    this.ns = ns ;
		    this.type = type;	     
	}
	
    @Override
	public void extract()  throws Exception{
    	// The license checks run first, so a missing or refused license throws before weight_list
    	// is reset, and getWeightList still returns the previous result.
    	checkLicense();
		weight_list = new Vector<SemanticEntity>();
		List<String> pattern = new ArrayList<String>();
		Validation check = new Validation();
		
		String t = type.toString();

		// Patterns are looked up by the enum's string form, so the table keys must match
		// SemanticType names exactly.
		pattern = ns.reg_exp.get(t);
		// Both maps live outside the pattern loop, so a string matched by two patterns, or twice
		// by one, adds to a single entry.
		HashMap<String, Integer> EntityScore = new HashMap<String, Integer>();
		HashMap<String, String> EntityPosition = new HashMap<String, String>();
			
		for( String patt : pattern){
		                // Each pattern is compiled case-insensitive and with DOTALL, so '.' also
		                // matches line breaks.
		                Matcher matcher = Pattern.compile(patt, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(doc);
		
		                while (matcher.find()) {
			            	//Identification_Number 多做身分證字號的檢查
			                if (type != SemanticType.Identification_Number ||
			                		(type == SemanticType.Identification_Number 
			                		&& check.identificationNumberCheck(matcher.group()) == true)) {
			                	
			                    if (EntityScore.get(matcher.group()) == null) {
			                        EntityScore.put(matcher.group(), 1);
			                    } else {
			                        EntityScore.put(matcher.group(), EntityScore.get(matcher.group()) + 1);
			                    }
			                    
			
			                    // Offsets are joined with ';' in match order: matches at 0 and 15
			                    // give "0;15".
			                    if (EntityPosition.get(matcher.group()) == null) {
			                        EntityPosition.put(matcher.group(), String.valueOf(matcher.start()));
			                    } else {
			                    	String[] position = EntityPosition.get(matcher.group()).split(";");
			                    	EntityPosition
			                        .put(matcher.group(),EntityPosition.get(matcher.group()) + ";" + String.valueOf(matcher.start()));
			                    }
		               }
		
		                Vector<SemanticEntity> v = new Vector<SemanticEntity>();
		                if (EntityScore.size() != 0) {
		                    Set keys = EntityScore.keySet();
		                    Iterator it = keys.iterator();
		                    while (it.hasNext()) {
		                        String content = (String) it.next();
		                        SemanticEntity entity = new SemanticEntity(content, EntityScore.get(content), type);
		                        entity.index_Position = EntityPosition.get(content);
		                        
		                        if(ns.debugMode)System.out.println(entity.toString());
		                        v.add(entity);
		                    }
		                }
		                // The list is rebuilt from the running maps after every pattern, so after
		                // the last pattern it holds the entities from all patterns.
		                weight_list = v;
		                } //end while
		            } //end for
	}

	@Override
	public void inputDocument(String doc) {
		this.doc = doc;

	}

	@Override
	public Vector<SemanticEntity> getWeightList() {
		return weight_list;
	}

	@Override
	public void run() {
		// run catches every exception, license failures included, and only logs it to stderr, so a
		// caller using run must check getWeightList itself.
		try{
			extract();
		}catch(Exception e){
			System.err.println("["+
		    this.getClass().getName()+"] Error:"+
		    e.getMessage());
		}
	}

	@Override
	public void setLicenseReader(LicenseReader licReader) {
		this.licenseReader=licReader;
	}

	/**
	 * There are three checks in order: a reader must be set, the overall license must be valid,
	 * and the "Nlp/EntityExtractor" module must be enabled. Each failure throws
	 * LicenseReaderException.
	 */
	protected void checkLicense() throws LicenseReaderException {
		if(licenseReader==null){
			throw new LicenseReaderException("No LicenseReader : Please use the method \"setLicenseReader(LicenseReader licReader) to set up\" ");
		}
		if(!licenseReader.checkLicense()){
			throw new LicenseReaderException("模組沒有正確的授權 : "+this.getClass().getName());
		}
		boolean ok=licenseReader.checkModule("Nlp/EntityExtractor");
		if(!ok){
			throw new LicenseReaderException("模組沒有正確的授權 : "+"Nlp/EntityExtractor");
		}
	}
	
	public static void main( String args[] ) throws Exception {
		// Demo: loads the table through the ini file, then runs the DateTime patterns on a sample
		// text with a license read from disk and prints each entity.
		RegularExpressionNLPSetting nlp = new RegularExpressionNLPSetting("./conf/TextMiner.ini");
		nlp.loadNLPTables();
		SemanticType[] types={SemanticType.DateTime};
		for(int i=0;i<types.length;i++){
			RegularExpressionExtractor r = new RegularExpressionExtractor(types[i],nlp);
			
			String doc = "八十六年八月二十九日東隆公司第七屆董事會第十五次董監事聯席會議決議轉投資成立東華公司、五福公司、福億公司，由東隆公司出資二億八千六百萬元，東隆公司總經理室經理王大明依前開決議，於八十六年十一月十六日向東隆公司請款二億八千六百萬元作為成立福億公司投資款供驗資用，交予陳志遠，後者卻單獨基於承前侵占之概括犯意，於同年月十七日將該款作為成立五福公司之東隆公司出資款，八十六年十二月二十六日由五福公司在其世華聯合商業銀行（下稱世華銀行）安和分行帳戶內，購買二億八千六百萬元之NCD，並於今天以九成質借，金額二億五千七百四十萬元，撥入陳志遠另經營之振唐興業有限公司（下稱振唐公司）在該銀行帳戶內，當日振唐公司自該帳戶提款二億八千六百萬元入安泰銀行敦南分行福億公司籌備處。八十六年十二月間陳志遠出售其所有坐落嘉義市仁愛路之土地予五福公司，該土地市價約為十億餘元，約定由五福公司付價款予振唐公司，因價值甚鉅，五福公司無法支付，乃約定購買定期存款存單提供振唐公司向銀行貸款，故於八十七年二月二日、二月三日先將前開福億公司籌備處在安泰銀行敦南分行之二億八千六百萬元資金存入福億公司籌備處在台新國際商業銀行（下稱台新銀行）中和分行帳戶內，購買存單，質借二億五千七百四十萬元，入振唐公司帳戶內，作為償還陳志遠私人借款及利息。";
			r.inputDocument(doc);
			LicenseReader lic = new LicenseReader("./license/ENLPUniversalLicense.rg");
			r.setLicenseReader(lic);
			r.extract();
			Vector<SemanticEntity> v = r.getWeightList();
			
			for(SemanticEntity s : v){
				System.out.println(s);
			}
		}
	}

}
