/*
 * Checks that start-up shows state 9 before the main menu, state 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartUpTest {
	@Test
	public void splashThenLogoThenMainMenu() {
		Phone.start();
		assertNotNull(Phone.canvas);
		Phone.await(9, 5000);
		Phone.await(1, 5000);
		assertEquals(1, UwanFighter.gameState);
	}
}
