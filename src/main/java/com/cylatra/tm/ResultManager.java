package com.cylatra.tm;

import com.cylatra.tm.feeder.OrderType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves term and document lookups from the SQLite index. Every public query rejects calls until
 * init has succeeded and the needed license module is listed. It reopens through a new Switcher
 * when the current connection is closed. It counts itself on the ConnState while a statement is
 * open.
 */
public class ResultManager {

	private Initiator initiator;

	private Switcher switcher;

	private boolean isInited;

	private ArrayList<String> licPassAl = new ArrayList<String>();

	private int licState;

	private String dbFileFullPath;

	/**
	 * 建構子
	 */
	public ResultManager(String ID) {
		super();
		// For example, ID "abc" gives "abc.db". init then substitutes this for "db.db" in the
		// configured path.
		this.dbFileFullPath = ID + ".db";
	}

	/**
	 * Removes every (, ), |, " and ' character, because the class [(\"|\')] lists all five. For
	 * example, it's (a) becomes its a.
	 */
	private String replacePunctuation(String inStr) {

		Pattern p = Pattern.compile("[(\"|\')]");
		Matcher m = p.matcher(inStr);
		return m.replaceAll("");
	}

	/**
	 * <p>
	 * Method: getSortByValuesMap 
	 * </p>
	 * <p>
	 * Description:sort map by value and return the ordered map
	 * </p>
	 * 
	 * @param map
	 *            (unordered map)
	 * @param sortAsc
	 *            ( sort as ascending or descending)
	 * @return Map<String,Integer> (the ordered map by value)
	 */
	private Map<String, Integer> getSortByValuesMap(Map<String, Integer> map, boolean sortAsc) {
		// LinkedHashMap keeps the sorted insertion order for the caller; a HashMap would lose it.
		Map<String, Integer> returnMap = new LinkedHashMap<String, Integer>();
		List<String> sortedKeyList = new ArrayList<String>(map.keySet());

		Collections.sort(sortedKeyList, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				// o2 - o1 puts larger values first, so {a=3, b=5} gives b, a. Collections.sort is
				// stable, so ties keep the key set's iteration order.
				int compInt = map.get(o2) - map.get(o1);
				// descending by default, reversed for ascending order
				return sortAsc ? compInt * -1 : compInt;
			}
		});

		for (String key : sortedKeyList) {
			returnMap.put(key, map.get(key));
		}
		return returnMap;
	}

	/**
	 * <p>
	 * Method: getSortByKeysMap 
	 * </p>
	 * <p>
	 * Description:sort map by key and return the ordered map
	 * </p>
	 * 
	 * @param map
	 *            (unordered map)
	 * @param sortAsc
	 *            ( sort as ascending or descending)
	 * @return Map<String,Integer> (the ordered map by key)
	 */
	private Map<String, Integer> getSortByKeysMap(Map<String, Integer> map, boolean sortAsc) {

		TreeMap<String, Integer> returnMap = new TreeMap<String, Integer>();

		// ascending order
		if (sortAsc) {
			returnMap = new TreeMap<String, Integer>();
		}
		// descending order
		else {
			returnMap = new TreeMap<String, Integer>(Collections.reverseOrder());
		}
		// TreeMap orders keys by String.compareTo, which compares UTF-16 code units.
		returnMap.putAll(map);
		return returnMap;
	}

	/**
	 * <p>
	 * Method:sortMap
	 * </p>
	 * <p>
	 * Description:according to the order type return the ordered map
	 * </p>
	 * 
	 * @param map
	 *            (unordered map)
	 * @param orderType
	 *            (SCORE_ASC, SCORE_DESC, UNICODE_ORDER_ASC, UNICODE_ORDER_DESC)
	 * @return Map<String,Integer>
	 */
	private Map<String, Integer> sortMap(Map<String, Integer> map, OrderType orderType) {

		// A null orderType throws NullPointerException here.
		switch (orderType) {
		case SCORE_ASC:
			return getSortByValuesMap(map, true);
		case SCORE_DESC:
			return getSortByValuesMap(map, false);
		case UNICODE_ORDER_ASC:
			return getSortByKeysMap(map, true);
		case UNICODE_ORDER_DESC:
			return getSortByKeysMap(map, false);
		default:
			assert false;
			return null;
		}
	}

	/**
	 * <p>
	 * Method: mapToStringList
	 * </p>
	 * <p>
	 * Description:According to Map and top number, return String List with
	 * "term,dist"
	 * </p>
	 * 
	 * @param map
	 *            (Map<String,Integer>)
	 * @param topNum
	 *            (top number from map)
	 * @return Vector<String>
	 * @throws Exception
	 */
	private Vector<String> mapToStringList(Map<String, Integer> map, int topNum) throws Exception {
		// Takes the first topNum entries in the map's iteration order as "key,value". For example,
		// {b=5, a=3} with topNum 1 gives ["b,5"]. A topNum of 0 or less gives an empty list.
		Vector<String> sl = new Vector<String>();
		int counter = 0;

		for (String key : map.keySet()) {
			// The counter is incremented before the test, so exactly topNum entries are added.
			if (++counter > topNum) {
				break;
			}
			sl.add(key + "," + map.get(key));
		}
		return sl;
	}

	/**
	 * <p>
	 * Method: init
	 * </p>
	 * <p>
	 * Description: initiate the class and check the license
	 * </p>
	 * 
	 * @param iniPath
	 *            (String)
	 * @return (int) licstate (negative if the license check failed)
	 * @throws Exception
	 */
	public int init(String iniPath) throws Exception {

		// Once init has succeeded, later calls return the cached state without rereading the ini
		// file. A failed check leaves isInited false, so the next call repeats the whole setup.
		if (isInited) {
			return licState;
		}
		initiator = new Initiator(iniPath);
		// String.replace changes every occurrence of "db.db", so "/data/db.db" becomes
		// "/data/abc.db".
		initiator.dbFileFullPath = initiator.dbFileFullPath.replace("db.db", dbFileFullPath);
		Initiator.logger.info("enter");
		// The switcher is assigned before the license check, so close works after any init call,
		// even a failed one.
		switcher = new Switcher(initiator);

		NLPSDKLicenseChecker lc = new NLPSDKLicenseChecker(initiator);
		/* check license and choose module */
		licState = lc.cheackLicense(false, "Nlp/Searcher/SimilarTerm", "Nlp/Searcher/RelatedTerm", "Nlp/TextMinerCore");
		// On failure isInited stays false and licPassAl stays empty, so every query throws "not
		// been initialized".
		if (licState < 0) {
			return licState;
		}
		licPassAl = lc.getPassAl();

		Initiator.logger.debug("licPassAl : " + licPassAl);
		isInited = true;
		return licState;
	}

	/**
	 * <p>
	 * Method:getSimilarTerms
	 * </p>
	 * <p>
	 * Description:According to term array,score order ,topNum,return
	 * Similar terms and there is score for
	 * each term.
	 * </p>
	 * 
	 * @param terms
	 *            (query terms e.g. new String[]{“term1”,”term2”} )
	 * @param topNum
	 *            (top number from map)
	 * @param orderType
	 *            (order Type e.g. SCORE_ASC)
	 * @return Vector<Vector<String>>
	 * @throws Exception
	 */
	public Vector<Vector<String>> getSimilarTerms(String[] terms, int topNum, OrderType orderType) throws Exception {
		// Precondition failures are logged and rethrown here, which keeps them from getting the
		// index hint logged below.
		try {
			if (!isInited) {
				throw new Exception("ResultManager has not been initialized.");
			}
			if (!licPassAl.contains("Nlp/Searcher/SimilarTerm")) {
				throw new Exception("No permission : Nlp/Searcher/SimilarTerm");
			}
		} catch (Exception e) {
			Initiator.logger.error("", e);
			throw e;
		}

		try {

			// A closed connection means the previous Switcher has finished its cycle. The new
			// Switcher opens the newest copy and starts its own timer thread.
			if (switcher.connState.getConn().isClosed()) {
				switcher = new Switcher(initiator);
			}
			// Captured once so the whole query uses one ConnState even if the timer thread swaps
			// switcher.connState.
			ConnState cs = switcher.connState;

			ArrayList<Map<String, Integer>> mapAl = new ArrayList<Map<String, Integer>>();
			PreparedStatement ps = null;
			try {
				// delOldDB closes a copy's connection only while this counter is zero, so the
				// count must stay raised until the statement is closed.
				cs.increaseCounter();
				// Matches the term's id in either column of TM_TERM_SIMILAR, so a pair is found
				// from both sides. UNION also drops duplicate (u_tid, f_dist) rows.
				ps = cs.getConn().prepareStatement("SELECT f_term, f_dist " + "FROM TM_TERM, "
						+ "     (SELECT f_tid_s u_tid, f_dist " + "     FROM TM_TERM_SIMILAR "
						+ "     WHERE f_tid = ? " + "     UNION " + "     SELECT f_tid u_tid, f_dist "
						+ "     FROM TM_TERM_SIMILAR " + "     WHERE f_tid_s = ?) utable "
						+ "WHERE utable.u_tid = TM_TERM.f_tid;");
				for (String term : terms) {
					Map<String, Integer> map = new HashMap<String, Integer>();
					// f_tid holds the MD5 of the term text, not the text itself.
					String md5Str = Initiator.md5.parseMd5(term);
					ps.setString(1, md5Str);
					ps.setString(2, md5Str);
					ResultSet rs = ps.executeQuery();
					while (rs.next()) {
						// A repeated f_term overwrites the earlier row. A non-numeric f_dist
						// throws NumberFormatException, which the outer catch logs.
						map.put(rs.getString("f_term"), Integer.parseInt(rs.getString("f_dist")));
					}
					// One map per input term, in order, so result i belongs to terms[i]. A term
					// with no match gives an empty inner list.
					mapAl.add(map);
				}
			} finally {
				if (ps != null) {
					ps.close();
					cs.decreaseCounter();
				}
			}

			Vector<Vector<String>> slAry = new Vector<Vector<String>>();
			for (int i = 0; i < mapAl.size(); i++) {
				Map<String, Integer> sortedMap = sortMap(mapAl.get(i), orderType);
				slAry.add(i, mapToStringList(sortedMap, topNum));
			}
			return slAry;

		} catch (Exception ex) {
			// Any query, parse or sort failure is logged with the index hint and rethrown.
			Initiator.logger
					.error("This error may because of querying before making index, please make index first.", ex);
			throw ex;
		}
	}

	/**
	 * <p>
	 * Method:getSimilarTerms
	 * </p>
	 * <p>
	 * Description:According to term , score order, topNum ,return Similar terms
	 * and there is score for
	 * each term.
	 * </p>
	 * 
	 * @param term
	 *            (query term)
	 * @param topNum
	 *            (top number from map)
	 * @param orderType
	 *            (order Type e.g. SCORE_ASC)
	 * @return Vector<String>
	 * @throws Exception
	 */
	public Vector<String> getSimilarTerms(String term, int topNum, OrderType orderType) throws Exception {
		try {
			if (!isInited) {
				throw new Exception("ResultManager has not been initialized.");
			}
			if (!licPassAl.contains("Nlp/Searcher/SimilarTerm")) {
				throw new Exception("No permission : Nlp/Searcher/SimilarTerm");
			}
		} catch (Exception e) {
			Initiator.logger.error("", e);
			throw e;
		}

		try {

			if (switcher.connState.getConn().isClosed()) {
				switcher = new Switcher(initiator);
			}
			ConnState cs = switcher.connState;
			String termMd5 = Initiator.md5.parseMd5(term);

			Map<String, Integer> map = new HashMap<String, Integer>();
			Statement stmt = null;
			try {
				cs.increaseCounter();
				stmt = cs.getConn().createStatement();
				ResultSet rs = stmt
						.executeQuery(new StringBuilder().append("SELECT f_term, f_dist ").append("FROM TM_TERM, ")
								.append("     (SELECT f_tid_s u_tid, f_dist ").append("     FROM TM_TERM_SIMILAR ")
								.append("     WHERE f_tid = '").append(termMd5).append("' ").append("     UNION ")
								.append("     SELECT f_tid u_tid, f_dist ").append("     FROM TM_TERM_SIMILAR ")
								.append("     WHERE f_tid_s = '").append(termMd5).append("') utable ")
								.append("WHERE utable.u_tid = TM_TERM.f_tid;").toString());
				while (rs.next()) {
					map.put(rs.getString("f_term"), Integer.parseInt(rs.getString("f_dist")));
				}
			} finally {
				if (stmt != null) {
					stmt.close();
					cs.decreaseCounter();
				}
			}

			Map<String, Integer> sortedMap = sortMap(map, orderType);
			return mapToStringList(sortedMap, topNum);

		} catch (Exception ex) {
			Initiator.logger
					.error("This error may because of querying before making index, please make index first.", ex);
			throw ex;
		}
	}

	/**
	 * <p>
	 * Method: getRelatedTerms
	 * </p>
	 * <p>
	 * Description:According to term array ,return related terms and there is
	 * score for
	 * each related term
	 * </p>
	 * 
	 * @param terms
	 *            (query terms e.g. new String[]{"term1","term2"} )
	 * 
	 * @param orderType
	 *            (order Type e.g. SCORE_ASC)
	 * @return Vector<Vector<String>>
	 * @throws Exception
	 */
	public Vector<Vector<String>> getRelatedTerms(String[] terms, int topNum, OrderType orderType) throws Exception {
		try {
			if (!isInited) {
				throw new Exception("ResultManager has not been initialized.");
			}
			if (!licPassAl.contains("Nlp/Searcher/RelatedTerm")) {
				throw new Exception("No permission : Nlp/Searcher/RelatedTerm");
			}
		} catch (Exception e) {
			Initiator.logger.error("", e);
			throw e;
		}
		try {

			if (switcher.connState.getConn().isClosed()) {
				switcher = new Switcher(initiator);
			}
			ConnState cs = switcher.connState;
			ArrayList<Map<String, Integer>> mapAl = new ArrayList<Map<String, Integer>>();

			PreparedStatement ps = null;
			try {
				cs.increaseCounter();
				ps = cs.getConn().prepareStatement("SELECT f_terms FROM TM_INDEX_RELATED WHERE f_term = ?;");
				for (String term : terms) {
					// Stripped before lookup, so "(term)" and "term" hit the same row.
					term = replacePunctuation(term);
					Map<String, Integer> map = new HashMap<String, Integer>();
					ps.setString(1, term);
					ResultSet rs = ps.executeQuery();
					// With no row, "".split(";") yields one empty piece, which has no comma, so
					// the map stays empty.
					String result = "";
					// Only the first matching row is read.
					if (rs.next()) {
						result = rs.getString("f_terms");
					}
					// f_terms is "term,score;term,score". For example, "a,3;b,5" gives {a=3, b=5}.
					// Pieces without a comma are skipped, and a field after the second comma is
					// ignored.
					for (String tmpS : result.split(";")) {
						if (tmpS.contains(",")) {
							map.put(tmpS.split(",")[0], Integer.parseInt(tmpS.split(",")[1]));
						}
					}
					mapAl.add(map);
				}
			} finally {
				if (ps != null) {
					ps.close();
					cs.decreaseCounter();
				}
			}

			Vector<Vector<String>> slAry = new Vector<Vector<String>>();
			for (int i = 0; i < mapAl.size(); i++) {
				Map<String, Integer> sortedMap = sortMap(mapAl.get(i), orderType);
				slAry.add(i, mapToStringList(sortedMap, topNum));
			}
			return slAry;

		} catch (Exception ex) {
			Initiator.logger
					.error("This error may because of querying before making index, please make index first.", ex);
			throw ex;
		}
	}

	/**
	 * <p>
	 * Method: getRelatedTerms
	 * </p>
	 * <p>
	 * Description:According to term ,score orderType,return related terms and
	 * there is score for
	 * each related term
	 * </p>
	 * 
	 * @param term
	 *            (query term)
	 * @param orderType
	 *            (order Type e.g. SCORE_ASC)
	 * @return Vector<String>
	 * @throws Exception
	 */
	public Vector<String> getRelatedTerms(String term, int topNum, OrderType orderType) throws Exception {
		try {
			if (!isInited) {
				throw new Exception("ResultManager has not been initialized.");
			}
			if (!licPassAl.contains("Nlp/Searcher/RelatedTerm")) {
				throw new Exception("No permission : Nlp/Searcher/RelatedTerm");
			}
		} catch (Exception e) {
			Initiator.logger.error("", e);
			throw e;
		}
		term = replacePunctuation(term);
		try {

			if (switcher.connState.getConn().isClosed()) {
				switcher = new Switcher(initiator);
			}
			ConnState cs = switcher.connState;

			Map<String, Integer> map = new HashMap<String, Integer>();

			Statement stmt = null;
			try {
				cs.increaseCounter();
				stmt = cs.getConn().createStatement();
				ResultSet rs = stmt.executeQuery("SELECT f_terms FROM TM_INDEX_RELATED WHERE f_term = '" + term + "';");
				String result = "";
				if (rs.next()) {
					result = rs.getString("f_terms");
				}
				for (String tmpS : result.split(";")) {
					if (tmpS.contains(",")) {
						map.put(tmpS.split(",")[0], Integer.parseInt(tmpS.split(",")[1]));
					}
				}
			} finally {
				if (stmt != null) {
					stmt.close();
					cs.decreaseCounter();
				}
			}

			Map<String, Integer> sortedMap = sortMap(map, orderType);
			return mapToStringList(sortedMap, topNum);

		} catch (Exception ex) {
			Initiator.logger
					.error("This error may because of querying before making index, please make index first.", ex);
			throw ex;
		}
	}

	/**
	 * <p>
	 * Method: getPowerTerms
	 * </p>
	 * <p>
	 * Description:According to doc ID ,orderType ,return power terms and there is score for
	 * each power term
	 * </p>
	 * 
	 * @param docId
	 *            (doc ID)
	 * @param orderType
	 *            (order Type e.g. SCORE_ASC)
	 * @return Vector<String>
	 * @throws Exception
	 */
	public Vector<String> getPowerTerms(String docId, int topNum, OrderType orderType) throws Exception {
		try {
			if (!isInited) {
				throw new Exception("ResultManager has not been initialized.");
			}
			if (!licPassAl.contains("Nlp/TextMinerCore")) {
				throw new Exception("No permission : Nlp/TextMinerCore");
			}
		} catch (Exception e) {
			Initiator.logger.error("", e);
			throw e;
		}
		// docId gets the same character stripping as terms before it goes into the query text.
		docId = replacePunctuation(docId);
		try {
			if (switcher.connState.getConn().isClosed()) {
				switcher = new Switcher(initiator);
			}
			ConnState cs = switcher.connState;
			Map<String, Integer> map = new HashMap<String, Integer>();

			Statement stmt = null;
			try {
				cs.increaseCounter();
				stmt = cs.getConn().createStatement();
				ResultSet rs = null;
				rs = stmt
						.executeQuery("SELECT f_terms FROM TM_INDEX_POWER WHERE f_did = '" + docId + "';");
				String result = "";
				if (rs.next()) {
					result = rs.getString("f_terms");
				}
				for (String tmpS : result.split(";")) {
					if (tmpS.contains(",")) {
						map.put(tmpS.split(",")[0], Integer.parseInt(tmpS.split(",")[1]));
					}
				}
			} finally {
				if (stmt != null) {
					stmt.close();
					cs.decreaseCounter();
				}
			}

			Map<String, Integer> sortedMap = sortMap(map, orderType);
			return mapToStringList(sortedMap, topNum);

		} catch (Exception ex) {
			Initiator.logger
					.error("This error may because of querying before making index, please make index first.", ex);
			throw ex;
		}
	}

	/**
	 * <p>
	 * Method: getSummaries
	 * </p>
	 * <p>
	 * Description:According to doc ID ,return summaries of the doc
	 * </p>
	 * 
	 * @param docId
	 *            (doc ID)
	 * @return Vector<String> (summaries)
	 * @throws Exception
	 */
	public Vector<String> getSummaries(String docId) throws Exception {
		try {
			if (!isInited) {
				throw new Exception("ResultManager has not been initialized.");
			}
			if (!licPassAl.contains("Nlp/TextMinerCore")) {
				throw new Exception("No permission : Nlp/TextMinerCore");
			}
		} catch (Exception e) {
			Initiator.logger.error("", e);
			throw e;
		}
		// docId gets the same character stripping as terms before it goes into the query text.
		docId = replacePunctuation(docId);
		try {

			if (switcher.connState.getConn().isClosed()) {
				switcher = new Switcher(initiator);
			}
			ConnState cs = switcher.connState;
			Vector<String> sl = new Vector<String>();

			Statement stmt = null;
			try {
				cs.increaseCounter();
				stmt = cs.getConn().createStatement();
				ResultSet rs = stmt
						.executeQuery("SELECT f_did,f_offsets FROM TM_SUMMARY WHERE f_did = '" + docId + "';");
				String result = "";
				if (rs.next()) {
					result = rs.getString("f_offsets");
				}
				// Skips splitting when no row was found; otherwise "".split(";") would return [""]
				// and the result would hold one empty string.
				if (!"".equals(result)) {
					// Each piece of f_offsets is returned as stored, without parsing.
					for (String tmpS : result.split(";")) {
						sl.add(tmpS);
					}
				}

			} finally {
				if (stmt != null) {
					stmt.close();
					cs.decreaseCounter();
				}
			}
			return sl;

		} catch (Exception ex) {
			Initiator.logger
					.error("This error may because of querying before making index, please make index first.", ex);
			throw ex;
		}
	}

	/**
	 * Before any init call, switcher is null and this throws NullPointerException.
	 */
	public void close() {
		switcher.close();
	}
}
