/*
 * Extends the base settings with the dictionaries and corpora the modules read: compressed phrase
 * tables, a stopword list, a user weight list loaded from a file and an optional database, and
 * resources for particular modules (a CRF model, Japanese and Korean word lists, and an essay term
 * database). Both constructors call loadNLPTables, which fills everything once, and they throw if
 * any step fails. After loading, setBWList and addBWList can replace or extend the user list in
 * phrs_u, with negative weights clamped to 0. clone gives the copy its own top-level tables.
 */
package com.cylatra.tm.enex.pt;

import cc.mallet.fst.CRF;

import com.cylatra.tm.core.NLPSetting;
import com.cylatra.tm.util.ObjectIO;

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
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.InflaterInputStream;

/*
 * <p>An NLPSetting extension class.</p>
 */
public class PowerTermNLPSetting extends NLPSetting implements Cloneable {

	private final String SQLITE_DRIVER_NAME = "org.sqlite.JDBC";
	/**
	 * The essay database is opened through this SQLite JDBC resource prefix, with the string form
	 * of the URL that getResource returns for ESSAY_DB_PATH appended.
	 */
	private final String ESSAY_SOURCE = "jdbc:sqlite::resource:";
	private final String ESSAY_DB_PATH = "/com/cylatra/tm/topic/obj/Essay.db";
	/**
	 * These two paths are read through the class loader, so they carry no leading slash.
	 * ESSAY_DB_PATH goes through Class.getResource instead and needs the leading slash to avoid
	 * being resolved against this package.
	 */
	private final String KOREA_CORPUS_PATH = "com/cylatra/tm/topic/obj/korea_corpus";
	private final String JAPAN_CORPUS_PATH = "com/cylatra/tm/topic/obj/japan_corpus";
	private final String ESSAY_DB_TABLE_NAME = "essay_corpus";
	private final String ESSAY_DB_PARAM_TERM = "term";
	private final String ESSAY_DB_PARAM_TOPIC = "topic";
	private final String ESSAY_DB_PARAM_IS_SHORT_TERM = "is_shortterm";
	private final String FILE_ENCODING = "UTF-8";
	/**
	 * Topic-filter threshold: loadNLPTables adds a WHERE clause only when essayTopicTypes has 1 to
	 * 36 entries. With 0 entries, or 37 or more, it reads every row.
	 */
	private final int ESSAY_TOPIC_COUNT = 37;
	/**
	 * Resolved against systablepath on the file system, whereas the corpora above come from the
	 * class path.
	 */
	private final String CRF_MODEL_PATH = "obj/bi_9.obj";

	/**
	 * {@link PHRS_ _A table}
	 */
	protected final String systable_a = "PHRS_A.IDX";

	/**
	 * {@link PHRS_ _M table}
	 */
	protected final String systable_m = "PHRS_M.IDX";

	/**
	 * {@link PHRS_ _F table}
	 */
	protected final String systable_f = "PHRS_F.IDX";

	/**
	 * {@link PHRS_ _V table}
	 */
	protected final String systable_v = "PHRS_V.IDX";

	/**
	 * {@link STOPWORD table}
	 */
	protected final String systable_s = "STOPWORD.LST";

	/**
	 * {@link PHRS_ _U table}
	 */
	public final String usertable = "PHRS_USRDEF.TXT";

	/**
	 * <p>
	 * PHRS_A.IDX dictionary
	 * </p>
	 */
	protected Hashtable phrs_a = new Hashtable(8000, 0.8f);

	/**
	 * <p>
	 * PHRS_M.IDX dictionary
	 * </p>
	 */
	protected Hashtable phrs_m = new Hashtable(3000, 0.8f);

	/**
	 * <p>
	 * PHRS_F.IDX dictionary
	 * </p>
	 */
	protected Hashtable phrs_f = new Hashtable(1000, 0.8f);

	/**
	 * <p>
	 * PHRS_V.IDX dictionary
	 * </p>
	 */
	protected Hashtable phrs_v = new Hashtable(6000, 0.8f);

