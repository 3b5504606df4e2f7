/*
 * Each test loads an app class through appClass and calls its static or instance methods by name
 * with fixed inputs. The tests cover URL building, markup position tables, word wrapping by pixel
 * width, and paging of name lists by nine.
 */
package mobi.calrero;

import static mobi.calrero.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, called in the running app's own classes. */
public class RulesTest {

	@BeforeClass
	public static void startApp() throws Exception {
		start();
	}

	@Test
	public void buildUrlEscapesSpaceHashAmpersandAndColonAndLeavesNextOut() throws Exception {
		Class<?> router = appClass("mobi.calrero.ScreenRouter");
		String base = (String) strings().get("url");
		Hashtable params = new Hashtable();
		params.put("next", "names.mobi");
		// With next as the only parameter, the URL ends in a bare '?', because next is not written
		// into the query.
		assertEquals(base + "/record.mobi?", call(router, "buildUrl", "record.mobi", params));
		params.put("recordId", "a b&c#d:e/f");
		// Space, '&', '#' and ':' become %20, %26, %23 and %3a (lower-case hex), while '/' is kept
		// as it is.
		assertEquals(base + "/record.mobi?recordId=a%20b%26c%23d%3ae/f", call(router, "buildUrl", "record.mobi", params));
	}

	@Test
	public void markupInfoMapsPositionsToTagsAndKeepsLinksInStep() throws Exception {
		Hashtable data = new Hashtable();
		data.put("data", "text");
		// Each start/end key holds comma-separated positions, paired in order: BOLD covers 0–4 and
		// 10–12, ITALIC 6–8, links 20–25 and 30–35, and FN 40–41.
		data.put("startBOLD", "0,10");
		data.put("endBOLD", "4,12");
		data.put("startITALIC", "6");
		data.put("endITALIC", "8");
		data.put("starta", "20,30");
		data.put("enda", "25,35");
		data.put("startFN", "40");
		data.put("endFN", "41");
		data.put("linkUps", "7,9");
		Object markup = appClass("unnamed.MarkupInfo").getConstructor(Hashtable.class).newInstance(data);
		int[] types = new int[42];
		for (int i = 0; i < types.length; i++) {
			types[i] = (Integer) call(markup, "getTagType", i);
		}
		// Expected types: BOLD 0, ITALIC 1, a link 3 and FN 4 where a run starts, -2 where any run
		// ends, and -1 where nothing starts or ends, as at position 5.
		assertEquals(0, types[0]);
		assertEquals(-2, types[4]);
		assertEquals(-1, types[5]);
		assertEquals(1, types[6]);
		assertEquals(-2, types[8]);
		assertEquals(0, types[10]);
		assertEquals(3, types[20]);
		assertEquals(-2, types[25]);
		assertEquals(4, types[40]);
		assertEquals(-2, types[41]);
		// link starts first, then their ends, in step
		assertArrayEquals(new short[] { 20, 30, 25, 35 }, (short[]) call(markup, "getLinkIds"));
		assertEquals((short) 2, call(markup, "getLinkCount"));
		// linkUps comes back as Integers in the order it was given.
		assertArrayEquals(new Integer[] { 7, 9 }, (Integer[]) call(markup, "getLinkUps"));
		// the markup is taken out of the table, so it does not go out with the next request
		assertEquals(1, data.size());
	}

	/**
	 * The width is given in characters and turned into pixels as the width of the text's first
	 * width characters in small bold proportional font, so a line of exactly that many characters
	 * fits. getOffset's values are compared with strings such as "11".
	 */
	static Object[] wrap(String text, int width) throws Exception {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Object wrapper = appClass("unnamed.WordWrapEnumerator").getConstructor(Font.class, String.class, int.class)
				.newInstance(font, text, font.stringWidth(text.substring(0, width)));
		Vector lines = new Vector(), offsets = new Vector();
		while ((Boolean) call(wrapper, "hasMoreElements")) {
			lines.addElement(call(wrapper, "nextElement"));
			offsets.addElement(call(wrapper, "getOffset"));
		}
		return new Object[] { lines.toArray(), offsets.toArray() };
	}

	@Test
	public void wordWrapBreaksAtTheLastSpaceThatFitsAndAtNewlines() throws Exception {
		// "alpha beta" is 10 characters and fits exactly. The break falls on the space at index
		// 10, so the next line starts at 11, and after "gamma" the offset is the text's length,
		// 16.
		Object[] wrapped = wrap("alpha beta gamma", 10);
		assertArrayEquals(new Object[] { "alpha beta", "gamma" }, (Object[]) wrapped[0]);
		// the offset is where the next line starts: the space at the break is skipped
		assertArrayEquals(new Object[] { "11", "16" }, (Object[]) wrapped[1]);

		// a last line of one character, and a text of one character
		assertArrayEquals(new Object[] { "alpha beta", "g" }, (Object[]) wrap("alpha beta g", 10)[0]);
		assertArrayEquals(new Object[] { "g" }, (Object[]) wrap("g", 1)[0]);

		// The newline at index 2 ends the first line, so the next line starts at 3. "cd ef" fits
		// in 8 characters and ends at the text's length, 8.
		wrapped = wrap("ab\ncd ef", 8);
		assertArrayEquals(new Object[] { "ab", "cd ef" }, (Object[]) wrapped[0]);
		assertArrayEquals(new Object[] { "3", "8" }, (Object[]) wrapped[1]);
	}

	@Test
	public void paginateGivesNineAndMoreOnlyWhenMoreFollow() throws Exception {
		Vector names = new Vector();
		for (int i = 0; i < 20; i++) {
			names.addElement("n" + i);
		}
		// Page p starts at name 9·p: page 1 of 20 gives n9 to n17 plus More..., and page 2 gives
		// the last two with no More....
		Class<?> screen = appClass("unnamed.BaseScreen");
		assertArrayEquals(new String[] { "n9", "n10", "n11", "n12", "n13", "n14", "n15", "n16", "n17", "More..." },
				(String[]) call(screen, "paginate", names, 1));
		assertArrayEquals(new String[] { "n18", "n19" }, (String[]) call(screen, "paginate", names, 2));
		// With exactly nine names, page 0 holds all nine with no More..., and page 1 is empty.
		names.setSize(9);
		assertEquals(9, ((String[]) call(screen, "paginate", names, 0)).length);
		assertEquals(0, ((String[]) call(screen, "paginate", names, 1)).length);
	}
}
