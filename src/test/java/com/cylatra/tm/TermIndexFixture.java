package com.cylatra.tm;

import com.cylatra.tm.enex.pt.PowerTermExtractor;
import com.cylatra.tm.enex.pt.PowerTermNLPSetting;
import com.cylatra.tm.enex.pt.Summarizer;
import com.cylatra.tm.enex.pt.SummarizerLimitStyle;
import com.cylatra.tm.enex.pt.WordSegmenter;
import com.cylatra.tm.feeder.DataFeeder;
import com.cylatra.tm.indexer.PowerTermIndexer;
import com.cylatra.tm.indexer.RelatedTermIndexer;
import com.cylatra.tm.indexer.SimilarTermIndexer;
import com.cylatra.tm.license.LicenseReader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

/**
 * A task folder holding the template data/db.db and an ini naming it, and the term index begun
 * behind its licence checks: every init refuses under the licence stand-in, so after the refusal
 * the fixture sets by reflection what init would have set past the check.
 */
public class TermIndexFixture {

	public static final String[] TEXTS = {
		"行政院今天通過證所稅修法草案，財政部表示，證所稅將影響股市與投資人。立法院下週審查證所稅草案。",
		"股市今天上漲，投資人看好經濟景氣。央行維持利率不變，財政部表示稅收穩定。",
		"The search engine indexes documents. A search engine ranks documents by their terms."
	};

	public final File dir;
	public final String iniPath;
	public final String rgPath;

	public TermIndexFixture() throws Exception {
		dir = Files.createTempDirectory("termindex").toFile();
		Files.copy(Paths.get("data/db.db"), new File(dir, "db.db").toPath());
		// an empty licence file: the readers open it, and it grants nothing
		File rg = new File(dir, "none.rg");
		rg.createNewFile();
		rgPath = rg.getPath();
		String ini = new String(Files.readAllBytes(Paths.get("conf/TextMiner.ini")), "UTF-8")
				.replaceAll("(?m)^DBFileFullPath=.*$", Matcher.quoteReplacement("DBFileFullPath=" + new File(dir, "db.db")))
				.replaceAll("(?m)^RGFilePath=.*$", Matcher.quoteReplacement("RGFilePath=" + rg));
		File iniFile = new File(dir, "test.ini");
		Files.write(iniFile.toPath(), ini.getBytes("UTF-8"));
		iniPath = iniFile.getPath();
	}

