/*
 * Runs ExitTest's exit sequence with a FIRE key press as the answer to the prompt, after starting
 * the app once.
 */
package mobi.calrero;

import static mobi.calrero.AppDriver.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExitByFireTest {

	@BeforeClass
	public static void startApp() throws Exception {
		start();
	}

	@Test
	public void fireWhileAskedExits() throws Exception {
		ExitTest.exitsAfter(() -> key(FIRE));
	}
}
