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

/**
 * Computes edit distances between pairs of TM_TERM rows and stores them in TM_TERM_SIMILAR. Call
 * init, then makeIndex, then close.
 */
public class SimilarTermIndexer {

	private Initiator initiator;
	private Switcher switcher;
	private Connection conn;

	private PreparedStatement psSelectForTM_TERM;
	private PreparedStatement psInsertForTM_TERM_SIMILAR;
	private PreparedStatement psDeleteForTM_TERM_SIMILAR;

	private int progressTotal;
	private int progressCurrent;

	private boolean isInited;
	private boolean isClosed;
	// license Checker
	private int licState;
	private String dbFileFullPath;

	public SimilarTermIndexer(String dbFileFullPath)
	{
		this.dbFileFullPath = dbFileFullPath;
	}
	
	/**
	 * This method is used to initialize the indexer. It must be initialized
	 * before using other methods in this class. After initialized, the SQLite
	 * remains updatable until {@link #close()} is been invoked.
	 * 
	 * @param iniPath
	 *            the path of the ini file used to create the {@link Initiator}.
	 * @return the license state; a negative value means the license check failed.
	 * @throws Exception
	 *             any Exception occurred during initialization.
	 */
	public int init(String iniPath) throws Exception {
		// A second call returns the stored license state without opening another connection.
		if (isInited) {
			return licState;
		}
		initiator = new Initiator(iniPath);
		initiator.dbFileFullPath = dbFileFullPath;
		Initiator.logger.info("enter");
		switcher = new Switcher(initiator);

		licState = new NLPSDKLicenseChecker(initiator).cheackLicense(true, "Nlp/Searcher/SimilarTerm");
		// isInited stays false on a failed license check, so makeIndex refuses to run and init may
		// be called again.
		if (licState < 0) {
			return licState;
		}
		isInited = true;

		try {
			conn = DriverManager.getConnection("jdbc:sqlite:"
					+ initiator.dbFileFullPath);
			// Autocommit is off, so every write made by makeIndex is kept only by the commit in
			// close.
			conn.setAutoCommit(false);

			psSelectForTM_TERM = conn
					.prepareStatement("SELECT f_tid, f_term FROM TM_TERM WHERE rowid = ?;");
			psInsertForTM_TERM_SIMILAR = conn
					.prepareStatement("INSERT INTO TM_TERM_SIMILAR VALUES (?, ?, ?);");
			psDeleteForTM_TERM_SIMILAR = conn
					.prepareStatement("DELETE FROM TM_TERM_SIMILAR WHERE f_tid = ? AND f_tid_s = ?;");

		} catch (Exception ex) {
			Initiator.logger.error("", ex);
			throw ex;
		}

		isInited = true;
		return licState;
	}

	/**
	 * This method is used to check the current progress of
	 * {@link #makeIndex(boolean)}.
	 * 
	 * @return a float range of 0-1 represents the current progress.
	 */
	public float getProgress() {
		// Reports 0 before makeIndex has set a total, which also avoids dividing by zero.
		if (progressTotal == 0)
			return 0;
		return (float) progressCurrent / progressTotal;
	}

	/**
	 * This method is used to create the Levenshtein Distance of f_term i and
	 * f_term j.
	 * 
	 * @param i_f_term
	 *            tmTerm.f_term i.
	 * @param j_f_term
	 *            tmTerm.f_term j.
	 * @return the Levenshtein Distance, or null if the terms share no character.
	 */
	private Integer createDistance(String i_f_term, String j_f_term) {
		// The distance is computed only when the terms share at least one character. An empty
		// i_f_term always yields null.
		char[] chars = i_f_term.toCharArray();
		for (char c : chars) {
			Character ch = c;
			if (j_f_term.contains(ch.toString())) {
				EditDistance ed = new EditDistance();
				return ed.ld(i_f_term, j_f_term);
			}
		}

		return null;
	}

	/**
	 * This method is used to write the data into tm_term_similar.
	 * 
	 * @param i_f_tid
	 *            tmTerm.f_tid i.
	 * @param j_f_tid
	 *            tmTerm.f_tid j.
	 * @param dist
	 *            The Levenshtein Distance.
	 * @throws SQLException
	 *             Any Exception occurred during execute
	 *             psInsertForTM_TERM_SIMILAR and psDeleteForTM_TERM_SIMILAR.
	 */
	private void writeToTM_TERM_SIMILAR(String i_f_tid, String j_f_tid, int dist)
			throws SQLException {
		String f_tid = null;
		String f_tid_s = null;

		// The smaller id always goes in f_tid, so (a, b) and (b, a) map to the same row. The
		// delete before the insert replaces an existing pair instead of duplicating it.
		if (i_f_tid.compareTo(j_f_tid) > 0) {
			f_tid = j_f_tid;
			f_tid_s = i_f_tid;
		} else {
			f_tid = i_f_tid;
			f_tid_s = j_f_tid;
		}
		psDeleteForTM_TERM_SIMILAR.setString(1, f_tid);
		psDeleteForTM_TERM_SIMILAR.setString(2, f_tid_s);
		psDeleteForTM_TERM_SIMILAR.executeUpdate();

		psInsertForTM_TERM_SIMILAR.setString(1, f_tid);
		psInsertForTM_TERM_SIMILAR.setString(2, f_tid_s);
		psInsertForTM_TERM_SIMILAR.setString(3, dist + "");
		psInsertForTM_TERM_SIMILAR.executeUpdate();

	}

