/*
 * Picking entry 2 on the level select ends the MIDlet at once.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void moreGamesClosesTheGame() throws Exception {
        Phone.toLevelSelect();
        Phone.pick(2);
        assertTrue(Phone.closed());
    }
}
