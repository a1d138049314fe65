/*
 * Counts related-term pairs in memory and adds those counts to the SQLite tables TM_TERM_RELATED
 * (keyed by the two ids) and TM_META_RELATED (keyed by the two terms). Every receiver thread's
 * handler shares one instance. putTerm adds one to a pair's count and writes the whole map to the
 * database once it holds more than termNumLimitRelated distinct pairs. close counts its calls and
 * does a last flush on the threadsNum-th call, then tells the dispatcher. Each flush reads the
 * existing rows and stores the old count plus the batch count, all in one transaction, under a
 * lock that comes from the dispatcher.
 */
package com.cylatra.tm.feeder;

import com.cylatra.tm.Initiator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * 相关词队列。由于相关词数据巨大，冗余量很多，故和term, term_indoc等数据结构有极大不同：
 * 队列装满极限后直接入库，而不是像term, term_indoc等由switcher调用.
 */
class RelatedTermBuffMap {

    private final Initiator initiator;
    /**
     * Counts the close calls, one from each receiver thread's handler.
     */
    private int closeCounter;
    /**
     * Keyed by the id pair. Re-adding an equal key keeps the first key object, so its term text
     * stays while its count grows.
     */
    private HashMap<RelatedTerm,Integer> scoreMap = new HashMap<RelatedTerm,Integer>();	
    /**
     * Taken from the dispatcher, so every flush made through this lock runs one at a time.
     */
    private final Object dbLockForTM_TERM_RELATED;
    private TaskDispatcher dispatcher;
    /**
     * Set only after the final flush has run.
     */
    private boolean isFinalCloseBatchFlushed ;

    public boolean isIsFinalCloseBatchFlushed() {
        return isFinalCloseBatchFlushed;
    }
    
    public RelatedTermBuffMap(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.initiator = dispatcher.initiator;        
        this.dbLockForTM_TERM_RELATED = dispatcher.dbLockForTM_TERM_RELATED;
    }

    /**
     * Only the threadsNum-th call flushes. With threadsNum 4, the first three calls just count and
     * the pairs stay in memory until the fourth.
     */
    synchronized void close() throws Exception {
        closeCounter++;
        
        if (closeCounter == initiator.threadsNum) {
            Initiator.logger.info("RelatedTermBuffMap final close batch flush ...");
            flush();

            // The flag is set and the dispatcher is told under the dispatcher's monitor, the same
            // lock the receivers wait on.
            synchronized (dispatcher) {
                isFinalCloseBatchFlushed = true;
                dispatcher.onBuffMapFinalCloseBatchFlushed();
            }
        }
    }     
    
    /**
     * 离线批量刷新数据队列方法，注意flush时会清空scoreMap
     */
    private void flush() throws Exception {
        // run is called directly, so the write happens on the calling thread while this object's
        // lock is still held.
        new BatchFlushThread(scoreMap, dbLockForTM_TERM_RELATED).run();
        // A new map is started, so the next counts begin from zero and the database rows already
        // hold the flushed totals.
        scoreMap = new HashMap<RelatedTerm,Integer>();        
    }        

    /**
     * 向队列中插入RelatedTerm实例
     */
    synchronized void putTerm(RelatedTerm rTerm) throws Exception {
        // A new pair starts at 1, and each further putTerm of the same id pair adds 1.
        Integer oldScore = scoreMap.get(rTerm);
        
        if (oldScore == null) {
            scoreMap.put(rTerm, 1);
        }
        else {
            scoreMap.put(rTerm, oldScore + 1);
        }

        // The check comes after the insert: with a limit of 1000, the 1001st distinct pair
        // triggers a flush.
        if (scoreMap.size() > initiator.termNumLimitRelated) {
            Initiator.logger.info("RelatedTermBuffMap out of termNumLimit, batch flush ...");
            flush();
        }
    }
               
    
    /**
     * Writes one batch of counts. flush calls its run method directly, so no separate thread is
     * started.
     */
    private class BatchFlushThread extends Thread{

        private HashMap<RelatedTerm,Integer> scoreMap;
        private final Object dbLockForTM_TERM_RELATED;        
	private Connection conn;
	private PreparedStatement psInsertForTM_TERM_RELATED;
	private PreparedStatement psUpdateForTM_TERM_RELATED;
	private PreparedStatement psInsertForTM_META_RELATED;
	private PreparedStatement psUpdateForTM_META_RELATED;			
        /**
         * Read when the batch is built. DataFeeder.init points dbFileFullPath at the task's own
         * database copy.
         */
        private String dbFileString;

        public BatchFlushThread(HashMap<RelatedTerm,Integer> scoreMap, Object dbLockForTM_TERM_RELATED) throws Exception {
            this.scoreMap = scoreMap;
            this.dbLockForTM_TERM_RELATED = dbLockForTM_TERM_RELATED;
            dbFileString  = initiator.dbFileFullPath;
        }	        

