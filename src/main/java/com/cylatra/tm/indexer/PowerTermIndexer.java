/*
 * Builds a per-document term index in SQLite, where each TM_INDEX_POWER row holds one document id
 * and a text of term,count pairs. Callers run init, then makeIndex while polling getProgress, then
 * close; a negative license state from init opens no connection, so makeIndex then throws. All
 * writes share one transaction that close commits before clearing the staging table TM_META_INDOC
 * and running the Switcher steps.
 */
package com.cylatra.tm.indexer;

import com.cylatra.tm.Initiator;
import com.cylatra.tm.NLPSDKLicenseChecker;
import com.cylatra.tm.Switcher;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class PowerTermIndexer {

	private Initiator initiator;
	private Switcher switcher;
	private Connection conn;
	private PreparedStatement psSelectInnerForTM_INDEX_POWER;
	private PreparedStatement psInsertForTM_INDEX_POWER;
	private PreparedStatement psDeleteForTM_INDEX_POWER;
	private int progressTotal;
	private int progressCurrent;
	private boolean isInited;
	private boolean isClosed;
	private int licState;
	private String dbFileFullPath;

	public PowerTermIndexer(String dbFileFullPath) {
		
		this.dbFileFullPath = dbFileFullPath;
	}

	// step 1 (initialize)
	public int init(String iniPath) throws Exception {
		// A repeated init returns the stored license state without reconnecting.
		if (isInited) {
			return licState;
		}
	 
		initiator = new Initiator(iniPath);				 
		initiator.dbFileFullPath = dbFileFullPath;
		Initiator.logger.info("enter");
		
		switcher = new Switcher(initiator);
		licState = new NLPSDKLicenseChecker(initiator).cheackLicense(true, "Nlp/TextMinerCore");
		if (licState < 0) {
			return licState;
		}
		
		try {
			conn = DriverManager.getConnection("jdbc:sqlite:" + initiator.dbFileFullPath);
			// With auto-commit off, nothing written by makeIndex is committed until close.
			conn.setAutoCommit(false);

			psSelectInnerForTM_INDEX_POWER = conn.prepareStatement("SELECT f_did, f_terms FROM TM_INDEX_POWER WHERE f_did = ?;");
			psInsertForTM_INDEX_POWER = conn.prepareStatement("INSERT INTO TM_INDEX_POWER VALUES (?, ?);");
			psDeleteForTM_INDEX_POWER = conn.prepareStatement("DELETE FROM TM_INDEX_POWER WHERE f_did = ?;");

		} catch (Exception ex) {
			Initiator.logger.error("", ex);
			throw ex;
		}

		isInited = true;
		return licState;
	}

	// step 2 (with loop)
	public float getProgress() {
		// Before makeIndex counts rows the total is zero, so this returns 0 instead of dividing;
		// 250 of 1000 rows done gives 0.25.
		if (progressTotal == 0) {
			return 0.0f;
		}
		return (float) progressCurrent / progressTotal;
	}

	private void writeToTM_INDEX_POWER(String f_did, String terms) throws SQLException {
		// Delete then insert, so repeated writes for one f_did leave a single row.
		psDeleteForTM_INDEX_POWER.setString(1, f_did);
		psDeleteForTM_INDEX_POWER.executeUpdate();

		psInsertForTM_INDEX_POWER.setString(1, f_did);
		psInsertForTM_INDEX_POWER.setString(2, terms);
		psInsertForTM_INDEX_POWER.executeUpdate();
	}
	
	// Format: keyword,4;test,3;
	private Map<String, Integer> termsToMap(String terms) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// An empty string yields an empty map because its only piece has no comma; for
		// "keyword,4;test,3;" the trailing empty piece is dropped by split. A non-numeric count
		// throws NumberFormatException.
		for (String pair : terms.split(";")) {
			if (pair.contains(",")) {
				String term = pair.split(",")[0];
				int count = Integer.parseInt(pair.split(",")[1]);
				map.put(term, count);
			}
		}
		return map;
	}
	
	private String mapToTerms(Map<String, Integer> map) {
		StringBuilder sb = new StringBuilder();
		// Pair order follows HashMap iteration, and every pair ends with a semicolon, e.g.
		// "test,3;keyword,4;".
		for (String term : map.keySet()) {
			String count = map.get(term) + "";
			sb.append(term).append(',').append(count).append(';');
		}
		return sb.toString();
	}

	public void makeIndex(boolean isIncremental) throws Exception {

		try {
			if (!isInited || isClosed) {
				throw new Exception("This indexer has already closed or not been initialized.");
			}
	
			// A full rebuild refills TM_META_INDOC by joining TM_TERM_INDOC to TM_TERM on f_tid,
			// so rows carry term text; TM_INDEX_POWER is not emptied, so new pairs are merged into
			// its existing rows. Incremental runs process whatever rows are already staged.
			if (!isIncremental) {
				Statement stm = conn.createStatement();
				stm.executeUpdate("DELETE FROM TM_META_INDOC;");
				stm.executeUpdate("INSERT INTO TM_META_INDOC (f_term, f_did, f_count) SELECT b.f_term, a.f_did, a.f_count FROM TM_TERM_INDOC a, TM_TERM b WHERE a.f_tid = b.f_tid;");
			}
	
			// get progress total and set progress repeat number
			Statement totalStm = conn.createStatement();
			ResultSet totalRs = totalStm.executeQuery("SELECT COUNT(*) total FROM TM_META_INDOC;");
			if (totalRs.next()) {
				progressTotal = Integer.parseInt(totalRs.getString("total"));
			}
			progressCurrent = 0;
			totalStm.close();
	
			Statement i_stm = conn.createStatement();
			ResultSet rs = i_stm.executeQuery("SELECT f_term, f_did, f_count FROM TM_META_INDOC;");
			// No staged rows pins progress at 1 of 1, so getProgress reports 1.0.
			if(!rs.next()){
				i_stm.close();
				progressTotal = 1;
				progressCurrent = 1;
				return;
			}
			do {
				String f_did = rs.getString("f_did");
				String f_term = rs.getString("f_term");
				int f_count = Integer.parseInt(rs.getString("f_count"));
				
				ResultSet old_rs = null;
				psSelectInnerForTM_INDEX_POWER.setString(1, f_did);
				old_rs = psSelectInnerForTM_INDEX_POWER.executeQuery();	
				String old_terms = "";
				if(old_rs.next()) old_terms = old_rs.getString("f_terms");
				Map<String, Integer> oldMap = termsToMap(old_terms);
			
				// The staged count replaces a stored one rather than adding to it: "test,3;" plus
				// staged (test, 5) becomes test,5.
				oldMap.put(f_term, f_count);
	
				String new_terms = mapToTerms(oldMap);
				writeToTM_INDEX_POWER(f_did, new_terms);
	
				progressCurrent++;
			} while (rs.next());		// end of while
			i_stm.close();
		} catch (Exception ex) {
			Initiator.logger.error("", ex);
			throw ex;
		}
	}	// end of makeIndex

	// step 3
	public void close() throws Exception{

		try {
			// Calling close before init, or a second time, does nothing.
			if (isClosed || !isInited) {
				return;
			}

			// The first commit keeps the index rows; the staging rows are then deleted and
			// committed separately before the connection closes.
			conn.commit();

			Statement stm = conn.createStatement();
			stm.executeUpdate("DELETE FROM TM_META_INDOC;");
 
			conn.commit();
			conn.close();

			switcher.copyForQuery();
			switcher.delOldDB();
			switcher.close();

			isClosed = true;
		} catch (Exception ex) {
			Initiator.logger.error("", ex);
			throw ex;
		}
	}
}
