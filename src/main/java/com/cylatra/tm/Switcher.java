/*
 * Picks which time-stamped copy of the SQLite database file to query, keeps one connection per
 * copy, and removes older copies. copyForQuery writes a new copy, getNowDBForQueryFileFullPath
 * finds the highest stamp, and the constructor connects to it and starts a SwitcherTimerTask that
 * may later switch to a newer copy. delOldDB closes idle connections to older copies and deletes
 * their files.
 */
package com.cylatra.tm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Switcher {

	final Initiator initiator;
	public String nowDBForQueryFileFullPath;
	/**
	 * Connection that callers query; the timer task replaces it when a newer copy appears.
	 */
	ConnState connState;
	/**
	 * Every connection opened, keyed by path text that delOldDB rebuilds as base path, dot and
	 * stamp, so it can find and close them.
	 */
	HashMap<String, ConnState> connStateMap = new HashMap<String, ConnState>();
	SwitcherTimerTask stt;

	public Switcher(Initiator initiator) {
		this.initiator = initiator;

		// This is ":memory:" when no file in the directory matches, so queries find no table and
		// no file is made.
		nowDBForQueryFileFullPath = getNowDBForQueryFileFullPath();

		try {
			Connection conn = DriverManager.getConnection("jdbc:sqlite:" + nowDBForQueryFileFullPath);
			ConnState cs = new ConnState();
			cs.setConn(conn);
			connStateMap.put(nowDBForQueryFileFullPath, cs);
			connState = cs;
		} catch (SQLException ex) {
			Initiator.logger.error("", ex);
		}
		new SwitcherTimerTask(this).start();
		Initiator.logger.info("Switcher static init over");
	}

	public void delOldDB() {
		File oDBFile = new File(initiator.dbFileFullPath);
		File dir = oDBFile.getParentFile();
		String oFileName = oDBFile.getName();
		HashMap<String, File> delMap = new HashMap<String, File>();
		long nearest = 0;
		for (File file : dir.listFiles()) {
			String fileName = file.getName();
			// A copy is the base name plus a dot and 13 characters, 14 in all; other files are
			// skipped, and parseLong throws if those 13 are not digits.
			if (fileName.startsWith(oFileName) && fileName.length() == oFileName.length() + 14) {
				long timestamp = Long.parseLong(fileName.substring(fileName.length() - 13, fileName.length()));
				String key = initiator.dbFileFullPath + '.' + timestamp;
				delMap.put(key, file);
				nearest = timestamp > nearest ? timestamp : nearest;
			}
		}
		// The newest copy is kept; if nothing matched, nearest stays 0 and nothing is removed.
		delMap.remove(initiator.dbFileFullPath + '.' + nearest);
		for (String key : delMap.keySet()) {
			ConnState cs = connStateMap.get(key);
			// A connection whose counter is not zero is left open, but its file is still deleted
			// below.
			if (cs != null && cs.getCounter() == 0l) {
				try {
					cs.getConn().close();
					Initiator.logger.info("no one use, close conn : " + key);
				} catch (SQLException ex) {
					Initiator.logger.error("", ex);
				}
			}
			File file = delMap.get(key);
			if (file.delete()) {
				Initiator.logger.info("del old DB file : " + file.getName());
			}
		}
	}

	/**
	 * Returns the path of the highest-stamped copy, or the base path when there is no copy;
	 * ":memory:", an empty database in memory, if nothing matches.
	 */
	String getNowDBForQueryFileFullPath() {
		File oDBFile = new File(initiator.dbFileFullPath);
		File dir = oDBFile.getParentFile();
		String oFileName = oDBFile.getName();
		String dbname = oDBFile.getName();
		String returnstr = ":memory:";
		long nearest = 0;
		for (File file : dir.listFiles()) {
			String fileName = file.getName();
			// Because nearest is the running maximum, returnstr ends on the highest stamp,
			// whatever order listFiles gives.
			if (fileName.startsWith(dbname) && fileName.length() == oFileName.length() + 14) {
				long timestamp = Long.parseLong(fileName.substring(fileName.length() - 13, fileName.length()));
				nearest = timestamp > nearest ? timestamp : nearest;
				returnstr = initiator.dbFileFullPath + '.' + nearest;
			} else if (nearest == 0 && fileName.startsWith(dbname) && fileName.endsWith(".db")) {
				returnstr = initiator.dbFileFullPath;
			}
		}
		return returnstr;
	}

	public void copyForQuery() throws IOException {
		if (Initiator.logger.isDebugEnabled()) {
			Initiator.logger.debug("enter");
		}

		File inFile = new File(initiator.dbFileFullPath);
		// The .tmp name is 18 characters longer than the base, not 14, so the length test never
		// picks a partly written copy.
		File outFile = new File(inFile.getParent(), inFile.getName() + '.' + new Date().getTime() + ".tmp");
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(inFile));
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile), 5 * 2048);
		byte[] bAry = new byte[1];
		for (; bis.read(bAry) != -1;) {
			bos.write(bAry);
		}
		bos.flush();
		bis.close();
		bos.close();

		File renameToFile = new File(inFile.getParent(), inFile.getName() + '.' + new Date().getTime());
		outFile.renameTo(renameToFile);

		Initiator.logger.info("copy to file : " + renameToFile.getName());

		if (Initiator.logger.isDebugEnabled()) {
			Initiator.logger.debug("leave");
		}
	}

	public void close() {
		// Old copies are handled first, then every connection in the map and the current one are
		// closed.
		delOldDB();

		Iterator<Map.Entry<String, ConnState>> iter = connStateMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ConnState> entry = iter.next();
			ConnState cs = entry.getValue();
			try {
				cs.getConn().close();
				Initiator.logger.info("no one use, close conn : Switcher Map");
			} catch (SQLException ex) {
				Initiator.logger.error("", ex);
			}
		}
		try {
			connState.getConn().close();
			Initiator.logger.info("no one use, close conn : Switcher");
		} catch (SQLException ex) {
			Initiator.logger.error("", ex);
		}
	}
}
