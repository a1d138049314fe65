/*
 * Scores the positive and negative polarity of a Chinese text and marks its sentiment spans with
 * XML-like tags. parseContent cleans the input, and preprocessContent converts full-width
 * characters and blanks question spans and neutral terms. A CRF extractor and an attitude miner
 * then both score the result, and process() turns their counts into capped three-decimal scores
 * and asks a libsvm classifier for a tag. Every result of the last parse lives in instance fields,
 * so the getters, the tagged-output methods and the lazily built sentence lists read that state
 * and are meant to follow parseContent. Tagged output aligns per-character tag lists to the raw
 * text, merges CRF and miner tags, and turns each run of equal tags into start and end markers.
 */
package com.cylatra.tm.topic;

import com.googlecode.concurrenttrees.radix.node.concrete.SmartArrayBasedNodeFactory;
import com.googlecode.concurrenttrees.radix.node.concrete.voidvalue.VoidValue;
import com.googlecode.concurrenttrees.radixinverted.ConcurrentInvertedRadixTree;
import com.cylatra.tm.core.NLPSetting;
import com.cylatra.tm.document.Document;
import com.cylatra.tm.document.Sentence;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;
import com.cylatra.tm.util.ObjectIO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import libsvm.svm_node;

public class SentimentClassifier
{
	// 是非問句
	// (祈使|是非)問句 （疑問句 自動移除）
	private final String INTERROGATIVE_INSIDE_TERM = "(適不適合|不知道|不一定|要不要|是不是|有沒有|會不會|好不好|能不能|夠不夠|可不可|買不買|行不行|對不對|怎麼樣|為什麼|為何|為啥|是否|詢問|請問|請教|如果)";
	// 設問(反問句)
	private final String INTERROGATIVE_END_TERM = "(怎麼辦|呢|嗎|？|\\?)";
	// 濃縮問句規則
	private final Pattern questionPattern = Pattern.compile(String.format("(%s|%s)", INTERROGATIVE_INSIDE_TERM, INTERROGATIVE_END_TERM));
	
	/**
	 * Both mapped CRF scores must lie strictly between 0 and this value for process() to take its
	 * first branch. Because the raw CRF ratio is raised to the power 0.2, a mapped 0.01 needs a
	 * raw ratio below 1e-10.
	 */
	private final double MIN_POSITIVE_THRESHOLD = 0.01;
	private final double MIN_NEGATIVE_THRESHOLD = 0.01;
	/**
	 * Rounds every score to three decimals with a dot as the separator whatever the default
	 * locale, so Double.valueOf can parse the formatted text back; 0.67368 becomes 0.674.
	 */
	private final DecimalFormat df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
	private AttitudeMiner attitudeMiner;
	private final CRFClassifierMallet crfClassifier;
	/**
	 * Predicts sentimentTag from the seven features built in predictSentimentTag.
	 */
	private SVMClassifierLIBSVM sentimentTagClassifier;
	
	private SentimentModel sentimentModel;
	/**
	 * Result of the last crfClassifier.extract call. parse_CRF replaces it for each text or
	 * sentence it scores, and the CRF getters and process() read its character counts.
	 */
	private SPRSet sprResult = new SPRSet();

	/**
	 * Holds the bundled neutral terms plus or minus entries from addNeutralBwList;
	 * getKeysContainedIn finds every stored term inside a text in one pass.
	 */
	private ConcurrentInvertedRadixTree<VoidValue> neutralTermRadixTree;
	
	/**
	 * content is the cleaned input, and every tag list is indexed against its characters.
	 * preprocessedContent is built from it character by character, with full-width forms converted
	 * and question spans and neutral terms blanked by '＿', then lower-cased and trimmed; the CRF
	 * and the miner score that text.
	 */
	private String content = "";
	private String preprocessedContent = "";
	private String sourceType = "";
	
	/**
	 * Results of the last process() call: the SVM tag, the count-based scores, and the old scores
	 * as weighted blends of mapped miner and CRF values. All are 0 after reset.
	 */
	private int sentimentTag = 0;
	private double positiveScore = 0;
	private double negativeScore = 0;
	/**
	 * Scratch results written by processSentence for one sentence at a time and read straight
	 * after by getSentimentContent.
	 */
	private double positiveSentenceScore = 0;
	private double negativeSentenceScore = 0;
	private double oldPositiveScore = 0;
	private double oldNegativeScore = 0;
	/**
	 * Filled lazily by the sentence getters; null means the list has not yet been computed for the
	 * current parse.
	 */
	private List<Entry<String, Double>> positiveSentence;
	private List<Entry<String, Double>> negativeSentence;
	
	/**
	 * reformat writes these marker pairs around each run of P, N, M, Q, R, E and D tags.
	 * getSentimentContent finds sentences by the positive and negative start markers, so
	 * replacements set through the setters have to stay distinct from the text itself.
	 */
	private String positiveTagStart = "<positive>";
	private String positiveTagEnd = "</positive>";
	private String negativeTagStart = "<negative>";
	private String negativeTagEnd = "</negative>";
	private String neutralTagStart = "<neutral>";
	private String neutralTagEnd = "</neutral>";
	private String questionTagStart = "<question>";
	private String questionTagEnd = "</question>";
	private String reverseTagStart = "<reverse>";
	private String reverseTagEnd = "</reverse>";
	private String exclusiveReverseTagStart = "<exclusive>";
	private String exclusiveReverseTagEnd = "</exclusive>";
	private String degreeTagStart = "<degree>";
	private String degreeTagEnd = "</degree>";
	
	/**
	 * True when process() took the count-based branch; it decides whether tagged output merges CRF
	 * and miner tags. processSentence overwrites it, so getSentimentContent saves it and restores
	 * it.
	 */
	private boolean statusStrong = false;
	private LicenseReader licenseReader;
	private final boolean isCheckLicense = true;
	
	/**
	 * The constructor passes this same object to the CRF classifier, and getSentimentContent
	 * overwrites its sentence length limits.
	 */
	private NLPSetting ns;
	
	/**
	 * When true, reformat collects the text of each positive and negative run into posWord and
	 * negWord.
	 */
	private boolean printPNWord = true;
	private LinkedHashSet<String> posWord;
	private LinkedHashSet<String> negWord;
	private LinkedHashSet<SentimentEntity> posEntity;
	private LinkedHashSet<SentimentEntity> negEntity;
	/**
	 * Neutral terms and question spans found while preprocessing, which getTaggedAllResult finds
	 * again in content to set M and Q tags. They build up across every preprocessContent call of
	 * one parse, the per-sentence calls included, until reset clears them.
	 */
	private LinkedHashSet<String> neutralWord = new LinkedHashSet<String>();
	private LinkedHashSet<String> questionWord = new LinkedHashSet<String>();
	
	/**
	 * Selects the source of per-character tags: CRF output aligned to content, the attitude miner,
	 * or CRF tags with miner tags filling the positions CRF left as X.
	 */
	private enum Model
	{CRF,BOW,Combine}

