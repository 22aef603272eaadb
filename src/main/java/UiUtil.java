import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image loading and text drawing for GameCanvas. wrapText leaves lineCount set to the number of
 * lines it made, which the scrolling pages read.
 */
public class UiUtil {
    /**
     * A single shared slot. SubScene draws slot 0 as its background.
     */
    public static Image[] images = new Image[1];
    public static int lineCount = 0;

    /**
     * Loads /name.png from the jar, or returns null when it cannot be read.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            // A missing or unreadable file gives null, which callers check for before drawing.
            return null;
        }
    }

    public static void loadImageInto(int slot, String name) {
        images[slot] = loadImage(name);
    }

    /**
     * Breaks at '\n' and between any two characters where the line would grow wider than width in
     * GameCanvas.font.
     */
    public static String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A '\n' always ends a line, even an empty one, so "a\n\nb" gives "a", "" and "b".
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            // The non-empty check lets a single character wider than width sit on a line of its
            // own, rather than leaving an empty line before it.
            if (line.length() > 0 && GameCanvas.font.stringWidth(line.toString() + c) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        // A trailing '\n' adds no empty last line. Empty text gives no lines and sets lineCount to
        // 0.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        lineCount = lines.size();
        String[] result = new String[lineCount];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draws at most count lines from index first, one every font height + 2 px from y.
     */
    public static void drawLines(Graphics g, String[] lines, int x, int y, int first, int count,
            Font font) {
        // The loop stops at the array's end, so first + count may run past it.
        for (int i = first; i < lines.length && i < first + count; i++) {
            drawText(g, lines[i], x, y + (i - first) * (font.getHeight() + 2), 0, 16777215, 0);
        }
    }

    /**
     * Draws the text in color with a one-pixel edge in edgeColor around it.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color,
            int edgeColor) {
        g.setColor(edgeColor);
        // Eight copies shifted by one pixel form the edge. The text in color is drawn last, on top
        // of them.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) {
                    g.drawString(text, x + dx, y + dy, anchor);
                }
            }
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
