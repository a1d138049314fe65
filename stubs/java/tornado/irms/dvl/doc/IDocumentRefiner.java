package tornado.irms.dvl.doc;

import tornado.irms.util.conf.IConfigSection;

/**
 * Stand-in for the host's refiner plug-in interface (the document-refiner host, which can't be
 * had): the host calls Initialize once, Refine for each document, then Terminate.
 */
public interface IDocumentRefiner {
	boolean Initialize(IConfigSection section, String dbName);

	boolean Refine(IDSDocument document);

	void Terminate();
}
