/*
 * Five DOWN presses over five items bring the cursor back to New Game, so the soft key starts a
 * game with 3 lives.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {
	@Test
	public void downWrapsOverFiveItemsAndSoftKeySelectsNewGame() {
		Phone.startToMenu();
		Phone.awaitScreenLoop(1);
		for (int i = 0; i < 5; i++)
			Phone.pressAction(Canvas.DOWN);
		Phone.press(Phone.SOFT_LEFT);
		Phone.await(5, 1000);
		assertEquals(3, Phone.canvas.lives);
	}
}
