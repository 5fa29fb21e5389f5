/*
 * Calls game routines directly with the MIDlet idle in its menu and pins their rules. The rules
 * covered are high-score sorting, saving and loading, enemy-bullet slots, off-screen and hit
 * edges, boss and base behaviour, the item limit and reading stage tables. Each test sets the
 * shared static arrays it uses, and several clear them after, because all test classes share one
 * MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, with the MIDlet idle in its main menu. */
public class RulesTest {
	/**
	 * The table is restored here rather than relied on, since other tests change it.
	 */
	private static final int[] DEFAULT_SCORES = { 10000, 9000, 8000, 7000, 6000, 5000, 4000, 3000, 2000, 1000 };

	@BeforeClass
	public static void startIdle() {
		Phone.startToMenu();
		// resetLevel is called once before these tests.
		Phone.canvas.resetLevel();
	}

	@Test
	public void sortMovesANewEntryAboveEqualScoresAndReturnsItsRank() {
		// The new 8000 at index 9 moves above the existing 8000 at index 2, so its rank is 2 and
		// its name moves with it. The last entry, 1000, drops off.
		System.arraycopy(DEFAULT_SCORES, 0, GameCanvas.highScores, 0, 10);
		GameCanvas.highScores[9] = 8000;
		GameCanvas.nameLetters1[9] = 20;
		assertEquals(2, GameCanvas.sortHighScores());
		assertEquals(20, GameCanvas.nameLetters1[2]);
		assertArrayEquals(new int[] { 10000, 9000, 8000, 8000, 7000, 6000, 5000, 4000, 3000, 2000 }, GameCanvas.highScores);

		// A score lower than all others stays at index 9 and ranks 9.
		GameCanvas.highScores[9] = 500;
		assertEquals(9, GameCanvas.sortHighScores());
		assertEquals(500, GameCanvas.highScores[9]);
	}

	@Test
	public void settingsAndRankingAreSavedAndLoaded() throws Exception {
		GameCanvas.soundOn = 1;
		GameCanvas.savedSetting = 2;
		RecordStorage.saveSettings();
		GameCanvas.soundOn = 0;
		GameCanvas.savedSetting = 0;
		RecordStorage.loadSettings();
		assertEquals(1, GameCanvas.soundOn);
		assertEquals(2, GameCanvas.savedSetting);

		// Loading from a deleted store leaves the values in memory as they were.
		RecordStore.deleteRecordStore("SETTING");
		RecordStorage.loadSettings();
		assertEquals("a missing store keeps the values", 1, GameCanvas.soundOn);

		// Each array gets its own values, so loading into the wrong array would fail the checks.
		for (int i = 0; i < 10; i++) {
			GameCanvas.highScores[i] = 5000 - i * 100;
			GameCanvas.rankMarks[i] = i % 5;
			GameCanvas.nameLetters1[i] = 10 + i;
			GameCanvas.nameLetters2[i] = 20 + i;
			GameCanvas.nameLetters3[i] = 35 - i;
		}
		int[][] saved = { GameCanvas.highScores.clone(), GameCanvas.rankMarks.clone(), GameCanvas.nameLetters1.clone(),
				GameCanvas.nameLetters2.clone(), GameCanvas.nameLetters3.clone() };
		RecordStorage.saveRanking();
		int[][] live = { GameCanvas.highScores, GameCanvas.rankMarks, GameCanvas.nameLetters1, GameCanvas.nameLetters2, GameCanvas.nameLetters3 };
		for (int[] values : live)
			Arrays.fill(values, 0);
		RecordStorage.loadRanking();
		for (int i = 0; i < live.length; i++)
			assertArrayEquals(saved[i], live[i]);
	}

	@Test
	public void enemyBulletsDropWhenAllSlotsAreBusyAndAZeroAxisStillMoves() {
		short[] state = (short[]) Phone.field(GameCanvas.class, "enemyState");
		short[] startX = (short[]) Phone.field(GameCanvas.class, "enemyStartX");
		Arrays.fill(state, (short) GameCanvas.ENEMY_INACTIVE);
		// Spawns go into slots in order; once all are busy the rest replace nothing, so slot i
		// keeps start x i.
		for (int i = 0; i < 51; i++)
			GameCanvas.spawnEnemyBullet(i, 0, i, 100, 0, 2, 0);
		for (int i = 0; i < state.length; i++) {
			assertEquals(GameCanvas.ENEMY_ACTIVE, state[i]);
			assertEquals(i, startX[i]);
		}

		Arrays.fill(state, (short) GameCanvas.ENEMY_INACTIVE);
		// Start and target are the same point, yet the bullet still gets steps of 128 on both axes
		// and a duration of 181.
		GameCanvas.spawnEnemyBullet(10, 10, 10, 10, 0, 2, 0);
		assertEquals(128, ((short[]) Phone.field(GameCanvas.class, "enemyDx"))[0]);
		assertEquals(128, ((short[]) Phone.field(GameCanvas.class, "enemyDy"))[0]);
		assertEquals(181, ((short[]) Phone.field(GameCanvas.class, "enemyDuration"))[0]);
		Arrays.fill(state, (short) GameCanvas.ENEMY_INACTIVE);
	}

