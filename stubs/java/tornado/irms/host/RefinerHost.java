package tornado.irms.host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tornado.irms.dvl.doc.IDSDataCarrier;
import tornado.irms.dvl.doc.IDSDocument;
import tornado.irms.dvl.doc.IDocumentRefiner;
import tornado.irms.util.conf.IConfigSection;

/**
 * Stand-in for the document-refiner host (which can't be had): it does the host's part for one
 * refiner plug-in and no more. The config section comes from a small file of "path=value" lines
 * ("/"-separated paths, "#" comments); each document comes from a text file, whose name is the
 * document key, whose lines up to the first blank line are fields ("Name=value"), and whose later
 * non-blank lines are paragraphs. main loads the plug-in by class name and calls Initialize, Refine
 * for each document, then Terminate.
 * <p>
 * Usage: RefinerHost REFINER_CLASS SECTION_FILE DB_NAME DOCUMENT_FILE...
 */
public class RefinerHost {

	public static class Section implements IConfigSection {
		private final HashMap<String, String> values = new HashMap<String, String>();

		public Section(String path) throws Exception {
			for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
				int eq = line.indexOf('=');
				if (!line.trim().startsWith("#") && eq > 0)
					values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}

		public String GetValue(String key, String def) {
			String v = values.get(key);
			return v == null ? def : v;
		}
	}

	public static class FileDocument implements IDSDocument, IDSDataCarrier {
		private final String key;
		private final HashMap<String, String> fields = new HashMap<String, String>();
		private final List<String> paragraphs = new ArrayList<String>();
		private int para;

		public FileDocument(String path) throws Exception {
			File f = new File(path);
			key = f.getName();
			boolean head = true;
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				int eq = line.indexOf('=');
				if (head && line.trim().isEmpty())
					head = false;
				else if (head && eq > 0)
					fields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				else if (!line.trim().isEmpty())
					paragraphs.add(line.trim());
			}
		}

		public String DocumentKey() {
			return key;
		}

		public Object PropValue(String field) {
			return fields.get(field);
		}

		public void ParaFirst() {
			para = 0;
		}

		public boolean ParaIsDone() {
			return para >= paragraphs.size();
		}

		public String ParaCurrent() {
			return paragraphs.get(para);
		}

		public void ParaNext() {
			para++;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("Usage: RefinerHost REFINER_CLASS SECTION_FILE DB_NAME DOCUMENT_FILE...");
			System.exit(2);
		}
		IDocumentRefiner refiner = (IDocumentRefiner) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		if (!refiner.Initialize(new Section(args[1]), args[2])) {
			System.err.println("[RefinerHost] Initialize failed: " + args[0]);
			System.exit(1);
		}
		for (int i = 3; i < args.length; i++) {
			FileDocument doc = new FileDocument(args[i]);
			System.out.println("[RefinerHost] Refine " + doc.DocumentKey() + ": " + refiner.Refine(doc));
		}
		refiner.Terminate();
	}
}
