/*
 * Walks through the in-game menu: opening it releases the map image, entry 0 resumes the same
 * scene and reloads it, entry 1 toggles music, entry 2 shows help, and entry 3 returns to the
 * level select and drops the scene and its image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMenuTest {
    @Test
    public void menuEntriesAndReturnToTheLevelSelect() throws Exception {
        SubScene scene = Phone.toPlay();
        int[] wheel = ((int[][]) Phone.field(SubScene.class, "spots"))[0];
        // The cursor goes to the wheel's centre and 5 picks it up, so the resumed scene can be
        // checked for it.
        Phone.moveTo(scene, wheel[0] + wheel[2] / 2, wheel[1] + wheel[3] / 2);
        Phone.press(GameCanvas.KEY_NUM5);
        // During play the right soft key opens the menu at entry 0.
        Phone.press(Phone.RIGHT_SOFT);
        assertMenu(0);
        assertNull(UiUtil.images[0]);
        Phone.painted();
        // Up from entry 0 wraps to 3 and down wraps back, so the menu has four entries.
        Phone.press(Phone.UP);
        assertMenu(3);
        Phone.press(Phone.DOWN);
        assertMenu(0);
        Phone.press(GameCanvas.KEY_NUM5);
        assertEquals(Phone.named("STATE_SUB_GAME"), Phone.get(Phone.canvas, "subState"));
        assertSame(scene, Phone.canvas.subScene);
        // The wheel is still IN_BAG, so resuming keeps the scene's state.
        assertEquals(1, ((int[]) Phone.field(scene, "itemState"))[0]);
        assertNotNull(UiUtil.images[0]);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(GameCanvas.KEY_NUM5);
        // The music setting starts off because the start answered no.
        assertTrue(Phone.painted().indexOf("音乐：<关>") >= 0);
        Phone.press(Phone.RIGHT);
        assertTrue(Phone.painted().indexOf("音乐：<开>") >= 0);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertMenu(1);

        Phone.press(Phone.DOWN);
        Phone.press(GameCanvas.KEY_NUM5);
        assertEquals(Phone.named("STATE_GAME_HELP"), Phone.get(Phone.canvas, "subState"));
        assertTrue(Phone.painted().indexOf("[操作说明]") >= 0);
        Phone.press(Phone.RIGHT_SOFT);

        Phone.press(Phone.DOWN);
        Phone.press(GameCanvas.KEY_NUM5);
        assertTrue(Phone.painted().indexOf("是否返回主菜单？") >= 0);
        // The right soft key on the return question goes back to the menu still on entry 3; the
        // left soft key confirms.
        Phone.press(Phone.RIGHT_SOFT);
        assertMenu(3);
        Phone.press(GameCanvas.KEY_NUM5);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(Phone.named("STATE_LEVEL_SELECT"), Phone.state());
        assertNull(Phone.canvas.subScene);
        assertNull(UiUtil.images[0]);
    }

    void assertMenu(int entry) throws Exception {
        assertEquals(Phone.named("STATE_MENU"), Phone.get(Phone.canvas, "subState"));
        assertEquals(entry, Phone.get(Phone.canvas, "menuIndex"));
    }
}
