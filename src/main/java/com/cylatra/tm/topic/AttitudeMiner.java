/*
 * Scores a text for positive and negative sentiment with two TopicMiner term models and marks
 * which characters carry sentiment. A licensed instance first loads both models and may add
 * vocabulary to them. processSentimentNaive then finds term occurrences and settles overlaps where
 * a shorter term sits inside a longer one. It stores the surviving words, entities, weighted
 * counts and length-normalized scores in fields, which the tagging methods read, so those need
 * processSentimentNaive to have run on the same content first. A separate path delegates to an
 * AssociateAttitude matrix, which must be loaded before its range setters, parser and score
 * getters are used.
 */
package com.cylatra.tm.topic;

import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;
import com.cylatra.tm.topic.SentimentEntity.Type;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map.Entry;
import java.util.StringTokenizer;

/**
 * Keeps the results of the latest processSentimentNaive call in instance fields, so an instance
 * reflects one text at a time and its getters and taggers report on that text.
 */
public class AttitudeMiner {
	
    /**
     * Each model is handed the other's radix tree on every processSentimentNaive call, and its
     * termIDFMap is extended by the addPositiveVoc and addNegativeVoc overloads.
     */
    private TopicMiner positive;
    private TopicMiner negative;
    AssociateAttitude AssAttitude;
    /**
     * Stays -1 until parseContentByAssAttMatrix runs.
     */
    private int AssAttContentLength = -1;
    
    private static final boolean isCheckLicense = true;
    
    protected LicenseReader licenseReader =null;
    private boolean ischeckok =false;	
	private static final String LIC_MODULE_NAME = "Nlp/SentimentAnalysis";
	
    /**
     * Largest weight in each model's termIDFMap, recorded by loadDefaultTermModel; added
     * vocabulary is scaled against it, so a file score of 100 or a row value of 1.0 equals the
     * strongest existing term.
     */
    private double max_weight_pos;
    private double max_weight_neg;

    /**
     * Tab-free matched words and their entities from the last processSentimentNaive call.
     */
    protected LinkedHashSet<String> posWord;
    protected LinkedHashSet<String> negWord;
    protected LinkedHashSet<SentimentEntity> posEntity;
    protected LinkedHashSet<SentimentEntity> negEntity;
    
    protected double reversePositiveScore;
    protected double reverseNegativeScore;
    /**
     * Share of content characters covered by matched terms, weighted by count, clamped to
     * 0.0..1.0.
     */
    protected double PositiveScore;
    protected double NegativeScore;
    protected double positiveTermCount;
    protected double negativeTermCount;

    protected AttitudeMiner(){
    	
    }
    
    public double getMax_weight_pos() {
    	return max_weight_pos;
    }
    
    public double getMax_weight_neg() {
    	return max_weight_neg;
    }
    
    public TopicMiner getPositive() {
    	return positive;
    }
    
    public TopicMiner getNegative() {
    	return negative;
    }
    
    /**
     * Validates the license at once, so a bad license stops construction with
     * LicenseReaderException.
     */
    public AttitudeMiner(String licenseFile) throws LicenseReaderException {

    	this.licenseReader = new LicenseReader(licenseFile);
        this.checkLicense();

    }
	
    /**
     * Checks run in order: reader present, license valid, then checkModule for the sentiment
     * module; the success flag is set only after all of them pass, so a failed check runs again on
     * the next call.
     */
    private void checkLicense() throws LicenseReaderException {
    	if (this.ischeckok){
    		return;
    	}
		if (this.licenseReader== null) {
			throw new LicenseReaderException("No LicenseReader : Please use the method \"setLicenseReader(LicenseReader licReader) to set up\" ");
		}		
		if (!this.licenseReader.checkLicense()) {//檢查授權
			throw new LicenseReaderException("模組沒有正確的授權 : " + this.getClass().getName());
		}
		this.licenseReader.checkModule(LIC_MODULE_NAME);//檢查模組
		this.ischeckok = true;
    }   
    