	/**
	 * <p>
	 * PHRS_USRDEF.TXT dictionary
	 * </p>
	 */
	public Hashtable phrs_u = new Hashtable(5000, 0.8f);

	/**
	 * <p>
	 * STOPWORD.LST dictionary
	 * </p>
	 */
	protected Hashtable stopword = new Hashtable(1000, 0.8f);

	/**
	 * Becomes true only after every table and corpus has loaded. While it is true, loadNLPTables
	 * reads nothing.
	 */
	protected Boolean alreadyLoad = new Boolean(false);

	/**
	 * <p>
	 * 是否已經讀取過黑白名單，以避免重複讀取。
	 * <p/>
	 */
	protected Boolean isLoadedBWList = new Boolean(false);

	/**
	 * <p>
	 * Using Conditional Random Fields (CRF) models to segment words.
	 * <p/>
	 */
	protected CRF crf;
	/**
	 * Maps each line of the Japanese corpus to 1. It is filled only when bigram_japan is among the
	 * module types.
	 */
	protected HashMap<String, Integer> japanWord = new HashMap<String, Integer>();
	/**
	 * Maps each line of the Korean corpus to 1. It is filled only for bigram_korea.
	 */
	protected HashMap<String, Integer> koreaWord = new HashMap<String, Integer>();
	/**
	 * Maps each decrypted essay term to 1. It is filled only for essayseg, and essayMap holds the
	 * topics of the same terms.
	 */
	protected HashMap<String, Integer> essayWord = new HashMap<String, Integer>();
	// term -> topics
	protected HashMap<String, HashSet<String>> essayMap = new HashMap<String, HashSet<String>>();

	/**
	 * Set BlackList/WhiteList
	 * 
	 * @param term
	 *            {@link String}
	 * @param weight
	 *            {@link int}
	 */
	public void setBWList(String term, int weight) {
		// The list is cleared first, so afterwards it holds exactly this one entry. A negative
		// weight is stored as 0.
		this.clearBWList();
		if (weight < 0) {
			weight = 0;
		}
		this.phrs_u.put(term, weight);
	}

	/**
	 * Set BlackList/WhiteList
	 * 
	 * @param bwMap
	 *            {@link Map}
	 */
	public void setBWList(Map<String, Integer> bwMap) {
		// Replaces the whole list with the map's entries. Negative values are rewritten to 0
		// through setValue on the caller's own map entries before they are copied. A null value
		// throws NullPointerException on unboxing.
		this.clearBWList();
		Iterator it = bwMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) it
					.next();
			if (entry.getValue() < 0) {
				entry.setValue(0);
			}
			this.phrs_u.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Add to BlackList/WhiteList
	 * 
	 * @param term
	 *            {@link String}
	 * @param weight
	 *            {@link int}
	 */
	public void addBWList(String term, int weight) {
		// Unlike setBWList, existing entries are kept, and a term that is already present gets its
		// weight overwritten.
		if (weight < 0) {
			weight = 0;
		}
		this.phrs_u.put(term, weight);
	}

	/**
	 * Add to BlackList/WhiteList
	 * 
	 * @param bwMap
	 *            {@link Map}
	 */
	public void addBWList(Map<String, Integer> bwMap) {
		// Merges into the current list without clearing it. As in setBWList(Map), negative values
		// are rewritten to 0 in the caller's map.
		Iterator it = bwMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) it
					.next();
			if (entry.getValue() < 0) {
				entry.setValue(0);
			}
			this.phrs_u.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Clear BlackList/WhiteList
	 */
	public void clearBWList() {
		this.phrs_u.clear();
	}

	/**
	 * <p>
	 * 是否已經讀取過黑白名單
	 * </p>
	 * 
	 * @return {@link Boolean}
	 */
	public Boolean getIsLoadedBWList() {
		return isLoadedBWList;
	}

	/**
	 * 設定是否已經讀取過黑白名單
	 * 
	 * @param isLoadedBWList {@link Boolean}
	 */
	public void setIsLoadedBWList(Boolean isLoadedBWList) {
		// loadNLPTables checks this flag: when it is true, the user list file and the database are
		// not read.
		this.isLoadedBWList = isLoadedBWList;
	}

