/*
 * Plays a game to its end and checks the high-score table. gameOverWith loses the last ship and
 * waits for state 13, then sets the score before state 7 judges it. One test enters a name with
 * DOWN and FIRE and leaves with the soft key. It then checks the rank and what RecordStorage reads
 * back. The other checks that a score below the tenth skips name entry and leaves the table
 * unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameOverTest {
	/** Plays until the last ship is lost and ends the game on score. */
	private static void gameOverWith(int score) {
		Phone.newGame();
		// With no lives left, the next loss of the ship ends the game.
		Phone.canvas.lives = 0;
		Phone.await(13, 60000);
		// The score is set only after state 13 is reached, so play can no longer change it before
		// state 7 ranks it.
		GameCanvas.score = score;
		Phone.await(7, 5000);
	}

	@Test
	public void scoreAboveTheTenthIsNamedSavedAndRanked() {
		gameOverWith(2500);
		Phone.pressAction(Canvas.DOWN); // B
		Phone.pressAction(Canvas.FIRE);
		Phone.pressAction(Canvas.DOWN); // C
		Phone.pressAction(Canvas.FIRE);
		Phone.pressAction(Canvas.FIRE);
		Phone.press(Phone.SOFT_LEFT); // the name is done: the soft key leaves too
		Phone.await(1, 5000);
		// 2500 falls between the ninth entry, 3000, and 2000, so it takes index 8 and pushes 2000
		// to index 9.
		assertEquals(2500, GameCanvas.highScores[8]);
		assertEquals(2000, GameCanvas.highScores[9]);

		// The entry is blanked in memory first, so the values checked next can only come from
		// storage.
		GameCanvas.highScores[8] = 0;
		GameCanvas.nameLetters1[8] = GameCanvas.nameLetters2[8] = GameCanvas.nameLetters3[8] = 10;
		RecordStorage.loadRanking();
		assertEquals(2500, GameCanvas.highScores[8]);
		// One DOWN takes the first letter from 10 to 11, and one more takes the second to 12; the
		// third FIRE keeps 12.
		assertArrayEquals(new int[] { 11, 12, 12 }, new int[] { GameCanvas.nameLetters1[8], GameCanvas.nameLetters2[8], GameCanvas.nameLetters3[8] });
	}

	@Test
	public void scoreUnderTheTenthGetsNoNameEntry() {
		int[] before = (int[]) GameCanvas.highScores.clone();
		gameOverWith(GameCanvas.highScores[9] - 1);
		Phone.press(Phone.SOFT_LEFT);
		// No wait is needed: the soft key reaches the menu, state 1, before press returns.
		assertEquals(1, UwanFighter.gameState);
		assertArrayEquals(before, GameCanvas.highScores);
	}
}
