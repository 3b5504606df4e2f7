package unnamed;

/**
 * Thrown when the server answers with an error message. It carries the code through
 * CodedException.
 */
public final class ProtocolException extends CodedException {

	/**
	 * The code reaches CodedException unchanged.
	 */
	public ProtocolException(String message, int code) {
		super(message, code);
	}

}
