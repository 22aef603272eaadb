/*
 * Entry 4 opens the exit confirmation, where the left soft key returns to the level select;
 * picking it again and pressing the right soft key sets outShown while this MIDlet stays current,
 * and a left soft key then closes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitPromptTest {
    @Test
    public void leftSoftKeyGoesBackThenOpensTheLinkAndCloses() throws Exception {
        Phone.toLevelSelect();
        Phone.pick(4);
        assertEquals(Phone.named("STATE_EXIT_CONFIRM"), Phone.state());
        Phone.painted();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(Phone.named("STATE_LEVEL_SELECT"), Phone.state());
        Phone.pick(4);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(((Boolean) Phone.field(Phone.canvas, "outShown")).booleanValue());
        Phone.painted();
        assertEquals(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.closed());
    }
}
