/*
 * Starts the app once and checks its first screen: the five main menu entries, the heading, the
 * highlight at index 0, and that DOWN moves the highlight to 1.
 */
package mobi.calrero;

import static mobi.calrero.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

	@BeforeClass
	public static void startApp() throws Exception {
		start();
	}

	@Test
	public void showsTheMainMenuAndDownMovesTheHighlight() throws Exception {
		assertArrayEquals(new String[] { "1. Mobi Viewer", "2. Bookmarks", "3. License details", "4. Help", "5. About" }, items());
		assertEquals("Main menu", field(screen(), "heading"));
		assertEquals(0, call(screen(), "getSelectedIndex"));
		key(DOWN);
		// A failing reflective call counts as not yet moved, so the wait goes on.
		await("the highlight moves down", () -> {
			try {
				return (Integer) call(screen(), "getSelectedIndex") == 1;
			} catch (Exception e) {
				return false;
			}
		});
	}
}
