/*
 * Wraps a title and a text into lines of limited length and draws them with FontRenderer, using
 * one image for the heading and another for the body. setText splits the text at spaces and
 * wrapText packs the words into lines, with the title stored at index 0. drawLines then draws that
 * title and the body lines below it, so setText must be called first. The constructor ignores its
 * size arguments and fixes the width at 240.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPanel {
    private int width;
    private String[] lines;
    private int firstLine = 1;

    public TextPanel(int screenWidth, int screenHeight) {
        this.width = 240;
        FontRenderer.init();
    }

    public static void drawHeading(Graphics graphics, String text, int x, int y, Image image) {
        FontRenderer.draw(graphics, text, x, y, Graphics.TOP | Graphics.LEFT, 0, image);
    }

    public static void drawText(Graphics graphics, String text, int x, int y, Image image) {
        FontRenderer.draw(graphics, text, x, y, Graphics.TOP | Graphics.LEFT, image);
    }

    public final void drawLines(Graphics graphics, int y, int maxLines, int lineHeight, Image headingImage, Image textImage) {
        TextPanel.drawHeading(graphics, this.lines[0], this.width / 2, y, headingImage);
        int lineCount = this.lines.length;
        this.firstLine = 1;
        // Line n is drawn at y + 10 + n * lineHeight, so with y 90 and lineHeight 15 the first
        // body line sits at 115.
        for (int line = this.firstLine; line < this.firstLine + maxLines; ++line) {
            if (line >= lineCount) {
                // pushes the index past the range to end the loop
                line = 999;
            } else {
                TextPanel.drawText(graphics, this.lines[line], this.width / 2, y + 10 + line * lineHeight, textImage);
            }
        }
    }

    public final void setText(String title, String text, int lineLength) {
        String separator = " ";
        Vector vector = new Vector();
        int start = 0;
        int pos = text.indexOf(separator);
        // Each space ends a word, so two spaces in a row give an empty word. The text after the
        // last space is added after the loop, and an empty text yields one empty word.
        while (pos < text.length()) {
            if (pos == -1) break;
            vector.addElement(text.substring(start, pos));
            start = pos + separator.length();
            pos = text.indexOf(separator, pos + separator.length());
        }
        vector.addElement(text.substring(start + 1 - separator.length()));
        String[] words = new String[vector.size()];
        int index = 0;
        while (index < vector.size()) {
            words[index] = (String)vector.elementAt(index);
            ++index;
        }
        this.lines = TextPanel.wrapText(title, words, lineLength);
    }

    private static String[] wrapText(String title, String[] words, int maxLength) {
        String separator = " ";
        String previous = null;
        String current = "";
        Vector wrapped = new Vector();
        int index = 0;
        while (index < words.length) {
            previous = current;
            current = previous + separator + words[index];
            // A word is appended while the line stays within maxLength characters; the word that
            // would overflow starts the next line. The first line begins with the separator, which
            // counts toward its length.
            if (current.length() > maxLength) {
                wrapped.addElement(previous);
                current = words[index];
            }
            ++index;
        }
        wrapped.addElement(current);
        // One slot longer than the wrapped lines, with the title first.
        String[] result = new String[wrapped.size() + 1];
        result[0] = title;
        int line = 0;
        while (line < wrapped.size()) {
            result[line + 1] = (String)wrapped.elementAt(line);
            ++line;
        }
        return result;
    }
}
