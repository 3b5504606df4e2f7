/*
 * Chooses Exit, waits until the screen's dialogShown field reads true, runs the given answer, and
 * then waits until the current MIDlet is no longer the driver's viewer.
 */
package mobi.calrero;

import static mobi.calrero.AppDriver.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Yes to the exit prompt ends the MIDlet; FIRE while asked does too (ExitByFireTest). */
public class ExitTest {

	@BeforeClass
	public static void startApp() throws Exception {
		start();
	}

	static void exitsAfter(Runnable answer) throws Exception {
		command("Exit");
		await("the prompt", () -> (Boolean) fieldOf(screen(), "dialogShown"));
		answer.run();
		await("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != AppDriver.viewer);
	}

	@Test
	public void yesExits() throws Exception {
		exitsAfter(() -> {
			try {
				command("Yes");
			} catch (Exception e) {
				// A Runnable cannot throw checked exceptions, so a failing command is rethrown as
				// an AssertionError and fails the test.
				throw new AssertionError(e);
			}
		});
	}
}
