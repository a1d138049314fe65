/*
 * Adds up term scores keyed by MD5 and merges them into TM_TERM in batches. putTerm records the
 * term text and adds the score to any buffered score for the same key. When the number of distinct
 * keys passes the limit, flush runs the worker on the calling thread under the shared database
 * lock and starts new maps. The worker reads each key's stored score and either updates it with
 * the sum or inserts a new row. close counts its callers and makes the final flush and dispatcher
 * callback when the count reaches initiator.threadsNum.
 */
package com.cylatra.tm.feeder;

import com.cylatra.tm.Initiator;
import com.cylatra.tm.document.Term;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

class TermBuffMap {

    private final Initiator initiator;
    private int closeCounter;
    /**
     * md5Map and scoreMap always hold the same keys, because putTerm writes both and flush
     * replaces both together.
     */
    private HashMap<String, String> md5Map = new HashMap<String, String>();
    private HashMap<String, Float> scoreMap = new HashMap<String, Float>();
    private final Object dbLockForTM_TERM;
    private TaskDispatcher dispatcher;

    public boolean isIsFinalCloseBatchFlushed() {
        return isFinalCloseBatchFlushed;
    }

    public TermBuffMap(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.initiator = dispatcher.initiator;
        this.dbLockForTM_TERM = dispatcher.dbLockForTM_TERM;
    }
    private boolean isFinalCloseBatchFlushed;

    synchronized void close() throws Exception {
        this.closeCounter++;
        // The test is equality, not >=, so the final flush happens once, on the threadsNum-th
        // call.
        if (this.closeCounter == initiator.threadsNum) {
            Initiator.logger.info(
                    "TermBuffMap final close batch flush ...");
            this.flush();
            synchronized (dispatcher) {
                isFinalCloseBatchFlushed = true;
                dispatcher.onBuffMapFinalCloseBatchFlushed();
            }
        }
    }

    private void flush() throws Exception {
        // Runs on the calling thread with this monitor held, so putTerm callers wait until the
        // database write is done.
        new BatchFlushThread(md5Map, scoreMap, dbLockForTM_TERM).run();
        md5Map = new HashMap<String, String>();
        scoreMap = new HashMap<String, Float>();
    }

    synchronized void putTerm(Term term, String termMD5) throws Exception {
        // A later term text for the same MD5 overwrites the earlier one, and only the last text
        // can be inserted.
        this.md5Map.put(termMD5, term.term);
        Float oldScore = scoreMap.get(termMD5);
        // Scores for a key add up within a batch: scores 1.5 and then 2.0 for one MD5 leave 3.5
        // buffered.
        if (oldScore == null) {
            scoreMap.put(termMD5, term.score);
        } else {
            scoreMap.put(termMD5, term.score + oldScore);
        }

        //out of buff, batch flush
        if (md5Map.size() > initiator.termNumLimitTmTerm) {
            Initiator.logger.info(
                    "TermBuffMap out of termNumLimit, batch flush ...");
            this.flush();
        }
    }

    /**
     * Holds the two maps it is given, so the outer fields can be replaced once run returns.
     */
    private class BatchFlushThread extends Thread {

        private HashMap<String, String> md5Map;
        private HashMap<String, Float> scoreMap;
        private final Object dbLockForTM_TERM;
        private Connection conn;
        private PreparedStatement psInsertForTM_TERM;
        private PreparedStatement psUpdateForTM_TERM;
        private String dbFileString;

        public BatchFlushThread(HashMap<String, String> md5Map,
                HashMap<String, Float> scoreMap, Object dbLockForTM_TERM) throws 
                Exception {
            this.md5Map = md5Map;
            this.scoreMap = scoreMap;
            this.dbLockForTM_TERM = dbLockForTM_TERM;
            this.dbFileString = initiator.dbFileFullPath;
        }

        @Override
        public void run() {
            try {
                synchronized (dbLockForTM_TERM) {
                    conn = DriverManager.getConnection("jdbc:sqlite:"
                            + dbFileString);
                    conn.setAutoCommit(false);

                    psInsertForTM_TERM = conn.prepareStatement(
                            "INSERT INTO TM_TERM VALUES (?, ?, ?, ?, ?);");

                    psUpdateForTM_TERM = conn.prepareStatement(
                            "UPDATE TM_TERM SET f_score = ? WHERE f_tid = ?;");


                    // Each key is read back first, so scores add up across batches as well as
                    // within one.
                    for (String md5Str : md5Map.keySet()) {
                        Float oldScore = 0.0f;
                        boolean hasOldRecord = false;

                        PreparedStatement stm = conn.prepareStatement(
                                "SELECT f_score FROM TM_TERM WHERE f_tid = ?;");
                        stm.setString(1, md5Str);
                        ResultSet rs = stm.executeQuery();
                        // Only the first row returned for f_tid is read.
                        if (rs.next()) {
                            hasOldRecord = true;
                            oldScore = Float.valueOf(rs.getString(1));
                        }
                        stm.close();

                        String termStr = md5Map.get(md5Str);
                        Float score = scoreMap.get(md5Str);

                        if (hasOldRecord) {                            
                            // The buffered score is added to the stored one as written, so
                            // buffered 3.7 plus stored 10.0 writes "13.7".
                            psUpdateForTM_TERM.setString(1, 
                                    (score + oldScore) + "");
                            psUpdateForTM_TERM.setString(2, md5Str);
                            psUpdateForTM_TERM.executeUpdate();
                        } else {
                            psInsertForTM_TERM.setString(1, md5Str);
                            psInsertForTM_TERM.setString(2, termStr);
                            // New rows get the fixed values "OTH" and "0" in the third and fourth
                            // columns; later batches change only f_score.
                            psInsertForTM_TERM.setString(3, "OTH");
                            psInsertForTM_TERM.setString(4, "0");
                            // The score is stored as written, like TM_TERM_INDOC's counts: 2.9
                            // stays "2.9", and 40000.0 reads back as 40000.
                            psInsertForTM_TERM.setString(5, score + "");
                            psInsertForTM_TERM.executeUpdate();
                        }
                    }
                    // One transaction per batch: on SQLException nothing from the batch is
                    // committed, and flush still replaces the maps.
                    conn.commit();

                    psInsertForTM_TERM.close();
                    psUpdateForTM_TERM.close();
                    conn.close();
                }
            } catch (SQLException ex) {
                Initiator.logger.error("", ex);
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (SQLException ex) {
                    Initiator.logger.error("", ex);
                }
            }
        }        
    }
}
