/*
 * Answers a batch of text-mining queries for one task, taking a JSON request and returning a JSON
 * string. The constructor checks the configuration file and builds a T1Tagger. getJsonResult
 * parses the request, opens a ResultManager for the task id, and asks the tagger whether the
 * task's database file exists. Only then does it walk the query list, sending each entry by its
 * method name to a private helper that reads from the ResultManager and turns its comma-separated
 * rows into maps. All per-entry maps are gathered under one "response" key and written out with
 * Gson.
 */
package com.cylatra.tm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylatra.tm.feeder.OrderType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/** 
* 類別功能:
* 通過 Json String 解析任務編號
*       回傳 Json 格式字串
*/
public class T1QueryManager {
    private String queryJson;
    /**
     * Replaced on every getJsonResult call with a manager bound to that request's TaskID. The
     * private helpers read it, so they work only after getJsonResult has set it.
     */
    private ResultManager rstMgr;
    private String iniPath;
    private T1Tagger tagger;
    
    public T1QueryManager(String iniPath, String queryJson) throws Exception {                
        this.queryJson = queryJson;
        this.iniPath=iniPath;                       
        // Fails early with a bare Exception when the ini file is absent, before T1Tagger tries to
        // read it.
        File exist = new File(iniPath);
        if(!exist.exists())
        {  
           throw new Exception();                       
        }                  
        tagger = new T1Tagger(iniPath);
    }
    
    /**
     * Returns a plain message, not JSON, when TaskID is missing or empty. Otherwise the result is
     * {"response": [...]}, with one map per recognised entry in request order. An entry whose
     * method matches none of the five names adds nothing. Every entry must carry a method, because
     * it is compared with equals.
     */
    public String getJsonResult() throws Exception {              
        Gson gson = new Gson();                
        // Gson fills fields by name, so request keys must match the field names exactly, e.g.
        // "dockey", "limitnumber", "Term", "ordertype".
        T1QueryListfromJson jo = gson.fromJson(queryJson, T1QueryListfromJson.class);                		
        boolean finishTag = true;
        
        if(jo.getTaskID()==null||jo.getTaskID().equals("")) return "Please add element TaskID in JSON";        
        // The ResultManager is created and initialised before the existence check, so init runs
        // even for a task that turns out not to exist.
        rstMgr = new ResultManager(jo.getTaskID());
        rstMgr.init(iniPath); 
        // True when the task's .db file sits in the configured database folder. The .INDEXING tag
        // is not consulted here.
        finishTag = tagger.getFile(jo.getTaskID());
                       
        List<T1QueryfromJson> list = jo.getQuerylist();                
        // LinkedHashMap keeps insertion order, so "Type" is written before the other keys of each
        // entry.
        LinkedHashMap<String, Serializable> data = new LinkedHashMap<String, Serializable>();
        ArrayList<LinkedHashMap<String, Serializable>> array_out = new ArrayList<LinkedHashMap<String, Serializable>>();
        if(finishTag){
        for (T1QueryfromJson o : list) {
                        
            //prepare to push the result data
            LinkedHashMap<String, Serializable> combine= new LinkedHashMap<String, Serializable>();
            // Each branch records the method and its key input. It then stores either the helper's
            // list or a one-element list holding an error message in the same slot, and moves on
            // to the next entry.
            if (o.getMethod().equals("powerTerm")) {
                combine.put("Type", "powerTerm");    
                combine.put("Dockey", o.getDockey());
                // limitnumber and ordertype must be present, since the helper takes an int and
                // calls equals on the order string.
                if(o.getDockey()!=null)  combine.put("Powerterm_list", getPowerTerm(o.getDockey(), o.getLimitNumber(),o.getOrderType()));
                else{
                    ArrayList<String> out = new ArrayList<String>();
                    out.add("Please add element Dockey in JSON");
                    combine.put("Powerterm_list", out);
                }
                array_out.add(combine);
                continue;
            }

            if (o.getMethod().equals("Summaries")) {
                combine.put("Type", "Summaries");
                combine.put("Dockey", o.getDockey());
                // Summaries ignores limitnumber and ordertype.
                if(o.getDockey()!=null)  combine.put("SummariesIndex_list", getSummaries(o.getDockey()));
                else{
                    ArrayList<String> out = new ArrayList<String>();
                    out.add("Please add element Dockey in JSON");
                    combine.put("SummariesIndex_list", out);
                }                
                array_out.add(combine);
                continue;
            }

            if (o.getMethod().equals("RelatedTerms")) {
                combine.put("Type", "RelatedTerms");                                    
                combine.put("Term", o.getTerm());  
                // RelatedTerms and SimilarTerms key on Term instead of Dockey.
                if(o.getTerm()!=null)  combine.put("RelatedTerms_list", getRelatedTerms(o.getTerm(), o.getLimitNumber(),o.getOrderType()));
                else{
                    ArrayList<String> out = new ArrayList<String>();
                    out.add("Please add element Term in JSON");
                    combine.put("RelatedTerms_list", out);                                
                }              
                array_out.add(combine);
                continue;
            }
             
            if (o.getMethod().equals("SimilarTerms")) {
                combine.put("Type", "SimilarTerms");                
                combine.put("Term", o.getTerm());  
                if(o.getTerm()!=null)   combine.put("SimilarTerms_list", getSimilarTerms(o.getTerm(), o.getLimitNumber(),o.getOrderType()));
                else{
                    ArrayList<String> out = new ArrayList<String>();
                    out.add("Please add element Term in JSON");
                    combine.put("SimilarTerms_list", out);                                
                }              
                array_out.add(combine);
                continue;
            }
            // Status reports on the request's TaskID, not on any field of the entry.
            if (o.getMethod().equals("Status")) {
                combine.put("Type", "Status");
                combine.put("TaskID",jo.getTaskID());                                
                if(jo.getTaskID()!=null) combine.put("Status", getStatus(jo.getTaskID()));
                else{
                    ArrayList<String> out = new ArrayList<String>();
                    out.add("Please add element TaskID in JSON");
                    combine.put("Status", out);                                
                }
                
                array_out.add(combine);
            }
        }
      data.put("response", array_out);  
        }else
        {
                ArrayList<String> out = new ArrayList<String>(); 
                // The query list is not read at all in this case.
                out.add("This TaskID does not exist or you have to wait for task processing");
                data.put("response", out);
        }
        gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        return gson.toJson(data);
    }

