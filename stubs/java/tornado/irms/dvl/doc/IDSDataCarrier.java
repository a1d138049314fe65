package tornado.irms.dvl.doc;

/**
 * Stand-in for the host's document data (the document-refiner host, which can't be had): a
 * document's field values and its paragraphs, walked with a cursor. Only the members that
 * SemanticRefiner calls.
 */
public interface IDSDataCarrier {
	Object PropValue(String field);

	void ParaFirst();

	boolean ParaIsDone();

	String ParaCurrent();

	void ParaNext();
}
