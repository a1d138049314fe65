/*
 * Runs once as a daemon thread: after sleeping dbSwitchDuration it asks the Switcher for the
 * newest copy, opens a connection to it if the path changed and makes it current, then deletes old
 * copies and closes the Switcher.
 */
package com.cylatra.tm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

class SwitcherTimerTask extends Thread {
	private final Switcher switcher;

	public SwitcherTimerTask(Switcher switcher) {
		super();
		this.switcher = switcher;
		setDaemon(true);
	}

	@Override
	public void run() {
		if (Initiator.logger.isDebugEnabled()) {
			Initiator.logger.debug("enter SwitcherTimerTask while(true)");
		}
		try {
			Thread.sleep(switcher.initiator.dbSwitchDuration);
		} catch (InterruptedException ex) {
			Initiator.logger.error("", ex);
		}
		String newGot = switcher.getNowDBForQueryFileFullPath();
		if (switcher.nowDBForQueryFileFullPath.equals(newGot)) {
			// The query DB is not changed.
		} else {
			if (Initiator.logger.isDebugEnabled()) {
				Initiator.logger.debug("nowDBForQueryFileFullPath : " + switcher.nowDBForQueryFileFullPath);
				Initiator.logger.debug("newGot : " + newGot);
			}
			try {
				Connection conn = DriverManager.getConnection("jdbc:sqlite:" + newGot);
				ConnState cs = new ConnState();
				cs.setConn(conn);
				switcher.connStateMap.put(newGot, cs);
				switcher.connState = cs;
			} catch (SQLException ex) {
				Initiator.logger.error("", ex);
			}
			switcher.nowDBForQueryFileFullPath = newGot;
		}
		// close runs delOldDB again, then closes every connection in the map and the current one,
		// including any just opened above.
		switcher.delOldDB();
		switcher.close();
	}
}
