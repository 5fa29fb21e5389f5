/*
 * Opens the fourth main-menu item, state 14, and checks that '*' returns to the menu.
 */
import org.junit.Test;

public class InstructionTest {
	@Test
	public void instructionOpensAndAnyKeyReturns() {
		Phone.startToMenu();
		Phone.chooseMenuItem(3);
		Phone.await(14, 1000);
		Phone.awaitScreenLoop(14);
		Phone.press('*');
		Phone.await(1, 1000);
	}
}
