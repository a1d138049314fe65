/*
 * Writes a bare [NLP_Index] settings file whose summary limit style is LIMIT_BY_NOTHING and whose
 * feeder thread count is 0, and expects Initiator to end up with LIMIT_BY_PERCENTAGE and six
 * threads.
 */
package com.cylatra.tm;

import static org.junit.Assert.assertEquals;

import com.cylatra.tm.enex.pt.SummarizerLimitStyle;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class InitiatorTest {

	@Test
	public void missingSettingsFallBackToTheirDefaults() throws Exception {
		TermIndexFixture fx = new TermIndexFixture();
		try {
			File ini = new File(fx.dir, "bare.ini");
			// The database path points into the fixture folder, which the finally block deletes
			// whether or not the asserts pass.
			Files.write(ini.toPath(), ("[NLP_Index]\nLogPropertiesFile=./conf/log4j.properties\nDBFileFullPath=" + new File(fx.dir, "db.db")
					+ "\nDefaultSummaryLimitStyle=LIMIT_BY_NOTHING\nFeederThreadsNum=0\n").getBytes("UTF-8"));
			Initiator initiator = new Initiator(ini.getPath());
			assertEquals(SummarizerLimitStyle.LIMIT_BY_PERCENTAGE, initiator.limitStyle);
			assertEquals(6, initiator.threadsNum);
		} finally {
			fx.delete();
		}
	}
}
