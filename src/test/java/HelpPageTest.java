/*
 * Checks that the help page scrolls only as far as the wrapped text allows and that wrapText
 * breaks within the width and at newlines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpPageTest {
    @Test
    public void scrollsAsFarAsTheTextGoes() throws Exception {
        Phone.toLevelSelect();
        Phone.pick(3);
        assertEquals(Phone.named("STATE_HELP"), Phone.state());
        String page = Phone.painted();
        assertTrue(page.indexOf("[应用名称]") >= 0);
        // The text's final contact line is below the first page.
        assertTrue(page.indexOf("support@mail.example") < 0);
        // The offset where scrolling stops; with 30 lines and 10 per page it would be 23, and two
        // extra presses check the clamp.
        int last = UiUtil.lineCount - Phone.get(Phone.canvas, "linesPerPage") + 3;
        for (int i = 0; i < last + 2; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(last, Phone.get(Phone.canvas, "scrollOffset"));
        assertTrue(Phone.painted().indexOf("support@mail.example") >= 0);
        Phone.press(Phone.UP);
        assertEquals(last - 1, Phone.get(Phone.canvas, "scrollOffset"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(Phone.named("STATE_LEVEL_SELECT"), Phone.state());
    }

    @Test
    public void wrapsWithinTheWidthAndAtNewlines() throws Exception {
        Phone.start();
        String[] lines = UiUtil.wrapText("我已经走了三天三夜，身上的清水即将告罄\n马", 100);
        assertEquals(lines.length, UiUtil.lineCount);
        assertEquals("马", lines[lines.length - 1]);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], GameCanvas.font.stringWidth(lines[i]) <= 100);
            // Every line but the last two is full: one more character would pass 100 px; the line
            // before the newline need not be full.
            if (i < lines.length - 2) {
                assertTrue(GameCanvas.font.stringWidth(lines[i] + lines[i + 1].charAt(0)) > 100);
            }
            joined.append(lines[i]);
        }
        // Joining the lines gives the text back without the newline, so no character is lost.
        assertEquals("我已经走了三天三夜，身上的清水即将告罄马", joined.toString());
    }
}
