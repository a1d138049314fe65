/*
 * Feeds four short documents to a TopicBuilder that uses a three-term list written to a temp
 * folder, then checks the IDF each term gets. It then exports the map to an object file and has
 * TopicMiner load it back unchanged. The calls run in order: initial, then feedTrainDocument, then
 * calculateIDF, then export. The folder is emptied and removed in finally.
 */
package com.cylatra.tm.topic;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class TopicBuilderTest {

	@Test
	public void idfFromFedDocumentsIsExportedForTheMiner() throws Exception {
		File folder = Files.createTempDirectory("topic").toFile();
		File terms = new File(folder, "terms.txt");
		Files.write(terms.toPath(), Arrays.asList("好吃", "Good", "失望"), StandardCharsets.UTF_8);
		try {
			TopicBuilder builder = new TopicBuilder();
			builder.initial(new File(folder, "Pos").getPath(), terms.getPath(), "UTF-8");
			builder.feedTrainDocument("真好吃");
			builder.feedTrainDocument("好吃又便宜，very GOOD");
			builder.feedTrainDocument("普通");
			builder.feedTrainDocument("服務不錯");
			builder.calculateIDF();
			HashMap<String, Double> idf = builder.getTermIDFMap();
			// ln((N - n + 0.5) / (n + 0.5)) with N = 4 documents; list terms are lower-cased and
			// English terms match in any case
			assertEquals(Math.log(2.5 / 2.5), idf.get("好吃"), 1e-9);
			assertEquals(Math.log(3.5 / 1.5), idf.get("good"), 1e-9);
			// 失望 is in no document, so n = 0 gives 4.5 / 0.5 = 9.
			assertEquals(Math.log(4.5 / 0.5), idf.get("失望"), 1e-9);

			String obj = builder.exportTermIDFMap();
			TopicMiner miner = new TopicMiner();
			miner.loadTermIDFInfo(obj);
			assertEquals(idf, miner.termIDFMap);
		} finally {
			for (File file : folder.listFiles())
				file.delete();
			folder.delete();
		}
	}
}
