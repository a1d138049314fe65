/*
 * Scores one document along several purchase-related dimensions by running one DimensionExtractor
 * per configured type in parallel and collecting their results. A caller builds it with a
 * DimensionNLPSetting whose types are set and lexicons are loaded, sets a LicenseReader, passes
 * the text to inputDocument, then calls computeScore before reading values with getScore.
 * computeScore hands each extractor the setting's lexicon map for its type and the stored text.
 * Each task returns its type name and score, which are copied into the matching score field and
 * stay there until a later computeScore overwrites them.
 */
package com.cylatra.tm.topic.dimension;

import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;

import java.text.NumberFormat;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Title: Text Mining 採購意圖分析
 * </p>
 * <pre>
 * Example:
 * DimensionNLPSetting dns = new DimensionNLPSetting("./conf/TextMiner.ini");
 * DimensionModuleType[] dimensionModuleType = {DimensionModuleType.Price,DimensionModuleType.Quality,DimensionModuleType.Service,DimensionModuleType.Desire};
 * dns.setType(dimensionModuleType);
 * dns.loadModel();
 * 
 * DimensionAnalysis tag = new DimensionAnalysis(dns);
 * LicenseReader lic = new LicenseReader("./license/ENLPUniversalLicense.rg");
 * tag.setLicenseReader(lic);
 * 
 * String content = ""; //輸入字串
 * long extract_startTime = System.currentTimeMillis();        
 * tag.inputDocument(content); //輸入字串資料
 * tag.computeScore();
 * long extract_endTime = System.currentTimeMillis();
 * long extract_totTime = extract_endTime - extract_startTime;
 * System.out.println("Finished Extract, Time: " + extract_totTime / 1000.0);
 * 
 * //各別維度取得方式		
 * System.out.println("價格: " + tag.getScore(DimensionModuleType.Price));
 * System.out.println("產品品質或功能效用: " + tag.getScore(DimensionModuleType.Quality));
 * System.out.println("服務態度: " + tag.getScore(DimensionModuleType.Service));
 * System.out.println("購買意願: " + tag.getScore(DimensionModuleType.Desire));
 * System.out.println("廣告文: " + tag.getScore(DimensionModuleType.Advertisement));
 * </pre>
 */

public class DimensionAnalysis {
	/**
	 * Source of the requested types and of the lexicon maps; the same map instances go to every
	 * extractor, so tasks running at the same time read them together.
	 */
	private DimensionNLPSetting dimensionNLPSetting;
	/**
	 * Last computed score per dimension; a type left out of the setting keeps 0.0 or whatever an
	 * earlier computeScore stored.
	 */
	private double priceScore;
	private double qualityScore;
	private double serviceScore;
	private double desireScore;
	private double advertisementScore;
	private String doc;
	/**
	 * Used by getScore to keep at most three fraction digits; Locale.ROOT uses '.' as the decimal
	 * point, so the formatted text parses back with Double.valueOf.
	 */
	private final NumberFormat numberFormat = NumberFormat.getInstance(Locale.ROOT);
	final boolean isCheckLicense = true;

	protected LicenseReader licenseReader = null;

	public DimensionAnalysis(DimensionNLPSetting dimensionnlpsetting) {
		this.dimensionNLPSetting = dimensionnlpsetting;
		numberFormat.setMaximumFractionDigits(3);
	}

