/*
 * Loads one dictionary file, stored as zlib-compressed UTF-8 text, into the Hashtable the caller
 * passes. Each line is split on whitespace, and type decides how many leading tokens are read and
 * which one becomes the value.
 */
package com.cylatra.tm.group;

import com.cylatra.tm.enex.pt.PowerTermNLPSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.InflaterInputStream;

public class SIMPTradNLPSettings extends PowerTermNLPSetting {

	public SIMPTradNLPSettings(String iniFilePath) throws Exception {
		super(iniFilePath);
	}

	protected void consHt(String file_path, Hashtable ht, int type) throws Exception{
		try {
			File f = new File(file_path);
			BufferedReader br = new BufferedReader(new InputStreamReader(new InflaterInputStream(
					new FileInputStream(f)), "utf8"));
			String line;
			String term = "";
			String count = "";
			String ta = "";

			while ((line = br.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				// Type 1 stores Boolean true for each term; type 2 maps "apple 5" to the string
				// "5"; type 3 maps "apple 5 N" to "N", reading the middle token but not storing
				// it. Any other type reads nothing and stores nothing.
				if (type == 1 || type == 2 || type == 3) {
					term = st.nextToken();
					if (convertEnglishToLowerCase) {
						term = term.trim().toLowerCase();
					}
				}
				if (type == 2 || type == 3) {
					count = st.nextToken();
				}
				if (type == 3) {
					ta = st.nextToken();
				}

				if (debugMode) {
					System.out.println("["+file_path+"] Loading entry -[" + term + "][" + count + "]["
							+ ta + "]");
				}

				if (type == 1) {
					// A term seen again overwrites its earlier value.
					ht.put(term, new Boolean(true));
				}
				if (type == 2) {
					ht.put(term, count);
				}
				if (type == 3) {
					ht.put(term, ta);
				}
			}
		} catch (FileNotFoundException fnfe) {
			System.err.println("[ERROR] " + file_path + " not found");
			throw fnfe;
		} catch (IOException ioe) {
			System.err.println("[ERROR] failed to read " + file_path);
			System.out.println(ioe.getMessage());
			ioe.printStackTrace();
			throw ioe;
		} catch (Exception e) {
			// A blank or short line makes nextToken throw NoSuchElementException, which is logged
			// here and rethrown.
			System.err.println("[ERROR] failed to parse " + file_path);
			throw e;
		}
	}
}
