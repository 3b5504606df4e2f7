package unnamed;

/**
 * Indicates a bad response from the server
 *
 */
public final class BadResponseException extends CodedException {
	
}
