/*
 * Checks bookmarks end to end on one MIDlet started once for the class. A record is bookmarked
 * from its screen with the star key and named in a form; bookmarks are then listed, opened and
 * deleted from the main menu's second row. The bookmark store is read and seeded directly through
 * new BookmarkStore objects made by reflection, so a test can count or add records without the UI.
 * Tests that depend on the list's contents empty the store first, since all tests share one store.
 */
package mobi.calrero;

import static mobi.calrero.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Bookmarks kept in RMS: added from a record, listed, opened and deleted from the menu. */
public class BookmarksTest {

	@BeforeClass
	public static void startApp() throws Exception {
		start();
		// the bookmark list looks the title up in BaseScreen's titles, as a granted licence fills it
		Vector titles = new Vector();
		// Title id "1" is the id that chooseTitle and the bookmarks added below use; a bookmark
		// under any other id finds no title here.
		titles.addElement(newTitle("1", "Field Guide to Trees"));
		setStatic("unnamed.BaseScreen", "titles", titles);
	}

	/** A store opened now: MicroEmulator keeps no open count, so the app's close closes every holder's. */
	static Object store() throws Exception {
		return appClass("unnamed.BookmarkStore").getDeclaredConstructor().newInstance();
	}

	static Vector stored() throws Exception {
		return (Vector) call(store(), "getBookmarks");
	}

	/**
	 * The bookmarks are read once, before the loop, and each is deleted through one store object.
	 */
	static void clearBookmarks() throws Exception {
		Object store = store();
		for (Object bookmark : stored()) {
			call(store, "deleteRecord", bookmark);
		}
	}

	/**
	 * The form's first item is the name field. The caller waits for whatever screen follows
	 * Select.
	 */
	static void nameTheBookmark(String name) throws Exception {
		((TextField) ((Form) screen()).get(0)).setString(name);
		command("Select");
	}

	@Test
	public void aRecordIsBookmarkedUnderAUniqueNameOfTwoCharactersOrMore() throws Exception {
		chooseTitle();
		digit(3);
		awaitList("1. Bark");
		digit(1);
		awaitRecord("Bark");
		key(STAR);
		awaitScreen("Form");
		assertEquals("Bark", screen().getTitle());
		assertEquals("Bark", ((TextField) ((Form) screen()).get(0)).getString());

		// A one-character name is refused: a form comes back and nothing is stored.
		nameTheBookmark("B");
		awaitScreen("Form");
		assertEquals(0, stored().size());

		nameTheBookmark("Bark notes");
		awaitRecord("Bark");
		assertEquals(1, stored().size());
		// The bookmark keeps the record's id, 140, as its url.
		assertEquals("140", call(stored().elementAt(0), "getUrl"));

		// The same name a second time gives an alert and leaves one bookmark.
		key(STAR);
		awaitScreen("Form");
		nameTheBookmark("Bark notes");
		awaitScreen("Alert");
		assertEquals("A bookmark with this name already exists.", ((Alert) screen()).getString());
		assertEquals(1, stored().size());
	}

	@Test
	public void aRecordWithATitleOfOverAHundredCharactersIsBookmarkedUnderItsFirstHundred() throws Exception {
		chooseTitle();
		setStatic("unnamed.RecordScreen", "recordHistory", null);
		// "Bark: " is 6 characters and the repeated part 3 × 38 = 114, so the title has 120
		// characters, of which the form keeps the first 100.
		String title = "Bark: " + "the outer layer of a trunk or branch, ".repeat(3);
		// The record's text, title and id go into the viewer's parameters before record.mobi is
		// opened by name.
		params().put("data", "Bark is the outer layer of a trunk or branch.");
		params().put("pageTitle", title);
		params().put("recordId", "140");
		open("record.mobi");
		awaitRecord(title);
		Object record = screen();
		await("the title scrolls", () -> ((Thread) fieldOf(record, "scrollThread")).isAlive());
		// a tick of the marquee draws the title alone, and no background over the record's text
		assertEquals(title, drawn());
		key(STAR);
		awaitScreen("Form");
		assertEquals(title.substring(0, 100), ((TextField) ((Form) screen()).get(0)).getString());
		// Leaving the record for the form ends its scroll thread.
		await("the title stops", () -> !((Thread) fieldOf(record, "scrollThread")).isAlive());
		command("Back");
		awaitRecord(title);
		// the way back holds the record the form was opened from, not the form
		command("Back");
		awaitRecord("Bark");
	}

