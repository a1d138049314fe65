/*
 * Finds entities of one semantic type in a document by running every regular expression configured
 * for that type. For identity and company numbers it keeps only matches that pass the matching
 * checksum validator. Callers set the document with inputDocument and a LicenseReader with
 * setLicenseReader before extract, run or call. The result is one SemanticEntity per distinct
 * matched text, scored by how often that text matched and carrying its start offsets.
 */
package com.cylatra.tm.enex.reg;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.enex.EntityExtractor;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularExpressionExtractor implements EntityExtractor.SubExtractor
{
	protected RegularExpressionNLPSetting	ns;
	protected Vector<SemanticEntity>		weight_list;
	protected String						doc;

	protected SemanticType					type;
    final boolean isCheckLicense = true;
	protected LicenseReader licenseReader = null;


	public RegularExpressionExtractor(SemanticType type, RegularExpressionNLPSetting ns)
	{
		this.ns = ns;
		this.type = type;
	}

	@Override
	public void extract() throws Exception
	{
        // This runs before weight_list is reset; on a licence failure run and call leave it empty.
        checkLicense();
		weight_list = new Vector<SemanticEntity>();
		List<String> pattern = new ArrayList<String>();
		TaiwanIdValidation validation = new TaiwanIdValidation();

		String t = type.toString();
		// Patterns are looked up by the type's toString name, which must equal a key in the regex
		// table. A type with no entry leaves pattern null, and the loop below then throws
		// NullPointerException.
		pattern = ns.reg_exp.get(t);

		HashMap<String, Integer> EntityScore = new HashMap<String, Integer>();
		HashMap<String, String> EntityPosition = new HashMap<String, String>();

		for (String patt : pattern)
		{
			// Matching ignores case and lets '.' cross line breaks. A document that was never set
			// makes matcher throw.
			Matcher matcher = Pattern.compile(patt, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(doc);

			while (matcher.find())
			{
				// Types other than the three validated ones accept every match. Each of the three
				// validated types accepts a match only when its own checker returns true.
				if ((type != SemanticType.Identification_Number
						&& type != SemanticType.Unified_Number
						&& type != SemanticType.Hong_Kong_Identification_Number)
						|| (type == SemanticType.Identification_Number && validation.identificationNumberCheck(matcher.group()))
						|| (type == SemanticType.Unified_Number && UnifiedNumber.checkCompanyId(matcher.group()))
						|| (type == SemanticType.Hong_Kong_Identification_Number && HongKongIDValidation.verifyId(matcher.group()))) {
					
					// Counts are keyed by the exact matched text, so one number found at offsets
					// 10 and 40 ends with score 2 and positions "10;40".
					if (EntityScore.get(matcher.group()) == null) {
						EntityScore.put(matcher.group(), 1);
					} else {
						EntityScore.put(matcher.group(), EntityScore.get(matcher.group()) + 1);
					}
						
					if (EntityPosition.get(matcher.group()) == null) {
						EntityPosition.put(matcher.group(), String.valueOf(matcher.start()));
					} else {
						EntityPosition.get(matcher.group()).split(";");
						EntityPosition.put(matcher.group(), EntityPosition.get(matcher.group()) + ";" + String.valueOf(matcher.start()));
					}
				}
				
				// The result vector is rebuilt from both maps after every find, so weight_list
				// holds every accepted match so far. Its order follows HashMap iteration.
				Vector<SemanticEntity> v = new Vector<SemanticEntity>();
				if (EntityScore.size() != 0)
				{
					for (String content : EntityScore.keySet())
					{
						SemanticEntity entity = new SemanticEntity(content, EntityScore.get(content), type);
						entity.index_Position = EntityPosition.get(content);
						if (ns.debugMode)
							System.out.println(entity.toString());

						v.add(entity);
					}
				}
				weight_list = v;
			}
		}
	}

	@Override
	public void inputDocument(String doc)
	{
		this.doc = doc;
	}

	@Override
	public Vector<SemanticEntity> getWeightList()
	{
		return this.weight_list;
	}

	/**
	 * Errors are printed, not rethrown, and leave the result empty.
	 */
	public void run()
	{
		try
		{
			this.extract();
		}
		catch (Exception e)
		{
			System.err.println("[" + this.getClass().getName() + "] Error:" + e.getMessage());
			weight_list = new Vector<SemanticEntity>();
		}
	}

	@Override
	public Vector<SemanticEntity> call() throws Exception
	{
		try
		{
			this.extract();
		}
		catch (Exception e)
		{
			System.err.println("[" + this.getClass().getName() + "] Error:" + e.getMessage());
			weight_list = new Vector<SemanticEntity>();
		}
		return this.getWeightList();
	}

	@Override
	public void setLicenseReader(LicenseReader licReader)
	{
		this.licenseReader = licReader;
	}

	/**
	 * There are three checks in order: a reader must be set, its licence must be valid, and it
	 * must grant the Nlp/EntityExtractor module. Each failure throws LicenseReaderException.
	 */
	protected void checkLicense() throws LicenseReaderException
	{
		if (licenseReader == null)
		{
			throw new LicenseReaderException("No LicenseReader : Please use the method \"setLicenseReader(LicenseReader licReader) to set up\" ");
		}
		if (licenseReader.checkLicense() == false)
		{
			throw new LicenseReaderException("模組沒有正確的授權 : " + this.getClass().getName());
		}
		boolean ok = licenseReader.checkModule("Nlp/EntityExtractor");
		if (ok == false)
		{
			throw new LicenseReaderException("模組沒有正確的授權 : Nlp/EntityExtractor");
		}
	}
	
	/**
	 * Demo that loads the tables, extracts Hong Kong ID numbers from a sample text and prints each
	 * entity. Because it calls extract directly, errors propagate instead of being caught.
	 */
	public static void main(String[] argv) throws Exception
	{
		RegularExpressionNLPSetting nlp = new RegularExpressionNLPSetting("./conf/TextMiner.ini");
		nlp.loadNLPTables();
		
		SemanticType[] types = new SemanticType[] { 
				SemanticType.Hong_Kong_Identification_Number
		};
		for (int i = 0; i < types.length; i++)
		{
			RegularExpressionExtractor r = new RegularExpressionExtractor(types[i], nlp);
			String doc = "八十六年八月二十九日X697634A東隆公司第七屆董事會第十五次董監事聯席會議決議轉投資成立東華公司、五福公司、福億公司，由東隆公司出資二億八千六百萬元，東隆公司總經理室經理陳小華依前開決議，於八十六年十一月十六日向東隆公司請款二億八千六百萬元作為成立福億公司投資款供驗資用，交予王大明，後者卻單獨基於承前侵占之概括犯意，於同年月十七日將該款作為成立五福公司之東隆公司出資款，八十六年十二月二十六日由五福公司在其世華聯合商業銀行（下稱世華銀行）安和分行帳戶內，購買二億八千六百萬元之NCD，並於今天以九成質借，金額二億五千七百四十萬元，撥入王大明另經營之振唐興業有限公司（下稱振唐公司）在該銀行帳戶內，當日振唐公司自該帳戶提款二億八千六百萬元入安泰銀行敦南分行福億公司籌備處。八十六年十二月間王大明出售其所有坐落嘉義市仁愛路之土地予五福公司，該土地市價約為十億餘元，約定由五福公司付價款予振唐公司，因價值甚鉅，五福公司無法支付，乃約定購買定期存款存單提供振唐公司向銀行貸款，故於八十七年二月二日、二月三日先將前開福億公司籌備處在安泰銀行敦南分行之二億八千六百萬元資金存入福億公司籌備處在台新國際商業銀行（下稱台新銀行）中和分行帳戶內，購買存單，質借二億五千七百四十萬元，入振唐公司帳戶內，作為償還王大明私人借款及利息。";
			r.inputDocument(doc);
	
			LicenseReader lic = new LicenseReader("./license/ENLPUniversalLicense.rg");
			r.setLicenseReader(lic);
	
			r.extract();
			Vector<SemanticEntity> v = r.getWeightList();
	
			for (SemanticEntity s : v)
			{
				System.out.println(s);
			}
		}
	}

}
