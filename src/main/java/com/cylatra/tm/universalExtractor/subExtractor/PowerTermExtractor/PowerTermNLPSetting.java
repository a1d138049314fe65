/*
 * Extends the base NLP setting so that it can load user term weights from a database query into
 * phrs_u and reset that table. readBWListfromDB merges into whatever phrs_u already holds, so
 * clearBWlist must run first for a fresh load.
 */
package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * <p>PowerTerm NLPSetting</p>
 * The tables, their loaders and the CRF model are the parent's (enex.pt), which the modules read.
 */
public class PowerTermNLPSetting extends com.cylatra.tm.enex.pt.PowerTermNLPSetting {
    protected HashMap<String, Integer> word = new HashMap<String, Integer>();

    public PowerTermNLPSetting(String iniFilePath) throws Exception {
        super(iniFilePath);
    }

    public PowerTermNLPSetting(Hashtable<String, Hashtable<String, String>> config) throws Exception {
        super(config);
    }


    public void readBWListfromDB() throws Exception {
        String DriverName = super.getValue("NLP_TextMiner", "BWList.DriverName");
        String SourceName = super.getValue("NLP_TextMiner", "BWList.SourceName");
        String Account = super.getValue("NLP_TextMiner", "BWList.Account");
        String Password = super.getValue("NLP_TextMiner", "BWList.Password");
        String Statement = super.getValue("NLP_TextMiner", "BWList.Statement");

        HashMap<String, Integer> userDef = new HashMap<String, Integer>();

        Connection conn;
        boolean isread = true;

        // All five BWList values from the NLP_TextMiner section must be non-blank. If any is
        // missing, the method returns without connecting or changing phrs_u.
        if (DriverName == null || DriverName.trim().equals("")) {
            isread = false;
        } else if (SourceName == null || SourceName.trim().equals("")) {
            isread = false;
        } else if (Account == null || Account.trim().equals("")) {
            isread = false;
        } else if (Password == null || Password.trim().equals("")) {
            isread = false;
        } else if (Statement == null || Statement.trim().equals("")) {
            isread = false;
        }

        if (isread) {

            conn = connect(DriverName, SourceName, Account, Password, 30);
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(Statement);

            while (rs.next()) {
                String term = rs.getString(1);

                // Column 1 is the term and column 2 its flag: 1 maps to weight 0, and any other
                // value maps to 100. A term repeated in the result keeps the flag of its last row.
                int BorW = rs.getInt(2);
                if (BorW == 1) {
                    userDef.put(term, 0);
                } else {
                    userDef.put(term, 100);
                }
            }

            rs.close();
            stmt.close();
            conn.close();

            // Merges after the connection is closed. Keys already in phrs_u are overwritten, and
            // other existing entries stay.
            for (Iterator<String> it1 = userDef.keySet().iterator(); it1.hasNext(); ) {
                String key = it1.next();
                //並入陣列

                phrs_u.put(key, userDef.get(key));
            }
        }

    }

    public void clearBWlist() {
        // Assigns a fresh table with capacity 5000 and load factor 0.8 rather than clearing in
        // place, so code still holding the old table keeps its entries.
        phrs_u = new Hashtable(5000, 0.8f);
    }
}
