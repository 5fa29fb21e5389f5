/*
 * Checks in live play that a bomb costs one bomb, clears every enemy bullet and hurts an enemy
 * within its ring. It then checks that an item dropped onto the ship raises its level.
 * Enemy-bullet slots and item slots are read from GameCanvas's private arrays through Phone.field.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ItemsAndBombsTest {
	/**
	 * True once no slot in the private enemyState array is ENEMY_ACTIVE.
	 */
	private static boolean noEnemyBullets() {
		short[] state = (short[]) Phone.field(GameCanvas.class, "enemyState");
		for (int i = 0; i < state.length; i++)
			if (state[i] == GameCanvas.ENEMY_ACTIVE)
				return false;
		return true;
	}

	@Test
	public void pickedItemRaisesLevelAndBombClearsBulletsAndHurtsEnemiesInItsRing() {
		Phone.newGame();
		Phone.canvas.lives = 99;
		Ship ship = Phone.ship();

		// The enemy sits below the ship, out of the way of its shots, and inside the ring.
		for (int i = 0; i < 5; i++)
			GameCanvas.spawnEnemyBullet(GameCanvas.cameraX + 10 + i * 5, GameCanvas.cameraY + 20, GameCanvas.cameraX + 10, GameCanvas.cameraY + 40, 0, 0, 0);
		// Placing the sprite 20 pixels below the ship keeps it out of the ship's shots, so only
		// the bomb can hurt it.
		EffectSprite inRing = new EffectSprite(ship, ship.posX, ship.posY + 20);
		UwanFighter.enemyLists[0].addElement(inRing);
		int bombs = ship.bombs;
		Phone.press('#');
		assertEquals(bombs - 1, ship.bombs);
		Phone.waitFor("enemy bullets cleared", 1000, ItemsAndBombsTest::noEnemyBullets);
		// A state other than 100 is taken as the sign that the bomb reached it.
		Phone.waitFor("enemy in the ring hurt", 2000, () -> inRing.state != 100);

		// With three bombs held only upgrade items drop.
		ship.bombs = 3;
		// All item slots are freed, because spawnItem places at most four items and earlier play
		// may have used them.
		Arrays.fill((int[]) Phone.field(GameCanvas.class, "itemActive"), 0);
		int level = ship.level;
		// Spawned on the ship's position, the item is picked up at once.
		GameCanvas.spawnItem(ship.posX, ship.posY);
		Phone.waitFor("item picked up", 1000, () -> ship.level == level + 1);
	}
}