	/**
	 * <p>
	 * Constructor inherited from NLPSetting; loads the NLP tables.
	 * 
	 * <p/>
	 * 
	 * @param iniFilePath
	 *            {@link String}
	 */
	public PowerTermNLPSetting(String iniFilePath) throws Exception {
		super(iniFilePath);
		// A false result becomes a checked Exception, so a failed load never produces an instance.
		if (!loadNLPTables())
			throw new Exception("failed to load the NLP tables (systablepath " + systablepath + ")");
	}

	public PowerTermNLPSetting(
			Hashtable<String, Hashtable<String, String>> config)
			throws Exception {
		super(config);
		if (!loadNLPTables())
			throw new Exception("failed to load the NLP tables (systablepath " + systablepath + ")");
	}

	/**
	 * <p>
	 * Load NLP Tables
	 * </p>
	 */
	public boolean loadNLPTables() {
		boolean result = true;

		try {
			synchronized (alreadyLoad) {

				if (!alreadyLoad) {

					// Column layouts by type: phrs_a maps each term to its count (type 2), phrs_m
					// and phrs_f map each term to the third column (type 3), and phrs_v stores
					// true for each term (type 1).
					this.consHt(systablepath + this.systable_a, phrs_a, 2);
					this.consHt(systablepath + this.systable_m, phrs_m, 3);
					this.consHt(systablepath + this.systable_f, phrs_f, 3);
					this.consHt(systablepath + this.systable_v, phrs_v, 1);
					// The stopword list is plain text. Only the first comma-separated field of
					// each line is kept, with the value true.
					this.consHtPlain(systablepath + this.systable_s, stopword,
							1);

					// The list is cleared, then the user file is read, then the database. A
					// database row for the same term therefore overwrites the file's weight in
					// phrs_u, and anything put into phrs_u before loading is discarded.
					if (!isLoadedBWList) {
						this.clearBWList();
						this.consHtPlain(systablepath + this.usertable,
								this.phrs_u, 2);
						// DB由使用者指定，每個PowerTermNLPSetting僅需初始化時讀取黑白名單
						this.readBWListFromDB();
						isLoadedBWList = true;
					}

					// Each module type adds its own resources. Types with no branch below, such as
					// bigram or parse, load nothing extra, and a type listed twice loads its
					// resources twice into the same maps.
					for (PowerTermModuleType powerTermModuleType : moduletype) {

						// name() is compared with toString(). The enum's toString returns the same
						// text as name(), so these tests match.
						if (powerTermModuleType.name().equals(
								PowerTermModuleType.crfseg.toString())) {
							loadCRFModel();
						} else if (powerTermModuleType.name().equals(
								PowerTermModuleType.bigram_japan.toString())) {
							// load japan corpus
							ClassLoader cl = this.getClass().getClassLoader();
							// For a missing resource, getResourceAsStream returns null and the
							// reader constructor throws NullPointerException. That is not an
							// IOException, so it reaches the outer catch and the whole load fails.
							InputStreamReader inr = new InputStreamReader(
									cl.getResourceAsStream(JAPAN_CORPUS_PATH),
									FILE_ENCODING);
							try {
								BufferedReader bufferedreader = new BufferedReader(
										inr);
								String s_in;
								while ((s_in = bufferedreader.readLine()) != null) {
									// Each whole line, untrimmed, becomes a key, and repeated
									// lines collapse to one entry.
									japanWord.put(s_in, 1);

								}
								inr.close();
								bufferedreader.close();
							} catch (IOException ex) {
								System.err.println(ex.getMessage());
							}
						} else if (powerTermModuleType.name().equals(
								PowerTermModuleType.bigram_korea.toString())) {
							// load korea corpus
							ClassLoader cl = this.getClass().getClassLoader();
							InputStreamReader inr = new InputStreamReader(
									cl.getResourceAsStream(KOREA_CORPUS_PATH),
									FILE_ENCODING);
							try {
								BufferedReader bufferedreader = new BufferedReader(
										inr);
								String s_in;
								while ((s_in = bufferedreader.readLine()) != null) {
									// Same layout as the Japanese corpus: one untrimmed key per
									// line, valued 1.
									koreaWord.put(s_in, 1);

								}
								inr.close();
								bufferedreader.close();
							} catch (IOException ex) {
								System.err.println(ex.getMessage());
							}
						} else if (powerTermModuleType.name()
								.equalsIgnoreCase(
										PowerTermModuleType.essayseg.toString())) {
							// load DB
							EssayTool essayTool = new EssayTool();
							String sqliteFilePath = this.getClass()
									.getResource(ESSAY_DB_PATH).toString();
							// Connects with an empty user name and password and a 30-second login
							// timeout.
							Connection connection = connect(SQLITE_DRIVER_NAME,
									ESSAY_SOURCE + sqliteFilePath, "", "", 30);

							Statement statement = connection.createStatement();
							String select = "SELECT "
									+ ESSAY_DB_PARAM_TERM
									+ ","
									+ ESSAY_DB_PARAM_TOPIC
									+ ","
									+ ESSAY_DB_PARAM_IS_SHORT_TERM
									+ " FROM " + ESSAY_DB_TABLE_NAME;

							StringBuilder whereCondition = new StringBuilder();
							// Topics are matched in encrypted form because the column holds
							// encrypted values. With topics A and B the loop builds " WHERE (topic
							// = 'enc(A)' OR topic = 'enc(B)' OR ". Then the text from the last "
							// OR " onward is cut and ")" closes the group.
							if (essayTopicTypes.length < ESSAY_TOPIC_COUNT
									&& essayTopicTypes.length > 0) {

								whereCondition.append(" WHERE ");
								whereCondition.append("(");

								for (EssayTopicType essayTopicType : essayTopicTypes) {
									whereCondition
											.append(ESSAY_DB_PARAM_TOPIC
													+ " = '"
													+ essayTool.Encrypted(essayTopicType
															.toString())

													+ "' OR ");
								}
								int index = whereCondition.lastIndexOf(" OR ");
								whereCondition.delete(index,
										whereCondition.length());
								whereCondition.append(")");
							}

							ResultSet rs = statement.executeQuery(select
									+ whereCondition.toString());

							while (rs.next()) {
								// Terms and topics are decrypted as they are read. A term that
								// appears under several topics keeps one essayWord entry and
								// collects all its topics in one essayMap set.
								String term = essayTool.Decrypted(rs
										.getString(ESSAY_DB_PARAM_TERM));
								String topic = essayTool.Decrypted(rs
										.getString(ESSAY_DB_PARAM_TOPIC));
								essayWord.put(term, 1);
								if (essayMap.get(term) == null) {
									HashSet<String> topicSet = new HashSet<String>();
									topicSet.add(topic);
									essayMap.put(term, topicSet);
								} else {
									HashSet<String> topicSet = essayMap
											.get(term);
									topicSet.add(topic);
									essayMap.put(term, topicSet);
								}
							}

							rs.close();
							connection.close();
						}
					}

					// Reached only when every step above has succeeded.
					alreadyLoad = new Boolean(true);
				}
			}

		} catch (Exception e) {
			// Any failure returns false and leaves alreadyLoad unset, so a later call reads again
			// on top of whatever was already loaded; the constructors then throw.
			System.err.println("[ERROR] failed to load the NLP tables: " + e);
			result = false;
		}

		return result;
	}