	@Test
	public void anObjectTouchingAnEdgeIsOnScreen() {
		// With the camera at 0 and size 10, positions from -5 to 133 on either axis count as on
		// screen; -6 and 134 are off.
		GameCanvas.cameraX = 0;
		GameCanvas.cameraY = 0;
		assertFalse(GameCanvas.isOffScreen(50, 133, 10, 10));
		assertTrue(GameCanvas.isOffScreen(50, 134, 10, 10));
		assertFalse(GameCanvas.isOffScreen(50, -5, 10, 10));
		assertTrue(GameCanvas.isOffScreen(50, -6, 10, 10));
		assertFalse(GameCanvas.isOffScreen(133, 50, 10, 10));
		assertTrue(GameCanvas.isOffScreen(134, 50, 10, 10));
		assertFalse(GameCanvas.isOffScreen(-5, 50, 10, 10));
		assertTrue(GameCanvas.isOffScreen(-6, 50, 10, 10));
	}

	@Test
	public void touchingEdgesHitAndTheLastHitKills() {
		// Calls take 60 as the first argument, then x and y. Shot x spans 0..4 and y 0..0, against
		// the box 93..107 around 100. At x 108 the shot starts past 107, at 88 it ends at 92, and
		// y 108 is past 107. At x 107 or 89 and y 107 the edges touch.
		Missile2 enemy = new Missile2(null, 100, 100, 0); // box -7..7, health 100
		int[] shot = { 0, 4, 0, 0 };
		assertFalse(enemy.hitTest(60, 108, 100, shot));
		assertFalse(enemy.hitTest(60, 88, 100, shot));
		assertFalse(enemy.hitTest(60, 100, 108, shot));
		assertTrue(enemy.hitTest(60, 107, 100, shot));
		// A first hit of 60 against health 100 leaves state 100.
		assertEquals(100, enemy.state);
		assertTrue(enemy.hitTest(60, 89, 107, shot));
		// A second hit of 60 uses up the health and state becomes 101.
		assertEquals(101, enemy.state);
	}

	@Test
	public void aRestingBaseTakesOnlyABombsHit() {
		// The last argument false builds a resting base with health 2000.
		PatternSprite base = new PatternSprite(null, 100, 100, false);
		int[] shot = { -4, 4, -4, 4 };
		assertFalse(base.hitTest(300, 100, 100, shot));
		assertEquals(2000, base.health);
		// With first argument 101 the hit lands and health drops by that amount: 2000 - 101 =
		// 1899.
		assertTrue(base.hitTest(101, 100, 100, shot));
		assertEquals(1899, base.health);
	}

	@Test
	public void aFreshBossKeepsItsFirstStageAfterItsFirstStep() {
		Boss boss = new Boss(Phone.canvas, Phone.ship(), 125, 100, Phone.midlet());
		GameCanvas.frameCounter = 0;
		// Two steps, frame 0 then frame 1000, must leave the boss's private stage at 0.
		boss.update(0, 0);
		GameCanvas.frameCounter = 1000;
		boss.update(0, 0);
		assertEquals(0, Phone.field(boss, "stage"));
	}

	@Test
	public void atMostFourItemsAreOut() {
		int[] active = (int[]) Phone.field(GameCanvas.class, "itemActive");
		Arrays.fill(active, 0);
		// Six spawns leave exactly four item slots in use.
		for (int i = 0; i < 6; i++)
			GameCanvas.spawnItem(50, 50);
		int out = 0;
		for (int i = 0; i < active.length; i++)
			if (active[i] != 0)
				out++;
		assertEquals(4, out);
		Arrays.fill(active, 0);
	}

	@Test
	public void aShortStageTableLeavesTheRestEmpty() {
		UwanFighter midlet = Phone.midlet();
		// With 25 entries a row, bytes 1..25 fill row 0 and bytes 26..30 fill row 1 at indices
		// 0..4. Everything after is 0, down to row 299.
		midlet.loadStage(3); // src/test/resources/stage3.enemy holds the bytes 1..30
		assertEquals(1, midlet.stageEnemies[0][0]);
		assertEquals(25, midlet.stageEnemies[0][24]);
		assertEquals(30, midlet.stageEnemies[1][4]);
		assertEquals(0, midlet.stageEnemies[1][5]);
		assertEquals(0, midlet.stageEnemies[299][24]);
	}
}
