/*
 * Carries an HTTP status code together with the message and error code it passes to
 * CodedException.
 */
package unnamed;

public final class HttpStatusException extends CodedException
{
  public final int statusCode;

  public HttpStatusException(String errorMessage, int statusCode, int errorCode)
  {
    super(errorMessage, errorCode);
    this.statusCode = statusCode;
  }
}
