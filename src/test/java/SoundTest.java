/*
 * Turns sound on in Options and starts a new game. It checks that the tone player is playing once
 * the stage has loaded and that the pause soft key stops it.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class SoundTest {
	@Test
	public void toneDataPlaysAtStageStartAndStopsOnPause() {
		Phone.startToMenu();
		Phone.chooseMenuItem(1);
		Phone.await(3, 1000);
		Phone.pressAction(Canvas.FIRE); // sound on
		Phone.pressAction(Canvas.DOWN);
		Phone.pressAction(Canvas.FIRE); // Back
		Phone.await(1, 1000);
		// The cursor is still on Options; one UP returns to New Game.
		Phone.pressAction(Canvas.UP);
		Phone.pressAction(Canvas.FIRE); // New Game
		Phone.startPlay();
		Phone.waitFor("playing", 1000, () -> UwanFighter.sound.getState() == Sound.SOUND_PLAYING);
		Phone.press(Phone.SOFT_LEFT);
		// Read right after the press, so the pause must stop the sound on the key itself.
		assertEquals(Sound.SOUND_STOPPED, UwanFighter.sound.getState());
	}
}
