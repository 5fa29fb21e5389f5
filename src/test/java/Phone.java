/*
 * Runs the game under MicroEmulator's headless host on a daemon thread. The tests drive it from
 * the test thread by calling the canvas's key handlers and polling static game state. start runs
 * once per JVM, because canvas is static, so every test class shares one MIDlet and its state. A
 * test must reach the screen it needs with startToMenu or newGame before pressing keys. Waits poll
 * every 5 ms and fail with an AssertionError that names the gameState they saw.
 */
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet in MicroEmulator inside the test JVM, as its host would, and presses keys on
 * the canvas that the MIDlet shows.
 */
public class Phone {
	/**
	 * The left soft key's code as the canvas receives it.
	 */
	public static final int SOFT_LEFT = -6;

	public static GameCanvas canvas;

	public static void start() {
		// Later calls reuse the MIDlet already running.
		if (canvas != null)
			return;
		// --rms memory keeps record stores in memory; the daemon flag lets the JVM exit while the
		// host thread still runs.
		Thread host = new Thread() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "UwanFighter" });
			}
		};
		host.setDaemon(true);
		host.start();
		// Waits for state 8 and then polls until the display shows the game canvas.
		await(8, 10000);
		while (canvas == null) {
			GameCanvas.sleepMillis(5);
			canvas = (GameCanvas) UwanFighter.display.getCurrent();
		}
	}

	/** Starts the MIDlet, unless this JVM has done so, and waits for the main menu. */
	public static void startToMenu() {
		start();
		await(1, 15000);
	}

	/** Waits until gameState is state; fails after timeoutMs. */
	public static void await(int state, long timeoutMs) {
		waitFor("state " + state, timeoutMs, () -> UwanFighter.gameState == state);
	}

	/** Waits until the screen loop of state has stepped scrollOffset twice while gameState stays there. */
	public static void awaitScreenLoop(int state) {
		// One-element arrays let the lambda keep its counters between polls.
		int[] last = { UwanFighter.scrollOffset }, steps = { 0 };
		waitFor("loop of state " + state, 2000, () -> {
			if (UwanFighter.gameState != state)
				throw new AssertionError("state " + state + " left for " + UwanFighter.gameState);
			if (UwanFighter.scrollOffset != last[0]) {
				last[0] = UwanFighter.scrollOffset;
				steps[0]++;
			}
			// Two changes prove the loop has run while in this state, not just that a value was
			// set on entry.
			return steps[0] >= 2;
		});
	}

	/** Polls condition until it holds; fails after timeoutMs. */
	public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		// The condition is checked before the clock, so a condition already true returns at once,
		// even with a timeout of 0.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError(what + " not reached, gameState " + UwanFighter.gameState);
			GameCanvas.sleepMillis(5);
		}
	}

	/** Chooses New Game from the main menu and waits for play. */
	public static void newGame() {
		startToMenu();
		pressAction(Canvas.FIRE);
		startPlay();
	}

	/** Waits until a stage has loaded and play has started. */
	public static void startPlay() {
		await(5, 1000);
		// First waits for loading to begin, so that a false isLoading left over from before the
		// stage load is not taken for its end.
		waitFor("loading", 5000, () -> (Boolean) field(canvas, "isLoading"));
		waitFor("play", 10000, () -> !(Boolean) field(canvas, "isLoading"));
	}

	public static UwanFighter midlet() {
		return (UwanFighter) MIDletBridge.getCurrentMIDlet();
	}

	/** Reads a field that the game keeps private; owner is a Class for a static field. */
	public static Object field(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			// A null receiver reads the static field.
			return f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static Ship ship() {
		return (Ship) field(GameCanvas.class, "player");
	}

	public static int key(int gameAction) {
		return canvas.getKeyCode(gameAction);
	}

	public static void press(int keyCode) {
		// The handlers run on the test thread; a press is a down and an immediate up.
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	public static void pressAction(int gameAction) {
		press(key(gameAction));
	}

	/** Moves the main menu cursor from New Game down to item and selects it with FIRE. */
	public static void chooseMenuItem(int item) {
		for (int i = 0; i < item; i++)
			pressAction(Canvas.DOWN);
		pressAction(Canvas.FIRE);
	}
}