	/**
	 * Pairs among all terms minus pairs already covered by rows below preJ. For example, 5 terms
	 * with preJ = 3 gives 10 - 1 = 9 pairs.
	 */
	private int countProgressTotal(int tmTermTotal, int preJ) {
		int preJCount = preJ - 1;
		int oldTotal = preJCount * (preJCount - 1) / 2;
		int newTotal = tmTermTotal * (tmTermTotal - 1) / 2;
		return newTotal - oldTotal;
	}

	/**
	 * This method is used to execute the Levenshtein Distance calculate and
	 * write the distance into tm_term_similar.
	 * 
	 * @param isIncremental
	 *            whether to continue from the position stored in TM_CONTROL.
	 * @throws Exception
	 *             any Exception occurred during executing.
	 */
	public void makeIndex(boolean isIncremental) throws Exception {
		try {
			if (!isInited || isClosed) {
				throw new Exception(
						"This indexer has already closed or not been initialized.");
			}

			Statement totalStm = conn.createStatement();
			ResultSet totalRs = totalStm
					.executeQuery("SELECT COUNT(*) total FROM TM_TERM;");

			int tmTermTotal = 0;
			if (totalRs.next()) {
				tmTermTotal = Integer.parseInt(totalRs.getString("total"));
			}
			totalStm.close();

			int preJ = 1;
			if (isIncremental) {
				Statement stm = conn.createStatement();
				ResultSet rs = stm
						.executeQuery("SELECT f_count FROM TM_CONTROL WHERE f_cid = 2;");
				if (rs.next()) {
					preJ = rs.getInt("f_count");
				}
				stm.close();
			}

			progressTotal = countProgressTotal(tmTermTotal, preJ);

			// Nothing new to compare. Setting 1/1 makes getProgress report completion.
			if (progressTotal == 0) {
				progressTotal = 1;
				progressCurrent = 1;
				return;
			}

			int i = 1;
			int j = 0;
			ResultSet i_rs = null;

			int counter = 0;
			// Rows are visited by consecutive rowid from 1. Each scan stops at the first rowid
			// that has no row.
			while (true) {
				psSelectForTM_TERM.setInt(1, i);
				i_rs = psSelectForTM_TERM.executeQuery();

				if (!i_rs.next()) {
					break;
				}

				String i_f_tid = i_rs.getString(1);
				String i_f_term = i_rs.getString(2);

				// Starting at preJ skips pairs whose rows were all indexed in an earlier run.
				j = i + 1;
				if (j < preJ)
					j = preJ;

				ResultSet j_rs = null;
				while (true) {
					psSelectForTM_TERM.setInt(1, j);
					j_rs = psSelectForTM_TERM.executeQuery();

					if (!j_rs.next()) {
						break;
					}

					String j_f_tid = j_rs.getString(1);
					String j_f_term = j_rs.getString(2);

					Integer dist = createDistance(i_f_term, j_f_term);

					if (dist != null) {
						writeToTM_TERM_SIMILAR(i_f_tid, j_f_tid, dist);
					}

					j++;
					progressCurrent++;
				}
				i++;
			}

			// remember where the indexing stopped for the next incremental run
			Statement stm = conn.createStatement();
			stm.executeUpdate("DELETE FROM TM_CONTROL WHERE f_cid = 2;");
			stm.executeUpdate("INSERT INTO TM_CONTROL VALUES(2," + j + ")");
			stm.close();

		} catch (Exception ex) {
			Initiator.logger.error("", ex);
			throw ex;
		}
	}

	/**
	 * This method is used to close the indexer. After this method is been invoked,
	 * the changes are committed and the database file is switched for querying.
	 * 
	 * @throws Exception
	 *             any Exception occurred during executing.
	 */
	public void close() throws Exception {
		try {
			if (isClosed || !isInited) {
				return;
			}

			// Commit and close run before the switcher steps, so the database is switched only
			// after all indexing writes are committed.
			conn.commit();
			conn.close();

			switcher.copyForQuery();
			switcher.delOldDB();
			switcher.close();

			// Set only when every step succeeds, so a failed close can be retried.
			isClosed = true;
		} catch (Exception ex) {
			Initiator.logger.error("", ex);
			throw ex;
		}
	}
}
