/*
 * Tests the submit prompt's name form, the local top-five table and its record store, and Top
 * Score after a restart. Test a saves 300 under a name; test b ends the MIDlet, starts a new one
 * with a fresh class, and expects the same entry to come back from storage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** The submit prompt, the name form, the top-five table in RMS, and Top Score after a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreFormTest extends EmulatorHarness {

	@Test
	public void a_formKeepsTheScoreInTheTopFiveAndInRms() throws Exception {
		toMainMenu();
		toSubmitPrompt(3);
		// At the submit prompt POUND opens the form that the canvas holds as submitForm.
		key(POUND);
		final Displayable form = current();
		assertSame(field(canvas(), "submitForm"), form);

		// OK with an empty name brings up an error alert, which then returns to the same form by
		// itself.
		command("okCommand");
		waitFor("the error alert", new Check() {
			public boolean ok() {
				return current() instanceof Alert;
			}
		});
		waitFor("the form after the alert", new Check() {
			public boolean ok() {
				return current() == form;
			}
		});

		((TextField) field(form, "nameField")).setString("Ann");
		((TextField) field(form, "emailField")).setString("ann@example.org");
		command("okCommand");
		assertSame(canvas(), current());
		assertEquals(0, state());
		// Three goals are worth 300, which becomes the top entry.
		assertEquals(300, ((int[]) staticField("FoosBall_N240_320", "scores"))[0]);
		assertEquals("Ann", ((String[]) staticField("FoosBall_N240_320", "playerNames"))[0]);

		RecordStore store = RecordStore.openRecordStore("_FoosBall", false);
		// The record is read as one UTF string, and only its prefix is checked, so anything after
		// the stored entry may vary.
		String kept = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF();
		store.closeRecordStore();
		assertTrue(kept, kept.startsWith("Ann@300/B*0~C^0(D)0!E#0%Ann&ann@example.org$"));
		assertNoErrors();
	}

	@Test
	public void b_topScoreShowsTheKeptEntriesAfterARestart() throws Exception {
		choose("mainMenuIndex", 6);
		waitForExit();
		Field instance = Common.class.getDeclaredField("instance");
		instance.setAccessible(true);
		((Common) instance.get(null)).initMIDlet(true);
		final Object before = midlet;
		waitFor("the restarted MIDlet", new Check() {
			public boolean ok() {
				Object now = MIDletBridge.getCurrentMIDlet();
				if (now == before || now == null || !now.getClass().getName().equals("FoosBall_N240_320")) {
					return false;
				}
				midlet = (javax.microedition.midlet.MIDlet) now;
				return current() == canvas();
			}
		});
		// A different class means a new class loader, so the static table was rebuilt from storage
		// and not carried over.
		assertTrue(midlet.getClass() != before.getClass());
		assertEquals(300, ((int[]) staticField("FoosBall_N240_320", "scores"))[0]);
		assertEquals("Ann", ((String[]) staticField("FoosBall_N240_320", "playerNames"))[0]);
		toMainMenu();
		// Main menu entry 3 is Top Score (state 103); settle lets it paint before FIRE returns to
		// the menu.
		choose("mainMenuIndex", 3);
		assertEquals(103, state());
		settle();
		key(FIRE);
		assertEquals(0, state());
		assertNoErrors();
	}
}
