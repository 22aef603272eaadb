/*
 * Runs one chapter on map 4: each frame update moves a hand cursor with the held arrow keys and,
 * on 5 or OK, calls act, which picks up an item from the map, selects one from the bottom bar or
 * fits the selected one to the carriage. Items must go on wheel first, then reins, and the second
 * fitting moves the canvas to STATE_CLOSING_STORY. paint reads the same itemState, selected and
 * message that act writes.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The chapter played on map 4, the deserted manor of the opening story. The hand cursor finds a
 * wheel and the reins, and both go onto the carriage, wheel first. When the carriage is ready the
 * chapter ends in GameCanvas.STATE_CLOSING_STORY.
 */
public class SubScene {
    /**
     * Values of itemState; the tests read them as plain ints 0, 1 and 2.
     */
    private static final int ON_MAP = 0, IN_BAG = 1, FITTED = 2;
    /**
     * CARRIAGE indexes spots and names; STEP is pixels moved per frame a key is held.
     */
    private static final int CARRIAGE = 2, STEP = 4, BAR_HEIGHT = 40;
    /**
     * Slot i spans slotX(i) to slotX(i) + 44 across, and screenHeight - 36 to screenHeight - 4
     * down.
     */
    private static final int SLOT_WIDTH = 44, SLOT_HEIGHT = 32;
    /**
     * The hotspots of map 4 (x, y, w, h): the two items, then the carriage.
     */
    private static final int[][] spots = new int[][] { { 30, 70, 40, 30 }, { 170, 130, 40, 30 },
            { 70, 180, 100, 60 } };
    private static final String[] names = { "车轮", "缰绳", "马车" };
    private GameCanvas canvas;
    /**
     * On a 240x320 screen the cursor starts at (120, 160), which lies in no hotspot.
     */
    private int cursorX = GameCanvas.screenWidth / 2, cursorY = GameCanvas.screenHeight / 2;
    /**
     * Indexed like spots and names, so item 0 is the wheel and item 1 the reins.
     */
    private int[] itemState = { ON_MAP, ON_MAP };
    /**
     * The selected item, or -1. fitted counts the items on the carriage, which is also the index
     * of the one it needs next.
     */
    private int selected = -1, fitted = 0;
    private String message = "找找庄院里有用的东西";

    public SubScene(GameCanvas gameCanvas) {
        this.canvas = gameCanvas;
    }

    /**
     * Each frame a key is held moves the cursor 4 px, clamped to the screen; from y 160, up
     * reaches 0 after 40 frames.
     */
    public void update() {
        if (GameCanvas.keyUp) {
            cursorY = Math.max(0, cursorY - STEP);
        }
        if (GameCanvas.keyDown) {
            cursorY = Math.min(GameCanvas.screenHeight - 1, cursorY + STEP);
        }
        if (GameCanvas.keyLeft) {
            cursorX = Math.max(0, cursorX - STEP);
        }
        if (GameCanvas.keyRight) {
            cursorX = Math.min(GameCanvas.screenWidth - 1, cursorX + STEP);
        }
        if (GameCanvas.keyCenter || GameCanvas.okPressed) {
            // Clearing both flags makes one press act once, though the key stays down for several
            // frames.
            GameCanvas.keyCenter = false;
            GameCanvas.okPressed = false;
            act();
        }
    }

    private int slotX(int i) {
        return 10 + 50 * i;
    }

    /**
     * Checks per item in index order, pickup before slot, and stops at the first hit, so the
     * carriage is tried only when no item or bag slot is under the cursor.
     */
    private void act() {
        int slotY = GameCanvas.screenHeight - BAR_HEIGHT + 4;
        for (int i = 0; i < itemState.length; i++) {
            if (itemState[i] == ON_MAP
                    && canvas.isInRect(cursorX, cursorY, spots[i][0], spots[i][1], spots[i][2], spots[i][3])) {
                itemState[i] = IN_BAG;
                message = "拾到了" + names[i];
                return;
            }
            // Only IN_BAG slots respond; a fitted item's slot ignores the cursor.
            if (itemState[i] == IN_BAG
                    && canvas.isInRect(cursorX, cursorY, slotX(i), slotY, SLOT_WIDTH, SLOT_HEIGHT)) {
                selected = i;
                message = "选中了" + names[i];
                return;
            }
        }
        int[] carriage = spots[CARRIAGE];
        if (!canvas.isInRect(cursorX, cursorY, carriage[0], carriage[1], carriage[2], carriage[3])) {
            return;
        }
        if (selected < 0) {
            message = "没有选中物品";
        } else if (selected != fitted) {
            message = names[selected] + "还装不上";
        } else {
            itemState[selected] = FITTED;
            message = "把" + names[selected] + "装到了马车上";
            // Clearing the selection means the next fitting needs a fresh pick from the bar.
            selected = -1;
            fitted++;
            if (fitted == itemState.length) {
                canvas.setState(GameCanvas.STATE_CLOSING_STORY);
            }
        }
    }

    public void paint(Graphics g) {
        int screenWidth = GameCanvas.screenWidth, screenHeight = GameCanvas.screenHeight;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (UiUtil.images[0] != null) {
            g.drawImage(UiUtil.images[0], 0, 0, 0);
        }
        for (int i = 0; i < spots.length; i++) {
            // The carriage outline always shows; an item's outline disappears once it leaves the
            // map.
            if (i == CARRIAGE || itemState[i] == ON_MAP) {
                g.setColor(16763904);
                g.drawRect(spots[i][0], spots[i][1], spots[i][2], spots[i][3]);
                UiUtil.drawText(g, names[i], spots[i][0] + 3, spots[i][1] + 3, 0, 16777215, 0);
            }
        }
        int slotY = screenHeight - BAR_HEIGHT + 4;
        g.setColor(0);
        // The bar is filled black over the map image, and the message is drawn after it so it
        // stays on top.
        g.fillRect(0, screenHeight - BAR_HEIGHT, screenWidth, BAR_HEIGHT);
        for (int i = 0; i < itemState.length; i++) {
            g.setColor(i == selected ? 16776960 : 8421504);
            g.drawRect(slotX(i), slotY, SLOT_WIDTH, SLOT_HEIGHT);
            if (itemState[i] == IN_BAG) {
                // A fitted item leaves only its empty slot outline.
                UiUtil.drawText(g, names[i], slotX(i) + 4, slotY + 8, 0, 16777215, 0);
            }
        }
        UiUtil.drawText(g, message, 4, 4, 0, 16777215, 0);
        // the hand: a finger pointing up at the cursor, over a palm
        g.setColor(16777215);
        // Drawn last so the hand covers everything; the finger tip sits on the cursor point.
        g.fillRect(cursorX - 1, cursorY, 3, 6);
        g.fillRect(cursorX - 4, cursorY + 5, 9, 8);
        g.setColor(0);
        g.drawRect(cursorX - 2, cursorY - 1, 4, 6);
        g.drawRect(cursorX - 5, cursorY + 5, 10, 8);
    }

    public void dispose() {
        // Empties the shared UiUtil image slot; paint then skips the background until something
        // fills it again.
        UiUtil.images[0] = null;
    }
}
