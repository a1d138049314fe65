/*
 * Bundles the settings objects for the term extractor, the regular-expression extractor and three
 * name-entity variants, along with a cap on how many entities a universal extraction returns. Both
 * constructors build every settings object from one config table; they differ in where that table
 * comes from and where the cap is read. loadNLPTables has to be called on its own afterwards to
 * load the term and regular-expression tables.
 */
package com.cylatra.tm.universalExtractor;

import com.cylatra.tm.core.NLPSetting;
import com.cylatra.tm.universalExtractor.subExtractor.NEExtractor.NameEntityExtractorNLPSetting;
import com.cylatra.tm.universalExtractor.subExtractor.NEExtractor.NameEntityExtractorNLPSetting_Ner;
import com.cylatra.tm.universalExtractor.subExtractor.NEExtractor.NameEntityExtractorNLPSetting_sp;
import com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor.PowerTermNLPSetting;
import com.cylatra.tm.universalExtractor.subExtractor.RegularExpressionExtractor.RegularExpressionNLPSetting;

import java.util.Hashtable;

public class UniversalNLPSetting {

  public PowerTermNLPSetting powerTerm_nlpsetting;
  public NameEntityExtractorNLPSetting nameExtractor_nlpsetting;
  public NameEntityExtractorNLPSetting_sp nameExtractor_nlpsetting_sp;
  public NameEntityExtractorNLPSetting_Ner nameExtractor_nlpsetting_ner;
  public RegularExpressionNLPSetting regExp_nlpsetting;
  /**
   * -1 means no cap, in which case UniversalExtractor returns every sorted entity.
   */
  public int max_universalsemanticEntity_count;

  /**
   * Parses the ini file once and passes its config table to each settings constructor; the cap is
   * read from the parsed file's own setting.
   */
  public UniversalNLPSetting(String iniFilePath) throws Exception {
    NLPSetting ns = new NLPSetting(iniFilePath);
    powerTerm_nlpsetting = new PowerTermNLPSetting(ns.getConfig());
    regExp_nlpsetting = new RegularExpressionNLPSetting(ns.getConfig());
    nameExtractor_nlpsetting = new NameEntityExtractorNLPSetting(ns.getConfig());
    nameExtractor_nlpsetting_sp = new NameEntityExtractorNLPSetting_sp(ns.getConfig());
    nameExtractor_nlpsetting_ner = new NameEntityExtractorNLPSetting_Ner(ns.getConfig());
    max_universalsemanticEntity_count = ns.max_entityextractor_count;
  }

  /**
   * Accepts a table that is already parsed; here the cap is copied from the term settings built
   * just above.
   */
  public UniversalNLPSetting(Hashtable<String, Hashtable<String, String>> config) throws Exception {
    powerTerm_nlpsetting = new PowerTermNLPSetting(config);
    regExp_nlpsetting = new RegularExpressionNLPSetting(config);
    
    nameExtractor_nlpsetting = new NameEntityExtractorNLPSetting(config);
    nameExtractor_nlpsetting_sp = new NameEntityExtractorNLPSetting_sp(config);
    nameExtractor_nlpsetting_ner = new NameEntityExtractorNLPSetting_Ner(config);
    max_universalsemanticEntity_count = powerTerm_nlpsetting.max_entityextractor_count;
  }
  /**
   * Loads tables only for the term and regular-expression settings.
   */
  public void loadNLPTables(){
    powerTerm_nlpsetting.loadNLPTables();
    regExp_nlpsetting.loadNLPTables();
  }
}
