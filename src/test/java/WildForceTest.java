/*
 * Holds FIRE with the ship at level 2 or above until charge reaches exactly 420. It then releases
 * FIRE and checks that the ship becomes enraged while the charge drains.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WildForceTest {
	@Test
	public void heldFireAtLevelTwoChargesAndReleaseEnrages() {
		Phone.newGame();
		Phone.canvas.lives = 99;
		Ship ship = Phone.ship();
		int fire = Phone.key(Canvas.FIRE);
		// Pressed without a release, so the key stays held through the wait.
		Phone.canvas.keyPressed(fire);
		// A lost ship comes back at level 0, so the level is raised again for the new one.
		Phone.waitFor("charged to 420", 20000, () -> {
			if (ship.level < 2) {
				ship.advanceLevel();
				ship.advanceLevel();
			}
			// Needs charge to equal 420 exactly at a poll, not just pass it.
			return ship.charge == 420;
		});
		Phone.canvas.keyReleased(fire);
		Phone.waitFor("enraged", 1000, () -> ship.enraged);
		int charge = ship.charge;
		// Charge must fall within a second while enraged stays true.
		Phone.waitFor("charge drains", 1000, () -> ship.charge < charge);
		assertTrue(ship.enraged);
	}
}
