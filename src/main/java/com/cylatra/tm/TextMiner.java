/*
 * Runs a batch job that reads rows from a source database, turns each row's text into a
 * space-separated list of extracted key terms, and writes one update per row to a target database.
 * The constructor drives the whole run in order: license check, INI settings into public fields,
 * both connections, an optional before statement on the target, NLP tables, then each source row
 * through getFileContent, getPowerTerms and the category map, and finally a dump of top terms. SQL
 * for both sides comes from rendering FreeMarker templates, and each generated statement passes
 * through convertEncoding before it runs. A failing row is printed and skipped, so the loop
 * continues with the next one.
 */
package com.cylatra.tm;

import com.cylatra.tm.document.SemanticEntity;
import com.cylatra.tm.document.Term;
import com.cylatra.tm.enex.pt.PowerTermExtractor;
import com.cylatra.tm.enex.pt.PowerTermNLPSetting;
import com.cylatra.tm.license.LicenseReader;
import com.cylatra.tm.license.LicenseReaderException;

import freemarker.template.SimpleHash;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
NLP Engine

The main interface of TextMiner
This is the example program to invoke TextMiner methods.
*/

public class TextMiner
{

	// Static fields
	static final String version = "2009.11.26 ver 2.0.0";

	// Database connection
	public Connection con1;
	public Connection con2;

	// Source and target database settings
	public String s_driverName;
	public String s_sourceName;
	public String s_account;
	public String s_password;
	public String s_encoding;
	public String s_statement;

	public String t_driverName;
	public String t_sourceName;
	public String t_account;
	public String t_password;
	public String t_encoding;
	public String t_before;
	public String t_statement1;
	public String t_statement2;

	public boolean s_infile;

	// Instance variables for INI settings
	public int c_topn;
	public int c_pthre;
	public int c_tthre;
	public int MaxRecNum;
	public int MinSentenceLen;
	public int MaxSentenceLen;
	public int nlp_keywordThres;
	public int nlp_min_keyword_score;
	public int nlp_max_keyword_count;

	public String INIPath;

	// TextMiner settings
	public boolean debug;
	public SimpleDateFormat FF = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
	public SimpleDateFormat DF = new SimpleDateFormat ("yyyyMMdd");

	/**
	 * Running count of characters read by getFileContent across all rows, excluding line breaks
	 * and counted before markup is stripped; it is static so main can print it after the
	 * constructor returns.
	 */
	public static long tot_char = 0;

	public PowerTermNLPSetting ns;
	public CategoryMap ca;

	/**
	 * When true, main builds a LicenseReader from the second argument and checkLicense rejects a
	 * null reader.
	 */
	public static final boolean isCheckLicense = true;
	private LicenseReader licenseReader = null;
	private static final String LIC_MODULE_NAME = "Nlp/TextMiner";

