/*
 * Reads settings from an INI file, mostly in section NLP_Index, into public fields. A missing or
 * unparsable value falls back to a default and logs a warning. Log4j is configured once per JVM no
 * matter how many instances are built. The SQLite JDBC driver is loaded here. Only a bad
 * DBFileFullPath makes the constructor throw.
 */
package com.cylatra.tm;

import com.cylatra.tm.core.INIReader;
import com.cylatra.tm.enex.pt.SummarizerLimitStyle;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Initiator {

    /**
     * One parser shared by all code through this static field.
     */
    public static MD5Parser md5 = new MD5Parser();
    public INIReader conf;
    private String logPropertiesFile;
    /**
     * Checked and set inside synchronized(logger), so only the first instance configures log4j.
     */
    private static boolean isLoggerInit;
    public static final Logger logger = Logger.getLogger("loggerForFeederAndIndexer");
    public SummarizerLimitStyle limitStyle;
    public int limit;
    public int threadsNum;
    public String dbFileFullPath;
    public long dbSwitchDuration;//ms
    public int termNumLimitRelated;
    public int termNumLimitSummary;
    public int termNumLimitTmTerm;
    public int termNumLimitTermIndoc;
    public String rgFilePath;

    public Initiator(String iniPath) throws Exception {
        // A failure here is only printed; each setting read below then lands in its catch block.
        try {
            conf = new INIReader(iniPath);
        } catch (Exception ex) {
            System.err.println("Please setup iniPath properly !");
            ex.printStackTrace();
        }

        //logger
        synchronized (logger) {
            if (!isLoggerInit) {//for multi user use
                try {
                    logPropertiesFile = conf.getValue("NLP_Index", "LogPropertiesFile");
                    // A missing log file is only reported; configure still runs with whatever
                    // value was read.
                    if (logPropertiesFile == null || !(new File(logPropertiesFile)).isFile()) {
                        System.err.println("Please setup \"[NLP] LogPropertiesFile\" in INI file properly !");
                    }

                } catch (Exception ex) {//if error, there is no setting for the format.
                    ex.printStackTrace();
                }
                PropertyConfigurator.configure(logPropertiesFile);

                isLoggerInit = true;
            }
        }

        //summary
        try {
            // With no valid setting, summaries default to limit 60 with the percentage style.
            limit = Integer.parseInt(conf.getValue("NLP_Index", "DefaultSummaryLimit"));
        } catch (Exception e) {
            limit = 60;
            logger.warn("setting false, use default : DefaultSummaryLimit = 60", e);
        }
        try {
            limitStyle = SummarizerLimitStyle.valueOf(conf.getValue("NLP_Index", "DefaultSummaryLimitStyle"));
        } catch (Exception e) {
            limitStyle = SummarizerLimitStyle.LIMIT_BY_PERCENTAGE;
            logger.warn("setting false, use default : DefaultSummaryLimitStyle = LIMIT_BY_PERCENTAGE", e);
        }

        //feeder
        try {
            // Zero or negative counts are treated like a parse failure and become 6.
            threadsNum = Integer.parseInt(conf.getValue("NLP_Index", "FeederThreadsNum"));
            if (threadsNum <= 0) {
                throw new Exception();
            }
        } catch (Exception e) {
            threadsNum = 6;
            logger.warn("setting false, use default : FeederThreadsNum = 6", e);
        }

        //db switch setup
        try {
            // A missing driver is logged but does not stop construction.
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException ex) {
            logger.error("ERROR in Class.forName(\"org.sqlite.JDBC\");", ex);
        }

        try {
            dbFileFullPath = conf.getValue("NLP_Index", "DBFileFullPath");
            // Must name an existing regular file; otherwise the error is logged and rethrown, so
            // construction fails.
            if (dbFileFullPath == null || !(new File(dbFileFullPath)).isFile()) {
                throw new Exception();
            }
        } catch (Exception ex) {
            logger.error("Please setup \"[NLP] DBFileFullPath\" in INI file properly !", ex);
            throw ex;
        }

        try {
            // The setting is in seconds, so 30 becomes 30000 ms.
            dbSwitchDuration = Integer.parseInt(conf.getValue("NLP_Index", "DBSwitchDuration")) * 1000L;//default 1 min.
        } catch (Exception ex) {
            dbSwitchDuration = 60 * 1000l;
            logger.warn("setting false, use default : DBSwitchDuration = 1 min.", ex);
        }
        //buff num setup
        try {
            // Each of the four buffer limits below defaults to 50000 on its own.
            termNumLimitRelated = Integer.parseInt(conf.getValue("NLP_Index", "BuffNumLimit_Related"));
        } catch (Exception ex) {
            termNumLimitRelated = 50000;
            logger.warn("setting false, use default : BuffNumLimit_Related = 50000", ex);
        }

        try {
            termNumLimitSummary = Integer.parseInt(conf.getValue("NLP_Index", "BuffNumLimit_Summary"));
        } catch (Exception ex) {
            termNumLimitSummary = 50000;
            logger.warn("setting false, use default : BuffNumLimit_Summary = 50000", ex);
        }
        try {
            termNumLimitTmTerm = Integer.parseInt(conf.getValue("NLP_Index", "BuffNumLimit_TmTerm"));
        } catch (Exception ex) {
            termNumLimitTmTerm = 50000;
            logger.warn("setting false, use default : BuffNumLimit_TmTerm = 50000", ex);
        }
        try {
            termNumLimitTermIndoc = Integer.parseInt(conf.getValue("NLP_Index", "BuffNumLimit_TermIndoc"));
        } catch (Exception ex) {
            termNumLimitTermIndoc = 50000;
            logger.warn("setting false, use default : BuffNumLimit_TermIndoc = 50000", ex);
        }

        //License RG file setup
        try {
            // Comes from section NLP_TextMiner; it falls back to an empty path on an exception,
            // and the license checker reads it.
            rgFilePath = conf.getValue("NLP_TextMiner", "RGFilePath");
        } catch (Exception ex) {
            rgFilePath = "";
        }

        logger.info("Initiator init over");
    }
}
