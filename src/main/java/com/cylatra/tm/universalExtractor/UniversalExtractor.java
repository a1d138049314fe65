/*
 * Runs several sub-extractors, one per semantic type, over text in parallel threads and merges
 * their entities into one ranked list that can be capped. Callers build it with settings, may set
 * a license reader and the wanted types, then call extract; if no types were set, only terms are
 * extracted. A factory picks each sub-extractor, a controller runs them with a 30-second join
 * limit, and a comparator orders the combined results before the configured maximum count is
 * applied. A private path handles many queued documents together and merges the positions of
 * matching entities.
 */
package com.cylatra.tm.universalExtractor;

import com.cylatra.tm.core.NLPSetting;
import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.SemanticEntityComparator;
import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.license.LicenseReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

public class UniversalExtractor {

  
  /**
   * Each sub-extractor receives its input and license before it runs on its own thread;
   * getWeightList is read after the threads finish or time out.
   */
  public static interface SubExtractor  extends Runnable{

    public void inputDocument(String doc);

    public void extract() throws Exception;

    public Vector<SemanticEntity> getWeightList();
    public void setLicenseReader(LicenseReader lic);
  }
  private SubExtractor[] type;
  /**
   * Stays null until setType runs, and extraction then treats null as Term only.
   */
  protected HashSet<SemanticType> inputTypes;
  protected UniversalNLPSetting us;
  protected ExtractorFactory factory;
  protected LicenseReader licenseReader = null;
  /**
   * Holds queued texts for multiextract and is never cleared here.
   */
  protected ArrayList<String> documents = new ArrayList<String>();

  
  /**
   * Creating the factory fills its static settings, which every later getExtractor call needs.
   */
  public UniversalExtractor(UniversalNLPSetting us) {
    this.us = us;
    factory = new ExtractorFactory(us);
  }
  /**
   * The reset gives the new type set a fresh shared name-entity extractor, so it does not inherit
   * types from earlier calls.
   */
  public void setType(SemanticType... semanticTypes){
    ExtractorFactory.reset();
    inputTypes = new HashSet<SemanticType>();
    for (SemanticType s : semanticTypes) {
      inputTypes.add(s);
    }
  }
  
  public Vector<SemanticEntity> extract(String doc){
    
    if(inputTypes==null){
      inputTypes = new HashSet<SemanticType>();
      inputTypes.add(SemanticType.Term);
    }
    
    HashSet<SubExtractor> extractors = new HashSet<SubExtractor>();
    ArrayList<Thread> threads = new ArrayList<Thread>();
    // The HashSet removes duplicates: Location and Organization return the same shared instance,
    // so one thread serves both.
    for(SemanticType type:inputTypes){
      SubExtractor e = ExtractorFactory.getExtractor(type);
      e.inputDocument(doc);
      e.setLicenseReader(licenseReader);
      extractors.add(e);
    }

    for (SubExtractor e : extractors) {
      // Each thread is named after its extractor class, and that name appears in the timeout
      // message.
      threads.add(new Thread(e, e.getClass().getName()));
    }

    // On a timeout, the document and message are printed and results are still gathered from every
    // extractor, including the one that was interrupted.
    try {
      ExtractorController.execute(threads, 30 * 1000);
    } catch (ExtractorController.TimeoutException t) {
      System.out.println(doc);
      System.err.println(t.getMessage());
    }
    Vector<SemanticEntity> v = new Vector<SemanticEntity>();
    for (SubExtractor e : extractors) {
      Vector<SemanticEntity> weightList = e.getWeightList();
      if (weightList != null && weightList.size() != 0) {
        for (int i = 0; i < weightList.size(); i++) {
          // Entities whose content is a single character are left out.
          if (weightList.get(i).content.length() > 1) {
            v.add(weightList.get(i));
          }
        }
      }
    }
    
    Collections.sort(v, new SemanticEntityComparator());
    Vector<SemanticEntity> result = new Vector<SemanticEntity>();
    // A cap of -1 keeps everything; a cap of 10 with 25 sorted entities keeps the top 10.
    if (us.max_universalsemanticEntity_count != -1) {
        for (int i = 0; i < v.size() && i < us.max_universalsemanticEntity_count; i++) {
          result.add(v.get(i));
        }	
      } else {
        result.addAll(v);
      }
    return result;
  }

