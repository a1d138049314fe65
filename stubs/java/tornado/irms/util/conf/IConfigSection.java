package tornado.irms.util.conf;

/**
 * Stand-in for the host's configuration section (the document-refiner host, which can't be had):
 * only the member that SemanticRefiner calls.
 */
public interface IConfigSection {
	/**
	 * The value under a "/"-separated key path, or def when there is none.
	 */
	String GetValue(String key, String def);
}