	/**
	 * <p>
	 * Constructor a table from a compressed file.
	 * 
	 * <p/>
	 * 
	 * @param file_path
	 *            {@link String}
	 * @param ht
	 *            {@link Hashtable}
	 * @param type
	 *            {@link int}
	 */
	protected void consHt(String file_path, Hashtable ht, int type)
			throws Exception {
		// Each file is zlib-compressed text, read as UTF-8 through InflaterInputStream, with one
		// whitespace-separated entry per line. try-with-resources closes the reader whether
		// reading succeeds or fails.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				new InflaterInputStream(new FileInputStream(new File(file_path))), "UTF-8"))) {
			String line;
			String term = "", count = "", ta = "";
			while ((line = br.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				// The type selects the columns: type 1 reads the term, type 2 the term and a
				// count, type 3 the term, a count and a third field. A line with too few tokens,
				// an empty line included, throws NoSuchElementException, which the last catch
				// reports and rethrows.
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
					System.out.println("[" + file_path + "] Loading entry -["
							+ term + "][" + count + "][" + ta + "]");
				}

				if (type == 1) {
					ht.put(term, new Boolean(true));
				}

				if (type == 2) {
					ht.put(term, count);
				}

				// For type 3 the count is read but not stored. For example, the line "abc 5 X"
				// stores abc -> "X", while under type 2 the line "abc 5" stores abc -> "5" as a
				// String.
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
	 * <p>
	 * Constructor a table from a plain text file of comma-separated
	 * entries. Empty lines and lines starting with "#" are skipped.
	 * </p>
	 * 
	 * @param file_path
	 *            {@link String}
	 * @param ht
	 *            {@link Hashtable}
	 * @param type
	 *            {@link int}
	 */
	protected void consHtPlain(String file_path, Hashtable ht, int type)
			throws Exception {

		// Fields are split on commas without trimming. With lowercasing off, " apple" keeps its
		// leading space, and a score such as " 10" makes Integer.parseInt throw, which is reported
		// and rethrown.
		int score = 0;
		String line = "";
		String entityType = "";
		String term = "";

		try {
			File f = new File(file_path);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(f), "UTF-8"));
			while ((line = br.readLine()) != null) {
				if (!line.trim().startsWith("#")
						&& !line.trim().equals("")) {
					String[] token = line.split(",");
					if (type == 1) {
						term = token[0];
						if (convertEnglishToLowerCase)
							term = term.trim().toLowerCase();
						ht.put(term, true);
					}
					if (type == 2) {
						// Two fields mean term,score. Three fields mean type,term,score, kept only
						// when the type is "term" in any letter case: "term,apple,10" stores apple
						// -> 10 and "person,apple,10" is skipped. Lines with any other field count
						// are ignored.
						if (token.length == 2) {
							term = token[0];
							if (convertEnglishToLowerCase)
								term = term.trim().toLowerCase();
							score = Integer.parseInt(token[1]);
							ht.put(term, score);
						} else if (token.length == 3) {
							entityType = token[0];
							term = token[1];
							if (convertEnglishToLowerCase)
								term = term.trim().toLowerCase();
							score = Integer.parseInt(token[2]);
							if ("term".equals(entityType.toLowerCase())) {
								ht.put(term, score);
							}
						}
					}
					if (debugMode) {
						System.out.println("[" + file_path
								+ "] Loading entry -[" + term + "][" + score
								+ "]");
					}
				}
			}
			br.close();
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

	public void readBWListFromDB() throws Exception {
		// All five settings come from the NLP_TextMiner section. If any is missing or blank, or
		// the password is the masking text "*****", the database step is skipped without any
		// message.
		String DriverName = super.getValue("NLP_TextMiner", "BWList.DriverName");
		String SourceName = super.getValue("NLP_TextMiner", "BWList.SourceName");
		String Account = super.getValue("NLP_TextMiner", "BWList.Account");
		String Password = super.getValue("NLP_TextMiner", "BWList.Password");
		String Statement = super.getValue("NLP_TextMiner", "BWList.Statement");
		HashMap<String, Integer> userDef = new HashMap<String, Integer>();
		boolean isRead=true;

		if (DriverName==null || DriverName.trim().equals(""))
			isRead = false;
		if (SourceName==null || SourceName.trim().equals(""))
			isRead = false;
		if (Account==null || Account.trim().equals(""))
			isRead = false;
		if (Password==null || Password.trim().equals("") || Password.trim().equals("*****"))
			isRead = false;
		if (Statement==null || Statement.trim().equals(""))
			isRead = false;

		if (isRead){
			Connection conn = this.connect(DriverName, SourceName, Account,
					Password, 30);
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(Statement);
			
			// The column count decides the layout. With two columns, column 1 is the term and
			// column 2 its weight. With three, the columns are read by the names weight, type and
			// term, and only rows whose type is "term" are kept. Weights are stored as read,
			// negatives included.
			while (rs.next()) { // FOR使用預設的欄位名稱
				if (rs.getMetaData().getColumnCount() == 2) { // 通常是FOR黑白名單
					String term = rs.getString(1);
					if (convertEnglishToLowerCase)
						term = term.trim().toLowerCase();
					int BorWWeight = rs.getInt(2);
					userDef.put(term, BorWWeight);
				} else if (rs.getMetaData().getColumnCount() == 3) { // 可以得知欄位名稱
					int weight = rs.getInt("weight");
					String type = rs.getString("type");
					String term = rs.getString("term");
					if (convertEnglishToLowerCase)
						term = term.trim().toLowerCase();
					if (type.trim().equalsIgnoreCase("term")) {
						userDef.put(term, weight);
					}
				}
			}
			
			rs.close();
			stmt.close();
			conn.close();
			
			// Rows are collected first and merged afterwards, so a later row for the same term
			// wins. Each merged term then overwrites any weight already in phrs_u.
			Iterator<String> it1 = userDef.keySet().iterator();
			while (it1.hasNext()) {
				String term = it1.next();
				phrs_u.put(term, userDef.get(term));
			}
			
		}
	}
	
	public Connection connect(String DriverName, String SourceName,
			String dbUsername, String dbPassword, int loginTimeout)
			throws Exception {
		// DriverManager's login timeout is process-wide, so this value also applies to connections
		// opened elsewhere in the JVM.
		DriverManager.setLoginTimeout(loginTimeout);
		Connection conn = null;
		try {
			// Loading the driver class registers it with DriverManager. A ClassNotFoundException
			// is not caught and reaches the caller, while an SQLException is printed and null is
			// returned.
			Class.forName(DriverName);
			conn = DriverManager.getConnection(SourceName, dbUsername,
					dbPassword);
		} catch (SQLException e) {
			System.out.println("PowerTermNLPSetting connection error by connect");
			e.printStackTrace();
		}
		return conn;
	}
	
	private void loadCRFModel() {
		// On IOException the stack trace is printed and crf keeps its previous value.
		// loadNLPTables then carries on as if the model had loaded.
		ObjectIO<CRF> crfObjectIO = new ObjectIO<CRF>(systablepath
				+ CRF_MODEL_PATH);
		try {
			crf = crfObjectIO.readObjectFromFile();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("["
					+ PowerTermNLPSetting.class.getName()
					+ "Loading Model Failed] 請確認 model 是否存在");
		}
	}

	public PowerTermNLPSetting clone() throws CloneNotSupportedException{
		// Each table is cloned so the copy gets its own map objects. These clones are shallow, so
		// the topic HashSets inside essayMap stay shared with the original.
		PowerTermNLPSetting ns = (PowerTermNLPSetting)super.clone();
		ns.phrs_a = (Hashtable) phrs_a.clone();
		ns.phrs_m = (Hashtable) phrs_m.clone();
		ns.phrs_f = (Hashtable) phrs_f.clone();
		ns.phrs_v = (Hashtable) phrs_v.clone();
		ns.phrs_u = (Hashtable) phrs_u.clone();
		ns.stopword = (Hashtable) stopword.clone();
		ns.japanWord = (HashMap<String, Integer>) japanWord.clone();
		ns.koreaWord = (HashMap<String, Integer>) koreaWord.clone();
		ns.essayWord = (HashMap<String, Integer>) essayWord.clone();
		ns.essayMap = (HashMap<String, HashSet<String>>) essayMap.clone();
		if(crf != null){
			// Only a loaded model is copied into a new CRF. Otherwise the copy's crf stays as
			// super.clone left it.
			ns.crf = new CRF(crf);
		}
		return ns;
	}
}
