/*
 * Key 5 leaves the music question open; the left soft key answers yes, ends MainMenu and turns
 * soundOn on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void leftSoftKeyTurnsTheMusicOn() throws Exception {
        Phone.start();
        Phone.press(GameCanvas.KEY_NUM5);
        assertTrue(MainMenu.running);
        assertEquals(Phone.named("STATE_MAIN_MENU"), Phone.state());
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(MainMenu.running);
        assertEquals(Phone.named("STATE_PRESS_ANY_KEY"), Phone.state());
        assertTrue(((Boolean) Phone.field(Phone.canvas, "soundOn")).booleanValue());
    }
}
