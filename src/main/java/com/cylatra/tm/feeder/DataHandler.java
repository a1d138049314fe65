/*
 * Turns one fed document into rows waiting in the dispatcher's shared buffer maps. doFeederAction
 * drives every step: it extracts weighted terms, hashes each term text with MD5, records
 * term-in-document scores and summary offsets, adds the terms to the term buffer, and pairs every
 * two distinct terms as related terms. The current* fields carry one document's data between these
 * private steps, so a handler serves one thread and one document at a time. close hands the end of
 * input on to the four shared maps.
 */
package com.cylatra.tm.feeder;

import com.cylatra.tm.Initiator;
import com.cylatra.tm.MD5Parser;
import com.cylatra.tm.document.Document;
import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.Term;
import com.cylatra.tm.enex.pt.PowerTermExtractor;
import com.cylatra.tm.enex.pt.PowerTermNLPSetting;
import com.cylatra.tm.enex.pt.Summarizer;
import com.cylatra.tm.license.LicenseReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class DataHandler {
    private final Initiator initiator;
    /**
     * The four maps come from the dispatcher, so every handler built on the same dispatcher writes
     * into the same map objects and relies on their own locking, such as the synchronized putTerm
     * of RelatedTermBuffMap.
     */
    private final TermBuffMap termBuffMap;
    private final RelatedTermBuffMap rTermBuffMap;    
    private final TermIndocBuffMap tiBuffMap;    
    private final SummaryBuffMap sumBuffMap;     
    private MD5Parser md5 = new MD5Parser();
    private PowerTermNLPSetting ns;
    private PowerTermExtractor pe;
    private Summarizer su;
    /**
     * Set by doFeederAction and read by the private steps that follow. Each DataReciver owns its
     * own handler, so no other thread touches these fields.
     */
    private InDoc currentInDoc;
    private List<Term> currentTermList;
    private List<RelatedTerm> currentRelatedTermList;
    private Map<String, String> currentTermMD5Map;
    
    DataHandler(TaskDispatcher taskDispatcher) throws Exception {
        
        initiator = taskDispatcher.initiator;
        termBuffMap = taskDispatcher.termBuffMap;
        rTermBuffMap = taskDispatcher.rTermBuffMap;
        tiBuffMap = taskDispatcher.tiBuffMap;
        sumBuffMap = taskDispatcher.sumBuffMap;
		
	// Each handler loads its own NLP tables and builds its own extractor and summarizer on them,
	// so no extraction state is shared between threads.
	ns = new PowerTermNLPSetting(initiator.conf.getConfig());
	ns.loadNLPTables();
	ns.debugMode = false;
	pe = new PowerTermExtractor(ns);
        su = new Summarizer(ns);



	// The extractor and the summarizer get the same license reader. The summary limit and its
	// style come from the init file settings.
	LicenseReader lic = new LicenseReader(initiator.rgFilePath);
	pe.setLicenseReader(lic);
        su.setLicenseReader(lic);
        su.setLimitStyle(initiator.limitStyle);
        su.setLimit(initiator.limit);    
        
    }    

    private List<Term> createTermList() throws Exception {
        List<Term> returnList = new ArrayList<Term>();
        
        // Yields one Term per weighted entity, with the entity's score, in the extractor's list
        // order.
        pe.inputDocument(currentInDoc.getDocContent());
        pe.extract();
        Vector<SemanticEntity> vw = pe.getWeightList();
        
        for (int i = 0; i < vw.size(); i++) {
            Term t = new Term(vw.elementAt(i).content, vw.elementAt(i).score);
            returnList.add(t);
        }   
        
        return returnList;
    }        

    private Map<String, String> createTermMD5Map() {
        
        // Keyed by term text, so a term string that occurs twice in currentTermList gives one
        // entry.
        HashMap<String, String> returnMap = new HashMap<String,String>();
        
        for (Term term : currentTermList) {
            returnMap.put(term.term, md5.parseMd5(term.term));
        }
        return returnMap;
    }       

    private void writeToTM_TERM_INDOC() throws Exception {        
        for (Term term : currentTermList) {
            tiBuffMap.put(currentTermMD5Map.get(term.term), currentInDoc.getDocId(), term.score+ "", term.term);
        }
    }     

    /**
     * Each offset is followed by ';', so {"3","17"} becomes "3;17;" and an empty result becomes
     * "".
     */
    private String getSummaryOffsets() throws Exception {
        Document d = new Document(currentInDoc.getDocContent());
                  
        d.setNLPSetting(ns); 

        String[] resultAry = su.getSummaryOffsets(d);
        StringBuilder sb = new StringBuilder();
        
        for (String offset : resultAry) {
            sb.append(offset).append(';');
        }
                
        return sb.toString();
    }

    private void writeToTM_SUMMARY(String sumOffsets) throws Exception {
        sumBuffMap.put(currentInDoc.getDocId(),sumOffsets);
    }        

    private void writeToTermBuffMap() throws Exception {
        for (Term term : currentTermList) {
            String termMD5 = currentTermMD5Map.get(term.term);
            termBuffMap.putTerm(term,termMD5);
        }
    }           
    
    private void writeToTermRelatedBuffMap() throws Exception {
        for (RelatedTerm rTerm : currentRelatedTermList) {
            rTermBuffMap.putTerm(rTerm);
        }
    }       

    /**
     * Keys are ordered by descending string comparison of their values, so {a:"1", b:"3"} yields b
     * then a. The sort is stable, so keys with equal values keep their keySet order.
     */
    private Map<String, String> getSortByValuesMap(Map<String, String> map) {
        Map<String, String> returnMap = new LinkedHashMap<String, String>();
        List<String> sortedKeyList = new ArrayList<String>(map.keySet());
        
        Collections.sort(sortedKeyList, new Comparator<String>() {            
            @Override
            public int compare(final String o1, final String o2) {
                return map.get(o2).compareTo(map.get(o1));
            }
        });             
        
        for (String key : sortedKeyList) {
            returnMap.put(key, map.get(key));
        }        

        return returnMap;
    }        

    /**
     * Terms are sorted ascending and each unordered pair is built once, with the smaller term
     * first: {"b","a","c"} gives (a,b), (a,c), (b,c). n distinct terms give n(n-1)/2 pairs.
     */
    private List<RelatedTerm> createRelatedTermList() {        
        List<RelatedTerm> returnList = new ArrayList<RelatedTerm>();

        ArrayList<String> sortedTermStr = new ArrayList<String>(currentTermMD5Map.keySet());
        Collections.sort(sortedTermStr);

        for (int i = 0; i < sortedTermStr.size(); i++) {
            String iTerm = sortedTermStr.get(i);
            String iMd5Str = currentTermMD5Map.get(iTerm);
            for (int j = i + 1; j < sortedTermStr.size(); j++) {
                String jTerm = sortedTermStr.get(j);
				String jMd5Str = currentTermMD5Map.get(jTerm);
				RelatedTerm rt = new RelatedTerm();
				rt.setF_tid(iMd5Str);
				rt.setF_tid_r(jMd5Str);
				rt.setF_term(iTerm);
				rt.setF_term_r(jTerm);
				
                returnList.add(rt);                
            }
        }                
                
        return returnList;
    }        
        
    /**
     * The order matters. The MD5 map needs currentTermList, and the term-in-document, term buffer
     * and related-term steps all need the MD5 map. The summary step reads only the document text.
     */
    void doFeederAction(InDoc inDoc) throws Exception {
        currentInDoc = inDoc;
        
        currentTermList = createTermList();

        currentTermMD5Map = createTermMD5Map();
        writeToTM_TERM_INDOC();

        String sumOffsets = getSummaryOffsets();
        writeToTM_SUMMARY(sumOffsets);

        writeToTermBuffMap();                
        
        currentRelatedTermList = createRelatedTermList();        
        
        writeToTermRelatedBuffMap();
    }

    /**
     * Each receiver thread calls this once as it stops, so every shared map is closed threadsNum
     * times.
     */
    void close() throws Exception {
        this.termBuffMap.close();
        this.rTermBuffMap.close();
        this.tiBuffMap.close();        
        this.sumBuffMap.close();
    }
}
