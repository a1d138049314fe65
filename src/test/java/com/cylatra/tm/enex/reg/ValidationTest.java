/*
 * Checks three identifier validators, each with valid inputs and with inputs that fail by a
 * changed check digit or a wrong length.
 */
package com.cylatra.tm.enex.reg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidationTest {
	@Test
	public void taiwanIdCheckDigit() {
		TaiwanIdValidation v = new TaiwanIdValidation();
		assertTrue(v.identificationNumberCheck("A123456789"));
		// Full-width letters and digits pass like their ASCII forms.
		assertTrue(v.identificationNumberCheck("Ａ１２３４５６７８９"));
		assertFalse(v.identificationNumberCheck("A123456788"));
	}

	@Test
	public void hongKongIdCheckDigit() {
		assertTrue(HongKongIDValidation.verifyId("X697634A"));
		// A two-letter prefix is also accepted.
		assertTrue(HongKongIDValidation.verifyId("AB9876543"));
		assertFalse(HongKongIDValidation.verifyId("X6976345"));
	}

	@Test
	public void unifiedNumberCheck() {
		assertTrue(UnifiedNumber.checkCompanyId("04595257"));
		// seventh digit 7: a sum ending in 1 also passes
		assertTrue(UnifiedNumber.checkCompanyId("10000079"));
		assertFalse(UnifiedNumber.checkCompanyId("04595258"));
		// Seven digits fail even though they are a prefix of a valid number.
		assertFalse(UnifiedNumber.checkCompanyId("0459525"));
	}
}
