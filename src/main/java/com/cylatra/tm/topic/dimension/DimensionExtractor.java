/*
 * Computes one dimension's score for one document as a Callable task: it counts how many
 * characters of the space-stripped text its lexicon terms cover, divides that by the text length,
 * and maps the ratio to a score. Advertisement counts regex matches of the lexicon terms, while
 * the other types scan forward and take the shortest term at each position. Price also adds the
 * lengths of currency-amount regex matches. setLicenseReader and inputDocument must be called
 * before call, which checks the license first.
 */
package com.cylatra.tm.topic.dimension;

import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Title: Dimension Extractor
 */

public class DimensionExtractor implements DimensionModule {
	private String doc;
	private String ModuleType;
	private HashMap<String, Integer> modelMap;
	private final int PRICE_LIMIT_COUNT = 15;
	private final int QUALITY_LIMIT_COUNT = 26;
	private final int SERVICE_LIMIT_COUNT = 17;
	private final int DESIRE_LIMIT_COUNT = 12;
	private final int ADVERTISEMENT_LIMIT_COUNT = 17;
	private final int SEVEN_LIMIT_COUNT = 10;
	/**
	 * Upper bound, exclusive, on term length in the forward scan, set per type in the constructor;
	 * for an unknown type name it stays 0 and the scan finds nothing.
	 */
	private int limit = 0;

	final boolean isCheckLicense = true;

	protected LicenseReader licenseReader = null;

	public DimensionExtractor(HashMap<String, Integer> model_map, String ModuleType) {//引入model
		this.modelMap = model_map;
		this.ModuleType = ModuleType;
		if (ModuleType.equals(DimensionModuleType.Price.toString())) {
			limit = PRICE_LIMIT_COUNT;
		} else if (ModuleType.equals(DimensionModuleType.Quality.toString())) {
			limit = QUALITY_LIMIT_COUNT;
		} else if (ModuleType.equals(DimensionModuleType.Service.toString())) {
			limit = SERVICE_LIMIT_COUNT;
		} else if (ModuleType.equals(DimensionModuleType.Desire.toString())) {
			limit = DESIRE_LIMIT_COUNT;
		} else if (ModuleType.equals(DimensionModuleType.Advertisement.toString())) {
			limit = ADVERTISEMENT_LIMIT_COUNT;
		}
	}

