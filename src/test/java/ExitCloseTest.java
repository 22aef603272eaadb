/*
 * Picking entry 4 and pressing the right soft key twice ends the MIDlet.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitCloseTest {
    @Test
    public void rightSoftKeyOnTheSecondScreenCloses() throws Exception {
        Phone.toLevelSelect();
        Phone.pick(4);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.closed());
    }
}
