package unnamed;

/**
 * Indicates that the server did not respond within the time limit
 *
 */
public final class ServerTimeoutException extends CodedException {
	
	/**
	 * The code separates the place that timed out, as shown after "#" in the error text.
	 */
	public ServerTimeoutException(int code) {
		super("", code);
		
	}
}
