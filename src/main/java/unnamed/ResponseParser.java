/*
 * Fetches an XML response over HTTP and turns its elements into a Vector and a Hashtable.
 * openReader stores the HttpFetcher in a field so that closeReader can close it, together with the
 * reader, before pausing briefly. Each read method loops to END_DOCUMENT, closes in finally, and
 * throws ProtocolException when the response contained "errorMessage". The error codes differ: 2
 * for readTitles, 3 for readMapped and 4 for readFields. results is an instance field, so reusing
 * one parser adds to the entries of earlier calls.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

import mobi.calrero.ScreenRouter;

public final class ResponseParser
{
  private HttpFetcher connection;
  private Hashtable results = new Hashtable();
  
  public final Hashtable getResults()
  {
    return results;
  }

  private void closeReader(XmlDocument reader)
  {
    connection.close();
    if (reader != null) reader.close();
    ScreenRouter.pauseBriefly();
  }

  public final Vector readTitles(String url, String titleType)
    throws ConnectionException, XmlException, ProtocolException, HttpStatusException
  {
    Vector vector = new Vector();
    XmlDocument reader;
    try {
      reader = openReader(url);
    } catch (IOException e) {
      // An IOException while opening becomes code 16; one while reading becomes code 17 below.
      throw new ConnectionException(e.getMessage(), 16);
    }
    if (reader == null) return vector;
    int event = XmlPullParser.START_TAG;
    try {
      // Reads to the end of the document. Each start tag gives one element text.
      while (event != XmlPullParser.END_DOCUMENT) {
        event = reader.next();
        if (event == XmlPullParser.START_TAG) {
          if ((titleType != null) && (reader.getName().equals(titleType)))
            vector.addElement(reader.readText());
          else
            results.put(reader.getName(), reader.readText());
        }
      }
    } catch (IOException e) {
      throw new ConnectionException(e.getMessage(), 17);
    } finally {
      closeReader(reader);
    }
    if (this.hasError()) {
      String errorMsg = (String)results.get("errorMessage");
      if (errorMsg == null)
        errorMsg = "server threw error";
      throw new ProtocolException(errorMsg, 2);
    }
    return vector;
  }

  private XmlDocument openReader(String url) throws IOException, HttpStatusException, ConnectionException, XmlException
  {
    connection = new HttpFetcher(url);
    return connection.fetchXml();
  }

  private boolean hasError()
  {
    return results.containsKey("errorMessage");
  }
  /**
   * Elements named titleTag become objects built by titleHandler and are collected under "titles".
   * All checked exceptions escape unchecked through sneakyThrow.
   */
  public final Hashtable readMapped(String url, TitleHandler titleHandler, String titleTag, String fields[])
  {
	  XmlDocument reader = null;
	  try
	  {
		  Vector vector = new Vector();
		  reader = openReader(url);
		  int event = XmlPullParser.START_TAG;
		  while (event != XmlPullParser.END_DOCUMENT) 
		  {
			  event = reader.next();
			  // The name is taken before the event check but only used for start tags.
			  String name = reader.getName();
			  if (event == XmlPullParser.START_TAG)
				  if (name.equals(titleTag))
					  vector.addElement(titleHandler.parseProduct(reader));
				  else
					  collectField(reader, name, fields);
		  
		  }
		  
		  if (hasError())
		  {
			  String errorMsg = (String)results.get("errorMessage");
			  if (errorMsg == null)
				  errorMsg = "server threw error";
			  throw new ProtocolException(errorMsg, 3);
		  }
		  results.put("titles", vector);
		  return results;
	  }
	  catch (Throwable thrown)
	  {
		  // Exceptions thrown inside the try, including the ProtocolException above, leave
		  // unchanged but undeclared.
		  throw sneakyThrow(thrown);
	  }
	  finally
	  {
		  closeReader(reader);
	  }
  }
  /**
   * Names listed in fields collect every occurrence in a Vector; other names keep only their
   * latest text. With fields {"ids"}, two <ids> elements give a Vector of two texts, while a
   * <next> element gives a plain String.
   */
  private void collectField(XmlDocument reader, String fieldName, String[] fields) throws IOException, XmlException
  {
    boolean fieldFound = false;
    for (int i = 0; i < fields.length; i++)
    {
      String currentField = fields[i];
      if ((currentField != null) && (currentField.equals(fieldName)))
      {
        Vector fieldValues = (Vector)this.results.get(currentField);
        if (fieldValues == null)
        {
          fieldValues = new Vector();
          this.results.put(currentField, fieldValues);
        }
        fieldValues.addElement(reader.readText());
        fieldFound = true;
      }
    }
    if (!fieldFound)
      this.results.put(fieldName, reader.readText());
  }

  public final Hashtable readFields(String url, String[] fields)
    throws IOException, XmlException, ProtocolException, HttpStatusException, ConnectionException
  {
    XmlDocument reader = openReader(url);
    String node = "";
    int event = XmlPullParser.START_TAG;
    try {
      while (event != XmlPullParser.END_DOCUMENT) {
        event = reader.next();
        node = reader.getName();
        if (event == XmlPullParser.START_TAG) {
          collectField(reader, node, fields);
        }
      }
    } finally {
      closeReader(reader);
    }
    if (hasError()) {
      String errorMsg = (String)this.results.get("errorMessage");
      if (errorMsg == null)
        errorMsg = "server threw error";
      throw new ProtocolException(errorMsg, 4);
    }
    return this.results;
  }

  // rethrows any exception without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
