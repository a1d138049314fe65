package com.cylatra.tm.enex;

import java.lang.reflect.Field;

import com.cylatra.tm.document.SemanticType;
import com.cylatra.tm.enex.nol.NameEntityExtractor;
import com.cylatra.tm.enex.pt.PowerTermExtractor;
import com.cylatra.tm.enex.reg.RegularExpressionExtractor;

/**
 * Test helper: the tests' own EntityExtractor, whose factory hands out the real sub-extractors as
 * subclasses with a checkLicense() that does nothing (the licence stand-in refuses every module).
 * The routing stays ExtractorFactory's own.
 */
public class UnlicensedEntityExtractor extends EntityExtractor {
	public UnlicensedEntityExtractor(final EntityNLPSetting us) throws Exception {
		super(us);
		factory = new ExtractorFactory(us) {
			@Override
			public SubExtractor getExtractor(SemanticType type) {
				SubExtractor e = super.getExtractor(type);
				if (e instanceof RegularExpressionExtractor)
					return new RegularExpressionExtractor(type, us.regExp_nlpsetting) {
						protected void checkLicense() {
						}
					};
				return e;
			}
		};
		set("ne", new NameEntityExtractor(us.nameExtractor_nlpsetting) {
			protected void checkLicense() {
			}
		});
		set("pt", new PowerTermExtractor(us.powerTerm_nlpsetting) {
			protected void checkLicense() {
			}
		});
	}

	private void set(String name, Object value) throws Exception {
		Field f = ExtractorFactory.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(factory, value);
	}
}
