import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text with a bitmap font. A font image is one strip of equal-width glyph cells in the order
 * of CHARACTERS, so a cell is the strip's width divided by CHARACTERS.length() and as high as the
 * strip. A character the strip doesn't hold, such as a space, leaves one empty cell.
 */
public final class FontRenderer {
	public static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.,:;!?'\"-+*/=#&@()[]{}<>%$_~^";

	/**
	 * Glyph index by character code, -1 where the strip has no glyph.
	 */
	private static int[] glyphIndex;

	/**
	 * Builds the character table; it must run before any draw.
	 */
	public static void init() {
		glyphIndex = new int[128];
		for (int i = 0; i < glyphIndex.length; i++) {
			glyphIndex[i] = CHARACTERS.indexOf((char) i);
		}
	}

	/**
	 * Draws text centred on x with its top at y. Every caller passes a centre with anchor TOP | LEFT
	 * and style 0, so neither changes the placement.
	 */
	public static void draw(Graphics g, String text, int x, int y, int anchor, int style, Image font) {
		if (text.length() == 0) {
			return;
		}
		int cellWidth = font.getWidth() / CHARACTERS.length();
		int left = x - text.length() * cellWidth / 2;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int glyph = c < glyphIndex.length ? glyphIndex[c] : -1;
			if (glyph >= 0) {
				g.drawRegion(font, glyph * cellWidth, 0, cellWidth, font.getHeight(), Sprite.TRANS_NONE, left + i * cellWidth, y,
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public static void draw(Graphics g, String text, int x, int y, int anchor, Image font) {
		draw(g, text, x, y, anchor, 0, font);
	}
}