	/**
	 * The miner is the model's own object, so black and white list changes made here reach that
	 * model. No license reader exists yet at this point, and setLicenseReader must be called
	 * before parseContent, whose checkLicense throws on a null reader.
	 */
	public SentimentClassifier(SentimentModel model , NLPSetting ns) throws Exception
	{
		crfClassifier = new CRFClassifierMallet(ns);
		sentimentTagClassifier = new SVMClassifierLIBSVM();
		sentimentModel = model;
		attitudeMiner = sentimentModel.AttitudeMiner;
		attitudeMiner.licenseReader = licenseReader;
		this.ns = ns;
		
		initializeNeutralTermRadixTree();
	}
	
	public int getSentimentTag()
	{
		return sentimentTag;
	}
	
	public double getPositiveScore()
	{
		return positiveScore;
	}

	public double getNegativeScore()
	{
		return negativeScore;
	}
	
	public double getOldPositiveScore()
	{
		return oldPositiveScore;
	}

	public double getOldNegativeScore()
	{
		return oldNegativeScore;
	}
	
	/**
	 * Computes the list on the first call after a parse and caches it. Each entry is a sentence
	 * holding a positive run, paired with its sentence score, highest first. If computing throws,
	 * the trace is printed and null is returned.
	 */
	public List<Entry<String, Double>> getPositiveSentence()
	{
		if(positiveSentence == null)
		{
			try 
			{
				getSentimentContent("P");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return positiveSentence;
	}
	
	/**
	 * Follows the same lazy pattern as getPositiveSentence but keys on negative runs, and each
	 * list is built by its own pass.
	 */
	public List<Entry<String, Double>> getNegativeSentence()
	{
		if(negativeSentence == null)
		{
			try 
			{
				getSentimentContent("N");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return negativeSentence;
	}
	
	/**
	 * Returns the set left by whichever ran last, reformat or calculateBOWScore.
	 */
	private LinkedHashSet<String> getPosWord()
	{
		return posWord;
	}
	
	private LinkedHashSet<String> getNegWord()
	{
		return negWord;
	}
	
	/**
	 * Builds markup for the whole content from the chosen source. raw_content is read from the
	 * content field before the local variable of the same name shadows it, so the returned local
	 * holds markup, not the input.
	 */
	private String getTaggedResult(Model model)
	{

		if(isCheckLicense)
		{
			try 
			{
				checkLicense();
			} 
			catch (LicenseReaderException e) 
			{
				System.out.println(e.getMessage());
			}
		}
		
		char[] raw_content = content.toCharArray();
		String content = "";
		ArrayList<String> crf_tagged_result;
		ArrayList<String> bow_tagged_result;
		
		switch(model)
		{
			case CRF:
				crf_tagged_result = crfClassifier.getTaggedSequence();
				// Aligning to the raw characters gives exactly one entry per character of content,
				// which reformat and combine index by position.
				crf_tagged_result = mappingIndexToRawContent(crf_tagged_result,raw_content);	
				content = reformat(crf_tagged_result,raw_content);
				break;
			case BOW:
				// The miner tags preprocessedContent, whose blanked positions line up with content
				// character by character.
				bow_tagged_result = attitudeMiner.getTaggedResult(preprocessedContent);
				content = reformat(bow_tagged_result,raw_content);
				break;
			case Combine:
				crf_tagged_result = crfClassifier.getTaggedSequence();
				crf_tagged_result = mappingIndexToRawContent(crf_tagged_result,raw_content);	
				bow_tagged_result = attitudeMiner.getTaggedResult(preprocessedContent);
				ArrayList<String> new_content = combine(crf_tagged_result,bow_tagged_result,raw_content);
				content = reformat(new_content,raw_content);
				break;
			default:
				System.err.println("不存在的參數 " + model);
		}
		
		return content;
	}
	
	/**
	 * Variant used for sentence extraction: in the Combine case only tags of the requested
	 * polarity, "P" or "N", survive from both the CRF and the miner.
	 */
	private String getTaggedResult(Model model , String polarity)
	{		
		if(isCheckLicense)
		{
			try 
			{
				checkLicense();
			} 
			catch (LicenseReaderException e) 
			{
				System.out.println(e.getMessage());
			}
		}
		
		char[] raw_content = content.toCharArray();
		String content = "";
		ArrayList<String> crf_tagged_result;
		ArrayList<String> bow_tagged_result;
		
		switch(model)
		{
			case CRF:
				crf_tagged_result = crfClassifier.getTaggedSequence();	
				content = reformat(crf_tagged_result,raw_content);
				break;
			case BOW:
				bow_tagged_result = attitudeMiner.getTaggedResult(preprocessedContent);
				content = reformat(bow_tagged_result,raw_content);
				break;
			case Combine:
				crf_tagged_result = crfClassifier.getTaggedSequence();
				crf_tagged_result = mappingIndexToRawContent(crf_tagged_result,raw_content);	
				
				// 統一正負表
				String transContent = "";
				// Rebuilds the text from the aligned entries, so transContent carries content's
				// own characters. Every CRF tag other than polarity becomes X, so combine lets the
				// miner's tag show there.
				for(int i = 0 ; i < crf_tagged_result.size() ; i++)
				{
					String[] term = crf_tagged_result.get(i).split("\t");
					transContent += term[0];
					
					if(!term[1].equals(polarity))
						crf_tagged_result.set(i, term[0] + "\t" + "X");
				}
				
				// The miner tags the same characters but only for this polarity.
				bow_tagged_result = attitudeMiner.getTaggedResult(transContent , polarity);
				ArrayList<String> new_content = combine(crf_tagged_result,bow_tagged_result,raw_content);
				content = reformat(new_content,raw_content);
				break;
			default:
				System.err.println("不存在的參數 " + model);
		}
		
		return content;
	}
	
	/**
	 * Merged tags are used when the parse was count-based. Otherwise CRF tags alone are used when
	 * either mapped CRF score is above 0, and the miner's tags alone when neither is.
	 */
	private String getTaggedResult(String type)
	{
		if(isCheckLicense)
		{
			try 
			{
				checkLicense();
			} 
			catch (LicenseReaderException e) 
			{
				System.out.println(e.getMessage());
			}
		}
		
		if(is_senti_strong())
			return getTaggedResult(Model.Combine , type);
		else
		{
			if(getPositive_CRF() > 0 || getNegative_CRF() > 0)
				return getTaggedResult(Model.CRF);
			else
				return getTaggedResult(Model.BOW);
		}
	}
	
	/**
	 * Picks the tag source the same way as the private String overload, but its Combine case keeps
	 * both polarities.
	 */
	public String getTaggedResult()
	{
		if(isCheckLicense)
		{
			try 
			{
				checkLicense();
			} 
			catch (LicenseReaderException e) 
			{
				System.out.println(e.getMessage());
			}
		}
		
		if(is_senti_strong())
			return getTaggedResult(Model.Combine);
		else
		{
			if(getPositive_CRF() > 0 || getNegative_CRF() > 0)
				return getTaggedResult(Model.CRF);
			else
				return getTaggedResult(Model.BOW);
		}
	}
	
	/**
	 * Always merges CRF tags with the miner's full tag set. Recorded neutral terms are then set to
	 * M and question spans to Q, in that order, so Q wins where both cover a character. In
	 * combine, a CRF tag other than X still overrides either.
	 */
	public String getTaggedAllResult()
	{
		if(isCheckLicense)
		{
			try 
			{
				checkLicense();
			} 
			catch (LicenseReaderException e) 
			{
				System.out.println(e.getMessage());
			}
		}
		
		char[] raw_content = content.toCharArray();
		String content = "";
		ArrayList<String> crf_tagged_result;
		ArrayList<String> bow_tagged_result;
		crf_tagged_result = crfClassifier.getTaggedSequence();
		crf_tagged_result = mappingIndexToRawContent(crf_tagged_result,raw_content);	
		
		// Here the miner reads content itself rather than preprocessedContent.
		bow_tagged_result = attitudeMiner.getTaggedAllResult(this.content);
		bow_tagged_result = taggingNeutralTerm(bow_tagged_result);
		bow_tagged_result = taggingQuestionTerm(bow_tagged_result);
		
		ArrayList<String> new_content = combine(crf_tagged_result,bow_tagged_result,raw_content);
		content = reformat(new_content,raw_content);
		
		return content;
	}
	/**
	 * 設定較正詞組標記的XML代表標籤
	 * @param starttag	設定起始詞標籤
	 * @param endtag	設定結束詞標籤
	 */
	public void setPositiveTag(String starttag , String endtag)
	{
		this.positiveTagStart = starttag;
		this.positiveTagEnd = endtag;
	}
	
	/**
	 * 設定較負詞組標記的XML代表標籤
	 * @param starttag	設定起始詞標籤
	 * @param endtag	設定結束詞標籤
	 */
	public void setNegativeTag(String starttag , String endtag)
	{
		this.negativeTagStart = starttag;
		this.negativeTagEnd = endtag;
	}
	
	/**
	 * 設定較中性詞組標記的XML代表標籤
	 * @param starttag	設定起始詞標籤
	 * @param endtag	設定結束詞標籤
	 */
	public void setNeutralTag(String starttag , String endtag)
	{
		this.neutralTagStart = starttag;
		this.neutralTagEnd = endtag;
	}
	
	/**
	 * 設定反問句標記的XML代表標籤
	 * @param starttag	設定起始詞標籤
	 * @param endtag	設定結束詞標籤
	 */
	public void setQuestionTag(String starttag , String endtag)
	{
		this.questionTagStart = starttag;
		this.questionTagEnd = endtag;
	}
	
	public void setDegreeTag(String starttag , String endtag)
	{
		this.degreeTagStart = starttag;
		this.degreeTagEnd = endtag;
	}
	
	public void setReverseTag(String starttag , String endtag)
	{
		this.reverseTagStart = starttag;
		this.reverseTagEnd = endtag;
	}
	
	public void setExclusiveReverseTag(String starttag , String endtag)
	{
		this.exclusiveReverseTagStart = starttag;
		this.exclusiveReverseTagEnd = endtag;
	}
	
	/**
	 * Using License Reader to set up.
	 */
	public void setLicenseReader(LicenseReader licReader)
	{
		attitudeMiner.licenseReader = licReader;
		licenseReader = licReader;
	}
	
	/**
	 * Throws unless a reader is set, its license passes, and the sentiment module is enabled in
	 * it. The checks run in that order and stop at the first failure.
	 */
	private void checkLicense() throws LicenseReaderException 
	{

		if(licenseReader == null)
		{
			throw new LicenseReaderException("No LicenseReader : " + "Please use the method \"setLicenseReader(LicenseReader licReader) to set up\" ");
		}
		else
		{
			if(!licenseReader.checkLicense())
				throw new LicenseReaderException("模組沒有正確的授權 : " + this.getClass().getName());
			else
			{
				boolean ok = licenseReader.checkModule("Nlp/SentimentAnalysis");
				if(!ok)
					throw new LicenseReaderException("模組沒有正確的授權 : " + "Nlp/SentimentAnalysis");
			}
		}

	}
	
	/**
	 * Loads the serialized neutral-term set and indexes each term in a radix tree. If the resource
	 * cannot be read, the trace is printed and the tree stays null.
	 */
	private void initializeNeutralTermRadixTree()
	{
		try 
		{
			ObjectIO<LinkedHashSet<String>> io = new ObjectIO<LinkedHashSet<String>>();
			// Resolved with an absolute path through TextUtil's class, so the resource must sit at
			// that path on the classpath.
			LinkedHashSet<String> termSet = io.readObjectFromInputStream(TextUtil.class.getResourceAsStream("/com/cylatra/tm/topic/obj/AttMid.obj"));

			neutralTermRadixTree = new ConcurrentInvertedRadixTree<VoidValue>(new SmartArrayBasedNodeFactory());
			for(String word : termSet)
				neutralTermRadixTree.put(word, VoidValue.SINGLETON);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 增加較正詞彙黑白名單
	 * @param filepath
	 */
	public void addPositiveBwList(String filepath)
	{
		try
		{
			// Each line not starting with '#' is term,flag, and a later line for the same term
			// replaces an earlier one while keeping first-seen order. A line without a comma or
			// with a non-integer flag throws; since the map is handed over only after the loop,
			// nothing from that file is applied.
			LinkedHashMap<String,Integer> bwList = new LinkedHashMap<String,Integer>();
			BufferedReader reader = new BufferedReader(new FileReader(new File(filepath)));
			String line;
			while((line=reader.readLine()) != null)
			{
				if(!line.startsWith("#"))
				{
					String[] token = line.split(",");
					bwList.put(token[0],Integer.parseInt(token[1]));
				}
			}

			attitudeMiner.getPositive().addTermRadixTreeBwList(bwList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 增加較負詞彙黑白名單
	 * @param filepath
	 */
	public void addNegativeBwList(String filepath)
	{
		try
		{
			// Uses the same file format and failure rule as addPositiveBwList, applied to the
			// miner's negative lexicon.
			LinkedHashMap<String,Integer> bwList = new LinkedHashMap<String,Integer>();
			BufferedReader reader = new BufferedReader(new FileReader(new File(filepath)));
			String line;
			while((line=reader.readLine()) != null)
			{
				if(!line.startsWith("#"))
				{
					String[] token = line.split(",");
					bwList.put(token[0],Integer.parseInt(token[1]));
				}
			}
			
			attitudeMiner.getNegative().addTermRadixTreeBwList(bwList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 增加中性詞彙黑白名單
	 * @param filepath
	 */
	public void addNeutralBwList(String filepath)
	{
		try
		{
			// Uses the same file format and failure rule as addPositiveBwList, but this instance's
			// neutral tree is edited directly.
			LinkedHashMap<String,Integer> bwList = new LinkedHashMap<String,Integer>();
			BufferedReader reader = new BufferedReader(new FileReader(new File(filepath)));
			String line;
			while((line=reader.readLine()) != null)
			{
				if(!line.startsWith("#"))
				{
					String[] token = line.split(",");
					bwList.put(token[0],Integer.parseInt(token[1]));
				}
			}
			
			// A flag of 0 removes the term from the neutral tree, and any other value adds it; for
			// example the line 好的,1 makes later parses blank 好的.
			for(Entry<String, Integer> entry : bwList.entrySet())
			{
				if(entry.getValue() == 0)
					neutralTermRadixTree.remove(entry.getKey());	
				else
					neutralTermRadixTree.put(entry.getKey(), VoidValue.SINGLETON);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 增加程度詞彙黑白名單
	 * @param filepath
	 */
	public void addDegreeBwList(String filepath)
	{
		try
		{
			// Uses the same format as addPositiveBwList; the map goes to a static TextUtil method.
			LinkedHashMap<String,Integer> bwList = new LinkedHashMap<String,Integer>();
			BufferedReader reader = new BufferedReader(new FileReader(new File(filepath)));
			String line;
			while((line=reader.readLine()) != null)
			{
				if(!line.startsWith("#"))
				{
					String[] token = line.split(",");
					bwList.put(token[0],Integer.parseInt(token[1]));
				}
			}

			TextUtil.addDegreeWordBwList(bwList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 增加一般否定反轉詞彙黑白名單
	 * @param filepath
	 */
	public void addReverseBwList(String filepath)
	{
		try
		{
			// Uses the same format as addPositiveBwList; the map goes to a static TextUtil method.
			LinkedHashMap<String,Integer> bwList = new LinkedHashMap<String,Integer>();
			BufferedReader reader = new BufferedReader(new FileReader(new File(filepath)));
			String line;
			while((line=reader.readLine()) != null)
			{
				if(!line.startsWith("#"))
				{
					String[] token = line.split(",");
					bwList.put(token[0],Integer.parseInt(token[1]));
				}
			}
		
			TextUtil.addReverseWordBwList(bwList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 增加獨立否定反轉詞彙黑白名單
	 * @param filepath
	 */
	public void addExclusiveReverseBwList(String filepath)
	{
		try
		{
			// Uses the same format as addPositiveBwList; the map goes to a static TextUtil method.
			LinkedHashMap<String,Integer> bwList = new LinkedHashMap<String,Integer>();
			BufferedReader reader = new BufferedReader(new FileReader(new File(filepath)));
			String line;
			while((line=reader.readLine()) != null)
			{
				if(!line.startsWith("#"))
				{
					String[] token = line.split(",");
					bwList.put(token[0],Integer.parseInt(token[1]));
				}
			}
		
			TextUtil.addExclusiveReverseWordBwList(bwList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * neutralWord and questionWord are cleared too, so getTaggedAllResult marks only the words
	 * recorded for the current text.
	 */
	public void reset()
	{
		content = "";
		preprocessedContent = "";
		sourceType = "";
		statusStrong = false;
		sentimentTag = 0;
		positiveScore = 0;
		negativeScore = 0;
		positiveSentenceScore = 0;
		negativeSentenceScore = 0;
		oldPositiveScore = 0;
		oldNegativeScore = 0;
		// Clearing the sentence lists makes the next getter call recompute them for the new text.
		positiveSentence = null;
		negativeSentence = null;
		posWord = null;
		negWord = null;
		neutralWord.clear();
		questionWord.clear();
	}
	
	/**
	 * 對指定的content進行parse
	 * @param content	欲parse的內容
	 */
	public void parseContent(String content) throws Exception 
	{ 
		
		// The license is checked before any state changes, so a failed check leaves the previous
		// parse's results in place.
		checkLicense();
		reset();
		// Line breaks and tabs are dropped, and each ASCII or ideographic space becomes '。', so "好
		// 用\n" becomes "好。用" and the space acts as a sentence break when sentences are split
		// later.
		content = content.replaceAll("\r|\n|\t" , "").replaceAll(" |　" , "。");
		this.content = content;
		process();
	}
	
	/**
	 * 對指定的content進行parse
	 * @param content		欲parse的內容
	 * @param sourceType	欲parse的內容屬性，如"Social"
	 */
	public void parseContent(String content , String sourceType) throws Exception 
	{ 
		checkLicense();
		reset();
		content = content.replaceAll("\r|\n|\t" , "").replaceAll(" |　" , "。");
		this.content = content;
		// sourceType selects the one-hot slot in predictSentimentTag. The match ignores case, and
		// an unknown value leaves all three slots at 0.
		this.sourceType = sourceType;
		process();
	}
	
	/**
	 * Runs width conversion, question spans, neutral terms, then lower-casing and trimming, in
	 * that order. Question matching therefore sees half-width text, and the neutral lookup skips
	 * anything already blanked as a question. The first three steps map one character to one,
	 * which keeps indexes aligned with the input.
	 */
	private String preprocessContent(String content)
	{
		StringBuilder preprocessedStringBuilder = new StringBuilder();
		preprocessedStringBuilder.append(TransFullWidthToHalfWidth(content));
		// The original text goes along so that recorded question spans keep the input's own
		// characters.
		removeQuestionTerm(preprocessedStringBuilder, content);
		removeNeutralTerm(preprocessedStringBuilder);
		
		return preprocessedStringBuilder.toString().toLowerCase().trim();
	}
	
	/**
	 * 全形轉半形
	 * @param text
	 * @return
	 */
	private static String TransFullWidthToHalfWidth(String text)
	{
 		// Each full-width form from U+FF01 to U+FF5E is shifted down by 65248 (0xFEE0) to its
 		// ASCII counterpart, so '？' U+FF1F becomes '?' and '＿' becomes '_', while U+3000 becomes a
 		// space. The loop walks the original characters while text is rewritten, and each step
 		// replaces all copies of one character.
 		for (char c : text.toCharArray())
	    {
	        text = text.replaceAll("\u3000", " ");
	        if (c >= '\uff01' && c <= '\uff5e')
	             text = text.replace(c, (char)(c - 65248));
	    }
	    return text;
	}
	
	/**
	 * For each neutral term found in the text, only its first occurrence is blanked with '＿' of
	 * the same length, and the term is recorded in neutralWord. A term lying inside an already
	 * blanked question span is not found.
	 */
	private void removeNeutralTerm(StringBuilder preprocessedContent)
	{
		for(CharSequence neutralTerm : neutralTermRadixTree.getKeysContainedIn(preprocessedContent))
		{
			int startIndex = preprocessedContent.indexOf(neutralTerm.toString());
			if(startIndex != -1)
			{
				char[] replaceSentence = new char[neutralTerm.length()];
				Arrays.fill(replaceSentence, '＿');
				preprocessedContent.replace(startIndex, startIndex + neutralTerm.length(), new String(replaceSentence));
				neutralWord.add(neutralTerm.toString());
			}
		}
	}
	
	private void removeQuestionTerm(StringBuilder preprocessedContent, String content)
	{
		// The matcher runs over the builder while spans are blanked in it. Blanking keeps the
		// length, so later offsets are unchanged.
		Matcher questionMatcher = questionPattern.matcher(preprocessedContent);
		Pattern separatorPattern = Pattern.compile("！|？|。|；|!|\\?|;|～|，|,|~");
		while(questionMatcher.find())
		{
			int start = 0 , end = 0;
			// Tells which list the match came from by looking for its text inside the
			// interrogative-term source string. Matches from the inside list take up to two
			// characters on each side, trimmed at separators.
			if(INTERROGATIVE_INSIDE_TERM.contains(questionMatcher.group()))
			{
				start = Math.max(0, questionMatcher.start() - 2);
				end = Math.min(questionMatcher.end() + 2, preprocessedContent.length());

				// Example: in "我想請問，謝謝" the match 請問 spans 2 to 4 and the window is 0 to 6. The
				// '，' after the match pulls end to 5, and "我想" holds no separator, so 0 to 5,
				// "我想請問，", is blanked.
				Matcher separatorMatcher = separatorPattern.matcher(preprocessedContent.substring(questionMatcher.end(), end));
				while(separatorMatcher.find())
				{
					end = Math.min(end, questionMatcher.end() + separatorMatcher.end());
				}
				
				// Start moves forward to the last separator before the match, and that separator
				// stays inside the span.
				separatorMatcher = separatorPattern.matcher(preprocessedContent.substring(start, questionMatcher.start()));
				while(separatorMatcher.find())
				{
					start = Math.max(start, questionMatcher.start() - 2 + separatorMatcher.start());
				}
			}
			else
			{
				// End markers such as 嗎 or '?' reach back up to six characters, again cut at the
				// last separator, so only the clause ending in the marker is taken.
				start = Math.max(0, questionMatcher.start() - 6);
				end = questionMatcher.end();
				
				Matcher separatorMatcher = separatorPattern.matcher(preprocessedContent.substring(start, questionMatcher.start()));
				while(separatorMatcher.find())
				{
					start = Math.max(start, questionMatcher.start() - 6 + separatorMatcher.start());
				}
			}
				
			// The span is cut from the text being preprocessed (the whole content or one
			// sentence) at the builder's offsets. Width conversion and blanking keep lengths
			// equal, so the two line up. In the sample text, '嗎' at index 5 records indices 0
			// to 6, and the following '？' records 0 to 7, so both '小孩有感冒嗎' and '小孩有感冒嗎？'
			// are stored.
			questionWord.add(content.substring(start, end));
			char[] replaceSentence = new char[end - start];
			Arrays.fill(replaceSentence, '＿');
			preprocessedContent.replace(start, end, new String(replaceSentence));
		}
	}
	
	/**
	 * Scores the whole content. contentLen is the length before preprocessing, while both engines
	 * see the preprocessed text. The first branch handles two tiny but nonzero CRF scores.
	 * Otherwise an empty CRF count zeroes everything and returns before statusStrong is set, and
	 * the count-based branch computes capped scores, the SVM tag and the blended old scores.
	 */
	private void process() throws Exception
	{
		int contentLen = content.length();
		preprocessedContent = preprocessContent(content);
		
		parse_CRF(preprocessedContent);
		calculateBOWScore(preprocessedContent);
		
		double pos_crf = getPositive_CRF();
		double neg_crf = getNegative_CRF();
		
		
		// When both mapped CRF scores lie in (0, 0.01), the CRF values become the scores and the
		// tag is 0. A zero on either side skips this branch.
		if(pos_crf < MIN_POSITIVE_THRESHOLD && neg_crf < MIN_NEGATIVE_THRESHOLD && pos_crf > 0 && neg_crf > 0 )
		{		
			statusStrong = false;
			positiveScore = pos_crf;
			negativeScore = neg_crf;
			
			sentimentTag = 0;
			
			positiveScore = positiveScore > 1 ? 1 : Double.valueOf(df.format(positiveScore));
			negativeScore = negativeScore > 1 ? 1 : Double.valueOf(df.format(negativeScore));

			
			oldPositiveScore = positiveScore;
			oldNegativeScore = negativeScore;
		}
		else
		{
			// No characters counted by the extractor means nothing to score, and statusStrong
			// keeps the false value set by reset.
			if(sprResult.totCharcount == 0)
			{
				positiveScore = 0;
				negativeScore = 0;
				oldPositiveScore = 0;
				oldNegativeScore = 0;			
				
				sentimentTag = 0;
				return ;
			}

			statusStrong = true;
			

			// The scores are CRF sentiment characters plus miner term counts over the cleaned
			// length, capped at 1 and rounded.
			positiveScore = (sprResult.posCharCount + attitudeMiner.positiveTermCount) / contentLen;
			negativeScore = (sprResult.negCharCount + attitudeMiner.negativeTermCount) / contentLen;

			positiveScore = positiveScore > 1 ? 1 : Double.valueOf(df.format(positiveScore));
			negativeScore = negativeScore > 1 ? 1 : Double.valueOf(df.format(negativeScore));
			
			// Must follow the score lines above, because the SVM features read positiveScore and
			// negativeScore.
			sentimentTag = predictSentimentTag();
			
			double pos_bow = getPositive_BOW(content);
			double neg_bow = getNegative_BOW(content);
			
			// Weighted blends of mapped miner and CRF values. The positive weights sum to 1 and
			// the negative ones to 0.95, so neg_bow 0.5 and neg_crf 0.8 give (0.2 + 0.44) / 0.95,
			// about 0.6737, stored as 0.674.
			oldPositiveScore = (0.38 * pos_bow + 0.62 * pos_crf) / (0.38 + 0.62);
			oldNegativeScore = (0.4 * neg_bow + 0.55 * neg_crf) / (0.4 + 0.55);
			
			oldPositiveScore = oldPositiveScore > 1 ? 1 : Double.valueOf(df.format(oldPositiveScore));
			oldNegativeScore = oldNegativeScore > 1 ? 1 : Double.valueOf(df.format(oldNegativeScore));
			
		}
	}
	
	/**
	 * Scores one sentence the way process() does but writes only the sentence scores and
	 * statusStrong, with no empty-count exit and no SVM tag. sentenceLen counts the sentence
	 * before preprocessing. It also replaces sprResult, the miner state, posWord and negWord, and
	 * adds to neutralWord and questionWord.
	 */
	private void processSentence(String sentence) throws Exception
	{
		int sentenceLen = sentence.length();
		sentence = preprocessContent(sentence);
		
		parse_CRF(sentence);
		calculateBOWScore(sentence);
		
		double pos_crf = getPositive_CRF();
		double neg_crf = getNegative_CRF();
		
		if(pos_crf < MIN_POSITIVE_THRESHOLD && neg_crf < MIN_NEGATIVE_THRESHOLD && pos_crf > 0 && neg_crf > 0)
		{
			statusStrong = false;
			positiveSentenceScore = pos_crf;
			negativeSentenceScore = neg_crf;
			
			positiveSentenceScore = positiveSentenceScore > 1 ? 1 : Double.valueOf(df.format(positiveSentenceScore));
			negativeSentenceScore = negativeSentenceScore > 1 ? 1 : Double.valueOf(df.format(negativeSentenceScore));
			
		}
		else
		{
			statusStrong = true;
			positiveSentenceScore = (sprResult.posCharCount + attitudeMiner.getPositiveTermCount()) / sentenceLen;
			negativeSentenceScore = (sprResult.negCharCount + attitudeMiner.getNegativeTermCount()) / sentenceLen;
			
			positiveSentenceScore = positiveSentenceScore > 1 ? 1 : Double.valueOf(df.format(positiveSentenceScore));
			negativeSentenceScore = negativeSentenceScore > 1 ? 1 : Double.valueOf(df.format(negativeSentenceScore));
		}
		
	}
	
	/**
	 * Gets markup for one polarity, splits it at '。' and rescores each sentence that carries a
	 * marker of that kind. Sentences are keyed by their stripped text, so a repeated sentence
	 * keeps the last score. Only one map is stored: "P" fills positiveSentence and any other value
	 * fills negativeSentence.
	 */
	private void getSentimentContent(String type) throws Exception
	{
		String tagContent = getTaggedResult(type);
		boolean strong = statusStrong;
		HashMap<String,Double> P_sentence = new HashMap<String,Double>();
		HashMap<String,Double> N_sentence = new HashMap<String,Double>();
		
		Document d = new Document(tagContent);
		
		// Opens the length limits on the shared setting before splitting, and the new values stay
		// set after return.
		ns.max_sentence_len = Integer.MAX_VALUE;
		ns.min_sentence_len = 1;
		d.setNLPSetting(ns);
		d.splitIntoSentences("。");
		for(int i = 0 ; i < d.sentence_vector.size() ; i++)
		{
			String sentence = ((Sentence) d.sentence_vector.get(i)).content;
			
			if(sentence.indexOf(positiveTagStart) != -1)
			{
				// Only positive and negative markers are stripped; other marker pairs, such as
				// neutral or question, stay in the text that is rescored.
				String Content = sentence
						.replace(positiveTagStart, "")
						.replace(positiveTagEnd, "")
						.replace(negativeTagStart, "")
						.replace(negativeTagEnd, "");
				
				processSentence(Content);
				P_sentence.put(Content, positiveSentenceScore);
			}
			if(sentence.indexOf(negativeTagStart) != -1)
			{
				String Content = sentence
						.replace(positiveTagStart, "")
						.replace(positiveTagEnd, "")
						.replace(negativeTagStart, "")
						.replace(negativeTagEnd, "");
				
				processSentence(Content);
				N_sentence.put(Content, negativeSentenceScore);
			}
		}
		
		if(type.equals("P"))
			positiveSentence = sortMap(P_sentence);
		else
			negativeSentence = sortMap(N_sentence);
		
		
		// processSentence overwrote the CRF result, the miner state and statusStrong, so the first
		// two are recomputed for the whole preprocessed content and the last is restored.
		parse_CRF(preprocessedContent);
		calculateBOWScore(preprocessedContent);
		statusStrong = strong;
	}
	
	/**
	 * Orders entries from the highest value to the lowest, and equal values compare as 0.
	 * Collections.sort is stable, so ties keep the HashMap's iteration order.
	 */
	private List<Entry<String, Double>> sortMap(HashMap<String,Double> map)
	{
		List<Map.Entry<String, Double>> list_Data = new ArrayList<Map.Entry<String, Double>>(map.entrySet());
        Collections.sort(list_Data, new Comparator<Map.Entry<String, Double>>() 
        {
            public int compare(Map.Entry<String, Double> o1, Map.Entry<String, Double> o2)
            {
                if ((o2.getValue().doubleValue() - o1.getValue().doubleValue()) > 0)
                {
                    return 1;
                }
                else if((o2.getValue().doubleValue() - o1.getValue().doubleValue()) == 0)
                {
                	return 0;
                }
                else
                {
                    return -1;
                }
            }
        });
        return list_Data;
	}
	
	private boolean is_senti_strong()
	{
		return statusStrong;
	}
	
	/**
	 * Runs the miner's naive pass and keeps references to its word and entity sets, so they change
	 * whenever the miner runs again.
	 */
	private void calculateBOWScore(String content)
	{
		attitudeMiner.processSentimentNaive(content);
		posWord = attitudeMiner.posWord;
		negWord = attitudeMiner.negWord;
		
		posEntity = attitudeMiner.posEntity;
		negEntity = attitudeMiner.negEntity;
	}	
	
	/**
	 * Adds the miner's reverseNegativeScore to its naive positive score, then applies
	 * mappingFunction1; the content argument is not read.
	 */
	private double getPositive_BOW(String content)
	{
		double weight = 0;

		weight = attitudeMiner.getPositiveScore_naive();
		weight += attitudeMiner.reverseNegativeScore;
		
		return mappingFunction1(weight);
	}
	
	private double getNegative_BOW(String content)
	{
		double weight = 0;

		weight = attitudeMiner.getNegativeScore_naive();
		weight += attitudeMiner.reversePositiveScore;
		
		return mappingFunction1(weight);
	}
	
	/**
	 * Builds seven libsvm features with 1-based ascending indexes. They are positive score,
	 * negative score, their difference, content length, and three source-type slots at array
	 * positions 4 to 6 (social, forum, news; libsvm indexes 5 to 7). sourceTypeIndex is compared
	 * with those array positions, not with the libsvm index.
	 */
	private int predictSentimentTag()
	{		
		
		// A value of 0 leaves all three slots at 0, because the slot loop checks only positions 4
		// to 6. For example "Forum" lowercases to forum and sets features[5], libsvm index 6, to
		// 1.
		int sourceTypeIndex = 0;
		svm_node[] features = new svm_node[7];
		
		if(sourceType.toLowerCase().equals("social"))
			sourceTypeIndex = 4;
		else if(sourceType.toLowerCase().equals("forum"))
			sourceTypeIndex = 5;
		else if(sourceType.toLowerCase().equals("news"))
			sourceTypeIndex = 6;
		
		for(int i = 0 ; i < features.length ; i++)
		{
			features[i] = new svm_node();
			features[i].index = i + 1;
		}
		
		features[0].value = positiveScore;
		features[1].value = negativeScore;	
		features[2].value = positiveScore - negativeScore;
		// Reads the field content, the cleaned input, not the preprocessed text.
		features[3].value = content.length();
		
		for(int i = 4 ; i < 7 ; i++)
		{
			if(i == sourceTypeIndex)
				features[i].value = 1;
			else
				features[i].value = 0;
		}
		
		// The classifier's double result is truncated to int.
		return (int)sentimentTagClassifier.predict(features);
	}
	
	/**
	 * An IOException from extraction prints its message and leaves sprResult from the previous
	 * call, while any other exception propagates.
	 */
	private void parse_CRF(String content) throws Exception
	{
		try 
		{
			sprResult = crfClassifier.extract(content);
			
		}
		catch (IOException e) 
		{
			System.out.println(e.getMessage());
		}
	}	
	
	/**
	 * Takes the share of CRF-counted characters tagged positive and maps it. With no counted
	 * characters, 0/0 gives NaN, which becomes 0; for example 8 of 16 gives 0.5, which maps to
	 * about 0.871.
	 */
	private double getPositive_CRF()
	{
		double posCount = sprResult.posCharCount;
		double weight = posCount / sprResult.totCharcount;
		
		if(Double.isNaN(weight))
			weight = 0;
		
		return mappingFunction1(weight);
	}
	
	private double getNegative_CRF()
	{
		double negCount = sprResult.negCharCount;
		double weight = negCount / sprResult.totCharcount;
		
		if(Double.isNaN(weight))
			weight = 0;
		
		return mappingFunction1(weight);
	}
	
	/**
	 * Equals the sign of value times its absolute value to the power 0.2, since 1 / |v|^-0.2 is
	 * |v|^0.2. Small fractions rise steeply: 0.03125 maps to 0.5, and 0 maps to 0 because pow(0,
	 * -0.2) is infinity.
	 */
	private double mappingFunction1(double value)
	{
		double weight;
		
		if(value >= 0)
			weight = 1 / Math.pow(Math.abs(value), -0.2);
		else
			weight = -1 / Math.pow(Math.abs(value), -0.2);
		
		return weight;
	}
	
	/**
	 * Writes the raw characters with one start and end tag pair around each run of equal tags. It
	 * also resets posWord and negWord, and counts the P and N characters in locals, so the scores
	 * set by process() stay as they are.
	 */
	private String reformat(ArrayList<String> content , char[] raw_content)
	{		
		// indexBias is how far raw_content runs ahead of the list position; it grows when one
		// separator entry absorbs several raw separators.
		int indexBias = 0;
		String tag;
		String lasttag = "X";
		String line;
		String chr;
		
		StringTokenizer st;
		StringBuffer buf  = new StringBuffer();
		StringBuffer data = new StringBuffer();
		StringBuilder tmpPosWord = new StringBuilder();
		StringBuilder tmpNegWord = new StringBuilder();
		
		posWord = new LinkedHashSet<String>();
		negWord = new LinkedHashSet<String>();
		int positiveCount = 0;
		int negativeCount = 0;
		
		boolean posCheck = false;
		boolean negCheck = false;
		
		for(int i = 0; i < content.size(); i++) 
		{			
			line = content.get(i);
			st = new StringTokenizer(line , "\t");	
			chr = "";
			tag = "";

			try
			{
				chr = st.nextToken();
				tag = st.nextToken(); 
				
				if(tag.equals("P"))
					positiveCount++;
				else if(tag.equals("N"))
					negativeCount++;
			}
			catch(NoSuchElementException ne)
			{
				System.err.println("  WARNING");
			}
			
			// A separator entry writes the raw character at the aligned position. When the list
			// and raw lengths differ, the following raw '。', '.' or '_' characters are absorbed as
			// well, but not '＿'. One '。' entry against raw "。。" writes "。。" and raises indexBias
			// to 1. An error in this step is ignored, and chr keeps whatever value it held at that
			// point.
			if(chr.equals("_") || chr.equals("。") || chr.equals(".") || chr.equals("＿"))
			{
				try
				{
					chr = String.valueOf(raw_content[i + indexBias]);
					
					// 合併連續的分隔符號
					while((i + indexBias + 1 < raw_content.length) && 
							(raw_content.length != content.size()) && 
							(!String.valueOf(raw_content[i + indexBias + 1]).equals("＿")) && 
							String.valueOf(raw_content[i + indexBias + 1]).matches("^(。|\\.|_|＿)$"))
					{
						chr += String.valueOf(raw_content[i + indexBias + 1]);
						indexBias++;
					}
				}
				catch(Exception e)
				{
				}
			}
			else
			{
				// Any other entry writes the raw character, so the output keeps the input's text
				// even where the list's character differs; the loop stops once the raw text runs
				// out.
				if(i + indexBias < raw_content.length)
					chr = String.valueOf(raw_content[i + indexBias]);
				else
					break;
			}
				
			// On a tag change the previous run is closed and the new one opened. Tags without a
			// marker, such as X or the empty tag left by a malformed line, open nothing. Closing a
			// P or N run stores its collected text in posWord or negWord.
			if(!lasttag.equals(tag))
			{
				if(lasttag.equals("P"))
				{
					buf.append(positiveTagEnd);
					
					if(printPNWord)
					{
						posWord.add(tmpPosWord.toString());
						tmpPosWord = new StringBuilder();
						posCheck = false;
					}
				}
				
				if(lasttag.equals("N"))
				{
					buf.append(negativeTagEnd);
					
					if(printPNWord)
					{
						negWord.add(tmpNegWord.toString());
						tmpNegWord = new StringBuilder();
						negCheck = false;
					}
				}
				
				if(lasttag.equals("M"))
					buf.append(neutralTagEnd);
				
				if(lasttag.equals("Q"))
					buf.append(questionTagEnd);
				
				if(lasttag.equals("R"))
					buf.append(reverseTagEnd);
				
				if(lasttag.equals("E"))
					buf.append(exclusiveReverseTagEnd);
				
				if(lasttag.equals("D"))
					buf.append(degreeTagEnd);
				
				if(tag.equals("P"))
				{
					buf.append(positiveTagStart);
					
					if(printPNWord)
						posCheck = true;
				}
				
				if(tag.equals("N"))
				{
					buf.append(negativeTagStart);
					
					if(printPNWord)
						negCheck = true;
				}
				
				if(tag.equals("M"))
					buf.append(neutralTagStart);
				
				if(tag.equals("Q"))
					buf.append(questionTagStart);
				
				if(tag.equals("R"))
					buf.append(reverseTagStart);
				
				if(tag.equals("E"))
					buf.append(exclusiveReverseTagStart);
				
				if(tag.equals("D"))
					buf.append(degreeTagStart);
			}
			 
			buf.append(chr);
			lasttag = tag;
			
			if(printPNWord)
			{
				if(posCheck)
					tmpPosWord.append(chr);
				
				if(negCheck)
					tmpNegWord.append(chr);
			}
		}
		
		// Closes a run still open at the end of the list and adds its collected P or N text.
		if(lasttag.equals("P"))
		{
			posWord.add(tmpPosWord.toString());
			tmpPosWord = new StringBuilder();
			buf.append(positiveTagEnd);
		}
			
		if(lasttag.equals("N"))
		{
			negWord.add(tmpNegWord.toString());
			tmpNegWord = new StringBuilder();
			buf.append(negativeTagEnd);
		}
		
		if(lasttag.equals("M"))
			buf.append(neutralTagEnd);
		
		if(lasttag.equals("Q"))
			buf.append(questionTagEnd);
		
		if(lasttag.equals("R"))
			buf.append(reverseTagEnd);
		
		if(lasttag.equals("E"))
			buf.append(exclusiveReverseTagEnd);
		
		if(lasttag.equals("D"))
			buf.append(degreeTagEnd);
		
		data.append(buf);	
		
		return data.toString();
	}
	
	/**
	 * Needs both lists to hold at least raw.length tab-separated entries. A CRF tag other than X
	 * wins, the BOW tag fills the rest, and the raw character is written in either case.
	 */
	private ArrayList<String> combine(ArrayList<String> crf , ArrayList<String> bow , char[] raw)
	{
		ArrayList<String> result_comb = new ArrayList<String>();
		
		for(int i = 0 ; i < raw.length ; i++)
		{
			String crfTag = crf.get(i).split("\t")[1];
			String bowTag = bow.get(i).split("\t")[1];
			
			if(!crfTag.equals("X"))
				result_comb.add(raw[i] + "\t" + crfTag);
			else
				result_comb.add(raw[i] + "\t" + bowTag);
		}
			
		return result_comb;
	}
	
	/**
	 * Returns exactly one entry per raw character, which combine() and reformat() index by
	 * position. A raw character keeps the CRF tag only when the current CRF entry holds the same
	 * character; otherwise it gets X. After each raw character the CRF cursor moves past the one
	 * matched entry, then past separator entries, and it stops at the last entry.
	 */
	private ArrayList<String> mappingIndexToRawContent(ArrayList<String> crf , char[] raw)
	{
		int crfIndex = 0;
		
		ArrayList<String> result_comb = new ArrayList<String>();
		
		for(int i = 0 ; i < raw.length ; i++)
		{
			String crfTag = crf.get(crfIndex).split("\t")[1];
			String crfChar = crf.get(crfIndex).split("\t")[0];
			
			if(crfChar.equals(String.valueOf(raw[i])) && !crfTag.equals("X"))
				result_comb.add(raw[i] + "\t" + crfTag);
			else
				result_comb.add(raw[i] + "\t" + "X");
			
			boolean matched = crfChar.equals(String.valueOf(raw[i]));
			// Example: CRF entries a/P, 。/X, b/N against raw "ab". a matches and keeps P, then the
			// cursor passes a and skips 。 to rest on b, so b keeps N. An empty CRF list throws at
			// the first get.
			while(crfChar.matches("^[\\.。_＿]$") || matched)
			{
				matched = false;
				if(crfIndex + 1 < crf.size())
				{
					crfIndex++;
					crfTag = crf.get(crfIndex).split("\t")[1];
					crfChar = crf.get(crfIndex).split("\t")[0];
				}
				else
					break;
			}
		}
			
		return result_comb;
	}
	
	/**
	 * Quotes each recorded word with \Q...\E so regex symbols match literally, joins the words
	 * into one alternation and tags every match in content with M. Where two words could start at
	 * the same place, the earlier word in set order wins.
	 */
	private ArrayList<String> taggingNeutralTerm(ArrayList<String> bow)
	{
		if(neutralWord.size() > 0)
		{
			StringBuilder builder = new StringBuilder();
			for(String word : neutralWord)
				builder.append("\\Q" + word + "\\E|");

			// deleteCharAt drops the trailing '|', which would otherwise leave an empty
			// alternative that matches an empty string.
			Pattern pattern = Pattern.compile(builder.deleteCharAt(builder.length() - 1).toString());
			Matcher matcher = pattern.matcher(content);
			while(matcher.find())
			{
				for(int i = matcher.start() ; i < matcher.end() ; i++)
				{
					String character = bow.get(i).split("\t")[0];
					bow.set(i, character + "\t" + "M");
				}
			}
		}
		
		return bow;
	}
	
	/**
	 * Works like taggingNeutralTerm but sets Q. It runs after it in getTaggedAllResult, so
	 * question tags overwrite neutral ones.
	 */
	private ArrayList<String> taggingQuestionTerm(ArrayList<String> bow)
	{
		if(questionWord.size() > 0)
		{
			StringBuilder builder = new StringBuilder();
			for(String word : questionWord)
				builder.append("\\Q" + word + "\\E|");
			
			Pattern pattern = Pattern.compile(builder.deleteCharAt(builder.length() - 1).toString());
			Matcher matcher = pattern.matcher(content);
			while(matcher.find())
			{
				for(int i = matcher.start() ; i < matcher.end() ; i++)
				{
					String character = bow.get(i).split("\t")[0];
					bow.set(i, character + "\t" + "Q");
				}
			}
		}
		
		return bow;
	}

	/**
	 * Shows the required order: build the classifier, set a license reader, parse, then read the
	 * scores, sentence lists and markup.
	 */
	public static void main(String[] argv) throws Exception 
	{
		
		// 範例程式
		NLPSetting ns = new NLPSetting("./conf/TextMiner.ini");
		SentimentModel m = new SentimentModel();
		
		SentimentClassifier sc = new SentimentClassifier(m,ns);
		LicenseReader lic = new LicenseReader("./license/ENLPUniversalLicense.rg");
		sc.setLicenseReader(lic);
		
		String content = "小孩有感冒嗎？建議你拍大便的狀況去給醫生看！";
		System.out.println(content);
		// 開始分析
		long extract_startTime = System.currentTimeMillis();
		sc.parseContent(content);
		long extract_endTime = System.currentTimeMillis();
		long extract_totTime = (extract_endTime - extract_startTime);
		
		System.out.println("Finished Extract, Time: " + (extract_totTime/1000.0));
		
		System.out.println("5.0 : pos " + sc.getPositiveScore() + " neg " + sc.getNegativeScore());

		System.out.println("4.3 : pos " + sc.getOldPositiveScore() + " neg " + sc.getOldNegativeScore());
		
		System.out.println("Sentiment Tag : " + sc.getSentimentTag());
		
		System.out.println("Pos Sent : " + sc.getPositiveSentence());

		System.out.println("Neg Sent : " + sc.getNegativeSentence());
		
		System.out.println("ALL " + sc.getTaggedAllResult());
		System.out.println("DEF " + sc.getTaggedResult());
		
		// Prints the sets left by the last reformat, which here ran inside getTaggedResult().
		System.out.println(sc.getPosWord());
		System.out.println(sc.getNegWord());
		
		System.out.println("Done");
	}
}
