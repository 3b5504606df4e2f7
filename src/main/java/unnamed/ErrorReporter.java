/*
 * Sends an error report when run. The message, class name, build and platform go into a form that
 * ScreenRouter.buildUrl turns into a request for the error page, and ResponseParser fetches it.
 * The response and any failure are ignored.
 */
package unnamed;

import java.util.Hashtable;

import mobi.calrero.ScreenRouter;

public final class ErrorReporter implements Runnable {
	
	private String message;
	private String className;
	
	public ErrorReporter(String message, String className) {
		this.message = message;
		this.className = className;
	}

	public final void run() {
		Hashtable fields = new Hashtable();
		
		fields.put("message", message);
		fields.put("class", className);
		fields.put("build", ScreenRouter.getVersion());
		
		String platform = System.getProperty("microedition.platform");
		// Hashtable rejects null values, so a missing platform property is sent as the text
		// "null".
		fields.put("platform", platform == null ? "null" : platform);
		
		try {
			ResponseParser parser = new ResponseParser();
			String encodedForm = ScreenRouter.buildUrl("j2meError.mobi", fields);
			parser.readTitles(encodedForm, null);
		} catch (Exception e) {}
	}
}
