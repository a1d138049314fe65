/*
 * Runs a list of threads concurrently under a per-join time limit and signals an overrun through
 * its nested checked exception; the private constructor leaves only the static entry point.
 */
package com.cylatra.tm.universalExtractor;

import java.util.ArrayList;
import java.util.Iterator;

public class ExtractorController {

  
  private ExtractorController() {}
    /**
     * Starts every thread before any waiting so they run at the same time, then joins each in list
     * order for up to timeout milliseconds; with 3 threads and 30000 ms the total wait can reach
     * 90 s if all overrun.
     */
    public static void execute(ArrayList<Thread> tasks, long timeout) throws TimeoutException {
        
    	for (Thread h : tasks) {
            h.start();
        }
    	try {
    		for (Thread h : tasks) {
    			h.join(timeout);
    		}
    	} catch (InterruptedException e) {
    	}
    	// only the first thread still running is interrupted and reported
    	Iterator<Thread> iterator = tasks.iterator();
    	Thread h;
    	do {
    		if (!iterator.hasNext()) {
    			return;
    		}
    		h = iterator.next();
    	} while (!h.isAlive());
    	h.interrupt();
    	throw new ExtractorController.TimeoutException(h.getName() + " Time out");
    }

  public static class TimeoutException extends Exception {
	public TimeoutException() {
      super();
    }

    public TimeoutException(String message) {
      super(message);
    }

    public TimeoutException(Throwable cause) {
      super(cause);
    }

    public TimeoutException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
