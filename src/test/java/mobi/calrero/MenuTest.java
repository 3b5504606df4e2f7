/*
 * Before each test, menu.mobi is opened again and the test waits for its first entry and for
 * exactly the Select and Exit commands. Tests then pick entries by digit or by command label, and
 * check the screen's fields, its command labels and the driver's log.
 */
package mobi.calrero;

import static mobi.calrero.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's entries: the refused licence, Help, About, and the exit prompt. */
public class MenuTest {

	@BeforeClass
	public static void startApp() throws Exception {
		start();
	}

	@Before
	public void menu() throws Exception {
		// a fresh menu: one that has shown an error keeps no commands
		open("menu.mobi");
		awaitList("1. Mobi Viewer");
		// Labels are compared as one string with each label followed by ';'. An exception while
		// reading them counts as not yet, so the wait goes on instead of failing.
		await("the menu's commands", () -> {
			try {
				return labels(screen()).equals("Select;Exit;");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void titlesAndLicenceDetailsShowTheRefusalUntilAKey() throws Exception {
		// Entries 1 (Mobi Viewer) and 3 (License details) both end in the same refusal.
		for (int entry : new int[] { 1, 3 }) {
			digit(entry);
			await("the refusal", () -> String.valueOf(fieldOf(screen(), "errorMessage")).startsWith("No license key was given. (#2)"));
			// Licence details then goes back once more, to a new menu that shows the same refusal
			Thread.sleep(2500);
			await("the refusal", () -> String.valueOf(fieldOf(screen(), "errorMessage")).startsWith("No license key was given. (#2)"));
			awaitList("1. Mobi Viewer");
			// A DOWN key press is what clears the refusal here: errorMessage must become null and
			// errorShown must give null.
			key(DOWN);
			await("the refusal goes", () -> fieldOf(screen(), "errorMessage") == null);
			assertNull(errorShown());
		}
		// The refusal must have come through a drmJ2me.mobi request, which shows in the log.
		assertTrue(log().contains("/mobi/drmJ2me.mobi?"));
	}

	@Test
	public void helpAndAboutShowTheServersPage() throws Exception {
		digit(4);
		awaitRecord("Help");
		// The page's lines are joined with spaces before the check, so a sentence split over
		// several lines still matches its start.
		assertTrue(String.join(" ", (String[]) field(screen(), "lines")).startsWith("Choose a title, then a category."));
		assertEquals("Main menu;", labels(screen()));
		command("Main menu");
		awaitList("1. Mobi Viewer");
		digit(5);
		awaitRecord("About");
		assertTrue(Arrays.asList((String[]) field(screen(), "lines")).contains("This is the stand-in server of the"));
	}

	@Test
	public void exitAsksAndNoBringsTheMenuBack() throws Exception {
		command("Exit");
		await("the prompt", () -> (Boolean) fieldOf(screen(), "dialogShown"));
		assertEquals("Exit the application?", field(screen(), "dialogText"));
		// The prompt offers No before Yes.
		assertEquals("No;Yes;", labels(screen()));
		command("No");
		// No closes the prompt: dialogShown turns false, and the menu's own two commands come
		// back.
		await("the menu's commands", () -> !(Boolean) fieldOf(screen(), "dialogShown"));
		assertEquals("Select;Exit;", labels(screen()));
	}
}