	public void delete() {
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	/**
	 * Feeds TEXTS as documents d0, d1, d2 of task ID and returns the task's database path.
	 */
	public String feed(String ID) throws Exception {
		DataFeeder feeder = new DataFeeder(ID);
		refused(() -> feeder.init(iniPath));
		Class<?> td = Class.forName("com.cylatra.tm.feeder.TaskDispatcher");
		Constructor<?> c = td.getDeclaredConstructor(Initiator.class);
		c.setAccessible(true);
		set(feeder, "taskDispatcher", c.newInstance(get(feeder, "initiator")));
		Method start = DataFeeder.class.getDeclaredMethod("startThreads");
		start.setAccessible(true);
		start.invoke(feeder);
		set(feeder, "isInited", true);
		// each handler's extractor, summarizer and the crfseg module's segmenter, behind their
		// checks, with the settings and licence reader the handler gave them
		for (Object reciver : (Object[]) get(feeder, "dfts")) {
			Object handler = get(reciver, "dataHandler");
			PowerTermNLPSetting ns = (PowerTermNLPSetting) get(handler, "ns");
			Summarizer handlerSu = (Summarizer) get(handler, "su");
			PowerTermExtractor pe = extractor(ns, (LicenseReader) get(handlerSu, "licenseReader"));
			Summarizer su = new Summarizer(ns) {
				@Override
				protected void checkLicense() {
				}
			};
			su.setLicenseReader((LicenseReader) get(handlerSu, "licenseReader"));
			su.setLimitStyle((SummarizerLimitStyle) get(handlerSu, "limitStyle"));
			su.setLimit((Integer) get(handlerSu, "limit"));
			set(su, "pe", pe);
			set(handler, "pe", pe);
			set(handler, "su", su);
		}
		for (int i = 0; i < TEXTS.length; i++) {
			feeder.feed("d" + i, TEXTS[i]);
		}
		feeder.close();
		return feeder.getDBFullPath();
	}

	/**
	 * A PowerTermExtractor, and the segmenter of its crfseg module, behind their licence checks.
	 */
	public static PowerTermExtractor extractor(PowerTermNLPSetting ns, LicenseReader reader) throws Exception {
		PowerTermExtractor pe = new PowerTermExtractor(ns) {
			@Override
			protected void checkLicense() {
			}
		};
		Object crfseg = get(get(pe, "ptmf"), "crfsegObject");
		if (crfseg != null) {
			set(crfseg, "segmenter", new WordSegmenter(ns) {
				@Override
				protected void checkLicense() {
				}
			});
		}
		pe.setLicenseReader(reader);
		return pe;
	}

	/**
	 * Runs PowerTermIndexer, RelatedTermIndexer and SimilarTermIndexer on the task's database.
	 */
	public void index(String db) throws Exception {
		indexPower(db);
		indexRelated(db);
		indexSimilar(db);
	}

	public void indexPower(String db) throws Exception {
		PowerTermIndexer pti = new PowerTermIndexer(db);
		refused(() -> pti.init(iniPath));
		open(pti, db, "psSelectInnerForTM_INDEX_POWER", "SELECT f_did, f_terms FROM TM_INDEX_POWER WHERE f_did = ?;",
				"psInsertForTM_INDEX_POWER", "INSERT INTO TM_INDEX_POWER VALUES (?, ?);",
				"psDeleteForTM_INDEX_POWER", "DELETE FROM TM_INDEX_POWER WHERE f_did = ?;");
		pti.makeIndex(false);
		pti.close();
	}

	public void indexRelated(String db) throws Exception {
		RelatedTermIndexer rti = new RelatedTermIndexer(db);
		refused(() -> rti.init(iniPath));
		open(rti, db, "psSelectInnerForTM_INDEX_RELATED", "SELECT f_term, f_terms FROM TM_INDEX_RELATED WHERE f_term = ?;",
				"psInsertForTM_INDEX_RELATED", "INSERT INTO TM_INDEX_RELATED VALUES (?, ?);",
				"psDeleteForTM_INDEX_RELATED", "DELETE FROM TM_INDEX_RELATED WHERE f_term = ?;");
		rti.makeIndex(false);
		rti.close();
	}

	public void indexSimilar(String db) throws Exception {
		SimilarTermIndexer sti = new SimilarTermIndexer(db);
		refused(() -> sti.init(iniPath));
		open(sti, db, "psSelectForTM_TERM", "SELECT f_tid, f_term FROM TM_TERM WHERE rowid = ?;",
				"psInsertForTM_TERM_SIMILAR", "INSERT INTO TM_TERM_SIMILAR VALUES (?, ?, ?);",
				"psDeleteForTM_TERM_SIMILAR", "DELETE FROM TM_TERM_SIMILAR WHERE f_tid = ? AND f_tid_s = ?;");
		sti.makeIndex(false);
		sti.close();
	}

	/**
	 * A ResultManager of the task, begun behind its licence check with every module passed.
	 */
	public ResultManager resultManager(String taskID, String iniPath) throws Exception {
		ResultManager rm = new ResultManager(taskID);
		refused(() -> rm.init(iniPath));
		set(rm, "licPassAl", new ArrayList<String>(Arrays.asList("Nlp/Searcher/SimilarTerm", "Nlp/Searcher/RelatedTerm", "Nlp/TextMinerCore")));
		set(rm, "isInited", true);
		return rm;
	}

	/**
	 * The rows of a query, each row its columns as text.
	 */
	public static List<List<String>> rows(String db, String sql) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db); Statement stm = conn.createStatement()) {
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getString(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	public interface Init {
		int init() throws Exception;
	}

	/**
	 * The licence stand-in refuses every init.
	 */
	public static void refused(Init init) {
		try {
			init.init();
		} catch (Exception e) {
			if (e.getMessage().contains("License values error") || e.getMessage().contains("no license value check pass")) {
				return;
			}
			throw new AssertionError("not the licence refusal", e);
		}
		throw new AssertionError("the licence stand-in passed a check");
	}

	/**
	 * What an indexer's init does past the check: one connection without autocommit and its
	 * statements.
	 */
	private static void open(Object indexer, String db, String... statements) throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db);
		conn.setAutoCommit(false);
		set(indexer, "conn", conn);
		for (int i = 0; i < statements.length; i += 2) {
			set(indexer, statements[i], conn.prepareStatement(statements[i + 1]));
		}
		set(indexer, "isInited", true);
	}

	public static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	public static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	private static Field field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}
}
