package unnamed;

/**
 * Indicates a response that cannot be read as XML
 *
 */
public final class XmlException extends Exception {

	/**
	 * Only the parser's message is kept, not the exception it came from.
	 */
	public XmlException(String message) {
		super(message);
	}
}
