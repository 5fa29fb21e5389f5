/*
 * Plays all three stages by finding each boss and leaving it one point of health for the ship's
 * shots to finish. After the last boss it checks that the game runs through state 19, then 13,
 * then 7, and that stage is still 2 at name entry.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StagesTest {
	/** Waits for the stage's boss and leaves it one point of health. */
	private static boolean weakenBoss() {
		// Searches every enemy layer.
		for (int layer = 0; layer < UwanFighter.enemyLists.length; layer++) {
			for (int i = 0; i < UwanFighter.enemyLists[layer].size(); i++) {
				Sprite s = (Sprite) UwanFighter.enemyLists[layer].elementAt(i);
				// A sprite counts as the boss if it is a Boss or has at least 30000 maximum
				// health.
				if (s instanceof Boss || s.maxHealth >= 30000) {
					s.health = 1;
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void eachBossLeadsToTheNextStageThenCreditsAndRankingEntry() {
		Phone.newGame();
		Phone.canvas.lives = 99;
		for (int stage = 0; stage < 3; stage++) {
			final int next = stage + 1;
			Phone.waitFor("boss of stage " + stage, 60000, StagesTest::weakenBoss);
			// The third boss leads to the ending, not to a stage change.
			if (next < 3)
				Phone.waitFor("stage " + next, 60000, () -> GameCanvas.stage == next);
		}
		Phone.await(19, 60000);
		Phone.await(13, 30000);
		Phone.await(7, 5000);
		assertEquals(2, GameCanvas.stage);
	}
}
