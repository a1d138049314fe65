/*
 * Exercises the associate-attitude matrix from start to finish. A default matrix is loaded,
 * edited, exported to a fresh temp folder and read back by a second manager. Tag files are also
 * turned into a matrix through a folder screen, which MakeTopicObjects.chooseWhenShown answers
 * from a background thread. makeFolder gives each test its own empty folder, and removeFolder
 * deletes the folder's entries before the folder itself, since File.delete does not remove a
 * directory that still has entries.
 */
package com.cylatra.tm.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AssociateAttitudeManagerTest {

	private File folder;

	@Before
	public void makeFolder() throws Exception {
		folder = Files.createTempDirectory("assatt").toFile();
	}

	@After
	public void removeFolder() {
		for (File file : folder.listFiles())
			file.delete();
		folder.delete();
	}

	@Test
	public void addDeleteExportAndReload() throws Exception {
		AssociateAttitudeManager manager = new AssociateAttitudeManager();
		manager.loadDefaultAssAttituteMatrix();
		// Attitude terms come back as "term,score" strings, so the checks match text such as
		// "親切,1.0" rather than numbers.
		assertTrue(manager.getAttitudeTerms("服務").contains("親切,1.0"));
		assertTrue(manager.getAttitudeTerms("服務").contains("差,-1.0"));
		assertNull(manager.getAttitudeTerms("螢幕"));

		manager.addTermPair("服務", "周到", 0.5, true);    // new attitude: queued until the export rebuilds
		manager.addTermPair("服務", "冷淡", 0.8, true);    // both indexed: written at once, sign from isPositive
		// With isPositive false the score is stored with its sign flipped, so this 0.9 reloads as
		// -0.9 below.
		manager.addTermPair("螢幕", "模糊", 0.9, false);
		manager.delTermPair("服務", "親切");
		assertFalse(manager.getAttitudeTerms("服務").contains("親切,1.0"));
		// The reload below reads only what this export wrote, so the queued 周到 pair, the immediate
		// 冷淡 pair and the deletion are all checked after one round trip.
		manager.exportAssociateAttituteMatrix2Files(folder.getPath());

		AssociateAttitudeManager reloaded = new AssociateAttitudeManager();
		reloaded.loadAssAttitudeMatrix(folder.getPath());
		assertTrue(reloaded.getAttitudeTerms("服務").contains("周到,0.5"));
		assertTrue(reloaded.getAttitudeTerms("服務").contains("冷淡,0.8"));
		assertFalse(reloaded.getAttitudeTerms("服務").contains("親切,1.0"));
		assertEquals("[模糊,-0.9]", reloaded.getAttitudeTerms("螢幕").toString());
		// getScore takes the two indices, not the terms, so both are looked up first; -0.9 is the
		// negated score of the isPositive=false pair.
		assertEquals(-0.9, reloaded.getScore(reloaded.getSubjectTermIndex("螢幕"), reloaded.getAttitudeTermIndex("模糊")), 0);
	}

	@Test(expected = Exception.class)
	public void deletingFromNothingLoadedFails() throws Exception {
		// With no matrix loaded, deleting a pair throws rather than doing nothing.
		new AssociateAttitudeManager().delTermPair("服務", "親切");
	}

	@Test
	public void matrixFromTagFilesChosenOnTheFolderScreen() throws Exception {
		// The tag files sit in an opview folder beside the shipped matrix resource, so the path is
		// built from that resource's parent folder.
		File tags = new File(new File(AttitudeMiner.class.getResource("/com/cylatra/tm/topic/obj/" + AssociateAttitudeManager.MATRIX).toURI()).getParent(), "opview");
		// The answering thread starts first, so it is already polling when transferOpviewTagFiles
		// opens the folder screen.
		MakeTopicObjects.chooseWhenShown(tags);
		new AssociateAttitudeManager().transferOpviewTagFiles(folder.getPath());

		AssociateAttitudeManager manager = new AssociateAttitudeManager();
		manager.loadAssAttitudeMatrix(folder.getPath());
		// subject polarity times attitude polarity, per tag name
		assertEquals(1.0, score(manager, "價格", "便宜"), 0);
		assertEquals(-1.0, score(manager, "價格", "貴"), 0);
		assertEquals(-1.0, score(manager, "排隊", "久"), 0);
		assertEquals(1.0, score(manager, "排隊", "快"), 0);
		// terms of different tag names are not paired
		assertEquals(0.0, score(manager, "價格", "親切"), 0);
	}

	@Test
	public void cancellingTheFolderScreenWritesNothing() throws Exception {
		// A null folder makes the helper cancel the screen, and the check below expects the target
		// folder to stay empty.
		MakeTopicObjects.chooseWhenShown(null);
		new AssociateAttitudeManager().transferOpviewTagFiles(folder.getPath());
		assertEquals(0, folder.listFiles().length);
	}

	/**
	 * Looks up both indices and returns the stored value; a subject and attitude that were never
	 * paired give 0.0.
	 */
	private static double score(AssociateAttitudeManager manager, String subject, String attitude) throws Exception {
		return manager.getScore(manager.getSubjectTermIndex(subject), manager.getAttitudeTermIndex(attitude));
	}
}
