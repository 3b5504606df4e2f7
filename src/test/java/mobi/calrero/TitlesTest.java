package mobi.calrero;

import static mobi.calrero.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The titles list. The stand-in grants no title, so each test fills BaseScreen's title lists as a
 * granted licence would, then opens the list as the menu's Titles entry does.
 */
public class TitlesTest {

	@BeforeClass
	public static void startApp() throws Exception {
		start();
	}

	@Before
	public void fromTheMenu() throws Exception {
		open("menu.mobi");
		awaitList("1. Mobi Viewer");
		// Empties the back history so a Back in one test cannot lead to a screen from another.
		call(AppDriver.viewer, "clearBackForms");
		// A list left by another test would show the expired or invalid notice in place of the
		// titles.
		setStatic("unnamed.BaseScreen", "expiredTitles", null);
		setStatic("unnamed.BaseScreen", "invalidTitles", null);
	}

	static Vector titles(int count) throws Exception {
		Vector titles = new Vector();
		for (int i = 1; i <= count; i++) {
			titles.addElement(i == Math.min(3, count) ? newTitle("1", "Field Guide to Trees") : newTitle("t" + i, "Title " + i));
		}
		setStatic("unnamed.BaseScreen", "titles", titles);
		return titles;
	}

	@Test
	public void titlesPageByNineAndAChoiceOpensItsFirstCategoryPage() throws Exception {
		titles(11);
		open("titles.mobi");
		awaitList("1. Title 1");
		// Eleven titles give nine items plus More..., and the next page holds the other two.
		assertEquals(10, items().length);
		assertEquals("0. More...", items()[9]);
		assertEquals("Choose a title", field(screen(), "heading"));
		assertEquals("Select;Main menu;", labels(screen()));
		digit(0);
		awaitList("1. Title 10");
		assertEquals(2, items().length);
		// Only the first page goes back to the main menu. Later pages go Back to the page before.
		assertEquals("Select;Back;", labels(screen()));
		command("Back");
		awaitList("1. Title 1");
		digit(3);
		awaitList("1. Broadleaf trees");
		assertEquals("Field Guide to Trees", field(screen(), "heading"));
		assertEquals("Select;Titles;", labels(screen()));
		command("Titles");
		awaitList("1. Title 1");
	}

	@Test
	public void aTitleWithoutDrmIsAskedForWithNoDrmLeftFromATitleThatFailed() throws Exception {
		Vector titles = titles(2);
		// the stand-in answers a drm by the title it names, and this one names none
		setField(titles.elementAt(0), "drm", "x");
		open("titles.mobi");
		awaitList("1. Title 1");
		digit(1);
		await("the not-found error", () -> String.valueOf(fieldOf(screen(), "errorMessage")).startsWith("The page was not found."));
		key(DOWN);
		await("the error goes", () -> fieldOf(screen(), "errorMessage") == null);
		// The second title has no drm, so the request must carry none left over from the first
		// title's "x".
		digit(2);
		awaitList("1. Broadleaf trees");
	}

	@Test
	public void aTitleWiderThanTheScreenScrollsOnlyWhileItsListIsShown() throws Exception {
		Vector titles = titles(2);
		setField(titles.elementAt(1), "title", "Field Guide to the Trees and Shrubs of the Woods, Parks and Gardens of Europe");
		open("titles.mobi");
		awaitList("1. Title 1");
		digit(2);
		awaitList("1. Broadleaf trees");
		Object list = screen();
		// The heading is wider than the screen, so a thread scrolls it while the list is shown.
		await("the title scrolls", () -> ((Thread) fieldOf(list, "scrollThread")).isAlive());
		// paused and resumed, the list is set again and its title goes on
		MIDletBridge.getMIDletAccess().pauseApp();
		// Clears the current screen so the resumed app has to set the list again.
		display().setCurrent(null);
		MIDletBridge.getMIDletAccess().startApp();
		// Gives the resumed app time to restart the scroll before the thread is checked.
		Thread.sleep(500);
		assertTrue(((Thread) field(list, "scrollThread")).isAlive());
		command("Titles");
		awaitList("1. Title 1");
		// Leaving the list must stop the scroll thread.
		await("the title stops", () -> !((Thread) fieldOf(list, "scrollThread")).isAlive());
		// showTitle keeps a title of the same id: the next test's title is taken anew
		call(AppDriver.viewer, "setTitle", (Object) null);
	}

	@Test
	public void aSingleTitleOpensAtOnce() throws Exception {
		titles(1);
		open("titles.mobi");
		// With a single title, the list is skipped and its first category page opens at once.
		awaitList("1. Broadleaf trees");
	}

	@Test
	public void expiredOrInvalidTitlesShowTheNoticeInsteadOfAList() throws Exception {
		setStatic("unnamed.BaseScreen", "expiredTitles", titles(2));
		open("titles.mobi");
		await("the expired notice", () -> "Your license has expired.".equals(fieldOf(screen(), "errorMessage")));
		assertEquals("Error", field(screen(), "statusText"));
		// the notice and its reason are both drawn
		assertEquals("Choose a titleYour license has expired.Error", drawn());
		assertEquals(0, items().length);
		assertEquals("Main menu;", labels(screen()));

		// Resets the menu and the static lists so the expired list does not outrank the invalid
		// one.
		fromTheMenu();
		setStatic("unnamed.BaseScreen", "invalidTitles", titles(2));
		open("titles.mobi");
		await("the invalid notice", () -> "Your license is not valid.".equals(fieldOf(screen(), "errorMessage")));
	}
}
