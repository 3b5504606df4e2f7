/*
 * Exercises browsing on one MIDlet started for the class. Each test begins at the main menu with
 * the title freshly chosen. A digit chooses a list row, awaitList and awaitRecord wait for the new
 * screen, and the server's log is searched for the parameters a request sent. Every expected row
 * and title must match the data file the test server reads.
 */
package mobi.calrero;

import static mobi.calrero.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Browsing behind the licence check: category pages, subjects, categories, names and records. */
public class BrowseTest {

	@BeforeClass
	public static void startApp() throws Exception {
		start();
	}

	@Before
	public void chooseTheTitle() throws Exception {
		// Opening the menu first gives chooseTitle the same starting screen whatever the last test
		// left.
		open("menu.mobi");
		awaitList("1. Mobi Viewer");
		chooseTitle();
	}

	@Test
	public void categoryPagesChainWithNextAndHomeAndEachListsTheCustomCategory() throws Exception {
		// Page 1 has seven rows, and its last, Next, leads to page 2. Page 2's sixth row, Next,
		// leads to page 3, which has no Next. Page 1 offers Main menu and later pages offer Home.
		String[] first = { "1. Broadleaf trees", "2. Conifers", "3. Glossary", "4. Trees by season", "5. Go to Word/Phrase",
				"6. Go to Content", "7. Next" };
		assertArrayEquals(first, items());
		assertEquals("Select;Main menu;", labels(screen()));
		digit(7);
		awaitList("1. Forest ecology");
		assertArrayEquals(new String[] { "1. Forest ecology", "2. Introduction", "3. Trees by season", "4. Go to Word/Phrase",
				"5. Go to Content", "6. Next" }, items());
		assertEquals("Select;Home;", labels(screen()));
		digit(6);
		awaitList("1. Tree care");
		assertArrayEquals(new String[] { "1. Tree care", "2. Trees by season", "3. Go to Word/Phrase", "4. Go to Content" }, items());
		command("Home");
		awaitList("1. Broadleaf trees");
		// page 1 comes back from memory, with the custom category that the last page loaded
		assertArrayEquals(first, items());
		// Row 4 of page 1, Trees by season, opens the January list.
		digit(4);
		awaitList("1. January");
	}

	@Test
	public void subjectsPageByNineAndGoOnToThePageTheServerNames() throws Exception {
		// Subjects come nine to a page plus a "0. More..." row. Oaks has 10 rows and its second
		// page only one, Alders. Back returns to the first page.
		digit(1);
		awaitList("1. Oaks");
		assertEquals(10, items().length);
		assertEquals("0. More...", items()[9]);
		digit(0);
		awaitList("1. Alders");
		assertEquals(1, items().length);
		command("Back");
		awaitList("1. Oaks");
		digit(0);
		awaitList("1. Alders");
		digit(1);
		// the subject holds one record: names.mobi answers with it
		awaitRecord("Common alder");

		chooseTitle();
		digit(3);
		// a subject list of names: a choice sends the record's id
		awaitList("1. Bark");
		// Row 2 of the names is Canopy, so its record opens.
		digit(2);
		awaitRecord("Canopy");

		chooseTitle();
		digit(7);
		awaitList("1. Forest ecology");
		digit(2);
		// the answer holds a record: it opens at once
		awaitRecord("Introduction");
	}

	@Test
	public void backFromARecordThatNamesAnsweredSkipsTheNamesOfAnEarlierList() throws Exception {
		// Native oaks comes from Oaks' first row and is left with Back. Alders' record, answered
		// by names.mobi, must then lead back to the Alders list and not to those names.
		digit(1);
		awaitList("1. Oaks");
		digit(1);
		awaitList("1. Native oaks");
		command("Back");
		awaitList("1. Oaks");
		digit(0);
		awaitList("1. Alders");
		digit(1);
		awaitRecord("Common alder");
		command("Back");
		awaitList("1. Alders");
	}

	@Test
	public void aTitleInALocaleWithNoTextsOfItsOwnOpensWithTheDefaultTexts() throws Exception {
		Object title = newTitle("1", "Field Guide to Trees");
		// No texts exist for fr, so the Next row still reads in the default text.
		setField(title, "locale", "fr");
		call(router(), "showTitle", title);
		open("mainPage1.mobi");
		awaitList("1. Broadleaf trees");
		assertEquals("7. Next", items()[6]);
	}

