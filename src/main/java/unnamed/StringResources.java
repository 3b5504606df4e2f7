/*
 * Loads key=value text resources into one static table and looks up localized strings. The first
 * lookup loads message.properties and system.properties. It then applies the locale they name by
 * loading message_<tag>.properties over the same table, so that file's keys replace the defaults.
 * A missing key comes back wrapped in "???".
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class StringResources {
	
	private static Hashtable strings = new Hashtable();
	private static boolean loaded = false;
	private static String locale = null;
	
	
	private static void loadProperties(String properties) throws IOException {
		InputStream stream = strings.getClass().getResourceAsStream("/" + properties);
		if (stream == null)
			throw new IOException("no resource " + properties);
		StringBuffer buffer = new StringBuffer();
		Vector lines = new Vector();
		int ch = stream.read();
		
		while (ch != -1) {
			// Each byte is taken as one char, without charset decoding.
			char c = (char)ch;
			
			if (c == '\n') {
				lines.addElement(buffer.toString());
				buffer = new StringBuffer();
			} else
				buffer.append(c);

			ch = stream.read();
		}
		stream.close();
		
		parseProperties(lines);
	}

	public static void ensureLoaded() throws IOException {
		if (!loaded) {
			loadProperties("message.properties");
			loadProperties("system.properties");
			// The flag is set before getString so that the lookup's own call to ensureLoaded does
			// not start a second load.
			loaded = true;
			setLocale(getString("locale"));
		}
	}
	
	private static void parseProperties(Vector propertiesLines) {
		Enumeration iter = propertiesLines.elements();

		while (iter.hasMoreElements()) {
			String line = (String) iter.nextElement();
			// Only the first '=' splits, so values may contain '='; trim also drops a trailing
			// '\r', and lines without '=' are skipped.
			int idx = line.indexOf('=');
			if (idx != -1) {
				String key   = line.substring(0, idx);
				String value = line.substring(idx + 1, line.length());
				strings.put(key.trim(), value.trim());
			}
		}
	}
	
	public static void setLocale(String tag) {
		tag = tag.trim();
		
		boolean newLocale = locale == null || !tag.equals(locale);
		
		if (!newLocale) 
			return;
		
		String baseName = "message";
		
		// English uses message.properties itself; the tag "fr" loads message_fr.properties.
		if (!tag.equals("en"))
			baseName += '_' + tag;
		
		try {
			loadProperties(baseName + ".properties");
			locale = tag;
		} catch (IOException e) {
			try {
				// If the locale file is absent, the defaults are loaded again and locale stays
				// unchanged.
				loadProperties("message.properties");
			} catch (IOException eio) { /* do nothing */ }
		}
	}
	
	public static String getString(String key) {
		String string = findString(key);
			
		if (string == null)
			return "???" + key + "???";
		
		return string;
	}
	
	public static String findString(String key) {
		try {
			ensureLoaded();
		} catch (Exception e) {
			return null;
		}
		
		return (String) strings.get(key);
	}
}