    /**
     * Starts from 0.0 and keeps the largest value, so an empty map or one with only non-positive
     * weights gives 0.0, and vocabulary scaled by that result gets weight 0.
     */
    private double getMaxWeight(HashMap<String, Double> TermIDFMap) {
        double max = 0.0;
        Iterator it = TermIDFMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            double value = TermIDFMap.get(key).doubleValue();
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public void loadDefaultTermModel() {
        this.positive = new TopicMiner();
        this.positive.loadTermIDFInfo(AttitudeMiner.class.getResourceAsStream("/com/cylatra/tm/topic/obj/AttPos.obj"));
        this.max_weight_pos = getMaxWeight(this.positive.termIDFMap);
        
        this.negative = new TopicMiner();
        this.negative.loadTermIDFInfo(AttitudeMiner.class.getResourceAsStream("/com/cylatra/tm/topic/obj/AttNeg.obj"));
        max_weight_neg = getMaxWeight(this.negative.termIDFMap);
    }

    /**
     * The stored max weights are not recomputed here, so file vocabulary added afterwards is
     * scaled by whatever values they held before.
     */
    public void loadTermModel(String positiveModel, String negativeModel) {
        this.positive = new TopicMiner();
        this.positive.loadTermIDFInfo(positiveModel);

        this.negative = new TopicMiner();
        this.negative.loadTermIDFInfo(negativeModel);
    }

    public double getPositiveTermCount() {
        return positiveTermCount;
    }

    public double getNegativeTermCount() {
        return negativeTermCount;
    }

    public void processSentimentNaive(String content) {
    	try{
    		checkLicense();
    	}catch (LicenseReaderException e){
			
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
    	// Each miner is handed the other's radix tree before matching, so both models must already
    	// be loaded.
    	positive.setAnotherTermRadixTree(negative.getTermRadixTree());
    	negative.setAnotherTermRadixTree(positive.getTermRadixTree());
    	
    	// Each result is a two-element list of term maps whose keys RemoveDuplicateShortTerm
    	// splits on a tab; indexes 0 and 1 are paired crosswise there.
    	ArrayList<HashMap<String, SentimentEntity>> posReversePosTermOccurrence = positive.getTermOccurrence(content);
    	ArrayList<HashMap<String, SentimentEntity>> negReverseNegTermOccurrence = negative.getTermOccurrence(content);
    	
    	ArrayList<ArrayList<Entry<String, SentimentEntity>>> posNegTermOccurrence = RemoveDuplicateShortTerm(posReversePosTermOccurrence, negReverseNegTermOccurrence);
    	this.posWord = getSentimentWord(posNegTermOccurrence.get(0));
    	this.negWord = getSentimentWord(posNegTermOccurrence.get(1));
    	this.posEntity = getSentimentEntity(posNegTermOccurrence.get(0));
    	this.negEntity = getSentimentEntity(posNegTermOccurrence.get(1));
    	
    	double posTermCount = getSentimentTermCount(posNegTermOccurrence.get(0));
    	double negTermCount = getSentimentTermCount(posNegTermOccurrence.get(1));
    	
        this.reversePositiveScore = 0.0;
        // Example: 20 characters of content with one surviving two-character term found twice
        // gives 2*2/20 = 0.2. Empty content with no terms gives 0/0, which is NaN and becomes 0.0;
        // values above 1.0 are clamped.
        this.PositiveScore = posTermCount / content.length();

        if (Double.isNaN(this.PositiveScore))
            this.PositiveScore = 0.0;
        else if (this.PositiveScore > 1.0) {
            this.PositiveScore = 1.0;
        }
        this.reverseNegativeScore = 0.0;
        this.NegativeScore = negTermCount / content.length();
        if (Double.isNaN(this.NegativeScore))
            this.NegativeScore = 0.0;
        else if (this.NegativeScore > 1.0) {
            this.NegativeScore = 1.0;
        }
        
        positiveTermCount = posTermCount;
        negativeTermCount = negTermCount;
    }
    
    /**
     * Resolves positive index 0 against negative index 0, and negative index 1 against positive
     * index 1, then merges. The returned index 0 holds positive index-0 terms plus negative
     * index-1 terms; index 1 holds negative index-0 terms plus positive index-1 terms.
     */
    public ArrayList<ArrayList<Entry<String, SentimentEntity>>> RemoveDuplicateShortTerm(ArrayList<HashMap<String, SentimentEntity>> posReversePosTermOccurrence, ArrayList<HashMap<String, SentimentEntity>> negReversenegTermOccurrence) {
    	ArrayList<ArrayList<Entry<String, SentimentEntity>>> posNegOccurrence = new ArrayList<ArrayList<Entry<String, SentimentEntity>>>();
    	ArrayList<ArrayList<Entry<String, SentimentEntity>>> sentimentTermOccurrence = RemoveShortSentimentTerm(new ArrayList<Entry<String, SentimentEntity>>(posReversePosTermOccurrence.get(0).entrySet()),new ArrayList<Entry<String, SentimentEntity>>(negReversenegTermOccurrence.get(0).entrySet()));
    	ArrayList<ArrayList<Entry<String, SentimentEntity>>> reverseSentimentTermOccurrence = RemoveShortSentimentTerm(new ArrayList<Entry<String, SentimentEntity>>(negReversenegTermOccurrence.get(1).entrySet()),new ArrayList<Entry<String, SentimentEntity>>(posReversePosTermOccurrence.get(1).entrySet()));
    	
    	for(int i = 0; i< 2; i++){
    		ArrayList<Entry<String, SentimentEntity>> occurrenceList = new ArrayList<Entry<String, SentimentEntity>>();
    		for(Entry<String, SentimentEntity> occurrence:sentimentTermOccurrence.get(i)){
    			// The tab-free key is also written into the shared SentimentEntity as its term,
    			// which getTaggedAllResult later searches for in the content.
    			occurrence.getValue().setTerm(occurrence.getKey().replace("\t", "")); 
    			occurrenceList.add(new SimpleEntry<String, SentimentEntity>(occurrence.getKey().replace("\t", ""), occurrence.getValue()));
    		}
    		
    		for(Entry<String, SentimentEntity> occurrence:reverseSentimentTermOccurrence.get(i)){
    			occurrence.getValue().setTerm(occurrence.getKey().replace("\t", ""));
    			occurrenceList.add(new SimpleEntry<String, SentimentEntity>(occurrence.getKey().replace("\t", ""), occurrence.getValue()));
    		}
    		
    		// Once tabs are gone, terms from the two merged lists can overlap, so the combined
    		// list is resolved again.
    		removeDuplicateShortTermInOneList(occurrenceList);
    		posNegOccurrence.add(occurrenceList);
    	}
    	return posNegOccurrence;
    }
    
    /**
     * Resolves two lists in place and returns them in the same order. Each list is first resolved
     * on its own; then every cross pair is tested by whether one full key contains the text after
     * the tab in the other key. With equal counts the shorter entry is removed; when the longer
     * term occurs less often, the shorter entry's count drops by the longer count, leaving only
     * its standalone occurrences. Example: long count 2 and short count 3 leave the short count at
     * 1; long count 3 and short count 2 change nothing.
     */
    public ArrayList<ArrayList<Entry<String, SentimentEntity>>> RemoveShortSentimentTerm(ArrayList<Entry<String, SentimentEntity>> posTermOccurrenceList, ArrayList<Entry<String, SentimentEntity>> negTermOccurrenceList){
    	ArrayList<ArrayList<Entry<String, SentimentEntity>>> sentimentTermOccurrenceList = new ArrayList<ArrayList<Entry<String, SentimentEntity>>>();
    	removeDuplicateShortTermInOneList(posTermOccurrenceList);
    	removeDuplicateShortTermInOneList(negTermOccurrenceList);
		for(int i = 0; i< posTermOccurrenceList.size(); i++) {
			for(int j = 0; j< negTermOccurrenceList.size(); j++) {
				Entry<String, SentimentEntity> longTerm = null;
				Entry<String, SentimentEntity> shortTerm = null;
				// Both keys are split and read at index 1. The positive key is tested first, so
				// when both directions match, the negative term counts as the shorter one.
				if(posTermOccurrenceList.get(i).getKey().contains(negTermOccurrenceList.get(j).getKey().split("\t")[1])){
					longTerm = posTermOccurrenceList.get(i);
					shortTerm = negTermOccurrenceList.get(j);
				} else if(negTermOccurrenceList.get(j).getKey().contains(posTermOccurrenceList.get(i).getKey().split("\t")[1])) {
					longTerm = negTermOccurrenceList.get(j);
					shortTerm = posTermOccurrenceList.get(i);
				}
				
				if( longTerm != null && longTerm.getValue().getCount() == shortTerm.getValue().getCount()) {
					// Key equality with slot j shows the short entry is the negative one; removing
					// it steps j back so the entry that shifted into slot j is still checked.
					if(shortTerm.getKey().equals(negTermOccurrenceList.get(j).getKey())){
						negTermOccurrenceList.remove(j);
						j--;
					} else {
						// Stepping i back and breaking makes the outer loop revisit slot i with
						// the entry that moved into it.
						posTermOccurrenceList.remove(i);
						i--;
						break;
					}
				} else if(longTerm != null && longTerm.getValue().getCount() <= shortTerm.getValue().getCount()){
					if(shortTerm.getKey().equals(negTermOccurrenceList.get(j).getKey())){
						negTermOccurrenceList.get(j).getValue().setCount(shortTerm.getValue().getCount() - longTerm.getValue().getCount());
					} else {
						// After the positive entry's count is reduced, the break stops comparing
						// it with further negative entries.
						posTermOccurrenceList.get(i).getValue().setCount(shortTerm.getValue().getCount() - longTerm.getValue().getCount());
						break;
					}
				}
			}
		}
		sentimentTermOccurrenceList.add(posTermOccurrenceList);
		sentimentTermOccurrenceList.add(negTermOccurrenceList);
    	return sentimentTermOccurrenceList;
    }
    
    /**
     * Applies the same count rules to every pair within one list. When key i has a tab, a term is
     * longer if its text after the tab contains, without equalling, the other's, and its tab-free
     * text contains the other's. Otherwise plain containment decides, skipping pairs that share
     * one SentimentEntity object. Identical tab-free keys with equal counts keep the earlier entry
     * and drop the later.
     */
    public void removeDuplicateShortTermInOneList(ArrayList<Entry<String, SentimentEntity>> termOccurrenceList) {
		for(int i = 0; i< termOccurrenceList.size(); i++) {
			for(int j = i+ 1; j< termOccurrenceList.size(); j++) {
				Entry<String, SentimentEntity> longTerm = null;
				Entry<String, SentimentEntity> shortTerm = null;
				if (termOccurrenceList.get(i).getKey().contains("\t")) {
					if(termOccurrenceList.get(i).getKey().split("\t")[1].contains(termOccurrenceList.get(j).getKey().split("\t")[1]) && !termOccurrenceList.get(i).getKey().split("\t")[1].equals(termOccurrenceList.get(j).getKey().split("\t")[1]) && termOccurrenceList.get(i).getKey().replace("\t","").contains(termOccurrenceList.get(j).getKey().replace("\t",""))){
						longTerm = termOccurrenceList.get(i);
						shortTerm = termOccurrenceList.get(j);
					} else if(termOccurrenceList.get(j).getKey().split("\t")[1].contains(termOccurrenceList.get(i).getKey().split("\t")[1]) && !termOccurrenceList.get(j).getKey().split("\t")[1].equals(termOccurrenceList.get(i).getKey().split("\t")[1]) && termOccurrenceList.get(j).getKey().replace("\t","").contains(termOccurrenceList.get(i).getKey().replace("\t",""))) {
						longTerm = termOccurrenceList.get(j);
						shortTerm = termOccurrenceList.get(i);
					}
				} else if(termOccurrenceList.get(i).getKey().contains(termOccurrenceList.get(j).getKey()) && termOccurrenceList.get(i).getKey().contains(termOccurrenceList.get(j).getKey()) && termOccurrenceList.get(i).getValue() != termOccurrenceList.get(j).getValue()){
					longTerm = termOccurrenceList.get(i);
					shortTerm = termOccurrenceList.get(j);
				} else if(termOccurrenceList.get(j).getKey().contains(termOccurrenceList.get(i).getKey()) && termOccurrenceList.get(j).getKey().contains(termOccurrenceList.get(i).getKey()) && termOccurrenceList.get(i).getValue() != termOccurrenceList.get(j).getValue()) {
					longTerm = termOccurrenceList.get(j);
					shortTerm = termOccurrenceList.get(i);
				}
				
				if( longTerm != null && longTerm.getValue().getCount() == shortTerm.getValue().getCount()) {
					if(shortTerm.getKey().equals(termOccurrenceList.get(j).getKey())){
						termOccurrenceList.remove(j);
						j--;
					} else {
						termOccurrenceList.remove(i);
						i--;
						break;
					}
				} else if(longTerm != null && longTerm.getValue().getCount() <= shortTerm.getValue().getCount()){
					if(shortTerm.getKey().equals(termOccurrenceList.get(j).getKey())){
						termOccurrenceList.get(j).getValue().setCount(shortTerm.getValue().getCount() - longTerm.getValue().getCount());
					} else {
						termOccurrenceList.get(i).getValue().setCount(shortTerm.getValue().getCount() - longTerm.getValue().getCount());
						break;
					}
				}
			}
		}
    }
    
    /**
     * Keeps list order; the set drops repeats as SentimentEntity's equality defines them.
     */
    public LinkedHashSet<SentimentEntity> getSentimentEntity(ArrayList<Entry<String, SentimentEntity>> sentimentTermOccurrence) {
    	LinkedHashSet<SentimentEntity> sentimentEntity = new LinkedHashSet<SentimentEntity>();
    	for(Entry<String, SentimentEntity> termOccurrence : sentimentTermOccurrence) {
    		sentimentEntity.add(termOccurrence.getValue());
    	}
    	return sentimentEntity;
    }
    
    public LinkedHashSet<String> getSentimentWord(ArrayList<Entry<String, SentimentEntity>> sentimentTermOccurrence) {
    	LinkedHashSet<String> sentimentWord = new LinkedHashSet<String>();
    	for(Entry<String, SentimentEntity> termOccurrence : sentimentTermOccurrence) {
    		sentimentWord.add(termOccurrence.getKey());
    	}
    	return sentimentWord;
    }
    
    /**
     * Each entry weighs its count times its key length, with the idf factor fixed at 1.0, so a
     * three-character term found twice adds 6.
     */
    public double getSentimentTermCount(ArrayList<Entry<String, SentimentEntity>> sentimentTermOccurrence) {
    	double sentimentTermCount = 0.0;
    	for(Entry<String, SentimentEntity> termOccurrence : sentimentTermOccurrence) {
            double idf = 1.0;
    		double value = idf * termOccurrence.getValue().getCount() * termOccurrence.getKey().length();
    		sentimentTermCount += value;
    	}
    	return sentimentTermCount;
    }
    public double getPositiveScore_naive() {
    	return this.PositiveScore;
    }
    public double getNegativeScore_naive() {
    	return this.NegativeScore;
    }
    
    /**
     * Needs posWord and negWord from processSentimentNaive; the sequence built by the positive
     * miner is tagged with positive words, then negative words.
     */
    public ArrayList<String> getTaggedResult(String content){
    	positive.setTag("P");
    	negative.setTag("N");
    	
    	ArrayList<String> TaggedSequence;
    	TaggedSequence = positive.initialTaggingSequence(content);
    	TaggedSequence = positive.tagDocument(TaggedSequence, posWord);
    	TaggedSequence = negative.tagDocument(TaggedSequence, negWord);
    	
    	return TaggedSequence;
    }
    
    // Tags each sentiment term with P/N and its modifiers with E (exclusive reverse), R (reverse) and D (degree)
    public ArrayList<String> getTaggedAllResult(String content){
    	positive.setTag("P");
    	negative.setTag("N");
    	
    	ArrayList<String> TaggedSequence;
    	// Entry i is treated as content character i and holds a character and a tag joined by a
    	// tab. Entries are rewritten in place, so later writes replace earlier tags, and negative
    	// entities, handled after positive ones, win where spans overlap.
    	TaggedSequence = positive.initialTaggingSequence(content);

    	for(SentimentEntity entity : posEntity) {
    		int scanStartIndex = 0;
    		int regionStartIndex = 0, regionEndIndex = 0;
    		// Each search starts at the end of the previous match, so matches of one entity never
    		// overlap.
    		while( (regionStartIndex = content.substring(scanStartIndex).indexOf(entity.getTerm())) != -1 ) {
    			regionStartIndex += scanStartIndex;
    			regionEndIndex = regionStartIndex + entity.getTerm().length();
    			scanStartIndex = regionEndIndex;
    			String tag = "";
    			// An odd number of reverse terms flips polarity: one reverse term turns a positive
    			// entity into N, two leave it P.
    			if( entity.getAdditionalTermSet(Type.Reverse) != null && entity.getAdditionalTermSet(Type.Reverse).size() % 2 != 0 ) {
    				tag = "N";
    			} else {
    				tag = "P";
    			}
    			
    			// center
    			int termStartIndex = regionStartIndex + entity.getTerm().indexOf(entity.getSentimentTerm());
    			// The sentiment term's first position inside the entity term is added to the match
    			// start; a match at 10 with a two-character sentiment term at offset 1 tags
    			// characters 11 and 12.
    			int termEndIndex = termStartIndex + entity.getSentimentTerm().length();
    			for (int i = termStartIndex; i < termEndIndex; i++) {
    				String character = TaggedSequence.get(i).split("\t")[0];
    				TaggedSequence.set(i, character + "\t" + tag);
    			}
    			
    			// The map is a HashMap, so modifier kinds are visited in no fixed order, and where
    			// E, R and D spans overlap, the last written stays.
    			HashMap<Type, LinkedHashSet<String>> additionalTermMap = entity.getAdditionalTermMap();
    			for (Entry<Type, LinkedHashSet<String>> additionalTermEntry : additionalTermMap.entrySet()) {
    				switch (additionalTermEntry.getKey()) {
    					case ExclusiveReverse:
    						for (String term : additionalTermEntry.getValue()) {
    							// Exclusive-reverse terms are searched from up to 6 characters
    							// before the match. Only a term found there, starting before the
    							// match, is tagged E.
    							int exclusiveScanStartIndex = regionStartIndex - 6 < 0 ? 0 : regionStartIndex - 6;
    							// Example: a match at 10 opens the window at 4; a term found at 7
    							// is tagged, one first found at 10 or later is not. When indexOf
    							// returns -1 the start lands one before the window and fails the
    							// check, and a match at 0 leaves no room before it.
    							termStartIndex = exclusiveScanStartIndex + content.substring(exclusiveScanStartIndex).indexOf(term);
    							termEndIndex = termStartIndex + term.length();
    							if(termStartIndex >= exclusiveScanStartIndex && termStartIndex < regionStartIndex) {
    								for (int i = termStartIndex; i < termEndIndex; i++) {
    									String character = TaggedSequence.get(i).split("\t")[0];
    									TaggedSequence.set(i, character + "\t" + "E");
    								}
    							}
    						}
    						break;
    					case Reverse:
    						for (String term : additionalTermEntry.getValue()) {
    							// Reverse terms are placed by their first position inside the
    							// entity term, not searched in the content, so only that first
    							// occurrence within each match is tagged.
    							termStartIndex = regionStartIndex + entity.getTerm().indexOf(term);
    							termEndIndex = termStartIndex + term.length();
    							for (int i = termStartIndex; i < termEndIndex; i++) {
    								String character = TaggedSequence.get(i).split("\t")[0];
    								TaggedSequence.set(i, character + "\t" + "R");
    							}
    						}
    						break;
    					case Degree:
    						for (String term : additionalTermEntry.getValue()) {
    							termStartIndex = regionStartIndex + entity.getTerm().indexOf(term);
    							termEndIndex = termStartIndex + term.length();
    							for (int i = termStartIndex; i < termEndIndex; i++) {
    								String character = TaggedSequence.get(i).split("\t")[0];
    								TaggedSequence.set(i, character + "\t" + "D");
    							}
    						}
    						break;
    				}
    			}
			}

    	}

    	// Mirrors the positive loop with polarity swapped: an odd number of reverse terms tags a
    	// negative entity P, otherwise N.
    	for(SentimentEntity entity : negEntity) {
    		int scanStartIndex = 0;
    		int regionStartIndex = 0, regionEndIndex = 0;
    		while( (regionStartIndex = content.substring(scanStartIndex).indexOf(entity.getTerm())) != -1 ) {
    			regionStartIndex += scanStartIndex;
    			regionEndIndex = regionStartIndex + entity.getTerm().length();
    			scanStartIndex = regionEndIndex;
    			String tag = "";
    			if( entity.getAdditionalTermSet(Type.Reverse) != null && entity.getAdditionalTermSet(Type.Reverse).size() % 2 != 0 ) {
    				tag = "P";
    			} else {
    				tag = "N";
    			}
    			
    			// center
    			int termStartIndex = regionStartIndex + entity.getTerm().indexOf(entity.getSentimentTerm());
    			int termEndIndex = termStartIndex + entity.getSentimentTerm().length();
    			for (int i = termStartIndex; i < termEndIndex; i++) {
    				String character = TaggedSequence.get(i).split("\t")[0];
    				TaggedSequence.set(i, character + "\t" + tag);
    			}
    			
    			HashMap<Type, LinkedHashSet<String>> additionalTermMap = entity.getAdditionalTermMap();
    			for (Entry<Type, LinkedHashSet<String>> additionalTermEntry : additionalTermMap.entrySet()) {
    				switch (additionalTermEntry.getKey()) {
    					case ExclusiveReverse:
    						for (String term : additionalTermEntry.getValue()) {
    							int exclusiveScanStartIndex = regionStartIndex - 6 < 0 ? 0 : regionStartIndex - 6;
    							termStartIndex = exclusiveScanStartIndex + content.substring(exclusiveScanStartIndex).indexOf(term);
    							termEndIndex = termStartIndex + term.length();
    							if(termStartIndex >= exclusiveScanStartIndex && termStartIndex < regionStartIndex) {
    								for (int i = termStartIndex; i < termEndIndex; i++) {
    									String character = TaggedSequence.get(i).split("\t")[0];
    									TaggedSequence.set(i, character + "\t" + "E");
    								}
    							}
    						}
    						break;
    					case Reverse:
    						for (String term : additionalTermEntry.getValue()) {
    							termStartIndex = regionStartIndex + entity.getTerm().indexOf(term);
    							termEndIndex = termStartIndex + term.length();
    							for (int i = termStartIndex; i < termEndIndex; i++) {
    								String character = TaggedSequence.get(i).split("\t")[0];
    								TaggedSequence.set(i, character + "\t" + "R");
    							}
    						}
    						break;
    					case Degree:
    						for (String term : additionalTermEntry.getValue()) {
    							termStartIndex = regionStartIndex + entity.getTerm().indexOf(term);
    							termEndIndex = termStartIndex + term.length();
    							for (int i = termStartIndex; i < termEndIndex; i++) {
    								String character = TaggedSequence.get(i).split("\t")[0];
    								TaggedSequence.set(i, character + "\t" + "D");
    							}
    						}
    						break;
    				}
    			}
			}
    	}
    	
    	return TaggedSequence;
    }
    
    /**
     * "P" selects the positive miner and posWord; any other type string selects the negative miner
     * and negWord, so only one polarity is tagged.
     */
    public ArrayList<String> getTaggedResult(String content, String type) {
    	positive.setTag("P");
    	negative.setTag("N");
    	
    	ArrayList<String> TaggedSequence = null;
    	if( type.equals("P") ) {
    		TaggedSequence = positive.initialTaggingSequence(content);
    		TaggedSequence = positive.tagDocument(TaggedSequence, posWord);
    	} else {
    		TaggedSequence = negative.initialTaggingSequence(content);
    		TaggedSequence = negative.tagDocument(TaggedSequence, negWord);
    	}
    	
    	return TaggedSequence;
    }

    /**
     * File errors are printed and prepareDataStruct still runs, so terms read before a failure
     * remain in the model.
     */
    public void addPositiveVoc(String filepath) {
        try {
            parseVoc(filepath, this.positive.termIDFMap, this.max_weight_pos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        positive.prepareDataStruct();
    }

    public void addNegativeVoc(String filepath) {
        try {
            parseVoc(filepath, this.negative.termIDFMap, this.max_weight_neg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        negative.prepareDataStruct();
    }

    /**
     * The largest weight is read once before the loop, so rows added here don't change the scale.
     * Column 1 is the term, column 2 a value clamped to 0.0..1.0; with a largest weight of 4.0, a
     * value of 0.5 stores 2.0 and 1.7 stores 4.0. Errors are printed and the model is still
     * rebuilt.
     */
    public void addPositiveVoc(ResultSet rs) {
        try {
            max_weight_pos = getMaxWeight(positive.termIDFMap);
            while (rs.next()) {
                String term = rs.getString(1);
                double value = rs.getDouble(2);
                if (value > 1.0)
                    value = 1.0;
                if (value < 0.0) {
                    value = 0.0;
                }
                this.positive.termIDFMap.put(term, Double.valueOf(value * max_weight_pos));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.positive.prepareDataStruct();
    }

    public void addNegativeVoc(ResultSet rs) {
        max_weight_neg = getMaxWeight(negative.termIDFMap);
        try {
            while (rs.next()) {
                String term = rs.getString(1);
                double value = rs.getDouble(2);
                if (value > 1.0)
                    value = 1.0;
                if (value < 0.0) {
                    value = 0.0;
                }
                this.negative.termIDFMap.put(term, Double.valueOf(value * max_weight_neg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.negative.prepareDataStruct();
    }

    /**
     * Reads UTF-8 lines of the form term,score, skipping lines that are blank or start with #
     * after trimming. The term is trimmed and lowercased; the score must be an integer and is used
     * unclamped as a percentage of max_weight, so with 2.5, a score of 80 stores 2.0 and 150
     * stores 3.75. The score token is not trimmed, so a space after the comma makes
     * Integer.parseInt fail. Any failure ends reading and keeps entries already stored.
     */
    private void parseVoc(String file_path, HashMap<String, Double> TermIDFMap, double max_weight) throws Exception {
        try {
            File f = new File(file_path);
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "utf8"));

            String term = "";
            int score = 0;
            String line;
            while ((line = br.readLine()) != null) {
                if (line.trim().startsWith("#")) {
                    continue;
                }
                if (line.trim().equals("")) {
                    continue;
                }
                StringTokenizer st = new StringTokenizer(line, ",");
                term = st.nextToken();
                term = term.trim().toLowerCase();
                score = Integer.parseInt(st.nextToken());
                double weight = score / 100.0 * max_weight;
                TermIDFMap.put(term, Double.valueOf(weight));
            }
        }
        catch (FileNotFoundException fnfe) {
            // This handler precedes the IOException one because FileNotFoundException is its
            // subclass; a missing comma or non-numeric score reaches the last handler.
            throw new Exception("[ERROR] " + file_path + " not found");
        } catch (IOException ioe) {
            throw new Exception("[ERROR] failed to read " + file_path);
        } catch (Exception e) {
            throw new Exception("[ERROR] failed to parse " + file_path);
        }
    }
    
    /*association attitude*/
    public void loadDefaultAssAttMatrix() {
    	// AssAttitude is assigned here or by loadAssAttMatrix; the methods below dereference it.
    	AssAttitude = new AssociateAttitude();
    	AssAttitude.loadDefaultAssAttituteMatrix();
    }
    
    /**
     * Reuses an existing AssociateAttitude, whereas loadDefaultAssAttMatrix always creates a new
     * one.
     */
    public void loadAssAttMatrix(String associateAttitudeObjsFolder) {
    	if (AssAttitude == null) AssAttitude = new AssociateAttitude();
    	AssAttitude.loadAssAttitudeMatrix(associateAttitudeObjsFolder);
    }
    
    /**
     * Delegates to AssAttitude, so a matrix load must come first.
     */
    public void setPreRangeOfAttitude(int range) {
    	AssAttitude.setPreRangeOfAttitude(range);
    }
    
    public void setPostRangeOfAttitude(int range) {
    	AssAttitude.setPostRangeOfAttitude(range);
    }
    
    public void parseContentByAssAttMatrix(String content) throws Exception {
    	this.AssAttContentLength = content.length();
    	AssAttitude.parseContent(content);
    }

    /**
     * With normalized true, the raw score is divided by the length from the last parse, so 3.0
     * over 60 characters gives 0.05; normalizing therefore needs a prior parse of non-empty
     * content.
     */
    public double getAssAttPositiveScore(boolean normalized) throws Exception {
    	double rawScore = AssAttitude.getPositiveScore();
    	if(normalized) {
    		rawScore = rawScore / this.AssAttContentLength;
    	}
    	return rawScore;
    }
    
    public double getAssAttNegativeScore(boolean normalized) throws Exception {
    	double rawScore = AssAttitude.getNegativeScore();
    	if(normalized) {
    		rawScore = rawScore / this.AssAttContentLength;
    	}
    	// The absolute value is returned, so the negative score is a magnitude whatever sign
    	// AssociateAttitude gives it.
    	return Math.abs(rawScore);
    }
    
    public void showAssAttParseInfo(String logFilePath) throws FileNotFoundException {
    	AssAttitude.showParseInfo(logFilePath);
    }
    
    private double sigmoid(double s) {
        return 1.0 / (1.0 + Math.exp(s * -1.0));
    }

    /**
     * Rescales the logistic of |s| from 0.5..1.0 to 0.0..1.0, ignoring sign; s = 2 gives about
     * 0.76.
     */
    private double bipolarSigmoid(double s) {
        return sigmoid(Math.abs(s)) * 2.0 - 1.0;
    }
}
