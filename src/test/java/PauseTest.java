/*
 * Pauses play in three ways: the soft key, the canvas's hideNotify and the MIDlet's pauseApp. It
 * checks that Continue resumes and that Back leaves through state 12 to the menu.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {
	@Test
	public void softKeyPausesContinueResumesBackReachesMenuAndHostPauses() {
		Phone.newGame();
		Phone.canvas.lives = 99;
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.canvas.isPaused);
		Phone.press(Phone.SOFT_LEFT); // Continue
		assertFalse(Phone.canvas.isPaused);

		// hideNotify is called as the host would call it when the canvas is hidden.
		Phone.canvas.hideNotify();
		assertTrue(Phone.canvas.isPaused);
		// Two DOWN presses move from Continue to Back, the third pause item.
		Phone.pressAction(Canvas.DOWN);
		Phone.pressAction(Canvas.DOWN);
		Phone.pressAction(Canvas.FIRE); // Back
		Phone.await(12, 1000);
		Phone.await(1, 5000);

		Phone.newGame();
		assertFalse(Phone.canvas.isPaused);
		// pauseApp on the running MIDlet must also pause the canvas.
		Phone.midlet().pauseApp();
		assertTrue(Phone.canvas.isPaused);
	}
}
