/*
 * Scores keywords by inverse document frequency against an index database reached through an SDK.
 * The constructor initializes the SDK core from a config file and takes its search service. search
 * runs one query per keyword and turns each hit count into the base-2 log of df over that count,
 * or 0 when the count does not exceed minsupp.
 */
package com.cylatra.tm.util;

import com.cylatra.ts5.sdkcom.IndexDbManager;
import com.cylatra.ts5.sdkcom.ResultList;
import com.cylatra.ts5.sdkcom.SearchCriteria;
import com.cylatra.ts5.sdkcom.SearchMode;
import com.cylatra.ts5.sdkcom.SearchService;
import com.cylatra.ts5.sdkcom.SimpleCriteria;
import com.cylatra.ts5.sdkcom.Ts5Core;

import java.util.HashMap;
import java.util.HashSet;

@Deprecated
public class TFIDF_Search {

    /**
     * Static, so every instance shares the config path and database name given to the most recent
     * constructor.
     */
    private static String sdkIniPath = null;
    private static String dbName = null;
    Ts5Core ts5Core;
    IndexDbManager indexDbManager;
    /**
     * A term needs more than this many hits to get a nonzero score.
     */
    int minsupp = 1000;
    /**
     * Serves both as the bound passed to each search and as the numerator of the score.
     */
    int df = 10000;
    boolean isinitialize = false;

    SearchService searchService;

    public static void main(String[] argv) {
        String SDKiniPath = "./conf/TSPSDK_cdri.ini";
        String dbName = "Cdri";
        TFIDF_Search s;
        try {
            s = new TFIDF_Search(SDKiniPath, dbName);

            HashSet<String> term = new HashSet<>();
            term.add("火锅");

            HashMap<String, Float> res = s.search(term);
            for (String key : res.keySet()) {
                System.out.println(key + " " + res.get(key));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getDf() {
        return df;
    }

    public void setDf(int df) {
        this.df = df;
    }

    public boolean isIsinitialize() {
        return isinitialize;
    }

    public void setIsinitialize(boolean isinitialize) {
        this.isinitialize = isinitialize;
    }

    public int getMinsupp() {
        return minsupp;
    }

    public void setMinsupp(int minsupp) {
        this.minsupp = minsupp;
    }

    public TFIDF_Search(String sdkinipath, String indexdb) throws Exception {
        // isinitialize is false on every new instance, so this body runs on each construction.
        if (!isIsinitialize()) {
            sdkIniPath = sdkinipath;
            dbName = indexdb;
            ts5Core = new Ts5Core();
            ts5Core.initialize(sdkIniPath);
            indexDbManager = ts5Core.getIndexDbManager();
            searchService = ts5Core.getSearchService();
            isinitialize = true;
        }

    }

    public HashMap<String, Float> search(HashSet<String> keywords) throws Exception {
        HashMap<String, Float> TFIDF = new HashMap<>();
        for (String term : keywords) {
            // Blank terms are skipped; a null element would throw at trim.
            if (term.trim().equals("")) {
                continue;
            }

            SimpleCriteria simpleCriteria = new SimpleCriteria();
            simpleCriteria.add(SearchCriteria.CRITERIA_DATA_SOURCE, dbName);
            simpleCriteria.add(SearchCriteria.CRITERIA_SEARCH_MODE, SearchMode.NORMAL);
            simpleCriteria.add(SearchCriteria.CRITERIA_KEYWORD, term);
            simpleCriteria.add(SearchCriteria.CRITERIA_CHINESE_CONVERT, true);
            searchService.setResultMark("<<", ">>");

            // Passes 0 and df to the search; the size of the returned list is taken as the term's
            // frequency.
            ResultList resultList = searchService.searchBySimpleCriteria(simpleCriteria, 0, df);
            String errMsg = searchService.getErrorMessage();
            // When the service reports an error message, the term gets no entry in the returned
            // map.
            if (errMsg == null || "".equals(errMsg)) {
                int fre = resultList.getSize();
                System.out.println(term + " " + fre);
                if (fre > minsupp) {
                    // log2 of df / frequency
                    float idf_value = (float) df / fre;
                    TFIDF.put(term, (float) Math.log(idf_value) / (float) Math.log(2));
                } else {
                    TFIDF.put(term, (float) 0);
                }
            }

            resultList.close();
            simpleCriteria.clear();
        }

        return TFIDF;
    }

}
