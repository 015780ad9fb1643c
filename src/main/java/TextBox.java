import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds a message word-wrapped into lines. Line 0 is the header and the rest are body lines.
 */
public final class TextBox {
	private String[] lines;

	private int width;

	private int startLine = 1;

	public TextBox(int width, int height) {
		// Width is always 128 whatever is passed, and height is unused, so text centres at x 64.
		this.width = 128;
		// Every new TextBox also runs FontRenderer.init().
		FontRenderer.init();
	}

	public static void drawCenteredText(Graphics g, String text, int x, int y,
			Image fontImage) {
		FontRenderer.draw(g, text, x, y, Graphics.TOP | Graphics.LEFT, 0, fontImage);
	}

	public static void drawText(Graphics g, String text, int x, int y,
			Image fontImage) {
		FontRenderer.draw(g, text, x, y, Graphics.TOP | Graphics.LEFT, fontImage);
	}

	/**
	 * Draw the text in the text box. First line is the header and is always
	 * shown.
	 * 
	 * @param g
	 *            Graphics to be used for drawing
	 * @param y
	 *            Starting y position
	 * @param numLines
	 *            Number of lines to display
	 * @param lineSeparation
	 *            Vertical distance between the lines
	 */
	public final void drawLines(Graphics g, int y, int numLines,
			int lineSeparation, Image fontImage, Image textFontImage) {
		// setText must be called before this, or lines is still null.
		drawCenteredText(g, lines[0], width / 2, y, fontImage);
		int maxLines = lines.length;
		// Reset on every call, so drawing always starts at the first body line. Line i lands at
		// y+10+i*lineSeparation: with y 20 and separation 10, line 1 is at 40.
		startLine = 1;
		for (int i = startLine; i < startLine + numLines; i++) {
			// Stops early when there are fewer body lines than numLines.
			if (i >= maxLines)
				break;
			drawText(g, lines[i], width / 2, y + 10 + i * lineSeparation,
					textFontImage);
		}
	}

	/**
	 * Set the message for this text box. First line is always the header and
	 * the message is wrapped into the following lines.
	 * 
	 * @param headerText
	 *            Header text
	 * @param messageText
	 *            Actual message to be displayed
	 * @param maxCharsInLine
	 *            Maximum characters to be shown in each line
	 */
	public final void setText(String headerText, String messageText,
			int maxCharsInLine) {
		String[] bodyLines = split(messageText, " ");
		lines = wrapLines(headerText, bodyLines, maxCharsInLine);
	}

	private static String[] wrapLines(String headerText, String[] tokenArray,
			int maxCharsInLine) {
		String[] outputLines = null;
		String newLine = "";
		String inputNewLine = "";
		Vector tokens = new Vector();

		for (int i = 0; i < tokenArray.length; i++) {

			// Each word is added with a leading space, and that space counts toward the limit.
			// With limit 20, "aa bbb" builds " aa" (3) and then " aa bbb" (7).
			newLine = newLine + " " + tokenArray[i];
			// On overflow the line as it stood before this word is stored, and the word starts the
			// next line with no leading space. A single word longer than the limit still gets a
			// line of its own.
			if (newLine.length() > maxCharsInLine) {
				tokens.addElement(inputNewLine);
				newLine = tokenArray[i];
			}
			inputNewLine = newLine;
		}

		// The last partial line is always kept, so an empty message still gives one body line.
		tokens.addElement(newLine);

		outputLines = new String[tokens.size() + 1];
		outputLines[0] = headerText;
		for (int i = 0; i < tokens.size(); i++) {
			outputLines[i + 1] = (String) tokens.elementAt(i);
		}

		return outputLines;
	}

	/**
	 * Split a string into tokens by the specified character
	 * 
	 * @param inputText
	 *            Copy of the input text
	 * @param separator
	 *            Separator while splitting text
	 * @return the tokens
	 */
	private static String[] split(String inputText, String separator) {
		String tokenArray[] = null;
		Vector tokens = new Vector();
		int newLineIndex = -1;
		int start = 0;
		newLineIndex = inputText.indexOf(separator);
		// Consecutive separators produce empty tokens, and input with no separator yields one
		// token holding the whole text.
		while (newLineIndex < inputText.length() && newLineIndex != -1) {
			tokens.addElement(inputText.substring(start, newLineIndex));
			start = newLineIndex + separator.length();
			newLineIndex = inputText
					.indexOf(separator, newLineIndex + separator.length());
			if (newLineIndex == -1) {
				break;
			}
		}

		// With a one-character separator this is substring(start), the text after the last
		// separator.
		tokens.addElement(inputText.substring(start + 1 - separator.length()));
		tokenArray = new String[tokens.size()];
		for (int i = 0; i < tokens.size(); i++) {
			tokenArray[i] = (String) tokens.elementAt(i);
		}
		return tokenArray;
	}
}
