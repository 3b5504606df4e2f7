package unnamed;

/**
 * Indicates a bad response from the server
 *
 */
public final class BadResponseException extends CodedException {

	public BadResponseException(String message, int code) {
		super(message, code);
	}

}