	/**
	 * License failure here throws before any task is created; an extractor that fails inside its
	 * task surfaces later as ExecutionException from future.get.
	 */
	public void computeScore() throws InterruptedException, ExecutionException, LicenseReaderException {	
		checkLicense();
		ExecutorService executor = Executors.newFixedThreadPool(2); //建立thread pool, 併發兩個thread
		/* 產生模型 */
		LinkedHashSet<Future<Vector<String>>> out = new LinkedHashSet<Future<Vector<String>>>();
		Future<Vector<String>> future;
		DimensionExtractor extractor;
		// Iterates the setting's HashSet, so submission order is not fixed; if neither setType nor
		// loadModel ran, getType returns null and this loop throws NullPointerException.
		for (DimensionModuleType dtype : dimensionNLPSetting.getType()) {
			switch (dtype) {
			case Price:
				extractor = new DimensionExtractor(this.dimensionNLPSetting.bowPrice,DimensionModuleType.Price.name());
				extractor.setLicenseReader(licenseReader);
				extractor.inputDocument(this.doc);
				future = executor.submit(extractor);
				out.add(future);
				break;
			case Quality:
				extractor = new DimensionExtractor(this.dimensionNLPSetting.bowQuality, DimensionModuleType.Quality.name());
				extractor.setLicenseReader(licenseReader);
				extractor.inputDocument(this.doc);
				future = executor.submit(extractor);
				out.add(future);
				break;
			case Service:
				extractor = new DimensionExtractor(this.dimensionNLPSetting.bowService, DimensionModuleType.Service.name());
				extractor.setLicenseReader(licenseReader);
				extractor.inputDocument(this.doc);
				future = executor.submit(extractor);
				out.add(future);
				break;
			case Desire:
				extractor = new DimensionExtractor(this.dimensionNLPSetting.bowDesire, DimensionModuleType.Desire.name());
				extractor.setLicenseReader(licenseReader);
				extractor.inputDocument(this.doc);
				future = executor.submit(extractor);
				out.add(future);
				break;
			case Advertisement:
				extractor = new DimensionExtractor(this.dimensionNLPSetting.bowAdvertisement, DimensionModuleType.Advertisement.name());
				extractor.setLicenseReader(licenseReader);
				extractor.inputDocument(this.doc);
				future = executor.submit(extractor);
				out.add(future);
				break;
			default:
				break;
			}
		}
		// Submitted tasks still run to completion, and no new ones are accepted, which lets the
		// awaitTermination loop below end.
		executor.shutdown(); //結束執行緒
		boolean loop = true;
		try {
			do {
				// Polls once a second until every task has finished; on interrupt the trace is
				// printed and waiting stops, but each get below still blocks until its result is
				// ready.
				loop = !executor.awaitTermination(1, TimeUnit.SECONDS);
			} while (loop);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		/* 模型結果 */
		for (Future<Vector<String>> future0 : out) {
			// Each result is a two-element vector: the extractor's type name at index 0 and its
			// score as text at index 1, e.g. ["Price", "0.0"] for a text with no matches.
			Vector<String> v = future0.get();
			// Extractors were named with name() but are matched with toString(); the two agree
			// because each enum constant's toString returns its own name.
			if (v.get(0).equals(DimensionModuleType.Price.toString())) {
				this.priceScore = Double.parseDouble(v.get(1));
			} else if (v.get(0).equals(DimensionModuleType.Quality.toString())) {
				this.qualityScore = Double.parseDouble(v.get(1));
			} else if (v.get(0).equals(DimensionModuleType.Service.toString())) {
				this.serviceScore = Double.parseDouble(v.get(1));
			} else if (v.get(0).equals(DimensionModuleType.Desire.toString())) {
				this.desireScore = Double.parseDouble(v.get(1));
			} else if (v.get(0).equals(DimensionModuleType.Advertisement.toString())) {
				this.advertisementScore = Double.parseDouble(v.get(1));
			}
		}
	}

	/**
	 * Rounds through text: the score is formatted with at most three fraction digits and parsed
	 * back, e.g. 0.86453 becomes "0.865" and then 0.865. A null type matches no branch and returns
	 * the price score.
	 */
	public double getScore(DimensionModuleType Type) {
		if (Type == DimensionModuleType.Price) {
			return Double.valueOf(numberFormat.format(this.priceScore));
		} else if (Type == DimensionModuleType.Quality) {
			return Double.valueOf(numberFormat.format(this.qualityScore));
		} else if (Type == DimensionModuleType.Service) {
			return Double.valueOf(numberFormat.format(this.serviceScore));
		} else if (Type == DimensionModuleType.Desire) {
			return Double.valueOf(numberFormat.format(this.desireScore));
		} else if (Type == DimensionModuleType.Advertisement) {
			return Double.valueOf(numberFormat.format(this.advertisementScore));
		} else {
			return Double.valueOf(numberFormat.format(this.priceScore));
		}
	}

	/**
	 * Stored unchanged; spaces are removed by each extractor's inputDocument, and a null text
	 * makes computeScore throw NullPointerException when it passes the text to the first
	 * extractor.
	 */
	public void inputDocument(String doc) {
		this.doc = doc;
	}
	
	public void setLicenseReader(LicenseReader licReader) {
		this.licenseReader = licReader;
	}

	/**
	 * Three checks in order: a reader must be set, its license must be valid, and it must allow
	 * the Nlp/DimensionAnalysis module; each failure throws LicenseReaderException with its own
	 * message.
	 */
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

	/**
	 * Demo run that loads four lexicons, scores a fixed text and prints timing and scores;
	 * Advertisement is not in the type set, so its printed score stays 0.0.
	 */
	public static void main(String[] args) throws Exception {
		DimensionNLPSetting dns = new DimensionNLPSetting("./conf/TextMiner.ini");
		DimensionModuleType[] dimensionModuleType = {DimensionModuleType.Price,DimensionModuleType.Quality,DimensionModuleType.Service,DimensionModuleType.Desire};
		dns.setType(dimensionModuleType);
		dns.loadModel();

		DimensionAnalysis tag = new DimensionAnalysis(dns);
		LicenseReader lic = new LicenseReader("./license/ENLPUniversalLicense.rg");
		tag.setLicenseReader(lic);
		
		//文本內容
		String content = "￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥";
		long extract_startTime = System.currentTimeMillis(); // 開始分析時間
		tag.inputDocument(content);
		tag.computeScore();
		long extract_endTime = System.currentTimeMillis(); // 結束分析時間
		long extract_totTime = extract_endTime - extract_startTime;
		System.out.println("Finished Extract, Time: " + extract_totTime / 1000.0);
		System.out.println("價格: " + tag.getScore(DimensionModuleType.Price));
		System.out.println("產品品質或功能效用: " + tag.getScore(DimensionModuleType.Quality));
		System.out.println("服務態度: " + tag.getScore(DimensionModuleType.Service));
		System.out.println("購買意願: " + tag.getScore(DimensionModuleType.Desire));
		System.out.println("廣告文: " + tag.getScore(DimensionModuleType.Advertisement));
	}
}