	@Test
	public void aBookmarkOfATitleThatIsNotLoadedOpensNothingAndTheListGoesOn() throws Exception {
		clearBookmarks();
		Object store = store();
		// Title id "9" is not among the titles set in startApp. Both bookmarks point at record
		// 140.
		call(store, "addBookmark", "9", "140", "Unknown title");
		call(store, "addBookmark", "1", "140", "Bark notes");
		// The store decides the order: unknown is row 1 if its note comes first, else row 2. 3 -
		// unknown is then the other row. After the unknown row the list must still take the next
		// digit and open Bark.
		int unknown = "Unknown title".equals(call(stored().elementAt(0), "getNote")) ? 1 : 2;
		call(AppDriver.viewer, "clearBackForms");
		open("menu.mobi");
		awaitList("1. Mobi Viewer");
		digit(2);
		awaitList("1. " + call(stored().elementAt(0), "getNote"));
		digit(unknown);
		digit(3 - unknown);
		awaitRecord("Bark");
	}

	@Test
	public void theMenuListsOpensAndDeletesBookmarks() throws Exception {
		clearBookmarks();
		call(AppDriver.viewer, "clearBackForms");
		open("menu.mobi");
		awaitList("1. Mobi Viewer");
		digit(2);
		await("the empty notice", () -> "There are no bookmarks.".equals(fieldOf(screen(), "statusText")));

		// Ten bookmarks make nine rows plus "0. More...", so the tenth, index 9, is alone on page
		// two.
		for (int i = 0; i < 10; i++) {
			call(store(), "addBookmark", "1", "" + (180 + i), "Month " + i);
		}
		// the list is in the store's order
		Vector notes = new Vector();
		for (Object bookmark : stored()) {
			notes.addElement(call(bookmark, "getNote"));
		}
		open("menu.mobi");
		awaitList("1. Mobi Viewer");
		digit(2);
		awaitList("1. " + notes.elementAt(0));
		assertEquals("Bookmarks", field(screen(), "heading"));
		assertEquals("0. More...", items()[9]);
		digit(0);
		awaitList("1. " + notes.elementAt(9));
		command("Back");
		awaitList("1. " + notes.elementAt(0));
		digit(2);
		// The second bookmark's url is checked in the server log once the record has opened.
		String second = (String) call(stored().elementAt(1), "getUrl");
		await("the bookmarked record", () -> screenClass().equals("TextViewer"));

		open("menu.mobi");
		awaitList("1. Mobi Viewer");
		digit(2);
		awaitList("1. " + notes.elementAt(0));
		// "More..." is no bookmark: deleting it deletes nothing
		for (int i = 0; i < 9; i++) {
			key(DOWN);
		}
		await("More... selected", () -> (Integer) fieldOf(screen(), "selectedIndex") == 9);
		key(STAR);
		await("the delete prompt", () -> (Boolean) fieldOf(screen(), "dialogShown"));
		key(FIRE);
		awaitList("1. " + notes.elementAt(0));
		// Confirming the delete on More... leaves all ten.
		assertEquals(10, stored().size());
		key(STAR);
		await("the delete prompt", () -> (Boolean) fieldOf(screen(), "dialogShown"));
		assertEquals("Delete this bookmark?", field(screen(), "dialogText"));
		key(FIRE);
		// The list now starts with the second note, so the first bookmark was the one deleted.
		awaitList("1. " + notes.elementAt(1));
		assertEquals(9, stored().size());
		assertTrue(log().contains("recordId=" + second));
	}
}