	@Override
	public Vector<String> call() throws Exception {
		checkLicense();
		String target;
		int dimCount = 0;
		// Joins every lexicon key into one alternation; Java tries alternatives left to right in
		// HashMap iteration order, so the first matching key wins, not the longest. An empty
		// lexicon gives an empty pattern whose matches have length 0.
		if(ModuleType.equals(DimensionModuleType.Advertisement.toString())){
			Set<Map.Entry<String,Integer>> set = modelMap.entrySet(); 
			Iterator<Map.Entry<String,Integer>> iterator = set.iterator();
			StringBuilder stringBuilder = new StringBuilder();
			while(iterator.hasNext()){  
				Map.Entry<String,Integer> entry = iterator.next(); 
				stringBuilder.append(entry.getKey()+"|");
			}  
			if (stringBuilder.length() > 0){
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			}
			Pattern pattern = Pattern.compile(stringBuilder.toString());
			Matcher matcher = pattern.matcher(doc);
			while (matcher.find()) {
				String term = matcher.group();
				dimCount += term.length();
			}
		}
		else{
			// Every start position, candidate terms 1 to limit - 1 characters long; the shortest
			// match counts and the scan goes on after it.
			for (int i = 0; i < doc.length(); i++) {
				for (int j = 1; j < limit && i + j <= doc.length(); j++) {
					target = doc.substring(i, i + j);
					if (modelMap.get(target) != null) {
						// Jumps past the matched term: the outer i++ then lands on i + j, e.g. a
						// 2-character term at 3 makes the next start 5.
						i = i + j - 1;
						dimCount = dimCount + target.length();
						break;
					}
				}
			}
		}

		// Added on top of the lexicon count, so overlapping text can count twice and the ratio,
		// and with it the score, can exceed 1.
		if (ModuleType.equals(DimensionModuleType.Price.toString())) {
			String patt = "((￠|€|￡|R$|\\$|〒|￥|NT|US)+[0-9０-９]+|[0-9０-９]+(￠|€|￡|R$|\\$|〒|￥|NT|US|元|圓|dollars)|(新台幣|新臺幣)?(壹|貳|叁|肆|伍|陸|柒|捌|玖|拾|一|二|兩|三|四|五|六|七|八|九|十|零|[0-9０-９]|○)+[﹐,，.．‧、]?(壹|貳|叁|肆|伍|陸|柒|捌|玖|拾|一|二|兩|三|四|五|六|七|八|九|十|零|[0-9０-９]|○|[﹐,，.．‧、])*(拾|佰|百|千|仟|萬|億|兆)?(元|萬元|億元|兆元)|(壹|貳|叁|肆|伍|陸|柒|捌|玖|拾|一|二|兩|三|四|五|六|七|八|九|十|[1-9１-９])+(拾|佰|百|千|仟|萬|億|兆)?(壹|貳|叁|肆|伍|陸|柒|捌|玖|拾|一|二|兩|三|四|五|六|七|八|九|十|零|[0-9０-９]|拾|佰|百|千|仟|萬|億|兆)*(元|萬元|億元|兆元)|(新台幣|新臺幣)?[0-9０-９]+[﹐,，.．‧、][0-9０-９]+(拾|佰|百|千|仟|萬|億|兆)?(元|圓|萬元|億元|兆元)|[0-9０-９]+[﹐,，.．‧、]?[0-9０-９]+(拾|佰|百|千|仟|萬|億|兆)(新台幣|新臺幣))";
			Pattern pattern = Pattern.compile(patt, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(doc);
			while (matcher.find()) {
				String term = matcher.group();
				dimCount += term.length();
			}
		}

		double dimCountValue = dimCount;
		// An empty text gives 0.0 / 0 = NaN, which is reset to 0 below.
		double weight = dimCountValue / doc.length();
		if (Double.isNaN(weight)) {
			weight = 0;
		}

		double score = mappingfunction1(weight);

		Vector<String> result = new Vector<String>();
		result.add(this.ModuleType);
		result.add(String.valueOf(score));
		return result;
	}
	
	/**
	 * Equals ratio raised to 0.21, since 1 / x^-0.21 = x^0.21: 0 maps to 0 because pow gives
	 * Infinity, 0.5 to about 0.865, and 1 to 1. Ratios from call are never negative, so the else
	 * branch is not reached from there.
	 */
	private double mappingfunction1(double ratio) {
		double weight = 0.0;
		
		if(ratio >= 0){
			weight = 1 / (Math.pow(Math.abs(ratio),-0.21));
		}else{
			weight = -1 / (Math.pow(Math.abs(ratio),-0.21));
		}
        
        return weight;
    }
	
	@Override
	public void inputDocument(String doc) {
		// Strips the space characters in the pattern, the ordinary and the full-width one among
		// them, so spacing neither matches nor dilutes the ratio; a null text throws
		// NullPointerException.
		this.doc = doc.replaceAll(" |　| ", "");
	}

	@Override
	public void setLicenseReader(LicenseReader licReader) {
		this.licenseReader = licReader;
	}

	@Override
	public void checkLicense() throws LicenseReaderException {
		if (licenseReader == null) {
			throw new LicenseReaderException("No LicenseReader : Please use the method \"setLicenseReader(LicenseReader licReader) to set up\" ");
		}
		if (!licenseReader.checkLicense()) {
			throw new LicenseReaderException("模組沒有正確的授權 : " + getClass().getName());
		}
		boolean ok = licenseReader.checkModule("Nlp/DimensionAnalysis");
		if (!ok) {
			throw new LicenseReaderException("模組沒有正確的授權 : Nlp/DimensionAnalysis");
		}
	}
}
