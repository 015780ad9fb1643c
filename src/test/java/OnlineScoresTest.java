/*
 * Tests Submit online and the Global Scorecard with the game's HTTP traffic sent to a local port
 * through the JVM's http.proxyHost and http.proxyPort. The tests share one MIDlet and run in name
 * order: first with the port refused, then with a socket that accepts but never answers, then
 * against a running score server, and last with a local-only submission. Every submission goes
 * through the submit prompt of a tournament match, where each goal is worth 100. A score is kept
 * in the local top five whether or not the upload works, and each form's connection must be closed
 * afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Submit online and Global Scorecard against the score server stand-in, reached through the JVM's
 * http.proxyHost/http.proxyPort; first with nothing listening on that port, then with it running.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineScoresTest extends EmulatorHarness {
	/**
	 * Created only when test c starts, so stopServer skips it if the earlier tests fail first.
	 */
	static ScoreServer server;

	@BeforeClass
	public static void pointAtAClosedPort() throws Exception {
		// Binding to port 0 gets a free port; closing it again leaves nothing listening, so each
		// connection through the proxy is refused with a ConnectException.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// Every test begins at the main menu, and each one leaves the game there again.
		toMainMenu();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** The submit prompt answered Yes(*). */
	static void toCountryScreen(int goals) throws Exception {
		// The score shown at the prompt is goals times 100, so 2 goals give 200.
		toSubmitPrompt(goals);
		key(STAR);
		assertEquals(10, state());
	}

	/**
	 * FIRE on the country screen opens the submission form; the form is returned so the caller can
	 * read the status item it adds.
	 */
	static Form submit(String name) throws Exception {
		key(FIRE);
		Form form = (Form) current();
		((TextField) field(form, "nameField")).setString(name);
		((TextField) field(form, "emailField")).setString("player@example.org");
		command("okCommand");
		return form;
	}

	static String[][] globalScores() throws Exception {
		// Main menu entry 4 opens the scorecard choice (state 104), and STAR picks the global list
		// (state 111).
		choose("mainMenuIndex", 4);
		assertEquals(104, state());
		key(STAR);
		assertEquals(111, state());
		waitFor("the global scores", new Check() {
			public boolean ok() {
				// onlineScores is set even when the fetch fails, with null cells in place of rows.
				return field(canvas(), "onlineScores") != null;
			}
		});
		// Six DOWN presses stop at page 5, so paging does not wrap; UP then gives page 4.
		for (int i = 0; i < 6; i++) {
			key(DOWN);
		}
		assertEquals(5, intField(canvas(), "scorePage"));
		key(UP);
		assertEquals(4, intField(canvas(), "scorePage"));
		String[][] rows = (String[][]) field(canvas(), "onlineScores");
		key(FIRE);
		assertEquals(0, state());
		return rows;
	}

	@Test
	public void a_withTheServerDownGlobalShowsNoRowsAndSubmitFailsButKeepsLocally() throws Exception {
		// POUND on the scorecard choice goes back to the main menu without fetching anything.
		choose("mainMenuIndex", 4);
		key(POUND);
		assertEquals(0, state());
		assertNull(globalScores()[0][1]);

		toCountryScreen(2);
		// From the first letter, LEFT wraps to index 25, and RIGHT returns to the first letter.
		key(LEFT);
		assertEquals(25, intField(canvas(), "letterIndex"));
		key(RIGHT);
		// The country list wraps as well: UP from entry 0 gives 6, and DOWN returns to 0, the
		// entry kept as Algeria.
		key(UP);
		assertEquals(6, intField(canvas(), "countryIndex"));
		key(DOWN);
		assertEquals(0, intField(canvas(), "countryIndex"));
		final Form form = submit("Al");
		// The failed upload still keeps 200 locally, and the form stays on screen with the failure
		// as its last item.
		waitForKept(200);
		assertEquals("Algeria", field(midlet, "country"));
		assertSame(form, current());
		assertEquals("Connection Failed\n", ((StringItem) form.get(form.size() - 1)).getText());
		assertFields(form);
		assertClosed(form);

		// OK again tries once more, and the score stays in the top five once
		final Object first = field(form, "Hcon");
		command("okCommand");
		waitFor("the second try", new Check() {
			public boolean ok() {
				// The retry has a new connection object, and the form still has three items, so
				// the failure text replaces the old status instead of being added after it.
				return field(form, "Hcon") != first && form.size() == 3
						&& "Connection Failed\n".equals(((StringItem) form.get(2)).getText());
			}
		});
		settle();
		// Slot 1 stays 0, so the second OK did not add 200 to the table again.
		assertEquals(0, ((int[]) staticField("FoosBall_N240_320", "scores"))[1]);
		command("cancelCommand");
		assertEquals(0, state());
		assertOnlyConnectionFailures();
	}

	static void waitForKept(final int score) throws Exception {
		waitFor(score + " in the top five", new Check() {
			public boolean ok() {
				// Scores are compared by value across all five slots, since the kept score's slot
				// depends on the table.
				for (int kept : (int[]) staticField("FoosBall_N240_320", "scores")) {
					if (kept == score) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** MicroEmulator's HttpConnection lets go of its URL when it is closed. */
	static void assertClosed(Form form) {
		assertNull("the submission's connection is still open", ((HttpConnection) field(form, "Hcon")).getURL());
	}

	/** The name and email fields are still the form's first items. */
	static void assertFields(Form form) {
		assertSame(field(form, "nameField"), form.get(0));
		assertSame(field(form, "emailField"), form.get(1));
	}

	/** The failed connections are reported on purpose; anything else fails the test. */
	static void assertOnlyConnectionFailures() {
		for (String line : errors.toString().split("\n")) {
			// Stack-frame lines ("at ..." or "... n more") and lines that name ConnectException
			// are allowed; any other non-blank line fails.
			if (line.trim().length() > 0 && !line.matches("\\s+(at|\\.\\.\\.) .*") && line.indexOf("ConnectException") < 0) {
				fail("errors reported: " + errors);
			}
		}
	}

	@Test
	public void b_whileTheServerIsSlowTheScreensShowTheirWaitText() throws Exception {
		// A backlog of 50 lets the OS accept connections that the test never reads, so each
		// request waits without an answer.
		final ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
		// it answers nothing, and closes after 20 s in case a screen waits for it
		Timer closer = new Timer();
		closer.schedule(new TimerTask() {
			public void run() {
				try {
					slow.close();
				} catch (IOException e) {
					// closed already
				}
			}
		}, 20000);
		Form form;
		try {
			choose("mainMenuIndex", 4);
			key(STAR);
			assertEquals(111, state());
			// While the fetch waits, onlineScores stays null, and FIRE leaves the list anyway.
			assertNull(field(canvas(), "onlineScores"));
			key(FIRE);
			toCountryScreen(1);
			form = submit("Gus");
			assertSame(form, current());
			assertEquals("Please wait while retrieving online scores...", ((StringItem) form.get(form.size() - 1)).getText());
		} finally {
			// Closing the socket makes the waiting submission fail, so afterwards the form shows
			// Connection Failed and 100 is kept.
			closer.cancel();
			slow.close();
		}
		waitForKept(100);
		assertEquals("Connection Failed\n", ((StringItem) form.get(form.size() - 1)).getText());
		command("cancelCommand");
		assertOnlyConnectionFailures();
	}

	@Test
	public void c_submittedScoresComeBackHighestFirst() throws Exception {
		server = new ScoreServer(0);
		// start() returns the port the server bound, and the proxy is pointed at it before any
		// request.
		System.setProperty("http.proxyPort", String.valueOf(server.start()));
		toCountryScreen(4);
		// RIGHT moves to the second letter, and DOWN picks that letter's second country, kept as
		// Bangladesh.
		key(RIGHT);
		key(DOWN);
		Form form = submit("Bo Di");
		waitForKept(400);
		// After a successful upload the game returns to the main menu by itself, and 400 tops the
		// table.
		assertSame(canvas(), current());
		assertEquals(0, state());
		assertEquals(400, ((int[]) staticField("FoosBall_N240_320", "scores"))[0]);
		assertClosed(form);
		assertEquals("Bangladesh", field(midlet, "country"));

		send("Cy", 900);
		send("Ed", 50);
		String[][] rows = globalScores();
		assertArrayEquals(new String[] { "Cy", "900" }, rows[0]);
		// The name was sent with its space as an underscore, so Bo Di comes back as Bo_Di.
		assertArrayEquals(new String[] { "Bo_Di", "400" }, rows[1]);
		assertArrayEquals(new String[] { "Ed", "50" }, rows[2]);
		// Only three scores were sent, so the fourth row is empty.
		assertNull(rows[3][1]);
		assertNoErrors();
	}

	@Test
	public void d_afterASubmissionTheNextMatchsFormStillKeepsItsScore() throws Exception {
		toSubmitPrompt(5);
		// POUND at the prompt opens a form with only the name and email fields, without the status
		// of the earlier submission.
		key(POUND);
		Form form = (Form) current();
		assertEquals(2, form.size());
		assertFields(form);
		((TextField) field(form, "nameField")).setString("Fay");
		command("okCommand");
		assertSame(canvas(), current());
		assertEquals(500, ((int[]) staticField("FoosBall_N240_320", "scores"))[0]);
		assertEquals("Fay", ((String[]) staticField("FoosBall_N240_320", "playerNames"))[0]);
		assertNoErrors();
	}

	/** Another player's submission, straight to the stand-in. */
	static void send(String name, int score) throws Exception {
		// The proxy properties send this request to the local server, so the host name in the URL
		// is never contacted.
		URL url = new URL("http://www.game-scores.example/backend/scoresubmission.asp?game=FoosBall&name=" + name + "&score=" + score);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}
}
