package unnamed;

public final class HttpStatusException extends CodedException
{
  /**
   * Carried alongside the error code passed to CodedException.
   */
  public final int index;

  public HttpStatusException(java.lang.String errorMessage, int index, int errorCode)
  {
    super(errorMessage, errorCode);
    this.index = index;
  }
}
