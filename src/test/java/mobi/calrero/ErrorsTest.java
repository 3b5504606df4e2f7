/*
 * Checks how errors reach the screen: a refused connection, an HTTP 404, an error message from the
 * server, a record whose markup cannot be read and a word too wide for the screen. A pause and
 * resume of the MIDlet is checked as well. Errors are read from the current canvas's errorMessage
 * field or from what it paints. A key dismisses each one, after which the field is null.
 */
package mobi.calrero;

import static mobi.calrero.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Errors from the connection and the server, and the host pausing the MIDlet. */
public class ErrorsTest {

	@BeforeClass
	public static void startApp() throws Exception {
		start();
	}

	static void awaitError(String start) {
		// String.valueOf turns a missing message into "null", so the condition stays false until
		// the message appears.
		await("the error " + start, () -> String.valueOf(fieldOf(screen(), "errorMessage")).startsWith(start));
	}

	@Test
	public void withNoServerAPageShowsUnableToConnectAndAKeyReturns() throws Exception {
		String url = (String) strings().get("url");
		// Port 1 is expected to refuse the connection. The real URL is restored in finally so
		// later tests still reach the server.
		strings().put("url", "http://localhost:1/mobi");
		try {
			open("menu.mobi");
			awaitList("1. Mobi Viewer");
			digit(4);
			awaitError("Unable to connect to the server. (#20)");
			// The message is still there after 1.5 s, so it waits for a key rather than a timer.
			Thread.sleep(1500);
			awaitError("Unable to connect to the server. (#20)");
			key(DOWN);
			await("the error goes", () -> fieldOf(screen(), "errorMessage") == null);
			assertNull(errorShown());
		} finally {
			strings().put("url", url);
		}
	}

	@Test
	public void anHttpErrorIsShownAndReportedAndAnErrorMessageAnswerIsShown() throws Exception {
		chooseTitle();
		// Record 999 gets a 404. The app also reports it back to the server, which writes the
		// report to its log.
		params().put("recordId", "999");
		open("record.mobi");
		awaitError("The page was not found.(404) (#7)");
		await("the report in the stand-in's log", () -> {
			try {
				return log().contains("ERROR REPORT message= Response code : 404");
			} catch (Exception e) {
				return false;
			}
		});
		key(DOWN);
		await("the error goes", () -> fieldOf(screen(), "errorMessage") == null);

		chooseTitle();
		// This open expects the server's own error message, shown with code 2.
		open("record.mobi");
		awaitError("No record was chosen. (#2)");
	}

	@Test
	public void aLinkToAMissingRecordShowsTheErrorOverTheRecordUntilAKey() throws Exception {
		chooseTitle();
		digit(7);
		awaitList("1. Forest ecology");
		digit(1);
		awaitList("1. Woodland life");
		digit(2);
		awaitRecord("Leaf litter");
		// Leaf litter's link points at a missing record: Leaf litter stays on screen with the 404
		// and the key prompt drawn over it.
		key(POUND);
		awaitRecord("Leaf litter");
		String error = "The page was not found.(404) (#7)  Press any key to continue.";
		await("the error drawn on the record", () -> {
			try {
				return drawn().contains(error);
			} catch (Exception e) {
				return false;
			}
		});
		key(DOWN);
		await("the error goes", () -> fieldOf(screen(), "errorMessage") == null);
		// After the key the error is no longer painted, and Back and the list still work.
		assertFalse(drawn().contains("not found"));
		command("Back");
		awaitList("1. Woodland life");
		digit(1);
		awaitRecord("Woodland birds");
	}

	@Test
	public void anErrorWithAWordWiderThanTheScreenIsWrappedInItsBox() throws Exception {
		chooseTitle();
		// The URL-like word is wider than the screen. The painted text must still hold the first
		// word and end with the prompt.
		params().put("errorMessage", "See http://localhost/mobi/j2me/help/helpj2me1.1.jsp?xml=true&locale=en");
		String drawn = drawn();
		assertTrue(drawn, drawn.contains("See") && drawn.endsWith("continue."));
		key(DOWN);
		await("the error goes", () -> fieldOf(screen(), "errorMessage") == null);
	}

	@Test
	public void aRecordWhoseMarkupCannotBeReadShowsABadResponseOverTheListItCameFrom() throws Exception {
		chooseTitle();
		setStatic("unnamed.RecordScreen", "recordHistory", null);
		params().put("data", "Oak");
		params().put("pageTitle", "Oak");
		// The markup given by starta cannot be read. The app shows error 1 over the first list and
		// drops data from the parameters.
		params().put("starta", "x");
		open("record.mobi");
		awaitList("1. Broadleaf trees");
		awaitError("The server sent a bad response. (#1)");
		assertNull(params().get("data"));
	}

	@Test
	public void afterPauseAndResumeTheSameScreenIsBack() throws Exception {
		chooseTitle();
		digit(1);
		awaitList("1. Oaks");
		Displayable shown = screen();
		MIDletBridge.getMIDletAccess().pauseApp();
		// The display is cleared while paused, so the assertSame below shows that startApp put
		// back the very same list object.
		display().setCurrent(null);
		MIDletBridge.getMIDletAccess().startApp();
		assertSame(shown, screen());
		assertEquals("1. Oaks", items()[0]);
		assertTrue((Boolean) field(AppDriver.viewer, "appInterrupted") == false);
	}
}
