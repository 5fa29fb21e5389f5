/*
 * Opens the third main-menu item, the ranking in state 6, and checks that LEFT returns to the
 * menu.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RankingTest {
	@Test
	public void rankingOpensAndAnyKeyReturns() {
		Phone.startToMenu();
		Phone.chooseMenuItem(2);
		Phone.await(6, 1000);
		Phone.awaitScreenLoop(6);
		Phone.pressAction(Canvas.LEFT);
		Phone.await(1, 1000);
	}
}
