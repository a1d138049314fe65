/*
 * Declares what a term-extraction module must offer. It extends Callable with SegReturn as the
 * result type, so a module can be submitted to an executor and its output collected from the
 * returned Future.
 */
package com.cylatra.tm.enex.pt;

import com.cylatra.tm.document.Term;
import com.cylatra.tm.license.LicenseReader;

import java.util.Vector;
import java.util.concurrent.Callable;

public interface PowerTermModule extends
		Callable<SegReturn> {
	/**
	 * @param document
	 *            {@link String}
	 */
	public void inputDocument(String document);

	public void extract() throws Exception;

	/**
	 * @return {@link Vector}
	 */
	public Vector<Term> getWeightList();

	/**
	 * @param input
	 *            {@link String}
	 */
	public void parseContent(String input);

	public boolean isKeepLongTerm();

	public boolean isCHISegment();

	public void filterWeightList();
	
	public void setLicenseReader(LicenseReader licenseReader);
}
