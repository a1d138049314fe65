/*
 * Contract for the extraction modules the factory builds: each takes a document, extracts terms
 * and returns them as a weighted Term list, and can run as a thread task.
 */
package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

import com.cylatra.tm.document.Term;
import com.cylatra.tm.license.LicenseReader;

import java.util.Vector;

public interface PowerTermModule extends Runnable {

    void inputDocument(String doc);

    void extract() throws Exception;

    Vector<Term> getWeightList();

    void parseContent(String doc);

    boolean isKeepLongTerm();

    boolean isCHISegment();

    void filterWeightList();

    void setLicenseReader(LicenseReader licenceReader);
}
