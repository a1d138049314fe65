/*
 * Checks that a missing licence file is refused at construction, and that an existing but empty
 * file grants neither the licence nor the entity extraction or sentiment analysis module.
 */
package com.cylatra.tm.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class LicenseReaderTest {

	@Test
	public void missingFileIsRefused() {
		try {
			new LicenseReader("target/no-such-licence.rg");
			fail("a missing licence file must be refused");
		} catch (LicenseReaderException e) {
			// The message is the registry-missing constant.
			assertEquals(LicenseReaderMessageConst.EC_NO_REGISTRY, e.getMessage());
		}
	}

	@Test
	public void anyExistingFileGrantsNothing() throws Exception {
		File rg = File.createTempFile("licence", ".rg");
		try {
			LicenseReader reader = new LicenseReader(rg.getPath());
			// The file exists but is empty, so every check returns false.
			assertFalse(reader.checkLicense());
			assertFalse(reader.checkModule(LicenseConst.LIC_ENTITY_EXTRACTOR_NAME));
			assertFalse(reader.checkModule(LicenseConst.LIC_SENTIMENT_ANALYSIS_NAME));
		} finally {
			rg.delete();
		}
	}
}
