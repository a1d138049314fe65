/*
 * Buffers term-in-document records and writes each one to two tables, TM_TERM_INDOC keyed by term
 * id and TM_META_INDOC keyed by term text, in batches. put appends a record under the instance
 * monitor and flushes once the list passes the limit. close makes the final flush and tells the
 * dispatcher when its call count reaches initiator.threadsNum. Each flush runs the inner worker on
 * the calling thread, holds the database lock shared with the other buff maps, then starts an
 * empty list.
 */
package com.cylatra.tm.feeder;

import com.cylatra.tm.Initiator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

class TermIndocBuffMap {

    private final Initiator initiator;
    private int closeCounter;
    /**
     * Duplicate records stay as separate entries; the list does not use TermIndocObj's equals
     * here.
     */
    private ArrayList<TermIndocObj> tiObjList = new ArrayList<TermIndocObj>();
    /**
     * The same object as every other table lock on the dispatcher.
     */
    private final Object dbLockForTM_TERM_INDOC;
    private TaskDispatcher dispatcher;

    public boolean isIsFinalCloseBatchFlushed() {
        return isFinalCloseBatchFlushed;
    }

    public TermIndocBuffMap(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.initiator = dispatcher.initiator;
        this.dbLockForTM_TERM_INDOC = dispatcher.dbLockForTM_TERM_INDOC;
    }
    private boolean isFinalCloseBatchFlushed;

    synchronized void close() throws Exception {
        this.closeCounter++;
        if (this.closeCounter == initiator.threadsNum) {
            Initiator.logger.info(
                    "TermIndocBuffMap final close batch flush ...");
            this.flush();
            synchronized (dispatcher) {
                isFinalCloseBatchFlushed = true;
                // Called while holding this map's monitor and then the dispatcher's, the same
                // order the other buff maps use.
                dispatcher.onBuffMapFinalCloseBatchFlushed();
            }
        }
    }

    private void flush() throws Exception {
        // run() rather than start(): the write ends before the list is replaced and before put or
        // close returns.
        new BatchFlushThread(tiObjList, dbLockForTM_TERM_INDOC).run();
        tiObjList = new ArrayList<TermIndocObj>();
    }

    synchronized void put(String f_tid, String f_did, String f_count, String f_term) throws Exception {
        TermIndocObj tiObj = new TermIndocObj();
        tiObj.setF_tid(f_tid);
        tiObj.setF_did(f_did);
        tiObj.setF_count(f_count);
        tiObj.setF_term(f_term);

        tiObjList.add(tiObj);

        // The test is a strict >, so a limit of 2000 flushes when the 2001st record is added.
        if (tiObjList.size() > initiator.termNumLimitTermIndoc) {
            Initiator.logger.info(
                    "TermIndocBuffMap out of termIndocNumLimit, batch flush ...");
            this.flush();
        }
    }

    private class BatchFlushThread extends Thread {

        private final Object dbLockForTM_TERM_INDOC;
        private Connection conn;
        private PreparedStatement psInsertForTM_TERM_INDOC;
        private PreparedStatement psDeleteForTM_TERM_INDOC;
        private PreparedStatement psInsertForTM_META_INDOC;
        private PreparedStatement psDeleteForTM_META_INDOC;
        private ArrayList<TermIndocObj> tiObjList = new ArrayList<TermIndocObj>();
        private String dbFileString;

        public BatchFlushThread(ArrayList<TermIndocObj> tiObjList,
                Object dbLockForTM_TERM_INDOC) throws Exception {
            this.tiObjList = tiObjList;
            this.dbLockForTM_TERM_INDOC = dbLockForTM_TERM_INDOC;
            this.dbFileString = initiator.dbFileFullPath;
        }

        @Override
        public void run() {
            try {
                synchronized (dbLockForTM_TERM_INDOC) {
                    conn = DriverManager.getConnection("jdbc:sqlite:"
                            + dbFileString);
                    conn.setAutoCommit(false);

                    psInsertForTM_TERM_INDOC =
                            conn.prepareStatement(
                            "INSERT INTO TM_TERM_INDOC VALUES (?, ?, ?);");

                    //delete the old one, then insert
                    psDeleteForTM_TERM_INDOC =
                            conn.prepareStatement(
                            "DELETE FROM TM_TERM_INDOC WHERE f_did = ? AND f_tid = ?;");

                    psInsertForTM_META_INDOC =
                            conn.prepareStatement(
                            "INSERT INTO TM_META_INDOC VALUES (?, ?, ?);");

                    psDeleteForTM_META_INDOC =
                            conn.prepareStatement(
                            "DELETE FROM TM_META_INDOC WHERE f_did = ? AND f_term = ?;");

                    // Each record gets delete-then-insert in both tables, so each (f_did, f_tid)
                    // and (f_did, f_term) pair keeps one row; for two records with the same pair
                    // in one batch, the later count wins.
                    for (TermIndocObj tiObj : tiObjList) {
                        psDeleteForTM_TERM_INDOC.setString(1, tiObj.getF_did());
                        psDeleteForTM_TERM_INDOC.setString(2, tiObj.getF_tid());
                        psDeleteForTM_TERM_INDOC.executeUpdate();

                        psDeleteForTM_META_INDOC.setString(1, tiObj.getF_did());
                        psDeleteForTM_META_INDOC.setString(2, tiObj.getF_term());
                        psDeleteForTM_META_INDOC.executeUpdate();

                        // TM_TERM_INDOC takes tid, did, count in that order, while TM_META_INDOC
                        // takes term, did, count.
                        psInsertForTM_TERM_INDOC.setString(1, tiObj.getF_tid());
                        psInsertForTM_TERM_INDOC.setString(2, tiObj.getF_did());
                        psInsertForTM_TERM_INDOC.setString(3, tiObj.getF_count());
                        psInsertForTM_TERM_INDOC.executeUpdate();

                        psInsertForTM_META_INDOC.setString(1, tiObj.getF_term());
                        psInsertForTM_META_INDOC.setString(2, tiObj.getF_did());
                        psInsertForTM_META_INDOC.setString(3, tiObj.getF_count());
                        psInsertForTM_META_INDOC.executeUpdate();
                    }
                    // One commit covers both tables, so on SQLException none of this batch is
                    // committed to either table.
                    conn.commit();

                    psDeleteForTM_TERM_INDOC.close();
                    psInsertForTM_TERM_INDOC.close();
                    psDeleteForTM_META_INDOC.close();
                    psInsertForTM_META_INDOC.close();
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
