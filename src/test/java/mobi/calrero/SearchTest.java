/*
 * Before each test the driver chooses the title, which leads to its first category page. The tests
 * then press digits for a custom category, the word search and the content search, fill in the
 * TextBox, and follow the resulting lists down to a record.
 */
package mobi.calrero;

import static mobi.calrero.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Custom categories and the two searches, from the title's first category page. */
public class SearchTest {

	@BeforeClass
	public static void startApp() throws Exception {
		start();
	}

	@Before
	public void chooseTheTitle() throws Exception {
		chooseTitle();
	}

	static void search(String text) throws Exception {
		// The text is set only once a TextBox is the current screen, since the digit press leads
		// to it only later.
		await("the text box", () -> screen() instanceof TextBox);
		((TextBox) screen()).setString(text);
		command("Select");
	}

	static void awaitAlert(String text) {
		// The alert must be the current screen and its text must match exactly.
		await("the alert " + text, () -> screen() instanceof Alert && text.equals(((Alert) screen()).getString()));
	}

	@Test
	public void aCustomCategoryPagesItsEntriesAndAnEntryListsItsRecords() throws Exception {
		digit(4);
		awaitList("1. January");
		// A tenth item of More... shows that the category has more than nine entries; digit 0
		// opens the next page.
		assertEquals("0. More...", items()[9]);
		digit(0);
		awaitList("1. October");
		digit(1);
		awaitList("1. Autumn colour");
		assertEquals("Search results", field(screen(), "heading"));
		digit(1);
		awaitRecord("Autumn colour");
	}

	@Test
	public void wordSearchNeedsTwoCharactersPagesResultsAndComesBackWhenNothingIsFound() throws Exception {
		digit(5);
		search("a");
		awaitAlert("Please enter at least two characters.");
		// The alert is dismissed by passing DISMISS_COMMAND to the display's commandAction, with
		// the alert as the screen.
		display().commandAction(Alert.DISMISS_COMMAND, screen());

		await("the text box", () -> screen() instanceof TextBox);
		Object box = screen();
		search("zebra");
		awaitAlert("Nothing was found.");
		// the screen changes queued before the alert (the loading screen) are done, and it stays
		onEventThread(() -> null);
		assertTrue(screen() instanceof Alert);
		display().commandAction(Alert.DISMISS_COMMAND, screen());
		// After "Nothing was found." a new TextBox is shown, not the one used before.
		await("the new text box", () -> screen() instanceof TextBox && screen() != box);

		search("the");
		awaitList("1. English oak");
		assertEquals("0. More...", items()[9]);
		digit(0);
		awaitList("1. Small-leaved lime");
		command("Back");
		awaitList("1. English oak");

		// The title is chosen again so that the acorn search starts from the category page.
		chooseTitle();
		digit(5);
		search("acorn");
		awaitList("1. English oak");
		// "acorn" matches exactly two records, listed in this order.
		assertArrayEquals(new String[] { "1. English oak", "2. Sessile oak" }, items());
		digit(2);
		awaitRecord("Sessile oak");
	}

	@Test
	public void contentSearchFindsRecordsByTheirTitles() throws Exception {
		digit(6);
		search("oak");
		awaitList("1. English oak");
		assertArrayEquals(new String[] { "1. English oak", "2. English oak in winter", "3. Sessile oak", "4. Red oak" }, items());
		digit(4);
		awaitRecord("Red oak");
	}
}
