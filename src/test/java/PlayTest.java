/*
 * Starts a game and checks that stage 0 spawns enemies from its table, that the camera climbs and
 * that shooting scores while play stays in state 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
	@Test
	public void newGameSpawnsStageZeroAndShotsScore() {
		Phone.newGame();
		assertEquals(0, GameCanvas.stage);
		// Enemies may appear on layer 0 or layer 2.
		Phone.waitFor("enemies spawned from the table", 5000,
				() -> UwanFighter.enemyLists[0].size() + UwanFighter.enemyLists[2].size() > 0);
		int startY = GameCanvas.cameraY;
		Phone.waitFor("a shot destroyed an enemy", 20000, () -> GameCanvas.score > 0);
		// The camera climbs by lowering cameraY.
		assertTrue("camera climbs", GameCanvas.cameraY < startY);
		assertEquals(5, UwanFighter.gameState);
	}
}
