import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Runs the MIDlet in MicroEmulator's Headless host on the large device, the way MicroEmulator runs
 * it: its own MIDlet class loader, its event queue and its repaint timer. Each test class runs in a
 * JVM of its own. Keys go in through the display as the device sends them, and the MIDlet's fields
 * are read by reflection, since its classes live in the MIDlet class loader.
 */
public abstract class EmulatorHarness {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;
	static final StringBuffer errors = new StringBuffer();
	static MIDlet midlet;

	@BeforeClass
	public static void startMidlet() throws Exception {
		final PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) {
				errors.append((char) b);
				err.write(b);
			}
		}, true));
		Logger.addAppender(new LoggerAppender() {
			public void append(LoggingEvent event) {
				if (event.getLevel() == LoggingEvent.ERROR) {
					errors.append(event.getMessage()).append(' ').append(event.getThrowable()).append('\n');
				}
			}
		});
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "FoosBall_N240_320" });
		waitFor("the game's canvas", new Check() {
			public boolean ok() {
				midlet = MIDletBridge.getCurrentMIDlet();
				return midlet != null && display().getCurrent() == field(midlet, "canvas");
			}
		});
	}

	@Before
	public void clearErrors() {
		errors.setLength(0);
	}

	/** Fails when the MIDlet or the emulator reported an exception since the test began. */
	static void assertNoErrors() {
		String e = errors.toString();
		if (e.indexOf("Exception") >= 0 || e.indexOf("Error") >= 0) {
			fail("errors reported: " + e);
		}
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Object canvas() {
		return field(midlet, "canvas");
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void key(int code) throws Exception {
		DisplayAccess display = display();
		display.keyPressed(code);
		display.keyReleased(code);
		settle();
	}

	/**
	 * Waits until the event queue has run what was put on it so far (or the MIDlet has ended), then
	 * gives the timer time to paint.
	 */
	static void settle() throws Exception {
		final boolean[] ran = { false };
		try {
			Display.getDisplay(midlet).callSerially(new Runnable() {
				public void run() {
					ran[0] = true;
				}
			});
		} catch (NullPointerException ended) {
			if (MIDletBridge.getMIDletContext(midlet) != null) {
				throw ended;
			}
			return; // the MIDlet has ended and its display with it
		}
		waitFor("the event queue", new Check() {
			public boolean ok() {
				return ran[0] || MIDletBridge.getCurrentMIDlet() != midlet;
			}
		});
		Thread.sleep(200);
	}

	static int state() {
		return ((Integer) field(canvas(), "state")).intValue();
	}

	static void waitState(final int state) throws Exception {
		waitFor("state " + state, new Check() {
			public boolean ok() {
				return state() == state;
			}
		});
	}

	/** Walks from the intro to the main menu. */
	static void toMainMenu() throws Exception {
		waitState(7);
		key(FIRE);
		assertEquals(0, state());
	}

	static int intField(Object target, String name) {
		return ((Number) field(target, name)).intValue();
	}

	static Object game() {
		return field(canvas(), "game");
	}

	/** Moves the cursor named by indexField down until it stands on index, then presses FIRE. */
	static void choose(String indexField, int index) throws Exception {
		for (int i = 0; intField(canvas(), indexField) != index; i++) {
			if (i == 8) {
				fail(indexField + " does not reach " + index + " in state " + state() + " with " + current());
			}
			key(DOWN);
		}
		key(FIRE);
	}

	/** From the main menu: Start Game, the mode, the team at index team, and the first layout. */
	static void startMatch(boolean tournament, int team) throws Exception {
		choose("mainMenuIndex", 0);
		assertEquals(21, state());
		if (tournament) {
			key(DOWN);
		}
		key(FIRE);
		assertEquals(3, state());
		for (int i = 0; i < team; i++) {
			key(RIGHT);
		}
		key(FIRE);
		assertEquals(22, state());
		key(FIRE);
		assertEquals(23, state());
		key(FIRE);
		assertEquals(11, state());
	}

	/** Ends a tournament match through the pause menu with the given goals, at the submit prompt. */
	static void toSubmitPrompt(int goals) throws Exception {
		startMatch(true, 0);
		setField(game(), "score", Integer.valueOf(goals));
		key(STAR);
		choose("pauseMenuIndex", 0);
		assertEquals(9, state());
	}

	/** Waits until the named int field of target passes the test given by sign: value*sign >= limit*sign. */
	static void waitInt(final Object target, final String name, final int sign, final int limit) throws Exception {
		waitFor(name + " to reach " + limit, new Check() {
			public boolean ok() {
				return intField(target, name) * sign >= limit * sign;
			}
		});
	}

	/** Sends the form command held in the named field of the current screen, as its soft key does. */
	static void command(String name) throws Exception {
		Displayable screen = current();
		Command command = (Command) field(screen, name);
		Method shown = Displayable.class.getDeclaredMethod("getCommands");
		shown.setAccessible(true);
		assertTrue(name + " is not on the screen", ((Vector) shown.invoke(screen)).contains(command));
		display().commandAction(command, screen);
		settle();
	}

	static void waitForExit() throws Exception {
		waitFor("the MIDlet to end", new Check() {
			public boolean ok() {
				return MIDletBridge.getCurrentMIDlet() != midlet;
			}
		});
	}

	static void place(Object game, int x, int y, int stepX, int stepY) {
		setField(game, "ballX", Integer.valueOf(x));
		setField(game, "ballY", Integer.valueOf(y));
		setField(game, "dx", Integer.valueOf(stepX));
		setField(game, "dy", Integer.valueOf(stepY));
	}

	/** Waits for the result screen's goal animation to end, FIRE to the score breakdown, answers MatchScreen.finalScore. */
	static int toBreakdown() throws Exception {
		waitInt(canvas(), "goalAnimFrames", -1, 0);
		settle();
		key(FIRE);
		assertEquals(9, state());
		return ((Integer) staticField("MatchScreen", "finalScore")).intValue();
	}

	/** Pauses, sets the goals, stills the ball at the centre, runs the clock to the limit and resumes. */
	static void endRegularTime(Object game, int left, int right) throws Exception {
		key(POUND);
		setField(game, "leftGoals", Integer.valueOf(left));
		setField(game, "rightGoals", Integer.valueOf(right));
		place(game, 120, 160, 0, 0);
		setField(game, "elapsedMs", Long.valueOf(89990L));
		key(POUND);
	}

	static Class midletClass(String name) {
		try {
			return midlet.getClass().getClassLoader().loadClass(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Field findField(Class c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}

	static Object field(Object target, String name) {
		try {
			return findField(target.getClass(), name).get(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void setField(Object target, String name, Object value) {
		try {
			findField(target.getClass(), name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static Object staticField(String className, String name) {
		try {
			return findField(midletClass(className), name).get(null);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

}