        @Override
        public void run() {
            String sql = "";
            try {
                synchronized (dbLockForTM_TERM_RELATED) {
                    // Each flush opens its own connection inside the lock and closes it at the
                    // end.
                    conn = DriverManager.getConnection("jdbc:sqlite:" + dbFileString);
                    // With auto-commit off, every update in the batch becomes visible only at the
                    // commit below.
                    conn.setAutoCommit(false);

                    psInsertForTM_TERM_RELATED = conn.prepareStatement("INSERT INTO TM_TERM_RELATED VALUES (?, ?, ?);");
                    psUpdateForTM_TERM_RELATED = conn.prepareStatement("UPDATE TM_TERM_RELATED SET f_count = ? WHERE f_tid = ? AND f_tid_r = ?;");

                    psInsertForTM_META_RELATED = conn.prepareStatement("INSERT INTO TM_META_RELATED VALUES (?, ?, ?);");
                    psUpdateForTM_META_RELATED = conn.prepareStatement("UPDATE TM_META_RELATED SET f_count = ? WHERE f_term = ? AND f_term_r = ?;");

                    
                    // Each pair needs two lookups, one per table, to choose between an update and
                    // an insert.
                    for (RelatedTerm rTerm : scoreMap.keySet()) {
                        Integer oldScore = 0;
                        Integer oldScore_meta = 0;
                        
                        boolean hasOldRecord = false;
                        boolean hasOldRecord_meta = false;

                        // Reads the count already stored for this id pair. Counts are stored as
                        // strings and parsed back with Integer.valueOf.
                        sql = "SELECT f_count FROM TM_TERM_RELATED WHERE f_tid = '" + rTerm.getF_tid() + "' AND f_tid_r = '" + rTerm.getF_tid_r() + "';";
                        Statement stm = conn.createStatement();
                        ResultSet rs = stm.executeQuery(sql);                        

                        if (rs.next()) {
                            hasOldRecord = true;
                            oldScore = Integer.valueOf(rs.getString(1));
                        }
                        stm.close();

                        // Single quotes in the terms are doubled so the SQL string literal stays
                        // valid.
                        sql = "SELECT f_count FROM TM_META_RELATED WHERE f_term = '" + rTerm.getF_term().replace("'","''") + "' AND f_term_r = '" + rTerm.getF_term_r().replace("'","''") + "';";
                        stm = conn.createStatement();
                        rs = stm.executeQuery(sql);                        

                        if (rs.next()) {
                            hasOldRecord_meta = true;
                            oldScore_meta = Integer.valueOf(rs.getString(1));
                        }
                        stm.close();

                        // This pair's count from the batch alone.
                        Integer score = scoreMap.get(rTerm);

                        // A meta row sums the counts of every id pair of its two terms: an
                        // existing one adds this count, and a new one after an existing id
                        // row starts at that row's total.
                        if (hasOldRecord) {                            
                            // A stored count of 3 plus a batch count of 2 is written back as 5.
                            psUpdateForTM_TERM_RELATED.setString(1, (score + oldScore) + "");
                            psUpdateForTM_TERM_RELATED.setString(2, rTerm.getF_tid());
							psUpdateForTM_TERM_RELATED.setString(3, rTerm.getF_tid_r());

                            psUpdateForTM_TERM_RELATED.executeUpdate();

                            if(hasOldRecord_meta){

                                psUpdateForTM_META_RELATED.setString(1, (score + oldScore_meta) + "");
                                psUpdateForTM_META_RELATED.setString(2, rTerm.getF_term());
                                psUpdateForTM_META_RELATED.setString(3, rTerm.getF_term_r());

                                psUpdateForTM_META_RELATED.executeUpdate();
                            }else{
                                psInsertForTM_META_RELATED.setString(1, rTerm.getF_term());
                                psInsertForTM_META_RELATED.setString(2, rTerm.getF_term_r());
                                // With an id row holding 3 and a batch count of 2, the id row
                                // becomes 5 and the new meta row starts at 5.
                                psInsertForTM_META_RELATED.setString(3, (score + oldScore) + "");                                

                                psInsertForTM_META_RELATED.executeUpdate();
                            }
                            
                        } else {                            
                            psInsertForTM_TERM_RELATED.setString(1, rTerm.getF_tid());
                            psInsertForTM_TERM_RELATED.setString(2, rTerm.getF_tid_r());
                            psInsertForTM_TERM_RELATED.setString(3, score + "");

                            psInsertForTM_TERM_RELATED.executeUpdate();

                            if(hasOldRecord_meta){
                                psUpdateForTM_META_RELATED.setString(1, (score + oldScore_meta) + "");
                                psUpdateForTM_META_RELATED.setString(2, rTerm.getF_term());
                                psUpdateForTM_META_RELATED.setString(3, rTerm.getF_term_r());

                                psUpdateForTM_META_RELATED.executeUpdate();
                            }else{
                                psInsertForTM_META_RELATED.setString(1, rTerm.getF_term());
                                psInsertForTM_META_RELATED.setString(2, rTerm.getF_term_r());
                                psInsertForTM_META_RELATED.setString(3, score + "");

                                psInsertForTM_META_RELATED.executeUpdate();
                            }
                        }
                    
                    }
                    
                    // The whole batch is committed at once, after the loop.
                    conn.commit();
                    psInsertForTM_TERM_RELATED.close();
					psUpdateForTM_TERM_RELATED.close();
					psInsertForTM_META_RELATED.close();
                    psUpdateForTM_META_RELATED.close();
                    conn.close();
                }
            } catch (SQLException ex) {
                Initiator.logger.error("", ex);
            } finally {
                // Closes the connection on both the normal and the failing path.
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
