/*
 * Buffers per-document offset strings and writes them to the TM_SUMMARY table of the SQLite file
 * in batches. put appends an entry under the instance monitor and flushes once the list passes the
 * limit. close counts its callers, makes one final flush when the count equals
 * initiator.threadsNum, then reports to the dispatcher. Each flush runs the inner worker on the
 * calling thread, holds the database lock shared with the other buff maps, and then starts a fresh
 * list.
 */
package com.cylatra.tm.feeder;

import com.cylatra.tm.Initiator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

class SummaryBuffMap {

    private final Initiator initiator;
    /**
     * Counts close() calls; only the call that makes it equal threadsNum flushes, so any later
     * call does nothing.
     */
    private int closeCounter;
    private ArrayList<SumObj> sumObjList = new ArrayList<SumObj>();
    /**
     * Taken from dispatcher.dbLockForTM_TERM_INDOC, the same object the dispatcher gives out as
     * every other table lock, so summary flushes never overlap term or term-indoc flushes.
     */
    private final Object dbLockForTM_SUMMARY;
    private TaskDispatcher dispatcher;

    public boolean isIsFinalCloseBatchFlushed() {
        return isFinalCloseBatchFlushed;
    }

    public SummaryBuffMap(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.initiator = dispatcher.initiator;
        this.dbLockForTM_SUMMARY = dispatcher.dbLockForTM_TERM_INDOC;
    }

    /**
     * Set only in the final close, under the dispatcher monitor, and read by the dispatcher when
     * it checks whether all four maps are done.
     */
    private boolean isFinalCloseBatchFlushed;

    synchronized void close() throws Exception {
        this.closeCounter++;
        if (this.closeCounter == initiator.threadsNum) {
            Initiator.logger.info(
                    "SummaryBuffMap final close batch flush ...");
            this.flush();
            // The flag is set and the callback made under the dispatcher monitor, so the
            // dispatcher's check of all four flags already sees this one as true.
            synchronized (dispatcher) {
                isFinalCloseBatchFlushed = true;

                dispatcher.onBuffMapFinalCloseBatchFlushed();
            }
        }
    }

    private void flush() throws Exception {
        // run() is called directly rather than start(), so the write happens on this thread with
        // this map's monitor held, and put and close block until it ends.
        new BatchFlushThread(sumObjList, dbLockForTM_SUMMARY).run();
        // The list is replaced even when the write logged an SQLException, so those entries are
        // not written again.
        sumObjList = new ArrayList<SumObj>();
    }

    synchronized void put(String f_did, String f_offsets) throws Exception {
        SumObj sumObj = new SumObj();
        sumObj.setF_did(f_did);
        sumObj.setF_offsets(f_offsets);

        sumObjList.add(sumObj);

        // The test is a strict >, so with a limit of 1000 the flush happens on the 1001st entry; a
        // repeated f_did takes its own slot each time.
        if (sumObjList.size() > initiator.termNumLimitSummary) {
            Initiator.logger.info(
                    "SummaryBuffMap out of sumNumLimit, batch flush ...");
            this.flush();
        }
    }

    /**
     * Keeps its own reference to the list it is given, so the outer field can be swapped once run
     * returns.
     */
    private class BatchFlushThread extends Thread {

        private final Object dbLockForTM_SUMMARY;
        private Connection conn;
        private PreparedStatement psInsertForTM_SUMMARY;
        private PreparedStatement psDeleteForTM_SUMMARY;
        private ArrayList<SumObj> sumObjList = new ArrayList<SumObj>();
        private String dbFileString;

        public BatchFlushThread(ArrayList<SumObj> sumObjList,
                Object dbLockForTM_SUMMARY) throws Exception {
            this.sumObjList = sumObjList;
            this.dbLockForTM_SUMMARY = dbLockForTM_SUMMARY;
            this.dbFileString = initiator.dbFileFullPath;
        }

        @Override
        public void run() {
            try {
                synchronized (dbLockForTM_SUMMARY) {
                    conn = DriverManager.getConnection("jdbc:sqlite:"
                            + dbFileString);
                    conn.setAutoCommit(false);

                    psInsertForTM_SUMMARY =
                            conn.prepareStatement(
                            "INSERT INTO TM_SUMMARY VALUES (?, ?);");

                    //delete the old one, then insert
                    psDeleteForTM_SUMMARY =
                            conn.prepareStatement(
                            "DELETE FROM TM_SUMMARY WHERE f_did = ?;");

                    // Deleting and then inserting per entry keeps one row per f_did; if one f_did
                    // appears twice in a batch, the second pass deletes the first insert, so the
                    // later offsets win.
                    for (SumObj sumObj : sumObjList) {
                        psDeleteForTM_SUMMARY.setString(1, sumObj.getF_did());
                        psDeleteForTM_SUMMARY.executeUpdate();

                        psInsertForTM_SUMMARY.setString(1, sumObj.getF_did());
                        psInsertForTM_SUMMARY.setString(2, sumObj.getF_offsets());
                        psInsertForTM_SUMMARY.executeUpdate();
                    }
                    // All rows go in one transaction; if any statement throws, commit is skipped
                    // and the finally block closes the connection.
                    conn.commit();

                    psDeleteForTM_SUMMARY.close();
                    psInsertForTM_SUMMARY.close();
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
