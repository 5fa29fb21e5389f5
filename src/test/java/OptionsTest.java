/*
 * Turns sound on in Options and leaves through Back and Quit. It then shows that quitting saved
 * the setting by clearing it and reading it back from RecordStorage. It assumes the MIDlet starts
 * with sound off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OptionsTest {
	@Test
	public void soundToggledInOptionsIsSavedByQuitAndReadBack() {
		Phone.startToMenu();
		assertEquals(0, GameCanvas.soundOn);
		Phone.chooseMenuItem(1);
		Phone.await(3, 1000);
		Phone.awaitScreenLoop(3);
		// FIRE on the first Options line toggles soundOn from 0 to 1.
		Phone.pressAction(Canvas.FIRE);
		assertEquals(1, GameCanvas.soundOn);
		// These keys and the soft key must leave the setting as it is.
		Phone.pressAction(Canvas.LEFT);
		Phone.pressAction(Canvas.RIGHT);
		Phone.press(Phone.SOFT_LEFT);
		Phone.pressAction(Canvas.FIRE);
		assertEquals(1, GameCanvas.soundOn);

		Phone.pressAction(Canvas.DOWN); // Back
		Phone.pressAction(Canvas.FIRE);
		Phone.await(1, 1000);

		// Quit: the cursor is still on Options; UP twice wraps from New Game to Quit.
		Phone.pressAction(Canvas.UP);
		Phone.pressAction(Canvas.UP);
		Phone.pressAction(Canvas.FIRE);
		// State 10 is the quit path; exiting shows the MIDlet is closing.
		Phone.await(10, 1000);
		assertTrue(UwanFighter.exiting);

		// Cleared in memory, so the 1 read next must come from the store written on quit.
		GameCanvas.soundOn = 0;
		RecordStorage.loadSettings();
		assertEquals(1, GameCanvas.soundOn);
	}
}
