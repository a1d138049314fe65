package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

/**
 * Stopword : checks terms against the stopword table
 *
 */
public class Stopword {
    protected PowerTermNLPSetting ns;

    public Stopword(PowerTermNLPSetting ns) {
        this.ns = ns;
    }

    /***
     * 判斷該字彙是否為stopword
     * @param s term
     * @return boolean return true if it is a stopword
     */
    public boolean isStopword(String s) {
        // Trims and lower-cases only when convertEnglishToLowerCase is set, as the loader did for
        // keys; otherwise the lookup is exact.
        boolean result;
        if (ns.convertEnglishToLowerCase) {
            s = s.trim().toLowerCase();
        }
        result = ns.stopword.containsKey(s);
        return result;
    }
}
