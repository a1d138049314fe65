/*
 * Ties T1Tagger's answers to files in the database folder. A task id with no database reads "Not
 * exist such task". Once the database exists and createTag has made the .INDEXING file, it reads
 * "Indexing", and after deleteTag it reads "OK". An id that reaches a database beside the folder
 * through ".." must read as no task, and createTag must make no file beside it.
 */
package com.cylatra.tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class T1TaggerTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own folder, which
	 * tearDown removes.
	 */
	private final TermIndexFixture fx;

	public T1TaggerTest() throws Exception {
		fx = new TermIndexFixture();
	}

	@After
	public void tearDown() {
		fx.delete();
	}

	@Test
	public void statusFollowsTheTaskFiles() throws Exception {
		String id = "tag_1700000000000";
		T1Tagger tagger = new T1Tagger(fx.iniPath);
		assertEquals("Not exist such task", tagger.getStatus(id));
		assertFalse(tagger.getFile(id));

		// while a task is indexed, its tag file stands beside its database
		Files.copy(new File(fx.dir, "db.db").toPath(), new File(fx.dir, id + ".db").toPath());
		tagger.createTag(id);
		assertTrue(new File(fx.dir, id + ".INDEXING").isFile());
		assertEquals("Indexing", tagger.getStatus(id));
		assertEquals("Indexing", tagger.getJSONStatus(id).get("Status"));
		assertTrue(tagger.getFile(id));

		tagger.deleteTag(id);
		assertEquals("OK", tagger.getStatus(id));
		assertEquals("{Status=OK}", tagger.getJSONStatus(id).toString());
	}

	@Test
	public void idOutsideTheDatabaseFolderIsNoTask() throws Exception {
		T1Tagger tagger = new T1Tagger(fx.iniPath);
		// a database beside the database folder, named through ".."
		File outside = File.createTempFile("task", ".db", fx.dir.getParentFile());
		try {
			// Dropping ".db" makes the id name the outside file the way the tagger names a task's
			// database.
			String id = "../" + outside.getName().replace(".db", "");
			assertEquals("Not exist such task", tagger.getStatus(id));
			assertFalse(tagger.getFile(id));
			tagger.createTag(id);
			assertFalse(new File(outside.getParentFile(), id.substring(3) + ".INDEXING").exists());
		} finally {
			outside.delete();
		}
	}
}