	/**
	 * Expects exactly two arguments, the INI path and the license file path; with any other count
	 * it only prints usage. All work happens inside the constructor, so the elapsed time and
	 * character total printed afterward cover the full run.
	 */
	public static void main (String argv[]) throws Exception
	{
		System.out.println (""); 
		System.out.println (" << TextMiner >>"
			+ "                                  "
			+  version); 
		System.out.println ("");
		System.out.println ("                                                                      ");
		System.out.println ("                                                  Example Soft, Taiwan");
		System.out.println ("----------------------------------------------------------------------");

		Date stime = new Date ();

		if (argv.length != 2)
		{
			System.out.println ("USAGE : TextMiner <ini_file> <rg_file>");
		}
		else {
			LicenseReader lic = null;
			if(TextMiner.isCheckLicense){								
				lic = new LicenseReader(argv[1]);
			}
			new TextMiner (argv[0], lic);
		}

		Date etime = new Date ();
		System.out.println ("Elapsed time : " + (etime.getTime() - stime.getTime()) / 1000 + " sec."); 
		System.out.println ("Total characters: " + Long.toString(tot_char));
		System.out.println ("Finished.");
	}


// Constructor
public TextMiner (String cfile, LicenseReader licenseReader) throws Exception
{	
	// The license is checked before the INI path is looked at, so an invalid license throws
	// LicenseReaderException even when the path is also wrong.
	this.licenseReader = licenseReader;
	this.checkLicense(cfile);
	File f = new File (cfile);
	// A missing INI file ends construction quietly: no connection is opened and main still prints
	// its summary.
	if (!f.exists())
	{
		System.err.println ("File [" + cfile + "] not found.");
		return;
	}

	// Load INI to take parameters
	this.load (cfile);

	// Connect to databases
	con1 = this.connect (this.s_driverName, this.s_sourceName, this.s_account, this.s_password);
	con2 = this.connect (this.t_driverName, this.t_sourceName, this.t_account, this.t_password);

	// The default empty Target.Before skips this; otherwise the statement runs once on the target
	// before any row is written.
	if (!this.t_before.equals (""))
	{
		System.out.println ("\n[execute before_statement at the target] " + this.t_before + "\n");	
		Statement stmt = con2.createStatement ();
		stmt.executeUpdate (this.t_before);
		stmt.close ();
	}

	// Load tables of NLP
	ns = new PowerTermNLPSetting(INIPath);
	// The tables must be loaded before processDBResults, because getPowerTerms configures and uses
	// ns for every row.
	ns.loadNLPTables();

	// Process DB results
	ca = new CategoryMap (this, this.c_pthre, this.c_tthre);
	processDBResults (this.s_statement, this.s_infile, true);

	// Runs only after every row has been added, and each dump is limited by Cluster.TopN, 100 by
	// default.
	ca.dump (1, ca.PT, "hotterm", this.c_topn);
	ca.dump (2, ca.BPT, "hottopic", this.c_topn);
}


/**
 * The source statement is itself a template rendered with an empty model, so it cannot refer to
 * template variables. Each row must give id, category and text source in columns 1 to 3.
 */
private void processDBResults (String s, boolean infile, boolean needAll)
{
	try {
		SimpleHash modelRoot = new SimpleHash ();
		String sql = processTemplate (s, modelRoot);

		System.out.println ("\n[Prepare to read from the source] " + sql + "\n");

		Statement stmt1 = this.con1.createStatement ();

		ResultSet rs = stmt1.executeQuery (this.convertEncoding (sql));
		int row = 0;
		// The cap is tested after rs.next(), so with the default of 100 the cursor is advanced a
		// 101st time before the loop stops.
		while (rs.next () && row < this.MaxRecNum)
		{
			row ++;

			try {

				String f_daid = rs.getString (1);
				// A null category or path makes trim throw NullPointerException; the generic catch
				// below prints it and the next row is read.
				String f_cat = rs.getString (2).trim ();
				String f_txtpath = rs.getString (3).trim ();

				System.out.println ("[" + row + "] " + f_daid + " " + f_cat);

				// Get file content
				String content = getFileContent (f_txtpath, infile);

				String[] wlist = new String [1];
				String pterm = this.getPowerTerms (content, wlist); 
				if (debug) System.out.println ("  - pterm=" + pterm);

				ca.add (f_cat, pterm, needAll);

				// Single quotes in each value are doubled, so a Target.Statement2 template such as
				// '${cat}' keeps the value inside its SQL string literal.
				SimpleHash m = new SimpleHash ();				
				m.put ("id", escapeSqlLiteral (f_daid));
				m.put ("cat", escapeSqlLiteral (f_cat));
				m.put ("kwd_list", escapeSqlLiteral (pterm));

				// An empty Target.Statement2 makes this a no-op, so terms still reach the category
				// map without rows being written.
				executeSQLTemplate (con2, t_statement2, m, debug);

			}
			catch (SQLException se)
			{
				System.out.println ("Fail to read the data at row [" + row + "] " + se.getMessage ());
				se.printStackTrace (System.out);
			}
			catch (Exception e) {
				e.printStackTrace (System.out);
			}				
		}

		Thread.sleep (2000);

		rs.close ();
		stmt1.close ();
	}
	catch (Exception e)
	{
		System.out.println ("Exception : " + e.getMessage ());
		e.printStackTrace (System.out);
	}
}


// Load INI settings into instance variables, using defaults
// when the ini does not specify values

private void load (String cfile)
{
	Hashtable sys = null;

	// Any exception, including NumberFormatException from a non-numeric value, stops loading at
	// that key; fields not yet reached keep Java defaults (null or 0), not the defaults listed
	// here.
	try {
		INI ini = new INI (cfile);

		sys = ini.load ();

		this.s_driverName = getSetting (sys, "Source.DriverName", "");
		this.s_sourceName = getSetting (sys, "Source.SourceName", "");
		this.s_account = getSetting (sys, "Source.Account", "");
		this.s_password = getSetting (sys, "Source.Password", "");
		this.s_encoding = getSetting (sys, "Source.Encoding", "Big5");
		this.s_statement = getSetting (sys, "Source.Statement", "");
		// Only yes, in any case, selects file mode; any other value makes column 3 be treated as
		// the text itself.
		this.s_infile = getSetting (sys, "Source.ContentInFile", "yes").equalsIgnoreCase ("yes");

		this.t_driverName = getSetting (sys, "Target.DriverName", "");
		this.t_sourceName = getSetting (sys, "Target.SourceName", "");
		this.t_account = getSetting (sys, "Target.Account", "");
		this.t_password = getSetting (sys, "Target.Password", "");
		this.t_encoding = getSetting (sys, "Target.Encoding", "Big5");
		this.t_before = getSetting (sys, "Target.Before", "");
		this.t_statement1 = getSetting (sys, "Target.Statement1", "");
		this.t_statement2 = getSetting (sys, "Target.Statement2", "");

		this.MaxRecNum = Integer.parseInt (getSetting (sys, "MaxRecNum", "100"));
		this.debug = getSetting (sys, "Debug", "no").equalsIgnoreCase ("yes");
		this.INIPath = getSetting(sys,"INIPath", "./conf/tmu.ini");

		this.MinSentenceLen = Integer.parseInt (getSetting (sys, "MinSentenceLen", "8"));
		this.MaxSentenceLen = Integer.parseInt (getSetting (sys, "MaxSentenceLen", "1000"));

		this.nlp_keywordThres = Integer.parseInt (getSetting (sys, "NLP.keywordThres", "3"));
		this.nlp_min_keyword_score = Integer.parseInt (getSetting (sys, "NLP.min_keyword_score", "6"));
		this.nlp_max_keyword_count = Integer.parseInt (getSetting (sys, "NLP.max_keyword_count", "10"));

		this.c_topn = Integer.parseInt (getSetting (sys, "Cluster.TopN", "100"));
		this.c_pthre = Integer.parseInt (getSetting (sys, "Cluster.P_Threshold", "0"));
		this.c_tthre = Integer.parseInt (getSetting (sys, "Cluster.T_Threshold", "0"));
	}
	catch (Exception e)
	{
		System.err.println ("Exception : " + e.getMessage ()); 
	}
}


protected String getSetting (Hashtable sys, String name, String def)
{
	// The default is used only when the key is absent; a key present with an empty value yields
	// the empty string.
	String result = (String) sys.get (name);
	if (result == null) 
		result = def;
	return result;
}


protected Connection connect (String driverName, String sourceName, String account, String password)
{
	Connection con = null;

	// On failure the error, SQL state and vendor code are printed and null is returned instead of
	// an exception being thrown.
	try {
		// build driver instance
		Class.forName (driverName).newInstance ();

		// to access data source
		con = DriverManager.getConnection (sourceName, account, password);

		// print out Database information
		DatabaseMetaData dma = con.getMetaData ();
		System.out.println ("Connected to : " + dma.getURL ());
		System.out.println ("Driver       : " + dma.getDriverName ());
		System.out.println ("Version      : " + dma.getDriverVersion () + "\n");
	}
	catch (SQLException e)
	{
		System.err.println ("SQLException : " + e.getMessage ());
		System.err.println ("SQLStatus    : " + e.getSQLState ());
		System.err.println ("VendorCode   : " + e.getErrorCode () + "\n");
	}
	catch (Exception e)
	{
		System.err.println ("Exception : " + e.getMessage ()); 
	}

	return con;
}


// Execute a SQL using the Template engine
public void executeSQLTemplate (Connection con, String sql, SimpleHash modelRoot, boolean verbose) throws IOException, SQLException, TemplateException
{

	// An empty template means nothing is executed.
	if (!sql.equals (""))
	{
		String s = processTemplate (sql, modelRoot);

		if (verbose) System.out.println ("\n[Prepare to update the target] " + s + "\n");

		try {
			Statement stmt3 = con.createStatement ();
			stmt3.executeUpdate (this.convertEncoding (s));
			stmt3.close ();
		}
		catch (SQLException se)
		{
			// In verbose mode the statement was already printed above, so it is printed only when
			// quiet; rethrowing makes processDBResults report the row as failed.
			if (!verbose) System.out.println ("\n[Exception in updating the target] " + s);
			throw se;
		}
	}
}


// Double single quotes so a value stays inside its SQL string literal
private static String escapeSqlLiteral (String value)
{
	// A null value passes through unchanged; otherwise it's becomes it''s.
	if (value == null)
		return null;
	return value.replace ("'", "''");
}


// Process a SQL using the Template engine
// Return the result SQL string
public String processTemplate (String sql, SimpleHash modelRoot) throws IOException, TemplateException
{
	StringWriter sw = new StringWriter ();
	PrintWriter pw2 = new PrintWriter (sw); 

	// An unnamed template is parsed from the text on every call; a variable absent from modelRoot
	// makes process throw TemplateException.
	Template template = new Template (null, new StringReader (sql), null);
	template.process (modelRoot, pw2);
	pw2.flush ();
	return sw.toString ();
}


protected String convertEncoding (String s)
{
	String result = s;

	// Encoding names are compared ignoring case; when they differ, the text is encoded with the
	// source charset and those bytes decoded as the target charset, and an unknown charset name
	// leaves the text unchanged after printing an error.
	if (this.s_encoding.equalsIgnoreCase (this.t_encoding))
	{
		// nothing changed
	}	
	else {
		try
		{
			result = new String (s.getBytes (this.s_encoding), this.t_encoding);
		}
		catch (UnsupportedEncodingException e) {
			System.err.println ("UnsupportedEncodingException : from [" + this.s_encoding + "] to [" + this.t_encoding + "]"); 	
		}
	}

	return result;
}


private String getFileContent (String fname, boolean infile)
{
	String result = "";

	try {
		BufferedReader br;
		// Without file mode the fname argument is the text itself, read line by line from memory;
		// files are decoded with the platform default charset.
		if (infile)
				br = new BufferedReader (new InputStreamReader (new FileInputStream (fname)));
		else br = new BufferedReader (new StringReader (fname));

		String line;
		while ((line = br.readLine()) != null)
		{
			tot_char += line.length ();
			// Each line gets the ↑ marker in front, so lines a and b become ↑a↑b.
			result += "↑" + line;
		}
		br.close ();
	} 
	catch (Exception e)
	{
		// On a read error the text gathered so far, possibly empty, still goes through the cleanup
		// below and is returned.
		System.out.println ("[Exception] cannot open the file : " + fname);
		e.printStackTrace (System.out);
	}

	// Tags such as <p> become the ↑ marker, while text in 【】 or 〔〕 brackets and entities such as
	// &amp; become a space.
	result = result.replaceAll ("<{1}[^>]{1,}>{1}","↑").trim ();		
	result = result.replaceAll ("【{1}[^】]{1,}】{1}", " ").trim ();
	result = result.replaceAll ("〔{1}[^〕]{1,}〕{1}", " ").trim ();
	result = result.replaceAll ("&{1}[^;]{1,};{1}", " ").trim ();
	// Full-width spaces become plain spaces, then each pair of spaces becomes the marker, so three
	// spaces turn into ↑ followed by one space.
	result = result.replaceAll ("　", " ").trim ();
	result = result.replaceAll (" {2}", "↑").trim ();

	return result;
}


/**
 * Resets the shared ns settings on every call, then runs a fresh extractor over the text. It
 * returns the terms joined by single spaces with the trailing one trimmed, and stores the same
 * terms in wlist[0] as term|score pairs with score truncated to int, e.g. foo|12 bar|7. wlist
 * needs at least one element. If extraction throws, the trace is printed and an empty string is
 * returned with wlist[0] unchanged.
 */
public String getPowerTerms (String content, String[] wlist)
{	
	// setup NLP settings
	ns.keywordThres=nlp_keywordThres;
	ns.adaptiveKeywordThres=true;
	ns.max_sentence_len=1000;
	ns.keepLongTerm = true;
	ns.filterTerm = true;
	ns.filterFrequentTerm = true;
	ns.filterVerb = true;
	ns.filterShortOrLongTerm = true;
	ns.min_keyword_len = 2;
	ns.min_engkeyword_len = 4;
	ns.min_keyword_score=nlp_min_keyword_score;


	String result = "";

	try {
		// The license reader is set before inputDocument and extract are called.
		PowerTermExtractor ke = newPowerTermExtractor();
		ke.setLicenseReader(this.licenseReader);
		ke.inputDocument(content);

		// before we extract the power terms,
		// we have a document ready for extracting power terms
		ke.extract();

		// get POWERTERM list
		Vector<SemanticEntity> v = ke.getWeightList();

		// get the powerterm string
		StringBuffer sb1 = new StringBuffer();
		for (int i=0; i<v.size(); i++) {
			String s = v.elementAt(i).content;
			sb1.append (s+ " ");
		}
		result = sb1.toString();

		// Weight List
		Vector vw = ke.getWeightList();

		StringBuffer sb2 = new StringBuffer();
		for (int i = 0; i < vw.size();i++)
		{
			SemanticEntity t = (SemanticEntity)vw.elementAt(i);
			sb2.append (t.content + "|" + (int)t.score + " ");
		}
		wlist[0] = sb2.toString();
	}
	catch (Exception e)
	{
		e.printStackTrace (System.out);
	}

	return result.trim();
}

// The extractor getPowerTerms runs
protected PowerTermExtractor newPowerTermExtractor ()
{
	// Builds from the shared ns, so the extractor sees the settings getPowerTerms applied just
	// before.
	return new PowerTermExtractor(ns);
}

/**
 * Throws LicenseReaderException when no reader was supplied, when the overall license check fails,
 * or when the Nlp/TextMiner module check fails, tested in that order.
 */
protected void checkLicense(String cfile) throws LicenseReaderException
{
	if(isCheckLicense){
		if(licenseReader == null){
			throw new LicenseReaderException("No LicenseReader : LicenseReader is null ");
		}
		boolean isModuleWorked = true;
		if(!licenseReader.checkLicense()){
			throw new LicenseReaderException("模組沒有正確的授權 TextMinerCore");
		}
		
		isModuleWorked = licenseReader.checkModule(LIC_MODULE_NAME);
		if(!isModuleWorked){
			throw new LicenseReaderException("模組沒有正確的授權 : "+this.getClass().getName());
		}

	}

}

}
