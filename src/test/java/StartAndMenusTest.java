/*
 * Tests the start sequence, the main menu and its sound switch and info screens, the bitmap font,
 * and Exit, on one MIDlet in name order. Each test leaves the cursor where the next one expects
 * it: b returns it to entry 0, and c starts from there. The font test draws into images of its own
 * with a strip of three-pixel cells, each coloured by its index plus one, so every drawn pixel
 * shows which glyph it came from.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Start, the main menu and its info screens, sound switch, Exit, and the bitmap font. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenusTest extends EmulatorHarness {

	@Test
	public void a_startLoadsThenPlaysIntroTuneAndFireOpensWrappingMenu() throws Exception {
		final Object canvas = canvas();
		// Loading ends before the intro, state 7, with loadProgress back at 0.
		waitState(7);
		assertEquals(0, ((Integer) field(canvas, "loadProgress")).intValue());
		waitFor("the intro tune", new Check() {
			public boolean ok() {
				Player intro = (Player) field(canvas, "introPlayer");
				return intro != null && intro.getState() == Player.STARTED;
			}
		});
		// FIRE stops the intro tune and drops its player.
		key(FIRE);
		assertEquals(0, state());
		assertNull(field(canvas, "introPlayer"));
		// The main menu has seven entries and wraps: UP from 0 gives 6.
		key(UP);
		assertEquals(6, ((Integer) field(canvas, "mainMenuIndex")).intValue());
		key(DOWN);
		assertEquals(0, ((Integer) field(canvas, "mainMenuIndex")).intValue());
		assertNoErrors();
	}

	@Test
	public void b_soundEntrySwitchesSoundAndItsLabel() throws Exception {
		key(DOWN);
		key(DOWN);
		// The items array is read before FIRE and checked after it, so the sound label is changed
		// in place in the same array.
		String[] items = (String[]) field(canvas(), "mainMenuItems");
		key(FIRE);
		assertEquals("sound ON", items[2]);
		assertEquals(Boolean.TRUE, staticField("MatchScreen", "soundOn"));
		key(FIRE);
		assertEquals("sound OFF", items[2]);
		assertEquals(Boolean.FALSE, staticField("MatchScreen", "soundOn"));
		key(UP);
		key(UP);
		assertNoErrors();
	}

	@Test
	public void c_instructionsAndAboutShowAndFireReturns() throws Exception {
		key(DOWN);
		// The cursor stays on entry 1 after returning, so four DOWN presses reach entry 5, About
		// (state 105).
		key(FIRE);
		assertEquals(101, state());
		key(FIRE);
		assertEquals(0, state());
		for (int i = 0; i < 4; i++) {
			key(DOWN);
		}
		key(FIRE);
		assertEquals(105, state());
		key(FIRE);
		assertEquals(0, state());
		assertNoErrors();
	}

	@Test
	public void d_fontStripGlyphsAreDrawnCentredWithTheirTopAtY() throws Exception {
		int cell = 3;
		int count = FontRenderer.CHARACTERS.length();
		Image strip = Image.createImage(count * cell, 4);
		Graphics sg = strip.getGraphics();
		for (int i = 0; i < count; i++) {
			// Each cell gets red equal to its index plus one, so glyph i draws 0x010000 * (i + 1).
			sg.setColor(0x010000 * (i + 1));
			sg.fillRect(i * cell, 0, cell, 4);
		}
		Image target = Image.createImage(100, 20);
		Graphics g = target.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 100, 20);
		new TextPanel(240, 320);
		TextPanel.drawText(g, "A b", 50, 10, strip);
		TextPanel.drawHeading(g, "Z", 20, 0, strip);
		// "A b" is 3 cells of 3 pixels, 9 wide; 9 / 2 = 4, so it starts at 46, and A (index 0)
		// fills x 46 to 48 from y 10 down.
		assertEquals(0x010000, pixel(target, 46, 10));
		assertEquals(0xFFFFFF, pixel(target, 46, 9));
		// The space covers x 49 to 51 and draws nothing.
		assertEquals(0xFFFFFF, pixel(target, 50, 12));
		// b has index 27, so its colour is 28 times the unit, at x 52 to 54 and y 10 to 13; y 14
		// is below the cell.
		assertEquals(0x010000 * 28, pixel(target, 53, 13));
		assertEquals(0xFFFFFF, pixel(target, 53, 14));
		// Z has index 25, and a single 3-pixel cell centred on 20 starts at 20 - 1 = 19.
		assertEquals(0x010000 * 26, pixel(target, 19, 0));
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void z_exitEndsTheMidletThroughTheAdStandIn() throws Exception {
		choose("mainMenuIndex", 6);
		waitForExit();
		// Once the game has ended, the emulator's current MIDlet is its launcher.
		assertTrue(MIDletBridge.getCurrentMIDlet().getClass().getName().indexOf("Launcher") >= 0);
		assertNoErrors();
	}
}
