/*
 * pauseApp pauses the game and shows a prompt for key 5; startApp shows the same canvas again,
 * other keys are ignored until 5 resumes, and then the arrows work again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseIgnoresKeysUntilFive() throws Exception {
        Phone.toLevelSelect();
        Phone.midlet.pauseApp();
        assertTrue(GameCanvas.paused);
        assertTrue(Phone.painted().indexOf("按5键继续") >= 0);
        Phone.midlet.startApp();
        assertSame(Phone.canvas, Display.getDisplay(Phone.midlet).getCurrent());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        // Neither DOWN nor the left soft key had any effect while paused.
        assertEquals(0, Phone.get(Phone.canvas, "selectedIndex"));
        assertEquals(Phone.named("STATE_LEVEL_SELECT"), Phone.state());
        Phone.press(GameCanvas.KEY_NUM5);
        assertFalse(GameCanvas.paused);
        assertTrue(Phone.painted().indexOf("按5键继续") < 0);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.get(Phone.canvas, "selectedIndex"));
    }
}
