/*
 * Maps each semantic type to the sub-extractor that handles it, reading the settings for each
 * sub-extractor from a static setting object. The constructor must run before getExtractor or
 * reset, because both read the settings it stores. Location and Organization get the same shared
 * name-entity extractor, which gathers the types requested until reset replaces it; every other
 * type gets a new instance on each call.
 */
package com.cylatra.tm.universalExtractor;

import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.universalExtractor.subExtractor.NEExtractor.NameEntityExtractor;
import com.cylatra.tm.universalExtractor.subExtractor.NEExtractor.NameExtractor;
import com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor.PowerTermExtractor;
import com.cylatra.tm.universalExtractor.subExtractor.RegularExpressionExtractor.RegularExpressionExtractor;

class ExtractorFactory {

  static NameEntityExtractor ne;
  static NameExtractor nex;
  static UniversalNLPSetting us;

  public ExtractorFactory(UniversalNLPSetting us) {
    ExtractorFactory.us = us;
    ne = new NameEntityExtractor(us.nameExtractor_nlpsetting);
  }

  /**
   * Any type not listed in the switch gets a term extractor, the same as Term.
   */
  public static UniversalExtractor.SubExtractor getExtractor(SemanticType type) {
    switch (type) {
    case Term:
      return new PowerTermExtractor(us.powerTerm_nlpsetting);
    case Location:
      ne.addType(SemanticType.Location);
      return ne;
    case Organization:
      ne.addType(SemanticType.Organization);
      return ne;
    case Phone_num:
    case Address:
    case Mail_address:
    case DateTime:
    case Money:
    case Identification_Number:
    case Bank_account:
    case License_plate:
    case IP_address:
    case Education:
    case Family_Members:
    case Marriage:
    case Certification:
    case Event:
    case Object:
      return new RegularExpressionExtractor(type, us.regExp_nlpsetting);
    case Name:
      return new NameExtractor(us);
    }
    return new PowerTermExtractor(us.powerTerm_nlpsetting);
  }

  /**
   * Replaces the shared extractor so that types added by earlier requests no longer apply.
   */
  public static void reset() {
    ne = new NameEntityExtractor(us.nameExtractor_nlpsetting);
  }
}