    private String getStatus(String ID) throws Exception{        
        return tagger.getStatus(ID);
    }
    
    /**
     * Asks the ResultManager for up to LimitNumber power terms of one document. Results are
     * ascending by score only when Ordertype is exactly "asc", and descending otherwise. Each row
     * is expected as "term,score", and rank is the 1-based position in the list, so a first row
     * "alpha,0.9" becomes {rank:"1", term:"alpha", score:"0.9"}. A row without a comma makes sp[1]
     * throw.
     */
    private ArrayList<HashMap<String,String>> getPowerTerm(String Dockey, int LimitNumber,String Ordertype)  throws Exception{
		Vector<String> list;
                if(Ordertype.equals("asc")) list = rstMgr.getPowerTerms(Dockey, LimitNumber, OrderType.SCORE_ASC);
                else list = rstMgr.getPowerTerms(Dockey, LimitNumber, OrderType.SCORE_DESC);
                ArrayList<HashMap<String,String>> powerterms=new ArrayList<HashMap<String,String>>();
                for (int i=0; i< list.size(); i++) {
                    String[] sp =list.elementAt(i).split(",");
                    HashMap<String,String> term= new HashMap<String,String>();
                    term.put("rank", String.valueOf(i+1));
                    term.put("term", sp[0]);
                    term.put("score", sp[1]);
                    powerterms.add(term);
                }                         
        return powerterms;        
    }
    
    /**
     * Each row is a "start,end" index pair, so "12,48" becomes {index_start:"12", index_end:"48"}.
     * Order follows the ResultManager's list.
     */
    private ArrayList<HashMap<String,String>> getSummaries(String Dockey)  throws Exception{
                Vector<String> summary = rstMgr.getSummaries(Dockey);
                ArrayList<HashMap<String,String>> summaries=new ArrayList<HashMap<String,String>>();

                for (String s : summary) {
                    String[] tmp_index = s.split(",");
                    HashMap<String,String> term= new HashMap<String,String>();
                    term.put("index_start", tmp_index[0]);
                    term.put("index_end", tmp_index[1]);
                    summaries.add(term);
                }
        return summaries;             
    }    
     
    /**
     * Same reshaping as getPowerTerm, but the rows come from the related-term lookup for one term.
     */
    private ArrayList<HashMap<String,String>> getRelatedTerms(String Term, int LimitNumber,String Ordertype)  throws Exception{                                                
		Vector<String> list;
                if(Ordertype.equals("asc")) list = rstMgr.getRelatedTerms(Term, LimitNumber, OrderType.SCORE_ASC);    
                else list = rstMgr.getRelatedTerms(Term, LimitNumber, OrderType.SCORE_DESC);    
                ArrayList<HashMap<String,String>> relatedterms=new ArrayList<HashMap<String,String>>();
                for (int i=0; i< list.size(); i++) {
                    String[] sp =list.elementAt(i).split(",");
                    HashMap<String,String> term= new HashMap<String,String>();
                    term.put("rank", String.valueOf(i+1));
                    term.put("term", sp[0]);
                    term.put("score", sp[1]);
                    relatedterms.add(term);
                }                         
        return relatedterms;                
    }

    /**
     * Same reshaping, using the similar-term lookup.
     */
    private ArrayList<HashMap<String,String>> getSimilarTerms(String Term, int LimitNumber,String Ordertype)  throws Exception{
		Vector<String> list;
                if(Ordertype.equals("asc")) list = rstMgr.getSimilarTerms(Term, LimitNumber, OrderType.SCORE_ASC);    
                else list = rstMgr.getSimilarTerms(Term, LimitNumber, OrderType.SCORE_DESC);
                ArrayList<HashMap<String,String>> similarterms=new ArrayList<HashMap<String,String>>();
                for (int i=0; i< list.size(); i++) {
                    String[] sp =list.elementAt(i).split(",");
                    HashMap<String,String> term= new HashMap<String,String>();
                    term.put("rank", String.valueOf(i+1));
                    term.put("term", sp[0]);
                    term.put("score", sp[1]);
                    similarterms.add(term);
                }                         
        return similarterms;                      
    }
    
    /**
     * Runs a sample request with four entries and prints the JSON. The Summaries entry has no
     * dockey, so its list holds the "Please add element Dockey in JSON" message.
     */
    public static void main(String args[]) throws Exception {        
        String json = "{TaskID:'1381225894613',querylist:[{limitnumber:100,method:'Status',ordertype:'desc'},{limitnumber:100,method:'SimilarTerms',Term:'宏達電',ordertype:'desc'},{dockey:'100',limitnumber:50,method:'powerTerm',Term:'測試',ordertype:'desc'},{limitnumber:50,method:'Summaries',Term:'測試',ordertype:'desc'}]}"; 
        T1QueryManager tqm = new  T1QueryManager("./conf/TextMiner.ini",json); 
        System.out.println(tqm.getJsonResult());          
    }
}
