package com.cylatra.tm.universalExtractor.subExtractor.PowerTermExtractor;

import cc.mallet.fst.CRF;

import com.cylatra.tm.core.NLPSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.zip.InflaterInputStream;

/**
 * <p>PowerTerm NLPSetting</p>
 */
public class PowerTermNLPSetting extends NLPSetting {
    protected final String systable_a = "PHRS_A.IDX";
    protected final String systable_m = "PHRS_M.IDX";
    protected final String systable_f = "PHRS_F.IDX";
    protected final String systable_v = "PHRS_V.IDX";
    protected final String systable_s = "STOPWORD.LST";
    protected final String usertable = "PHRS_USRDEF.TXT";
    /**
     * Table values differ by loader type: phrs_a maps a term to a count string, phrs_m and phrs_f
     * map it to the third column, phrs_v and stopword map it to TRUE, and phrs_u maps it to an
     * Integer score.
     */
    protected Hashtable phrs_a = new Hashtable(8000, 0.8f);
    protected Hashtable phrs_m = new Hashtable(3000, 0.8f);
    protected Hashtable phrs_f = new Hashtable(1000, 0.8f);
    protected Hashtable phrs_v = new Hashtable(6000, 0.8f);
    public Hashtable phrs_u = new Hashtable(5000, 0.8f);
    protected Hashtable stopword = new Hashtable(1000, 0.8f);
    protected Boolean alreadyLoad = new Boolean(false);
    protected CRF crf;

    protected HashMap<String, Integer> word = new HashMap<String, Integer>();

    public PowerTermNLPSetting(String iniFilePath) throws Exception {
        super(iniFilePath);
    }

    public PowerTermNLPSetting(Hashtable<String, Hashtable<String, String>> config) throws Exception {
        super(config);
    }


    /**
     * Loads all six tables once per instance. On any failure it returns false and the flag stays
     * unset, so a later call reloads every table and overwrites equal keys.
     */
    public boolean loadNLPTables() {
        boolean result = true;
        try {
            synchronized (alreadyLoad) {
                if (!alreadyLoad.booleanValue()) { //if not loaded, load it
                    // Paths are plain concatenation, so systablepath must end with a separator.
                    consHt(systablepath + systable_a, phrs_a, 2);
                    consHt(systablepath + systable_m, phrs_m, 3);
                    consHt(systablepath + systable_f, phrs_f, 3);
                    consHt(systablepath + systable_v, phrs_v, 1);
                    consHtPlain(systablepath + systable_s, stopword, 1);

                    consHtPlain(systablepath + usertable, phrs_u, 2);

                    alreadyLoad = new Boolean(true);
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Reads a zlib-compressed UTF-8 file of whitespace-separated columns: type 1 has a term, type
     * 2 a term and count, and type 3 a term, count and a third value. A blank or short line throws
     * and fails the whole load, and a repeated term keeps its last value.
     */
    protected void consHt(String file_path, Hashtable ht, int type) throws Exception {
        try {
            File f = new File(file_path);
            BufferedReader br = new BufferedReader(new InputStreamReader(new InflaterInputStream(new FileInputStream(f)), "utf8"));
            String line, term = "", count = "", ta = "";
            StringTokenizer st;
            while ((line = br.readLine()) != null) {
                st = new StringTokenizer(line);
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
                    System.out.println("[" + file_path + "] Loading entry -[" + term + "][" + count + "][" + ta + "]");
                }

                if (type == 1) {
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
            System.err.println("[ERROR] failed to parse " + file_path);
            throw e;
        }
    }

    /**
     * Reads a plain UTF-8 file of comma-separated fields, skipping blank lines and lines starting
     * with '#'. Type 2 parses the second field with parseInt, which rejects surrounding spaces
     * such as ' 5'.
     */
    protected void consHtPlain(String file_path, Hashtable ht, int type) throws Exception {
        try {
            File f = new File(file_path);
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "utf8"));
            String line;
            String term = "";
            int score = 0;
            StringTokenizer st;
            while ((line = br.readLine()) != null) {
                if (line.trim().startsWith("#")) {
                    continue;
                }
                if (line.trim().equals("")) {
                    continue;
                }

                st = new StringTokenizer(line, ",");
                if (type == 1 || type == 2) {
                    term = st.nextToken();
                    if (convertEnglishToLowerCase) {
                        term = term.trim().toLowerCase();
                    }
                }
                if (type == 2) {
                    score = Integer.parseInt(st.nextToken());
                }
                if (debugMode) {
                    System.out.println("[" + file_path + "] Loading entry -[" + term + "][" + score + "]");
                }
                if (type == 1) {
                    ht.put(term, new Boolean(true));
                }
                if (type == 2) {
                    ht.put(term, new Integer(score));
                }
            }

        } catch (FileNotFoundException fnfe) {
            System.err.println("[ERROR] " + file_path + " not found");
            throw fnfe;
        } catch (IOException ioe) {
            System.err.println("[ERROR] failed to read " + file_path);
            throw ioe;
        } catch (Exception e) {
            System.err.println("[ERROR] failed to parse " + file_path);
            throw e;
        }

    }

    /**
     * Does nothing unless all five BWList settings are non-blank. Column 1 is the term and column
     * 2 the kind: 1 stores 0, anything else stores 100. Entries overwrite same-named phrs_u terms
     * from the file and are not lower-cased, and a repeated term keeps its last row.
     */
    public void readBWListfromDB() throws Exception {
        String DriverName = super.getValue("NLP_TextMiner", "BWList.DriverName");
        String SourceName = super.getValue("NLP_TextMiner", "BWList.SourceName");
        String Account = super.getValue("NLP_TextMiner", "BWList.Account");
        String Password = super.getValue("NLP_TextMiner", "BWList.Password");
        String Statement = super.getValue("NLP_TextMiner", "BWList.Statement");

        HashMap<String, Integer> userDef = new HashMap<String, Integer>();

        Connection conn;
        boolean isread = true;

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

            for (Iterator<String> it1 = userDef.keySet().iterator(); it1.hasNext(); ) {
                String key = it1.next();
                //並入陣列

                phrs_u.put(key, userDef.get(key));
            }
        }

    }

    public void clearBWlist() {
        // Drops the file entries too. alreadyLoad stays true, so loadNLPTables will not read the
        // user table again.
        phrs_u = new Hashtable(5000, 0.8f);
    }

    /**
     * 連結資料庫.
     */
    public Connection connect(String DriverName, String SourceName, String dbUsername, String dbPassword, int loginTimeout) throws Exception {
        // Sets the login timeout in seconds for every DriverManager connection in the JVM. An
        // SQLException returns null, while a missing driver class throws.
        DriverManager.setLoginTimeout(loginTimeout);
        Connection conn = null;
        try {
            Class.forName(DriverName);
            conn = DriverManager.getConnection(SourceName, dbUsername, dbPassword);
        } catch (SQLException e) {
            System.out.println("N_NLPSetting connection error by (connect)");
            e.printStackTrace();
        }
        return conn;
    }
}
