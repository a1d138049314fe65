/*
 * Holds the entity-extraction settings: three sub-settings built from one configuration, a max
 * extractor count, and a per-type BW list of weighted terms. Both constructors build the
 * sub-settings, then empty the BW list and refill it, first from PHRS_USRDEF.TXT under the
 * power-term table path and then from an optional database query, and finally mark the power-term
 * setting as loaded. Every change to entries whose type is "term" in any letter case is also
 * passed to the power-term setting, and clearBWList empties both lists together.
 */
package com.cylatra.tm.enex;

import com.cylatra.tm.core.NLPSetting;
import com.cylatra.tm.enex.nol.NameEntityExtractorNLPSetting;
import com.cylatra.tm.enex.pt.PowerTermNLPSetting;
import com.cylatra.tm.enex.reg.RegularExpressionNLPSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class EntityNLPSetting implements Cloneable {
	
	/**
	 * Outer keys are type names, matched case-sensitively, so "Term" and "term" are separate keys
	 * here even though both are passed to the power-term setting; both levels keep insertion
	 * order.
	 */
	public LinkedHashMap<String, LinkedHashMap<String, Integer>> typeBwList;
	
	public LinkedHashMap<String, LinkedHashMap<String, Integer>> getBwList() {
		return this.typeBwList;
	}
	
	/**
	 * Returns null when the type has no entries.
	 */
	public LinkedHashMap<String, Integer> getBwList(String type) {
		return this.typeBwList.get(type);
	}
	
	/**
	 * Replaces the whole list, not just this type: clearBWList drops every type before the single
	 * entry is added.
	 */
	public void setBWList(String type, String term, int weight) {
		this.clearBWList();
		this.addBWList(type, term, weight);
		if (type.toLowerCase().equals("term")) {
			this.powerTerm_nlpsetting.setBWList(term, weight);
		}
	}
	
	/**
	 * As above, but with a map of term to weight; entries of every other type are dropped too.
	 */
	public void setBWList(String type, Map<String, Integer> bwList) {
		this.clearBWList();
		this.addBWList(type, bwList);
		if (type.toLowerCase().equals("term")) {
			this.powerTerm_nlpsetting.setBWList(bwList);
		}
	}
	
	/**
	 * Adds or overwrites one term's weight within its type and creates the type's map on first
	 * use; a repeated term keeps its first position but takes the new weight.
	 */
	public void addBWList(String type, String term, int weight) {
		LinkedHashMap<String, Integer> bwList = null;
		
		if (this.typeBwList.containsKey(type)) {
			bwList = this.typeBwList.get(type);
		} else {
			bwList = new LinkedHashMap<String, Integer>();
		}
		
		bwList.put(term, weight);
		
		// This is needed for a newly created map; for an existing one it puts back the same
		// object.
		this.typeBwList.put(type, bwList);
		
		if (type.toLowerCase().equals("term")) {
			this.powerTerm_nlpsetting.addBWList(term, weight);
		}
	}
	
	/**
	 * Merges the given map into the type's existing entries, and later weights win for duplicate
	 * terms.
	 */
	public void addBWList(String type, Map<String, Integer> bwList) {
		LinkedHashMap<String, Integer> originalBwList = null;
		
		if (this.typeBwList.containsKey(type)) {
			originalBwList = this.typeBwList.get(type);
		} else {
			originalBwList = new LinkedHashMap<String, Integer>();
		}
		
		originalBwList.putAll(bwList);
		
		this.typeBwList.put(type, originalBwList);
		
		if (type.toLowerCase().equals("term")) {
			// The power-term setting receives only the new entries, not the merged map.
			this.powerTerm_nlpsetting.addBWList(bwList);
		}
	}
	
	/**
	 * Empties every type here and the power-term list at the same time, so the two lists stay in
	 * step.
	 */
	public void clearBWList() {
		this.typeBwList.clear();
		this.powerTerm_nlpsetting.clearBWList();
	}
	
	// for ini
	public EntityNLPSetting(String iniFilePath) throws Exception {
		// Each of the three sub-settings is built from the same parsed config, read from the ini
		// file once.
		NLPSetting ns = new NLPSetting(iniFilePath);
		this.powerTerm_nlpsetting = new PowerTermNLPSetting(ns.getConfig());
		this.regExp_nlpsetting = new RegularExpressionNLPSetting(ns.getConfig());
		this.nameExtractor_nlpsetting = new NameEntityExtractorNLPSetting(ns.getConfig());
		this.max_entityextractor_count = ns.max_entityextractor_count;
		this.typeBwList = new LinkedHashMap<String, LinkedHashMap<String, Integer>>();
		
		// Order matters: the map and powerTerm_nlpsetting must already be set because clearBWList
		// uses both. File entries load before database rows, so a row with the same type and term
		// overwrites the file weight, and the loaded flag is set last.
		this.clearBWList();
		this.loadBWListFromFile();
		this.loadBWListFromDB();
		this.powerTerm_nlpsetting.setIsLoadedBWList(true);
	}
	
	// for service config
	public EntityNLPSetting(Hashtable<String, Hashtable<String, String>> config) throws Exception {
		this.powerTerm_nlpsetting = new PowerTermNLPSetting(config);
		this.regExp_nlpsetting = new RegularExpressionNLPSetting(config);
		this.nameExtractor_nlpsetting = new NameEntityExtractorNLPSetting(config);
		// Unlike the ini constructor, this one takes the count from the power-term setting.
		this.max_entityextractor_count = this.powerTerm_nlpsetting.max_entityextractor_count;
		this.typeBwList = new LinkedHashMap<String, LinkedHashMap<String, Integer>>();
		
		this.clearBWList();
		this.loadBWListFromFile();
		this.loadBWListFromDB();
		this.powerTerm_nlpsetting.setIsLoadedBWList(true);
	}
	
	public PowerTermNLPSetting          powerTerm_nlpsetting;
	public NameEntityExtractorNLPSetting        nameExtractor_nlpsetting;
	public RegularExpressionNLPSetting          regExp_nlpsetting;
	public int max_entityextractor_count;
	
	/**
	 * Only the power-term and regex settings load tables; the name-extractor setting is not
	 * called.
	 */
	public void loadNLPTables() {
		this.powerTerm_nlpsetting.loadNLPTables();
		this.regExp_nlpsetting.loadNLPTables();
	}

	/**
	 * Reads the file as UTF-8 and skips blank lines and lines starting with # after trimming. A
	 * two-field line "apple,5" adds type Term, term apple, weight 5, and a three-field line
	 * "Location,harbor,3" adds type Location, term harbor, weight 3; any other field count logs a
	 * warning and skips the line.
	 */
	public void loadBWListFromFile() throws Exception {
		int score = 0;
		String line = "";
		String type = "";
		String term = "";
		String[] token;
		String bwListFilePath = this.powerTerm_nlpsetting.systablepath + "PHRS_USRDEF.TXT"; 
		
		try {
			File f = new File(bwListFilePath);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f),"UTF-8"));
			while ((line = br.readLine()) != null) {
				if (line.trim().startsWith("#") || line.trim().equals("")) continue;
				// Fields are not trimmed, so "apple, 5" makes parseInt fail on the leading space
				// and the whole load stops.
				token = line.split(",");
				if (token.length == 2) {
					type = "Term";
					term = token[0];
					score = Integer.parseInt(token[1]);
					this.addBWList(type, term, score);
				} else if (token.length == 3) {
					type = token[0];
					term = token[1];
					score = Integer.parseInt(token[2]);
					this.addBWList(type, term, score);
				} else {
					System.err.print("[WARNING] BwList Format error, and Skip BwList " + line);
				}
			}
			br.close();
		} catch (FileNotFoundException fnfe) {
			System.err.println("[ERROR] " + bwListFilePath + " not found");
			throw fnfe;
		} catch (IOException ioe) {
			System.err.println("[ERROR] failed to read " + bwListFilePath);
			throw ioe;
		} catch (Exception e) {
			System.err.println("[ERROR] failed to parse " + bwListFilePath);
			throw e;
		}
	}

	/**
	 * Runs only when the driver, source, password and statement settings in section NLP_TextMiner
	 * are all non-blank and the password is not the literal "*****"; the account may be blank.
	 * Each row is read by its column count: two columns give term and weight by position under
	 * type Term, three columns are read by the names weight, type and term, and rows with any
	 * other count are skipped.
	 */
	public void loadBWListFromDB() throws Exception {
		String DriverName = this.powerTerm_nlpsetting.getValue("NLP_TextMiner", "BWList.DriverName");
		String SourceName = this.powerTerm_nlpsetting.getValue("NLP_TextMiner", "BWList.SourceName");
		String Account    = this.powerTerm_nlpsetting.getValue("NLP_TextMiner", "BWList.Account");
		String Password   = this.powerTerm_nlpsetting.getValue("NLP_TextMiner", "BWList.Password");
		String Statement1 = this.powerTerm_nlpsetting.getValue("NLP_TextMiner", "BWList.Statement");
		Connection conn;
		Statement  stmt;
		ResultSet  rs;
		HashMap<String, String> serviceInfo = new HashMap<String, String>();

		boolean isRead = true;
		if (DriverName==null || DriverName.trim().equals("")) isRead = false;
		if (SourceName==null || SourceName.trim().equals("")) isRead = false;
		if (Password==null   || Password.trim().equals("") || Password.trim().equals("*****")) isRead = false;
		if (Statement1==null || Statement1.trim().equals("")) isRead = false;
		if (isRead) {
			// The login timeout is 30 seconds.
			conn = this.connect(DriverName, SourceName, Account, Password, 30); 
			stmt = conn.createStatement();
			rs = stmt.executeQuery(Statement1);
			while (rs.next()) {
				if (rs.getMetaData().getColumnCount()==2) {
					String type = "Term";
					String term = rs.getString(1);
					int weight = rs.getInt(2);
					// When lowercase conversion is on, the term is trimmed and lowercased before
					// it is added; otherwise it is kept exactly as read.
					if(this.powerTerm_nlpsetting.convertEnglishToLowerCase) {
						term = term.trim().toLowerCase();
					}
					this.addBWList(type, term, weight);
				} else if (rs.getMetaData().getColumnCount()==3) {
					int weight = rs.getInt("weight");
					String type = rs.getString("type");
					String term = rs.getString("term");
					if(this.powerTerm_nlpsetting.convertEnglishToLowerCase) {
						term = term.trim().toLowerCase();
					}
					this.addBWList(type, term, weight);
				}
			}
			rs.close();
			stmt.close();
			conn.close();
		}
	}
	
	/**
	 * Loads the driver class by name, sets the DriverManager-wide login timeout in seconds, then
	 * connects. A SQLException is printed and null is returned, while a missing driver class
	 * propagates as ClassNotFoundException.
	 */
	public Connection connect(String DriverName,String SourceName,String dbUsername,String dbPassword, int loginTimeout) throws Exception {
		DriverManager.setLoginTimeout(loginTimeout);
		Connection conn = null;
		try {
			// Load the JDBC driver class before connecting
			Class.forName(DriverName);
			conn = DriverManager.getConnection(SourceName,dbUsername,dbPassword);
		}
		catch (SQLException e) {
		  System.out.println("PowerTermNLPSetting connection error by connect");
		  e.printStackTrace();
		}
		return conn;
	}
	
	@Override
	public EntityNLPSetting clone() throws CloneNotSupportedException {
		// super.clone is shallow. The three sub-settings and the typeBwList lists get their own
		// copies, so the clone's list changes stay in step with its own power-term list.
		EntityNLPSetting setting = (EntityNLPSetting) super.clone();
		
		setting.powerTerm_nlpsetting = this.powerTerm_nlpsetting.clone();
		setting.nameExtractor_nlpsetting = this.nameExtractor_nlpsetting.clone();
		setting.regExp_nlpsetting = this.regExp_nlpsetting.clone();
		setting.typeBwList = new LinkedHashMap<String, LinkedHashMap<String, Integer>>();
		for (Map.Entry<String, LinkedHashMap<String, Integer>> entry : this.typeBwList.entrySet()) {
			setting.typeBwList.put(entry.getKey(), new LinkedHashMap<String, Integer>(entry.getValue()));
		}
		
		return setting;
	}
	
}
