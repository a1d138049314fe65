/*
 * Runs SemanticRefiner against a temporary directory holding an edited copy of the shipped INI and
 * a host config, checking the entity rows written for two sample documents and the error output
 * for bad arguments. The first test installs the licence and an extractor by hand after Initialize
 * returns false, and calls Terminate before reading the database. tearDown removes the directory
 * after each test.
 */
package com.cylatra.tm.refiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cylatra.tm.enex.UnlicensedEntityExtractor;
import com.cylatra.tm.license.LicenseReader;

import tornado.irms.host.RefinerHost;

public class SemanticRefinerTest {
	private File dir;
	private File db;
	/**
	 * The host config section both tests pass to Initialize.
	 */
	private RefinerHost.Section section;

	@Before
	public void setUp() throws Exception {
		// A fresh directory per test, holding the database, the edited INI and the host config.
		dir = Files.createTempDirectory("refiner").toFile();
		db = new File(dir, "entity.db");
		// the shipped INI, writing to a file of this test's own and asking for fewer types
		String ini = new String(Files.readAllBytes(new File("conf/SemanticRefiner.ini").toPath()), StandardCharsets.UTF_8)
				.replace("jdbc:sqlite:./target/semantic_refiner.db", "jdbc:sqlite:" + db.getPath())
				.replaceAll("Indexing.Type=.*", "Indexing.Type=Name,Location,Organization,Mail_address");
		write("refiner.ini", ini);
		// Keys under DB-test: the text field Title, the refiner INI path and the File composer.
		write("host.conf", "DB-test/TextFields=Title\nDB-test/SemanticRefinerINIPath=" + new File(dir, "refiner.ini").getPath()
				+ "\nDB-test/Composers=File\n");
		section = new RefinerHost.Section(new File(dir, "host.conf").getPath());
	}

	@After
	public void tearDown() {
		// Only plain files are created here, so deleting them one by one empties the directory.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void refineWritesOneRowPerEntityOfEachDocument() throws Exception {
		SemanticRefiner r = new SemanticRefiner();
		// Initialize connects, creates the table, builds the settings, then stops at the licence.
		assertFalse(r.Initialize(section, "DB-test"));
		write("licence.rg", "");
		r.lic = new LicenseReader(new File(dir, "licence.rg").getPath());
		// The extractor is built on the settings Initialize made and given the same licence and
		// the four types.
		r.entityExtractor = new UnlicensedEntityExtractor(r.us);
		r.entityExtractor.setLicenseReader(r.lic);
		r.entityExtractor.setType(SemanticRefiner.types);

		// Each document yields rows for both its Title and its Content.
		assertTrue(r.Refine(new RefinerHost.FileDocument("conf/refiner/news1.txt")));
		assertTrue(r.Refine(new RefinerHost.FileDocument("conf/refiner/news2.txt")));
		// Terminate runs before the file is read, so the rows must be in the database by then.
		r.Terminate();

		List<String> rows = new ArrayList<String>();
		Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
		// Sorted so the list compares in a fixed order.
		ResultSet rs = c.createStatement().executeQuery(
				"SELECT dockey, field, type, entity, index_position, score FROM entity ORDER BY dockey, field, type, entity");
		while (rs.next())
			rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + "@"
					+ rs.getString(5) + "x" + rs.getFloat(6));
		c.close();
		// Positions are offsets within the field, so the same entity has different positions in
		// Title and Content, and only the four requested types appear.
		assertEquals(Arrays.asList(
				"news1.txt Content Location 台北市@17x1.0",
				"news1.txt Content Location 高雄市@41x1.0",
				"news1.txt Content Mail_address service@example.com.tw@52x1.0",
				"news1.txt Content Name 王小明@29x1.0",
				"news1.txt Content Name 陳大文@2x1.0",
				"news1.txt Content Organization 中華電信@10x1.0",
				"news1.txt Title Name 王小明@0x1.0",
				"news1.txt Title Organization 中華電信@5x1.0",
				"news2.txt Content Location 花蓮縣@15x1.0",
				"news2.txt Content Name 林美華@0x1.0",
				"news2.txt Content Organization 台灣大學@6x1.0",
				"news2.txt Content Organization 台灣銀行@41x1.0",
				"news2.txt Content Organization 統一企業@30x1.0",
				"news2.txt Title Name 林美華@0x1.0",
				"news2.txt Title Organization 台灣大學@6x1.0"), rows);
	}

	// A name without "DB-" gets it and goes on to the settings; a null one is an invalid argument.
	@Test
	public void nullDocumentAndNullDbNameAreReportedAndThePrefixIsAdded() throws Exception {
		PrintStream old = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Error output is captured so the messages can be checked, then restored in the finally
		// block.
		System.setErr(new PrintStream(err, true, "UTF-8"));
		SemanticRefiner r = new SemanticRefiner();
		try {
			// "test" becomes "DB-test", reaches the settings and still returns false.
			assertFalse(r.Initialize(section, "test"));
			// A null name is reported as an invalid argument.
			assertFalse(new SemanticRefiner().Initialize(section, null));
			// A null document is reported and refused.
			assertFalse(new SemanticRefiner().Refine(null));
		} finally {
			System.setErr(old);
		}
		// The settings were built, showing Initialize went past the name.
		assertNotNull(r.us);
		r.Terminate();
		assertTrue(err.toString("UTF-8").contains("There exists an invalid argument."));
		assertTrue(err.toString("UTF-8").contains("Document is null."));
	}
}
