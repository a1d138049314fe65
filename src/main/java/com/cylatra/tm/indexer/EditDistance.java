package com.cylatra.tm.indexer;

import com.cylatra.tm.enex.pt.NLPUtil;

/**
 * Levenshtein distance between two terms.
 */
public class EditDistance {
    public int ld(String s, String t) {
        return NLPUtil.getEditDistance(s, t);
    }
}
