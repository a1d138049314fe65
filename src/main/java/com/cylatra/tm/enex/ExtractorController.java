/*
 * Runs a batch of threads at the same time and fails if any is still running after the wait. All
 * threads are started first, then joined in list order with the full timeout each, so the total
 * wait can reach the thread count times the timeout, and a timeout of 0 waits without limit. The
 * first thread found alive is interrupted and named in a TimeoutException.
 */
package com.cylatra.tm.enex;

import java.util.ArrayList;

public class ExtractorController {
	private ExtractorController() {
	}
	
	public static void execute(ArrayList<Thread> tasks, long timeout) throws TimeoutException {
		for(Thread h : tasks) {
			h.start();
		}
		
		try {
			for(Thread h : tasks) {
				h.join(timeout);
			}
		} catch (InterruptedException ignore) {
		}
		
		for(Thread h : tasks) {
			if(h.isAlive()) {
				h.interrupt(); 
				throw new TimeoutException(h.getName() + " Time out");			
			}
		}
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
