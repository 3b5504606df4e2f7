package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches a page from the server
 * 
 * 
 */
public final class HttpFetcher {
	/* variables for HTTP request processing */
	private static HttpConnection connection;

	private int responseCode;

	private InputStream inputStream;

	private String url;

	/**
	 * Constructs a fetcher , no connection until fetchXml is called
	 * 
	 * @param url
	 */
	public HttpFetcher(final String url) {
		// Appends xml=true with '?' or '&' depending on whether the URL already has a query.
		if (url.indexOf('?') == -1) {
			this.url = url + '?' + "xml=true";
		}
		else {
			this.url = url + '&' + "xml=true";
		}
	}

	public final void close() {
		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
			}
			catch (Exception e) {
			}
		}
		if (connection != null) {
			try {
				connection.close();
				connection = null;
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Connects to server and returns stream as a parsed document If the Content
	 * type is not text/xml an error is reported.
	 * 
	 * @return document
	 */
	public final XmlDocument fetchXml() throws HttpStatusException, ConnectionException, XmlException {
		// Help and about pages use fixed server paths in place of the given URL.
		if(url.indexOf("help.mobi")>=0){
			url=StringResources.getString("url")+"/j2me/help/helpj2me"+"1.1"+".jsp";}
		else if(url.indexOf("about.mobi")>=0){ 
			url=StringResources.getString("url")+"/j2me/about/aboutj2me"+"1.1"+"_"+3+".jsp?";
		}
		StringResources.getString("before_connection");

		/* open HTTP connection to server */
		try {
			connection = (HttpConnection) Connector.open(this.url);

			connection.setRequestMethod(HttpConnection.GET);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			responseCode = connection.getResponseCode();

			// Anything but 200 or a non text/xml type throws with codes 7 or 9; IO failures while
			// connecting give code 20, while parsing code 21.
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new HttpStatusException(connection.getResponseMessage(),
						responseCode, 7);
			}

			if (!connection.getType().startsWith("text/xml")) {
				throw new HttpStatusException("wrong type "
						+ connection.getType(), responseCode,
						9);
			}

			inputStream = connection.openInputStream();

		}
		catch (IOException ioe) {
			// Server is not responding
			throw new ConnectionException(ioe.getMessage(),
					20);
		}

		/* load stream into document parser , this may throw an IOException */
		StringResources.getString("data_received");
		XmlDocument doc;

		doc = new XmlDocument();
		doc.load(new InputStreamReader(inputStream));

		try {
			doc.parse();

		    return doc;
		}
		catch (IOException ioe) {
			// Connection problem while reading the response
			throw new ConnectionException(ioe.getMessage(),
					21);
		}
		
	}
}