	@Test
	public void categoriesListPageAndSendTheChosenCategory() throws Exception {
		// Categories page by nine like subjects. On page 2, digit 1 is index 0 with pageIndex 1,
		// so CategoriesScreen sends categoryIds element 0 + 1 × 9 = 9, the tenth id, logged as
		// g10.
		digit(2);
		awaitList("1. Pines");
		digit(1);
		awaitList("1. Scots pines");
		assertEquals("CategoriesScreen", router().getClass().getSimpleName());
		assertEquals("0. More...", items()[9]);
		digit(0);
		awaitList("1. Jack pines");
		digit(1);
		awaitRecord("Jack pine");
		assertTrue(log().contains("names.mobi?") && log().contains("categoryId=g10"));
	}

	@Test
	public void namesLeadToSubcategoriesAndRecords() throws Exception {
		digit(1);
		awaitList("1. Oaks");
		digit(1);
		awaitList("1. Native oaks");
		digit(1);
		awaitList("1. English oak");
		// Native oaks' first row opens a list of two names, and the second name's record opens.
		assertArrayEquals(new String[] { "1. English oak", "2. Sessile oak" }, items());
		digit(2);
		awaitRecord("Sessile oak");
	}

	@Test
	public void recordShowsMarkupFollowsLinksAndWalksTheList() throws Exception {
		digit(7);
		awaitList("1. Forest ecology");
		digit(1);
		awaitList("1. Woodland life");
		digit(1);
		awaitRecord("Woodland birds");
		Object viewer = screen();
		Object markup = field(viewer, "textSource");
		String text = (String) field(router(), "data");
		assertTrue(text.startsWith("Many birds nest in old oaks."));
		// bold, italic, footnote and link runs start where their words do; ends go back to plain
		assertEquals(0, call(markup, "getTagType", text.indexOf("birds")));
		assertEquals(-2, call(markup, "getTagType", text.indexOf(" nest")));
		assertEquals(1, call(markup, "getTagType", text.indexOf("great")));
		assertEquals(4, call(markup, "getTagType", text.indexOf("1 Their")));
		assertEquals(3, call(markup, "getTagType", text.indexOf("woodland insects")));
		// Every wrapped line, measured in the bold font, must fit in the screen width less 15
		// pixels.
		for (String line : (String[]) field(viewer, "lines")) {
			assertTrue(line, (Integer) call(field(viewer, "boldFont"), "stringWidth", line) <= screen().getWidth() - 15);
		}

		// POUND follows the first link and opens Woodland insects with link 0 selected. DOWN and
		// UP then move the selection between links.
		key(POUND);
		awaitRecord("Woodland insects");
		assertEquals(0, field(screen(), "selectedIndex"));
		key(DOWN);
		await("the second link is selected", () -> selected() == 1);
		key(UP);
		await("the first link is selected", () -> selected() == 0);

		// FIRE opens the selected link, Woodland fungi, which has more lines than the screen
		// shows.
		key(FIRE);
		awaitRecord("Woodland fungi");
		int lines = ((String[]) field(screen(), "lines")).length;
		assertTrue("a record longer than the screen", lines > (Byte) field(screen(), "visibleLineCount"));
		// Each DOWN lowers scrollOffset by one lineHeight: two presses give start - 2 ×
		// lineHeight, and one UP brings it back to start - lineHeight.
		int start = offset(), line = (Short) field(screen(), "lineHeight");
		key(DOWN);
		key(DOWN);
		await("two lines scrolled", () -> offset() == start - 2 * line);
		key(UP);
		await("one line back", () -> offset() == start - line);

		// FIRE here sets done, the last record notice, and the next key clears it.
		key(FIRE);
		await("the last record notice", () -> (Boolean) fieldOf(screen(), "done"));
		key(DOWN);
		await("the notice goes", () -> !(Boolean) fieldOf(screen(), "done"));

		// Back walks the linked records in reverse and then returns to the list. No request in the
		// log got a 404.
		command("Back");
		awaitRecord("Woodland insects");
		command("Back");
		awaitRecord("Woodland birds");
		command("Back");
		awaitList("1. Woodland life");
		assertFalse(log().contains(" 404 "));
	}

	/**
	 * These go through fieldOf so they can be used inside await conditions, which cannot throw
	 * checked exceptions.
	 */
	static int selected() {
		return (Integer) fieldOf(screen(), "selectedIndex");
	}

	static int offset() {
		return (Integer) fieldOf(screen(), "scrollOffset");
	}
}
