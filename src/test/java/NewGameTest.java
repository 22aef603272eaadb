/*
 * Entry 0 shows the opening story with a skip label; the right soft key skips it into play on map
 * 4, with the scene built, its image loaded and its opening message painted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void skippingTheStoryStartsPlayOnMapFour() throws Exception {
        Phone.toLevelSelect();
        Phone.pick(0);
        assertEquals(Phone.named("STATE_STORY_TEXT"), Phone.state());
        String story = Phone.painted();
        assertTrue(story.indexOf("我不知道，他在不在那里。") >= 0);
        assertTrue(story.indexOf("跳过") >= 0);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(Phone.named("STATE_GAME"), Phone.state());
        assertEquals(Phone.named("STATE_SUB_GAME"), Phone.get(Phone.canvas, "subState"));
        assertEquals(4, Phone.canvas.mapIndex);
        assertNotNull(Phone.canvas.subScene);
        assertNotNull(UiUtil.images[0]);
        assertTrue(Phone.painted().indexOf("找找庄院里有用的东西") >= 0);
    }
}
