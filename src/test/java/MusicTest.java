/*
 * With music on, entry 1 opens the sound page, where left closes and clears the player and right
 * starts a new one; the right soft key returns to the level select.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
    @Test
    public void leftAndRightToggleTheMusic() throws Exception {
        Phone.start();
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(GameCanvas.KEY_NUM0);
        Phone.pick(1);
        assertEquals(Phone.named("STATE_SOUND"), Phone.state());
        assertTrue(Phone.painted().indexOf("音乐：<开>") >= 0);
        Player on = (Player) Phone.field(GameCanvas.class, "player");
        assertEquals(Player.STARTED, on.getState());
        Phone.press(Phone.LEFT);
        assertTrue(Phone.painted().indexOf("音乐：<关>") >= 0);
        assertEquals(null, Phone.field(GameCanvas.class, "player"));
        // The old player is closed, not only dropped.
        assertEquals(Player.CLOSED, on.getState());
        Phone.press(Phone.RIGHT);
        assertTrue(Phone.painted().indexOf("音乐：<开>") >= 0);
        // A new player is read from the field, since the old one is closed.
        assertEquals(Player.STARTED, ((Player) Phone.field(GameCanvas.class, "player")).getState());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(Phone.named("STATE_LEVEL_SELECT"), Phone.state());
    }
}
