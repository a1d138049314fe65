/*
 * Contract for a dimension scoring task that takes a document and a license reader, checks the
 * license, and runs as a Callable.
 */
package com.cylatra.tm.topic.dimension;

import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;

import java.util.concurrent.Callable;

/**
 * <p>
 * Title: Interface Dimension Module
 */

public interface DimensionModule extends Callable {
	void inputDocument(String doc);
	
	void setLicenseReader(LicenseReader licReader);

	void checkLicense() throws LicenseReaderException;
}
