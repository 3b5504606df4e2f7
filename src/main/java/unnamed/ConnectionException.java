/*
 * CodedException for connection failures, carrying a message and a status.
 */
package unnamed;

public final class ConnectionException extends CodedException {

	public ConnectionException(String message, int status) {
		super(message, status);
	}

}
