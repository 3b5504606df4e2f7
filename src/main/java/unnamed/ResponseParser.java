package unnamed;

/**
 * results is never cleared, so keys from earlier reads on the same instance remain.
 */
public final class ResponseParser
{
  private HttpFetcher connection;
  private java.util.Hashtable results = new java.util.Hashtable();
  
  public final java.util.Hashtable getResults()
  {
    return results;
  }

  /**
   * Closes the connection before the reader, then pauses briefly.
   */
  private void closeReader(XmlDocument reader)
  {
    connection.close();
    if (reader != null) reader.close();
    mobi.calrero.ScreenRouter.pauseBriefly();
  }

  public final java.util.Vector readTitles(java.lang.String url, java.lang.String titleType)
    throws ConnectionException, XmlException, ProtocolException, HttpStatusException
  {
    java.util.Vector vector = new java.util.Vector();
    XmlDocument reader;
    try {
      reader = openReader(url);
    } catch (java.io.IOException e) {
      // Error code 16 marks a failed open and 17 a failed read.
      throw new ConnectionException(e.getMessage(), 16);
    }
    // A null reader yields an empty list and skips the error check.
    if (reader == null) return vector;
    int i = 2;
    try {
      // Reads until event 1 (end of document). Each event 2 (start tag) gives one element text.
      while (i != 1) {
        i = reader.next();
        if (i == 2) {
          // With titleType null, every element goes into results. A repeated name overwrites the
          // earlier value.
          if ((titleType != null) && (reader.getName().equals(titleType)))
            vector.addElement(reader.readText());
          else
            results.put(reader.getName(), reader.readText());
        }
      }
    } catch (java.io.IOException e) {
      throw new ConnectionException(e.getMessage(), 17);
    } finally {
      closeReader(reader);
    }
    // A server error is signalled by an errorMessage element. It is checked only after the whole
    // document has been read.
    if (this.hasError()) {
      java.lang.String errorMsg = (java.lang.String)results.get("errorMessage");
      if (errorMsg == null)
        errorMsg = "server threw error";
      throw new ProtocolException(errorMsg, 2);
    }
    return vector;
  }

  private XmlDocument openReader(java.lang.String url) throws java.io.IOException, HttpStatusException, ConnectionException, XmlException
  {
    connection = new HttpFetcher(url);
    return connection.fetchXml();
  }

  private boolean hasError()
  {
    return results.containsKey("errorMessage");
  }
  /**
   * Elements named s1 become objects built by titlehandler and are collected under "titles". All
   * checked exceptions escape unchecked through sneakyThrow.
   */
  public final java.util.Hashtable readMapped(java.lang.String s, TitleHandler titlehandler, java.lang.String s1, java.lang.String as[])
  {
	  XmlDocument xmldocument = null;
	  try
	  {
		  java.util.Vector vector = new java.util.Vector();
		  xmldocument = openReader(s);
		  int i = 2;
		  while (i != 1) 
		  {
			  i = xmldocument.next();
			  java.lang.String s2 = xmldocument.getName();
			  if (i == 2)
				  if (s2.equals(s1))
					  vector.addElement(titlehandler.parseProduct(xmldocument));
				  else
					  collectField(xmldocument, s2, as);
		  
		  }
		  
		  if (hasError())
		  {
			  java.lang.String s3 = (java.lang.String)results.get("errorMessage");
			  if (s3 == null)
				  s3 = "server threw error";
			  throw new ProtocolException(s3, 3);
		  }
		  results.put("titles", vector);
		  return results;
	  }
	  catch (java.lang.Throwable thrown)
	  {
		  throw sneakyThrow(thrown);
	  }
	  finally
	  {
		  closeReader(xmldocument);
	  }
  }
  /**
   * Names listed in fields accumulate into a Vector. Any other name is stored as a single String,
   * and a repeat overwrites it. Null entries in fields are skipped.
   */
  private void collectField(XmlDocument xmlreader, java.lang.String fieldName, java.lang.String[] fields) throws java.io.IOException, XmlException
  {
    boolean fieldFound = false;
    for (int i = 0; i < fields.length; i++)
    {
      java.lang.String currentField = fields[i];
      if ((currentField != null) && (currentField.equals(fieldName)))
      {
        java.util.Vector fieldValues = (java.util.Vector)this.results.get(currentField);
        if (fieldValues == null)
        {
          fieldValues = new java.util.Vector();
          this.results.put(currentField, fieldValues);
        }
        fieldValues.addElement(xmlreader.readText());
        fieldFound = true;
      }
    }
    if (!fieldFound)
      this.results.put(fieldName, xmlreader.readText());
  }

  public final java.util.Hashtable readFields(java.lang.String url, java.lang.String[] fields)
    throws java.io.IOException, XmlException, ProtocolException, HttpStatusException, ConnectionException
  {
    // Exceptions here propagate to the caller. The server error code is 4.
    XmlDocument reader = openReader(url);
    java.lang.String node = "";
    int state = 2;
    java.lang.String statusMsg = StringResources.getString("data_received");
    try {
      while (state != 1) {
        state = reader.next();
        node = reader.getName();
        if (state == 2) {
          collectField(reader, node, fields);
        }
      }
    } finally {
      closeReader(reader);
    }
    if (hasError()) {
      java.lang.String errorMsg = (java.lang.String)this.results.get("errorMessage");
      if (errorMsg == null)
        errorMsg = "server threw error";
      throw new ProtocolException(errorMsg, 4);
    }
    return this.results;
  }

  // rethrows any exception without declaring it
  private static <T extends java.lang.Throwable> java.lang.RuntimeException sneakyThrow(java.lang.Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
