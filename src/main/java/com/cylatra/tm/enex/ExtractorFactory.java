/*
 * Chooses the sub-extractor for each semantic type from one EntityNLPSetting. The power-term,
 * name-entity and LAE extractors are created once and returned again on every call, so all callers
 * share them. Name types are registered on the shared name extractor with addType and LAE types
 * with setType, and reset calls resetType on both before a new selection. Regex types get a new
 * extractor on every call.
 */
package com.cylatra.tm.enex;

import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.enex.lae.LaeExtract;
import com.cylatra.tm.enex.nol.NameEntityExtractor;
import com.cylatra.tm.enex.pt.PowerTermExtractor;
import com.cylatra.tm.enex.reg.RegularExpressionExtractor;

class ExtractorFactory {
	private PowerTermExtractor pt;
	private NameEntityExtractor ne;
	private LaeExtract lae;
	private EntityNLPSetting entityNLPSetting;
	
	public ExtractorFactory(EntityNLPSetting entityNLPSetting) {
		this.entityNLPSetting = entityNLPSetting;
		pt = new PowerTermExtractor(entityNLPSetting.powerTerm_nlpsetting);
		ne = new NameEntityExtractor(entityNLPSetting.nameExtractor_nlpsetting);
		// loadModel runs once per factory, before any extractor is handed out.
		lae = new LaeExtract();
		lae.loadModel();
	}
	
	public void reset() {
		ne.resetType();
		lae.resetType();
	}
	
	/**
	 * The Name, Location and Organization cases return the same ne object, and the three LAE cases
	 * return the same lae object, each after recording the requested type on it.
	 */
	public EntityExtractor.SubExtractor getExtractor(SemanticType type) {
		switch(type) {
		case Term:
			return pt;
		case Name:	
			ne.addType(SemanticType.Name);
			return ne;
		case Location:
			ne.addType(SemanticType.Location);
			return ne;
		case Organization:
			ne.addType(SemanticType.Organization);
			return ne;
		case Address:
			lae.setType(SemanticType.Address);
			return lae;
		case Education:
			lae.setType(SemanticType.Education);
			return lae;
		case Location_Extend:
			lae.setType(SemanticType.Location_Extend);
			return lae;
		case Phone_num:
			// Each regex type gets a new RegularExpressionExtractor bound to the setting's regex
			// sub-setting, so these instances are not reused across calls.
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case Bank_account:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case License_plate:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case Mail_address:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case Identification_Number:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case CreditCard_Number:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case Marriage:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case Certification:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case Family_Members:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case IP_address:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case Money:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case DateTime:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case Event:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case Object:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case Unified_Number:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case Country_Code:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		case Hong_Kong_Identification_Number:
			return new RegularExpressionExtractor(type,entityNLPSetting.regExp_nlpsetting);
		// Any type not listed falls back to the power-term extractor.
		default:
			return pt;
		}
	}
}
