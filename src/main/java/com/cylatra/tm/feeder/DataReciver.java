/*
 * Worker thread that takes documents from the shared TaskDispatcher and runs them through its own
 * DataHandler. All threads wait on the dispatcher's monitor. A thread that wakes while no other
 * receiver holds oneReciverProcessing claims that flag, removes the current document and keeps
 * notifying until the feeder sets feederProcessing, which tells it feed has seen the hand-off.
 * Only then does it start the slow analysis. A failed document is counted and skipped, and on stop
 * the handler's close passes the end of input on to the shared buffer maps.
 */
package com.cylatra.tm.feeder;

import com.cylatra.tm.Initiator;

/**
 * 工作线程，读文档、分析、写TermBuffMap，以此类推
 * 这四大步骤在taskDispatcher控制下进行数据库吞吐量的控制，防止顾此失彼
 */
class DataReciver extends Thread {

    private boolean isStop;
    private final TaskDispatcher taskDispatcher;
    private DataHandler dataHandler;
    private int errorDocCount;
    
    DataReciver(TaskDispatcher taskDispatcher) throws Exception {
        this.taskDispatcher = taskDispatcher;
        dataHandler = new DataHandler(taskDispatcher);
    }

    public int getErrorDocCount() {
        return errorDocCount;
    }

    /**
     * notifyAll wakes the thread if it is waiting on the dispatcher, so it sees isStop and leaves
     * both loops.
     */
    void stopThread() {
        isStop = true;
        synchronized (taskDispatcher) {
            taskDispatcher.notifyAll();
        }
    }    
    
    void longTimeProcess(InDoc currentInDoc) throws Exception {
        dataHandler.doFeederAction(currentInDoc);  
    }

    @Override
    public void run() {
        
        InDoc currentInDoc = null;
        
        while (!isStop) {
            synchronized (taskDispatcher) {
                while (!isStop) {
                    try {
                        taskDispatcher.wait();
                    } catch (InterruptedException ex) {
                        Initiator.logger.error("", ex);
                    }
                    if (taskDispatcher.notifyState != NotifyState.FOR_ONE_RECIVER) {
                    }
                    if (!taskDispatcher.oneReciverProcessing) {
                        break;
                    }
                }
                
                // Claimed while still holding the dispatcher lock, so two waking receivers cannot
                // both take the same document.
                taskDispatcher.oneReciverProcessing = true;
            }
            
            currentInDoc = taskDispatcher.getAndRemoveCurrentInDoc();

            // No document was waiting, so the thread goes back to waiting.
            if (currentInDoc == null) {
                continue;
            }            
            
            taskDispatcher.feederProcessing = false;
            
            // Repeats FOR_FEEDER notifications until feed, woken by one of them, sets
            // feederProcessing to true.
            do {                
                synchronized (taskDispatcher) {
                    taskDispatcher.notifyState = NotifyState.FOR_FEEDER;
                    taskDispatcher.notifyAll();
                }
                try {
                    Thread.sleep(0,1);
                } catch (InterruptedException ex) {
                    Initiator.logger.error("", ex);
                }
            } while (!taskDispatcher.feederProcessing);
            
            // A failure costs only this document: it is counted for DataFeeder.close and logged
            // with its id.
            try {
                longTimeProcess(currentInDoc);              
            } catch (Exception ex) {
                errorDocCount++;
                Initiator.logger.error("error docid : " + currentInDoc.getDocId(), ex);
            }
        }

        // Runs once, after the loop ends.
        try {
            dataHandler.close();
        } catch (Exception ex) {
            Initiator.logger.error("", ex);
        }
    }

}
