/*
 * Builds a two-way related-term index in SQLite: each TM_INDEX_RELATED row holds one term's text
 * and a text of related-term,count pairs. Like PowerTermIndexer it runs init, then makeIndex with
 * getProgress polled, then close, and a negative license state from init opens no connection.
 * Every write stays in one transaction that close commits before clearing TM_META_RELATED and
 * running the Switcher steps.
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

public class RelatedTermIndexer {

	private Initiator initiator;
	private Switcher switcher;
	private Connection conn;
	private PreparedStatement psSelectInnerForTM_INDEX_RELATED;
	private PreparedStatement psInsertForTM_INDEX_RELATED;
	private PreparedStatement psDeleteForTM_INDEX_RELATED;
	private int progressTotal;
	private int progressCurrent;
	private boolean isInited;
	private boolean isClosed;
	private int licState;
	private String dbFileFullPath;

	public RelatedTermIndexer(String dbFileFullPath) {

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
		licState = new NLPSDKLicenseChecker(initiator).cheackLicense(true, "Nlp/Searcher/RelatedTerm");

		if (licState < 0) {
			return licState;
		}

		try {
			conn = DriverManager.getConnection("jdbc:sqlite:" + initiator.dbFileFullPath);
			conn.setAutoCommit(false);

			// Rows are keyed by term text, so both ends of a staged pair are looked up with this
			// one statement.
			psSelectInnerForTM_INDEX_RELATED = conn.prepareStatement("SELECT f_term, f_terms FROM TM_INDEX_RELATED WHERE f_term = ?;");
			psInsertForTM_INDEX_RELATED = conn.prepareStatement("INSERT INTO TM_INDEX_RELATED VALUES (?, ?);");
			psDeleteForTM_INDEX_RELATED = conn.prepareStatement("DELETE FROM TM_INDEX_RELATED WHERE f_term = ?;");

		} catch (Exception ex) {
			Initiator.logger.error("", ex);
			throw ex;
		}

		isInited = true;
		return licState;
	}

	// step 2 (with loop)
	public float getProgress() {
		// Zero until makeIndex has counted rows; 30 of 120 done gives 0.25.
		if (progressTotal == 0) {
			return 0.0f;
		}
		return (float) progressCurrent / progressTotal;
	}

	private void writeToTM_INDEX_RELATED(String f_term, String f_terms) throws SQLException {
		// Delete then insert keeps a single row per f_term.
		psDeleteForTM_INDEX_RELATED.setString(1, f_term);
		psDeleteForTM_INDEX_RELATED.executeUpdate();

		psInsertForTM_INDEX_RELATED.setString(1, f_term);
		psInsertForTM_INDEX_RELATED.setString(2, f_terms);
		psInsertForTM_INDEX_RELATED.executeUpdate();
	}

	// Format: keyword,4;test,3;
	private Map<String, Integer> termsToMap(String terms) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		// An empty string yields an empty map; a non-numeric count throws NumberFormatException.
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
		// Pairs come out in HashMap order, each ending with a semicolon.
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
	
			// A full rebuild joins TM_TERM twice so both f_tid and f_tid_r become term text,
			// giving staged rows like (cat, dog, 3); TM_INDEX_RELATED is not emptied, so new pairs
			// are merged into its existing rows.
			if (!isIncremental) {
				Statement stm = conn.createStatement();
				stm.executeUpdate("DELETE FROM TM_META_RELATED;");
				stm.executeUpdate("INSERT INTO TM_META_RELATED (f_term, f_term_r, f_count) SELECT c.f_term f_term, d.f_term f_term_r, c.f_count f_count FROM (SELECT b.f_term, a.f_tid_r, a.f_count FROM TM_TERM_RELATED a, TM_TERM b WHERE a.f_tid = b.f_tid) c, TM_TERM d WHERE c.f_tid_r = d.f_tid;");
			}
	
			// get progress total and set progress repeat number
			Statement totalStm = conn.createStatement();
			ResultSet totalRs = totalStm.executeQuery("SELECT COUNT(*) total FROM TM_META_RELATED;");
			if (totalRs.next()) {
				progressTotal = Integer.parseInt(totalRs.getString("total"));
			}
			progressCurrent = 0;
			totalStm.close();
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT f_term, f_term_r, f_count FROM TM_META_RELATED;");
			// No staged rows pins progress at 1 of 1, reported as finished.
			if (!rs.next()) {
				stmt.close();
				progressTotal = 1;
				progressCurrent = 1;
				return;
			}
			do {
				String f_term = rs.getString("f_term");
				String f_term_r = rs.getString("f_term_r");
				int f_count = Integer.parseInt(rs.getString("f_count"));
				ResultSet old_rs = null;
				psSelectInnerForTM_INDEX_RELATED.setString(1, f_term);
				old_rs = psSelectInnerForTM_INDEX_RELATED.executeQuery();
				String old_terms = "";
				if(old_rs.next()) old_terms = old_rs.getString("f_terms");
				Map<String, Integer> oldMap = termsToMap(old_terms);
				// Both rows are read before either is written; re-executing the shared statement
				// replaces old_rs after its row was taken. If f_term equals f_term_r, both maps
				// start from the same text and end equal, so the second write repeats the first.
				psSelectInnerForTM_INDEX_RELATED.setString(1, f_term_r);
				old_rs = psSelectInnerForTM_INDEX_RELATED.executeQuery();
				String old_terms_r = "";
				if(old_rs.next()) old_terms_r = old_rs.getString("f_terms");
				Map<String, Integer> oldMap_r = termsToMap(old_terms_r);


				// Each staged row updates both directions: (cat, dog, 3) puts dog,3 in cat's list
				// and cat,3 in dog's, replacing any earlier count for that pair.
				oldMap.put(f_term_r, f_count);
				oldMap_r.put(f_term, f_count);
	
				String new_terms = mapToTerms(oldMap);
				String new_terms_r = mapToTerms(oldMap_r);
	
				writeToTM_INDEX_RELATED(f_term, new_terms);
				writeToTM_INDEX_RELATED(f_term_r, new_terms_r);
	
				// Progress counts staged rows, not the two writes each one makes.
				progressCurrent++;
			} while (rs.next());
			stmt.close();
		} catch (Exception ex) {
			Initiator.logger.error("", ex);
			throw ex;
		}
	}

	// step 3
	public void close() throws Exception {

		try {
			if (isClosed || !isInited) {
				return;
			}

			// The index rows are committed first; the staging rows are then deleted and committed
			// separately before the connection closes.
			conn.commit();

			Statement stm = conn.createStatement();
			stm.executeUpdate("DELETE FROM TM_META_RELATED");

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
