/*
 * Base for checked exceptions that carry a message and a fixed integer code.
 */
package unnamed;

public abstract class CodedException extends Exception {
	public final int code;
	protected CodedException(String message, int code) {
		super(message);
		this.code = code;
	}
}
