/*
 * On start the canvas is in STATE_MAIN_MENU with MainMenu running and its music question painted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void opensOnTheMusicQuestion() throws Exception {
        Phone.start();
        assertTrue(Phone.midlet instanceof Mzmid);
        assertTrue(MainMenu.running);
        assertEquals(Phone.named("STATE_MAIN_MENU"), Phone.state());
        assertTrue(Phone.painted().indexOf("是否开启音乐？") >= 0);
    }
}
