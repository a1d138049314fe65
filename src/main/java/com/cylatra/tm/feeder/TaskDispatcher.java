/*
 * Owns the four buff maps, the shared database lock and the hand-off of documents to receiver
 * threads. put publishes one InDoc and keeps waking waiters until a receiver sets
 * oneReciverProcessing. Each buff map's final close calls back here, and once all four have
 * flushed, one waiter on feederFinalCloseLock is notified.
 */
package com.cylatra.tm.feeder;

import com.cylatra.tm.Initiator;

class TaskDispatcher {
    final Initiator initiator;
    NotifyState notifyState;
    boolean oneReciverProcessing;
    boolean feederProcessing;

    /**
     * All four table locks refer to this one object, so every batch flush in the package runs one
     * at a time.
     */
    final Object dbLockForTM_TERM_INDOC = new Object();
    final Object dbLockForTM_SUMMARY = dbLockForTM_TERM_INDOC;
    final Object dbLockForTM_TERM = dbLockForTM_TERM_INDOC;
    final Object dbLockForTM_TERM_RELATED = dbLockForTM_TERM_INDOC;

    final TermBuffMap termBuffMap;
    final RelatedTermBuffMap rTermBuffMap;
    final TermIndocBuffMap tiBuffMap;
    final SummaryBuffMap sumBuffMap;

    final Object feederFinalCloseLock = new Object();

    public TaskDispatcher(Initiator initiator) {
        this.initiator = initiator;
        this.termBuffMap = new TermBuffMap(this);
        this.rTermBuffMap = new RelatedTermBuffMap(this);
        this.tiBuffMap = new TermIndocBuffMap(this);
        this.sumBuffMap = new SummaryBuffMap(this);
    }

    /**
     * Runs after each map's final flush; only the call that finds all four flags true notifies,
     * and notify wakes a single waiter.
     */
    synchronized  void onBuffMapFinalCloseBatchFlushed() {
        if (termBuffMap.isIsFinalCloseBatchFlushed() &&
                rTermBuffMap.isIsFinalCloseBatchFlushed() &&
                tiBuffMap.isIsFinalCloseBatchFlushed() &&
                sumBuffMap.isIsFinalCloseBatchFlushed()) {
            synchronized (feederFinalCloseLock) {
                this.feederFinalCloseLock.notify();
            }
        }
    }

    private InDoc currentInDoc;

    /**
     * Returns the pending document and clears it, so only one caller gets it and the others get
     * null until the next put.
     */
    synchronized InDoc getAndRemoveCurrentInDoc() {
        InDoc returnValue = currentInDoc;
        currentInDoc = null;
        return returnValue;
    }

    /**
     * Returns only after oneReciverProcessing turns true; this method sets it to false and relies
     * on a receiver to set it back.
     */
    void put(InDoc inDoc) {
        this.currentInDoc = inDoc;
        
        oneReciverProcessing = false;
        do {
            synchronized (this) {
                notifyState = NotifyState.FOR_ONE_RECIVER;
                notifyAll();
            }
            //hope the reciver thread will acquire the lock and process the data
            try {
                // Sleeps 0 ms and 1 ns between wake-ups; an interrupt is logged and the loop keeps
                // going.
                Thread.sleep(0, 1);
            } catch (InterruptedException ex) {
                Initiator.logger.error("", ex);
            }
        } while (!oneReciverProcessing);
    }
}
