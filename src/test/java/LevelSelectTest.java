/*
 * Answers no to the music question, reaches the level select with any key, and checks that the
 * cursor wraps over five entries.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LevelSelectTest {
    @Test
    public void cursorWrapsOverTheFiveEntries() throws Exception {
        Phone.start();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(Phone.named("STATE_PRESS_ANY_KEY"), Phone.state());
        assertFalse(((Boolean) Phone.field(Phone.canvas, "soundOn")).booleanValue());
        // Any key, here star, leaves the press-any-key screen.
        Phone.press(GameCanvas.KEY_STAR);
        assertEquals(Phone.named("STATE_LEVEL_SELECT"), Phone.state());
        Phone.press(Phone.UP);
        // Up from entry 0 wraps to entry 4.
        assertEquals(4, Phone.get(Phone.canvas, "selectedIndex"));
        // Key 8 moves down like the arrow, wrapping 4 to 0; key 2 moves up.
        Phone.press(GameCanvas.KEY_NUM8);
        assertEquals(0, Phone.get(Phone.canvas, "selectedIndex"));
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.get(Phone.canvas, "selectedIndex"));
        Phone.press(GameCanvas.KEY_NUM2);
        assertEquals(0, Phone.get(Phone.canvas, "selectedIndex"));
        Phone.painted();
    }
}
