package mobi.calrero;

import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Drives the MIDlet as MicroEmulator runs it (headless, in this JVM, under its own class loader)
 * against the stand-in server of stubs/, started here on a free port. The app's classes are
 * reached through the app's loader and reflection: a class named here directly would be a second
 * copy.
 */
public final class AppDriver {

	/**
	 * STAR and POUND are the character codes of '*' and '#'.
	 */
	public static final int UP = -1, DOWN = -2, FIRE = -5, STAR = 42, POUND = 35;

	static Process server;
	static ClassLoader app;
	static Object viewer;
	/** The screen on which the last key, command or page was given: awaited screens are new ones. */
	static Displayable before;
	/**
	 * One log per test JVM, named by its process id, so runs side by side do not write the same
	 * file.
	 */
	static File serverLog = new File("target/stand-in-" + ProcessHandle.current().pid() + ".log");

	/** Starts the stand-in and the MIDlet, and waits for the main menu. */
	public static void start() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String java = System.getProperty("java.home") + "/bin/java";
		server = new ProcessBuilder(java, "stubs/ContentServer.java", "" + port, "stubs/data.txt")
				.redirectErrorStream(true).redirectOutput(serverLog).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Polls until a connection is accepted, since the process starts before it listens.
		await("the stand-in listens", () -> {
			try (Socket s = new Socket("localhost", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		Headless.main(new String[] { "mobi.calrero.MobiViewer" });
		// The first ItemListCanvas shown is taken to be the main menu.
		await("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() != null && screenClass().equals("ItemListCanvas"));
		viewer = MIDletBridge.getCurrentMIDlet();
		// appClass loads through this loader, so the statics it reaches are the ones the running
		// MIDlet uses.
		app = viewer.getClass().getClassLoader();
		strings().put("url", "http://localhost:" + port + "/mobi");
	}

	static Hashtable strings() throws Exception {
		return (Hashtable) staticField("unnamed.StringResources", "strings");
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable screen() {
		// Before the MIDlet starts there is no access or display, and screen gives null.
		boolean started = MIDletBridge.getMIDletAccess() != null && display() != null;
		return started ? display().getCurrent() : null;
	}

	public static String screenClass() {
		Displayable d = screen();
		return d == null ? "" : d.getClass().getSimpleName();
	}

	/** The current screen object of the router (a BaseScreen of the app). */
	public static Object router() throws Exception {
		return staticField("mobi.calrero.ScreenRouter", "currentScreen");
	}

	public static Hashtable params() throws Exception {
		return (Hashtable) call(viewer, "getHashtable");
	}

	/** Presses a digit key, which chooses that row of a list. */
	public static void digit(int d) {
		// digit(3) sends 51, the key code of '3'.
		key('0' + d);
	}

	public static void key(int code) {
		// Recorded so that awaits accept only a screen object other than this one.
		before = screen();
		display().keyPressed(code);
		display().keyReleased(code);
	}

	/** Presses the current screen's command with this label. */
	public static void command(String label) throws Exception {
		Displayable d = screen();
		before = d;
		Vector commands = (Vector) call(d, "getCommands");
		for (Object c : commands) {
			if (((Command) c).getLabel().equals(label)) {
				display().commandAction((Command) c, d);
				return;
			}
		}
		fail("no command " + label + " on " + d + ", only " + labels(d));
	}

	public static String labels(Displayable d) throws Exception {
		StringBuilder b = new StringBuilder();
		for (Object c : (Vector) call(d, "getCommands")) {
			b.append(((Command) c).getLabel()).append(';');
		}
		return b.toString();
	}

	/** The rows of the list on screen, as drawn ("1. name"). */
	public static String[] items() throws Exception {
		// A list with no items reads as no rows.
		String[] items = (String[]) field(screen(), "items");
		String[] rows = new String[items == null ? 0 : items.length];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = items[i].trim();
		}
		return rows;
	}

	/** Waits until a list whose first row is this one is shown. */
	public static void awaitList(String firstRow) {
		await("a list starting with " + firstRow, () -> {
			try {
				// A new list is required, so the same list still on screen does not count even
				// when its first row matches.
				return screen() != before && screenClass().equals("ItemListCanvas") && items().length > 0 && items()[0].equals(firstRow);
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Waits until a record (TextViewer) with this title is shown. */
	public static void awaitRecord(String title) {
		await("the record " + title, () -> {
			try {
				return screen() != before && screenClass().equals("TextViewer") && title.equals(field(screen(), "heading"));
			} catch (Exception e) {
				return false;
			}
		});
	}

	public static void awaitScreen(String className) {
		await("a new " + className + " on screen", () -> screen() != before && screenClass().equals(className));
	}

	/** Runs the job on the emulator's event thread, after the events queued before it, and waits. */
	public static void onEventThread(Callable<?> job) throws Exception {
		FutureTask<?> task = new FutureTask<>(job);
		// callSerially queues the job behind pending events; get throws if it has not run within
		// 20 seconds.
		display().getDisplay().callSerially(task);
		task.get(20, TimeUnit.SECONDS);
	}

	/**
	 * The strings that the current canvas draws inside its clip, in order, as it paints itself now;
	 * an image drawn is written as [image].
	 */
	public static String drawn() throws Exception {
		Displayable canvas = screen();
		J2SEMutableImage image = new J2SEMutableImage(canvas.getWidth(), canvas.getHeight());
		StringBuilder text = new StringBuilder();
		Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
		awt.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		J2SEDisplayGraphics g = new J2SEDisplayGraphics(awt, image) {
			@Override
			public void drawString(String s, int x, int y, int anchor) {
				// Only strings whose line overlaps the clip vertically are counted, but all are
				// still drawn.
				if (y < getClipY() + getClipHeight() && y + getFont().getHeight() > getClipY()) {
					text.append(s);
				}
				super.drawString(s, x, y, anchor);
			}

			@Override
			public void drawImage(javax.microedition.lcdui.Image img, int x, int y, int anchor) {
				text.append("[image]");
				super.drawImage(img, x, y, anchor);
			}
		};
		onEventThread(() -> call(canvas, "paint", g));
		return text.toString();
	}

	/** The error message the current canvas draws, or null. */
	public static String errorShown() throws Exception {
		return (String) params().get("errorMessage");
	}

	/** Chooses the data's title the way TitlesScreen.selectItem does, and opens its first page. */
	public static void chooseTitle() throws Exception {
		// as after the menu's Titles entry, which clears the way back
		call(viewer, "clearBackForms");
		Object title = newTitle("1", "Field Guide to Trees");
		call(router(), "showTitle", title);
		open("mainPage1.mobi");
		awaitList("1. Broadleaf trees");
	}

	public static Object newTitle(String id, String name) throws Exception {
		Object title = appClass("unnamed.TitleInfo").getDeclaredConstructor().newInstance();
		setField(title, "titleId", id);
		setField(title, "title", name);
		setField(title, "searchDataTag", "Go to Word/Phrase");
		setField(title, "searchTitlesTag", "Go to Content");
		setField(title, "locale", "en");
		return title;
	}

	/** Opens a page of the app as a chosen menu or list entry does. */
	public static void open(String page) throws Exception {
		before = screen();
		// As CategoriesScreen.selectItem does: the page goes under "next" and the viewer runs on a
		// new thread.
		params().put("next", page);
		new Thread((Runnable) viewer).start();
	}

	public static String log() throws Exception {
		return new String(java.nio.file.Files.readAllBytes(serverLog.toPath()));
	}

	public static Class<?> appClass(String name) throws Exception {
		// Initialised through the app's loader, so its static fields are the app's own.
		return Class.forName(name, true, app);
	}

	public static Object staticField(String cls, String name) throws Exception {
		return field(appClass(cls), null, name);
	}

	public static void setStatic(String cls, String name, Object value) throws Exception {
		Field f = appClass(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** field, for use in conditions: fails the test on a reflection error. */
	public static Object fieldOf(Object o, String name) {
		try {
			return field(o, name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static Object field(Object o, String name) throws Exception {
		return field(o.getClass(), o, name);
	}

	static Object field(Class<?> c, Object o, String name) throws Exception {
		// Walks up the superclasses, so fields declared in a screen's base classes are found from
		// a subclass instance.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static void setField(Object o, String name, Object value) throws Exception {
		// Unlike field, this looks only in the object's own class.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	public static Object call(Object o, String name, Object... args) throws Exception {
		// The first method with this name and number of arguments is called; a Class given as the
		// target means a static call.
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(o instanceof Class ? null : o, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static void await(String what, BooleanSupplier condition) {
		// Fails after 20 seconds, naming the screen, its commands and any alert text.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				String commands;
				try {
					commands = screen() == null ? "" : labels(screen());
					if (screen() instanceof javax.microedition.lcdui.Alert) {
						commands += " " + ((javax.microedition.lcdui.Alert) screen()).getString();
					}
				} catch (Exception e) {
					commands = e.toString();
				}
				fail("timed out waiting until " + what + "; screen: " + screenClass() + " with commands " + commands);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait without failing.
				return;
			}
		}
	}
}
