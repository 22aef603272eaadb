/*
 * Plays the chapter through: picks up both items, is refused fitting the reins first, fits the
 * wheel and then the reins, and waits for the closing story to return to the level select.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayThroughTest {
    SubScene scene;
    int[][] spots;

    @Test
    public void bothItemsOnTheCarriageEndTheChapter() throws Exception {
        scene = Phone.toPlay();
        spots = (int[][]) Phone.field(SubScene.class, "spots");
        // The screen centre hits nothing, so the state stays unchanged.
        act(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);
        assertItems(0, 0, -1);
        // 45 frames at 4 px from y 160 pass 0, so this checks the clamp at the top edge.
        Phone.canvas.keyPressed(Phone.UP);
        for (int i = 0; i < 45; i++) {
            Phone.frame();
        }
        Phone.canvas.keyReleased(Phone.UP);
        assertEquals(0, Phone.get(scene, "cursorY"));
        // The carriage with nothing selected changes nothing.
        onSpot(2);
        assertItems(0, 0, -1);
        onSpot(0);
        onSpot(1);
        assertItems(1, 1, -1);
        onSlot(1);
        assertItems(1, 1, 1);
        onSpot(2);
        assertItems(1, 1, 1);
        assertTrue(Phone.painted().indexOf("缰绳还装不上") >= 0);
        onSlot(0);
        onSpot(2);
        // The wheel is FITTED (2) and the selection cleared.
        assertItems(2, 1, -1);
        onSlot(1);
        onSpot(2);
        assertEquals(Phone.named("STATE_CLOSING_STORY"), Phone.state());
        assertNull(Phone.canvas.subScene);
        assertTrue(Phone.painted().indexOf("好在我有了这辆马车。") >= 0);
        // The closing story ends by itself after enough frames.
        for (int i = 0; i < 400 && Phone.state() == Phone.named("STATE_CLOSING_STORY"); i++) {
            Phone.frame();
        }
        assertEquals(Phone.named("STATE_LEVEL_SELECT"), Phone.state());
    }

    void assertItems(int first, int second, int selected) throws Exception {
        assertArrayEquals(new int[] { first, second }, (int[]) Phone.field(scene, "itemState"));
        assertEquals(selected, Phone.get(scene, "selected"));
    }

    void onSpot(int i) throws Exception {
        act(spots[i][0] + spots[i][2] / 2, spots[i][1] + spots[i][3] / 2);
    }

    /** The inventory slots stand along the bottom, 50 px apart. */
    void onSlot(int i) throws Exception {
        // x 32 + 50i is near the middle of slot i, and screenHeight - 20 lies within every slot's
        // height.
        act(32 + 50 * i, GameCanvas.screenHeight - 20);
    }

    void act(int x, int y) throws Exception {
        Phone.moveTo(scene, x, y);
        Phone.painted();
        Phone.press(GameCanvas.KEY_NUM5);
    }
}
