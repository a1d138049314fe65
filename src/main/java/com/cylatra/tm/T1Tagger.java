/*
 * Tracks task state through files that sit beside the configured database file. A task's <id>.db
 * file shows that the task exists, and an empty <id>.INDEXING file shows that indexing is still
 * running. createTag and deleteTag add and remove the tag, while getStatus, getJSONStatus and
 * getFile read the files to report a state. Every path is built from Initiator's database path and
 * checked with inDbFolder before use.
 */
package com.cylatra.tm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * 傳入iniPath，建立 T1Tagger物件。<br>
 * 管理任務的 .INDEXING 標記檔並查詢索引狀態。
 */
public class T1Tagger {

    private Initiator initiator;

    public T1Tagger(String iniPath) throws Exception {
        initiator = new Initiator(iniPath);
    }    

    /**
     * Compares canonical parent folders, so an id such as "../x" resolves outside the database
     * folder and is rejected. A failure to resolve a path also counts as outside.
     */
    private boolean inDbFolder(File file) {
        try {
            File dbDir = new File(initiator.dbFileFullPath).getCanonicalFile().getParentFile();
            File dir = file.getCanonicalFile().getParentFile();
            return dbDir != null && dbDir.equals(dir);
        } catch (IOException e) {
            return false;
        }
    }
    
    public void createTag(String id) {
        try {
            Initiator.logger.info("Create Indexing Tag");
            // With a database path ending in db.db and id 42, the tag is 42.INDEXING in the same
            // folder. FileWriter creates it empty, or truncates it if it already exists.
            File saveFile = new File(initiator.dbFileFullPath.replace("db.db", "") + id + ".INDEXING");
            if (!inDbFolder(saveFile)) {
                // Sends an out-of-folder path into the same catch, so nothing is written and only
                // the message is printed.
                throw new IOException();
            }
            FileWriter fwriter = new FileWriter(saveFile);
            fwriter.close();
        } catch (IOException e) {
            System.out.println("Can't create Tag");
        }
    }    

    public void deleteTag(String id) {
        Initiator.logger.info("Delete Indexing Tag");
        File delFile = new File(initiator.dbFileFullPath.replace("db.db", "") + id + ".INDEXING");
        if (inDbFolder(delFile)) {
            delFile.delete();
        }
    }
    
    public String getStatus(String id) {
        // Path checks come first. After that, both files give "Indexing", only the .db file gives
        // "OK", and a missing .db file gives "Not exist such task" even if a tag remains.
        File orFile = new File(initiator.dbFileFullPath.replace("db.db", id + ".db"));
        File statusFile = new File(initiator.dbFileFullPath.replace("db.db", "") + id + ".INDEXING");
        String out=""; 
        if(!inDbFolder(orFile)||!inDbFolder(statusFile))
            out="Not exist such task";
        else if(statusFile.exists()&&orFile.exists()) 
            out="Indexing";
        else if(!statusFile.exists()&&orFile.exists()) 
            out="OK";
        else if(!orFile.exists()) 
            out="Not exist such task";
            
        Initiator.logger.info("Get Indexing Status: "+out);
        return out;
    }
    
    public LinkedHashMap<String,String> getJSONStatus(String id) {
        File orFile = new File(initiator.dbFileFullPath.replace("db.db", id + ".db"));
        File statusFile = new File(initiator.dbFileFullPath.replace("db.db", "") + id + ".INDEXING");        
        LinkedHashMap<String,String> inner = new LinkedHashMap<String,String>();
        
        if(!inDbFolder(orFile)||!inDbFolder(statusFile))
            inner.put("Status", "Not exist such task");
        else if(statusFile.exists()&&orFile.exists())        
            inner.put("Status", "Indexing");       
        else if(!statusFile.exists()&&orFile.exists()) 
            inner.put("Status", "OK");             
        else if(!orFile.exists()) 
            inner.put("Status", "Not exist such task");            
            
        // The JSON string is only logged; callers receive the map.
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        String json = gson.toJson(inner);
        Initiator.logger.info("Get Indexing JSON Status: "+json);
        return inner;
    }     
    
    /**
     * Ignores the tag, so a task that is still indexing counts as present.
     */
    public boolean getFile(String id) {                
        File orFile = new File(initiator.dbFileFullPath.replace("db.db", id + ".db"));    
        return inDbFolder(orFile) && orFile.exists();
    }    

    public static void main(String[] args) throws Exception {
        String dir = "D:\\TextMiner\\TextMiner_64bit\\sampledb\\";
        T1Tagger t = new T1Tagger("./conf/TextMiner.ini");
        System.out.println(t.getJSONStatus("Test_1380853356685"));
    }
}
