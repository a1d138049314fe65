package tornado.irms.dvl.doc;

/**
 * Stand-in for the host's document (the document-refiner host, which can't be had): only the
 * member that SemanticRefiner calls.
 */
public interface IDSDocument {
	String DocumentKey();
}