  /**
   * Gathers all queued documents into one run. Each non-term type gets an extractor per document
   * from the factory, while a single term extractor receives every document.
   */
  private Vector<SemanticEntity> multiextract(){
    if(inputTypes==null){
      inputTypes = new HashSet<SemanticType>();
      inputTypes.add(SemanticType.Term);
    }
    // a single term extractor collects all documents
    SubExtractor powerterm = null;
    if(inputTypes.contains(SemanticType.Term)){
      powerterm = ExtractorFactory.getExtractor(SemanticType.Term);
      powerterm.setLicenseReader(licenseReader);
    }
    HashSet<SubExtractor> extractors = new HashSet<SubExtractor>();
    ArrayList<Thread> threads = new ArrayList<Thread>();
    
    for(String doc:documents){
      for(SemanticType type:inputTypes){
          if(type==SemanticType.Term){
            continue;
          }
        SubExtractor e = ExtractorFactory.getExtractor(type);
        e.inputDocument(doc);
        e.setLicenseReader(licenseReader);
        extractors.add(e);
      }
      if(powerterm!=null){
        powerterm.inputDocument(doc);
      }
    }
    if(powerterm!=null){
      extractors.add(powerterm);
    }

    for (SubExtractor e : extractors) {
      threads.add(new Thread(e, e.getClass().getName()));
    }

    try {
      ExtractorController.execute(threads, 30 * 1000);
    } catch (ExtractorController.TimeoutException t) {
      System.err.println(t.getMessage());
    }
    Vector<SemanticEntity> v = new Vector<SemanticEntity>();
    for (SubExtractor e : extractors) {
      Vector<SemanticEntity> weightList = e.getWeightList();
      if (weightList != null && weightList.size() != 0) {
        for (int i = 0; i < weightList.size(); i++) {
          if (weightList.get(i).content.length() > 1) {
            v.add(weightList.get(i));
          }
        }
      }
    }
    // Positions are merged across documents because the same text can be found by several
    // extractors.
    v = IndexMerger.mergeIndex(v);
    Collections.sort(v, new SemanticEntityComparator());
    Vector<SemanticEntity> result = new Vector<SemanticEntity>();
    if (us.max_universalsemanticEntity_count != -1) {
        for (int i = 0; i < v.size() && i < us.max_universalsemanticEntity_count; i++) {
          result.add(v.get(i));
        }	
      } else {
        result.addAll(v);
      }
    return result;
  }
  
  /**
   * Queues a text for multiextract.
   */
  private void inputDocument(String doc){
    documents.add(doc);
  }
  
  public void setLicenseReader(LicenseReader licReader){
	  licenseReader = licReader;
  }
  
  /**
   * Demo: loads the ini config, removes the result cap, loads tables, sets a license and the Name
   * and Organization types, then prints the entities found in a lowercased sample text.
   */
  public static void main(String[] argv) throws Exception {
	  
	String doc = "相片影像資料查詢結果姓名：陳小華身分證號：A123456789生日：西元1976年08月01日";
    NLPSetting nss = new NLPSetting("./conf/TextMiner.ini");
    UniversalNLPSetting ns = new UniversalNLPSetting(nss.getConfig());
    ns.max_universalsemanticEntity_count = -1;
    ns.loadNLPTables();
    UniversalExtractor universalExtractor =  new UniversalExtractor(ns);
    
    LicenseReader lic = new LicenseReader("./license/ENLPUniversalLicense.rg");  
    universalExtractor.setLicenseReader(lic);
    SemanticType[] types = {SemanticType.Name,SemanticType.Organization};
    universalExtractor.setType(types);
    
    Vector<SemanticEntity> v = universalExtractor.extract(doc.toLowerCase());
    for(SemanticEntity s:v){
    	System.out.println(s);
    }
  }
}
