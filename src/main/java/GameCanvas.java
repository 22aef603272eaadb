/*
 * Runs the game's front end on one full-screen MIDP canvas. A background thread ticks about every
 * 50 ms: it calls updateState to act on key flags and switch screens, repaints, and then starts or
 * stops MIDI music according to soundOn. keyPressed and keyReleased only set or clear static
 * boolean flags, and the update methods call resetKeys once they act on a flag. The top-level
 * state picks both the paint branch and the update branch, and STATE_GAME hands off to a second
 * level, subState, for the in-game scene and its menu pages. setState and setSubState load each
 * screen's images and clear cached text and counters, so screens must be entered through them.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Implements Runnable so that the canvas itself is the body of the frame thread started in the
 * constructor.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * Layout base for every screen: all positions below are computed from these two values, for
     * example (240 - 115) / 2 = 62 for the x of the menu column.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * While true, keyPressed and keyReleased ignore every key; entering STATE_SUB_GAME clears it.
     */
    public static boolean inputLocked = false;
    public static Font font;
    /**
     * These values are matched in both paint and updateState. STATE_STORY_END has no paint case.
     */
    private static final byte STATE_MAIN_MENU = 0, STATE_MUSIC_CONFIRM = 1, STATE_PRESS_ANY_KEY = 2,
            STATE_LEVEL_SELECT = 3, STATE_EXIT_CONFIRM = 4, STATE_SOUND = 5, STATE_HELP = 6,
            STATE_STORY_TEXT = 7;
    /**
     * Public, unlike the other state values, so it can be passed to setState from outside;
     * entering it disposes the SubScene.
     */
    public static final byte STATE_CLOSING_STORY = 8;
    /**
     * STATE_STORY_END is a transitional state: updateState calls startGame on its first frame.
     */
    private static final byte STATE_STORY_END = 10,
            STATE_GAME = 11, STATE_SUB_GAME = 12, STATE_MENU = 15, STATE_GAME_HELP = 16,
            STATE_SOUND_SETTING = 18, STATE_RETURN_CONFIRM = 17;
    /**
     * -1 matches no case in paint or updateState, so nothing happens until the constructor calls
     * setState; subState keeps -1 until STATE_GAME is entered.
     */
    private int state = -1, subState = -1;
    /**
     * Counts frames since the last state or sub-state change; run wraps it to 0 once it passes
     * 600, and drawPressAnyKey uses it to blink.
     */
    public static int frameCounter = 0;
    /**
     * run compares elapsed milliseconds against this value, so it is a minimum gap between frames,
     * not a fixed rate.
     */
    private static int frameDelay = 50; // ~50ms per frame
    private Mzmid midlet = null;
    private Thread thread = null;
    /**
     * Set true by keyPressed and cleared by keyReleased or resetKeys; anyKeyPressed is set for
     * every key press, mapped or not.
     */
    public static boolean okPressed = false, keySoftRight = false, keyCenter = false, keyUp = false,
            keyDown = false, keyLeft = false, keyRight = false, keyStar = false, keyHash = false,
            anyKeyPressed = false, key0 = false, key1 = false, key3 = false, key7 = false,
            key9 = false;
    /**
     * Static so that the static pauseGame and stopMusic can close it; playMusic creates it lazily
     * from musicTrack.
     */
    private static Player player = null;
    private InputStream musicStream = null;
    private int musicTrack;
    /**
     * Read by run on every unpaused frame: true keeps the player playing, false stops and closes
     * it.
     */
    private boolean soundOn = false;
    /**
     * selectedIndex is the cursor on the five-entry screen, 0..4; scrollOffset is the first
     * visible line of the info page and is shared by STATE_HELP and STATE_GAME_HELP.
     */
    private int selectedIndex, scrollOffset;
    /**
     * Replaced in the constructor by the number of font lines that fit in screenHeight - 80.
     */
    private int linesPerPage = 7;
    private int extraCounter = 0;
    /**
     * Selects which drawable/map image setSubState loads; startGame sets it to 4.
     */
    public int mapIndex = 0;
    /**
     * Created by startGame, then disposed and nulled when the return confirmation is accepted or
     * when STATE_CLOSING_STORY is entered.
     */
    public SubScene subScene;
    private Image mainImage;
    /**
     * Holds three images per menu screen: index 0 is the label strip, 1 the cursor and 2 the
     * background, as loaded by setState and setSubState.
     */
    private Image[] levelImages;

    /**
     * Non-null only while in STATE_MAIN_MENU, because setState nulls it and only that state
     * creates it again.
     */
    private MainMenu menu;
    /**
     * Counts the pixels the story text has risen; the story update methods add 2 to it per frame.
     */
    int storyScroll = 0;
    /**
     * Cursor on the four-entry in-game menu, 0..3.
     */
    private int menuIndex;
    /**
     * While set, run skips updateState and music handling but keeps repainting, so the pause
     * banner still shows; only the 5 key clears it.
     */
    public static boolean paused;
    /**
     * Wrapped-text caches built lazily inside paint; state changes drop them so the next paint
     * rebuilds them.
     */
    private String[] textLines, storyLines;

    public GameCanvas(Mzmid gameMidlet) {
        setFullScreenMode(true);
        this.midlet = gameMidlet;
        // paint uses this font from the first frame, so it is assigned before the thread starts.
        GameCanvas.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        setState(STATE_MAIN_MENU);
        thread = new Thread(this);
        thread.start();
        // Runs after the thread has started, so the first frames may still see the initial 7.
        // Example: a 16-pixel font gives (320 - 80) / 16 = 15 lines.
        linesPerPage = (screenHeight - 80) / font.getHeight();
    }

    private void drawMenuScreen(Graphics renderer) {
        menu.paint(renderer);
    }

    private void drawPressAnyKey(Graphics g) {
        g.drawImage(mainImage, (screenWidth - mainImage.getWidth()) / 2,
                (screenHeight - mainImage.getHeight()) / 2, 0);
        g.setColor(255, 255, 255);
        // frameCounter / 4 % 2 shows the prompt for four frames and hides it for four, about 200
        // ms each at the 50 ms frame delay.
        if (frameCounter / 4 % 2 == 0) {
            g.drawString("按任意键继续", (screenWidth - font.stringWidth("按任意键继续")) / 2,
                    screenHeight - font.getHeight() - 4, 0);
        }
    }

    /**
     * textX and textY are passed to UiUtil.drawLines as the text origin. The wrapped text
     * is built once, when textLines is null, and stays cached until setState or setSubState clears
     * it.
     */
    private void drawInfoPage(Graphics renderer, int textX, int textY, Image image) {
        renderer.setColor(0, 0, 0);
        renderer.fillRect(0, 0, screenWidth, screenHeight);
        renderer.drawImage(image, (screenWidth - image.getWidth()) / 2,
                (screenHeight - image.getHeight()) / 2, 0);
        // Built once per visit. Resetting scrollOffset here makes a rebuilt page start at the top,
        // including after setSubState, which does not touch scrollOffset itself.
        if (this.textLines == null) {
            this.scrollOffset = 0;
            String text = "";
            text = text + "[应用名称]\n" + "盗梦谜踪\n";
            text = text + "[版本号]\n" + "1.0.0\n";
            text = text + "[内容简介]\n";
            text = text + "　　沉沉的睡去，梦境再次浮现……他是一代神捕洛长天，因破获了京师玉玺失窃案而名动神州，收获巨大荣誉的他同时也触动了江湖恶势力的利益。后来，江湖上出现了一个滥杀无辜的洛长天，据说是虚荣与傲慢将他侵蚀成了一个无恶不作的恶魔。当然，也只有洛长天自己知道，那个人不是他！找到他！为了世间的公正，也为了自己的清白！然而，梦醒之后呢……";
            text = text + "\n[操作说明]\n";
            text = text + "　　2、4、6、8键或导航键移动手型光标，5键或确认键拾取或使用物品，右软键调出系统菜单。\n";
            text = text + "公司信息:\n";
            text = text + "示例游戏工作室\n";
            text = text + "客服电话\n";
            text = text + "000-00000000\n";
            text = text + "客服邮箱\n";
            text = text + "support@mail.example\n";
            // The wrap width is screenWidth - 60, which is 180 pixels at the default width.
            this.textLines = UiUtil.wrapText(text, screenWidth - 60);
        }
        renderer.setColor(0, 0, 0);
        UiUtil.drawLines(renderer, this.textLines, textX, textY, this.scrollOffset, this.linesPerPage, font);
        // Footer labels: one is right-aligned at the bottom edge, and the centered one names the
        // paging keys handled by updateInfoScroll and the STATE_GAME_HELP branch.
        UiUtil.drawText(renderer, "返回", screenWidth - font.stringWidth("返回"),
                screenHeight - font.getHeight() - 4, 0, 16777215, 0);
        UiUtil.drawText(renderer, "上翻　　　下翻", (screenWidth - font.stringWidth("上翻　　　下翻")) / 2,
                screenHeight - font.getHeight() - 4, 0, 16777215, 0);
    }

    /**
     * Stacks five labels 50 pixels apart and centers them as a block: the first starts at y (320 -
     * 250) / 2 = 35 and x 62. The cursor sits 45 pixels left of the labels and 8 pixels above the
     * selected one, so selectedIndex 2 puts it at (17, 127).
     */
    private void drawLevelSelect(Graphics graphics) {
        final int width = 115;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(levelImages[2], (screenWidth - levelImages[2].getWidth()) / 2, (screenHeight
                - levelImages[2].getHeight()) / 2, 0);
        // source regions of the menu entries in the label image
        int[][] items = new int[][] { { 0, 0, 115, 27 }, { 0, 27, 115, 27 }, { 0, 54, 115, 29 },
                { 0, 83, 115, 28 }, { 0, 111, 115, 27 } };
        // Each region is drawn unscaled into its slot, and only the y of the slot depends on i, so
        // label heights of 27 to 29 pixels never shift the later rows.
        for (int i = 0; i < items.length; i++) {
            graphics.drawRegion(levelImages[0], items[i][0], items[i][1], items[i][2], items[i][3],
                    0, (screenWidth - width) / 2, (screenHeight - items.length * 50) / 2
                    + 50 * i, 0);
        }
        graphics.drawImage(levelImages[1], (screenWidth - width) / 2 - 45, (screenHeight - items.length * 50)
                / 2 - 8 + 50 * selectedIndex, 0);
    }

    /**
     * Used by STATE_SOUND with mainImage and by STATE_SOUND_SETTING with levelImages[2]; it only
     * shows soundOn, which the update methods toggle.
     */
    private void drawSoundScreen(Graphics renderer, Image image) {
        renderer.setColor(0);
        renderer.fillRect(0, 0, screenWidth, screenHeight);
        renderer.drawImage(image, (screenWidth - image.getWidth()) / 2,
                (screenHeight - image.getHeight()) / 2, 0);
        if (soundOn) {
            UiUtil.drawText(renderer, "音乐：<开>", (screenWidth - font.stringWidth("音乐：<开>")) / 2,
                    (screenHeight - font.getHeight()) / 2 - 20, 0, 16777215, 0);
        } else {
            UiUtil.drawText(renderer, "音乐：<关>", (screenWidth - font.stringWidth("音乐：<开>")) / 2,
                    (screenHeight - font.getHeight()) / 2 - 20, 0, 16777215, 0);
        }
        String hint = "<按左右键调整>";
        UiUtil.drawText(renderer, hint, (screenWidth - font.stringWidth(hint)) / 2, (screenHeight - font
                .getHeight()) / 2 + 20, 0, 16777215, 0);
        UiUtil.drawText(renderer, "返回", screenWidth - font.stringWidth("返回"), screenHeight - font
                .getHeight() - 4, 0, 16777215, 0);
    }

    /**
     * Draws the background only when mainImage is loaded. The yes and no labels sit at the bottom
     * left and bottom right, matching okPressed and keySoftRight in updateMusicConfirm.
     */
    private void drawSoundConfirm(Graphics g) {
        String question = "是否开启音乐？";
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.mainImage != null) {
            g.drawImage(this.mainImage, (screenWidth - this.mainImage.getWidth()) / 2,
                    (screenHeight - this.mainImage.getHeight()) / 2, 0);
        }
        g.setColor(16777215);
        UiUtil.drawText(g, question, (screenWidth - font.stringWidth(question)) / 2,
                (screenHeight - font.getHeight()) / 2, 0, 16777215, 0);
        g.setColor(16777215);
        UiUtil.drawText(g, "是", 0, screenHeight - font.getHeight() - 4, 0, 16777215, 0);
        UiUtil.drawText(g, "否", screenWidth - font.stringWidth("否"), screenHeight - font.getHeight() - 4,
                0, 16777215, 0);
    }

    /**
     * Exit-screen images are loaded on first paint and released by updateExitPrompt; outShown
     * picks which of the two exit pages is drawn.
     */
    private Image lastImage, outImage, exitImage;
    private boolean outShown = false;

    /**
     * Both pages draw the same two button frames from exitImage at (10, h - 40) and (w - 49, h -
     * 40), which is (10, 280) and (191, 280) at 240x320. Each page then overlays its own icons 3
     * pixels lower.
     */
    private void drawExitScreen(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (this.exitImage == null) {
            this.exitImage = UiUtil.loadImage("logo/exit");
        }
        if (this.outShown == false) {
            if (this.lastImage == null) {
                this.lastImage = UiUtil.loadImage("logo/last");
            }
            graphics.drawImage(this.lastImage, (screenWidth - this.lastImage.getWidth()) / 2,
                    (screenHeight - this.lastImage.getHeight()) / 2, 0);
            graphics.drawRegion(this.exitImage, 0, 0, 39, 19, 0, 10,
                    screenHeight - 40, 0);
            graphics.drawRegion(this.exitImage, 39, 0, 39, 19, 0, screenWidth - 49,
                    screenHeight - 40, 0);
            graphics.drawRegion(this.exitImage, 78, 5, 13, 13, 0, 23,
                    screenHeight - 40 + 3, 0);
            graphics.drawRegion(this.exitImage, 92, 6, 12, 12, 0, screenWidth - 49 + 13,
                    screenHeight - 40 + 3, 0);
        } else {
            if (this.outImage == null) {
                this.outImage = UiUtil.loadImage("logo/out");
            }
            graphics.drawImage(this.outImage, (screenWidth - this.outImage.getWidth()) / 2,
                    (screenHeight - this.outImage.getHeight()) / 2, 0);
            graphics.drawRegion(this.exitImage, 0, 0, 39, 19, 0, 10,
                    screenHeight - 40, 0);
            graphics.drawRegion(this.exitImage, 39, 0, 39, 19, 0, screenWidth - 49,
                    screenHeight - 40, 0);
            graphics.drawRegion(this.exitImage, 104, 4, 29, 14, 0, 15,
                    screenHeight - 40 + 3, 0);
            graphics.drawRegion(this.exitImage, 133, 4, 29, 13, 0, screenWidth - 49 + 5,
                    screenHeight - 40 + 3, 0);
        }
    }

    /**
     * Every state fills or covers the whole screen first, so nothing from the previous frame shows
     * through; STATE_GAME defers to drawSubState.
     */
    protected void paint(Graphics graphics) {
        graphics.setFont(font);
        switch (state) {
            case STATE_MAIN_MENU:
                drawMenuScreen(graphics);
                break;
            case STATE_MUSIC_CONFIRM:
                drawSoundConfirm(graphics);
                break;
            case STATE_PRESS_ANY_KEY:
                drawPressAnyKey(graphics);
                break;
            case STATE_LEVEL_SELECT:
                drawLevelSelect(graphics);
                break;
            case STATE_EXIT_CONFIRM:
                drawExitScreen(graphics);
                break;
            case STATE_SOUND:
                drawSoundScreen(graphics, this.mainImage);
                break;
            case STATE_HELP:
                drawInfoPage(graphics, 30, 10, this.mainImage);
                break;
            case STATE_STORY_TEXT:
                drawStoryText(graphics, true);
                break;
            case STATE_CLOSING_STORY:
                drawStoryText(graphics, false);
                break;
            case STATE_GAME:
                drawSubState(graphics);
                break;
        }
        // Resetting the clip lets the banner span the full width whatever clip the state's drawing
        // left behind.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The banner is a black strip one font-height tall across the vertical center, drawn over
        // whatever the state painted.
        if (paused) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, (screenHeight - font.getHeight()) / 2, screenWidth, font
                    .getHeight());
            graphics.setColor(255, 255, 255);
            graphics.drawString("按5键继续", (screenWidth - font.stringWidth("按5键继续")) / 2,
                    (screenHeight - font.getHeight()) / 2, 0);
        }
    }

    /**
     * The flag picks which story text is used and whether the skip label is shown. true is the
     * opening story, which can be skipped. false is the closing story, which cannot.
     */
    private void drawStoryText(Graphics g, boolean opening) {
        String result = "";
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        try {
            // Built on the first paint after setState clears storyLines. Because run updates
            // before it repaints, the first update after the state change sees null and does not
            // advance the scroll.
            if (this.storyLines == null) {
                this.storyScroll = 0;
                if (!opening) {
                    result = "前方又出现了他的踪迹，\n";
                    result = result + "好在我有了这辆马车。\n";
                    result = result + "相信不久之后我就能找到他，\n";
                    result = result + "那时候等待他的只有一条路，\n";
                    result += "那就是\n";
                    // The wrap width is screenWidth - 80, which is 160 pixels at the default
                    // width.
                    this.storyLines = UiUtil.wrapText(result + "死……\n", screenWidth - 80);
                } else {
                    result = "我不知道，他在不在那里。\n";
                    result += "他的双手已经沾染了太多无辜之人的鲜血，\n";
                    result += "地狱才是他最终的归宿！\n";
                    result += "我已经走了三天三夜，身上的清水即将告罄，\n";
                    result += "胯下的马匹也早已累倒在路边，但我不能够停下脚步！\n";
                    result += "那是什么？好像是一座荒废的庄院，\n";
                    this.storyLines = UiUtil.wrapText(
                            result + "或许，我能找到些有用的东西......", screenWidth - 80);
                }
            }
        } catch (Exception ex) {
            // Errors while building the text are only logged, and storyLines may then stay null.
            ex.printStackTrace();
        }
        // The text's top is at screenHeight - storyScroll, so it enters from the bottom edge and
        // rises as the update methods grow storyScroll.
        UiUtil.drawLines(g, this.storyLines, 30, screenHeight - this.storyScroll, 0, 40, font);
        if (opening) {
            // This black strip, 50 pixels tall from the footer line down, hides the rising text
            // behind the skip label.
            g.setColor(0);
            g.fillRect(0, screenHeight - font.getHeight() - 4, screenWidth, 50);
            UiUtil.drawText(g, "跳过", screenWidth - font.stringWidth("跳过"), screenHeight
                    - font.getHeight() - 4, 0, 16777215, 0);
        }
    }

    /**
     * The menu, help, confirm and sound pages all draw levelImages[2], which only
     * setSubState(STATE_MENU) loads. They are entered only from updateGameMenu, so those images
     * are already loaded.
     */
    private void drawSubState(Graphics graphics) {
        switch (this.subState) {
            case STATE_SUB_GAME:
                if (this.subScene != null) {
                    this.subScene.paint(graphics);
                }
                break;
            case STATE_MENU:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(this.levelImages[2],
                        (screenWidth - this.levelImages[2].getWidth()) / 2,
                        (screenHeight - this.levelImages[2].getHeight()) / 2, 0);
                // Draws four regions from the in-game label strip. With 4 entries the block starts
                // at y (320 - 200) / 2 = 60, and the cursor sits at y 52 + 50 * menuIndex.
                int[][] items = new int[][] { { 0, 0, 115, 26 }, { 0, 27, 115, 26 },
                        { 0, 53, 115, 27 }, { 0, 80, 115, 28 } };
                for (int i = 0; i < items.length; ++i) {
                    graphics.drawRegion(this.levelImages[0], items[i][0], items[i][1], items[i][2],
                            items[i][3], 0, (screenWidth - 115) / 2, (screenHeight - items.length
                            * 50) / 2 + i * 50, 0);
                }
                graphics.drawImage(this.levelImages[1], (screenWidth - 115) / 2 - 45,
                        (screenHeight - items.length * 50) / 2 - 8 + this.menuIndex * 50, 0);
                break;
            case STATE_GAME_HELP:
                this.drawInfoPage(graphics, 30, 10, this.levelImages[2]);
                break;
            case STATE_RETURN_CONFIRM:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(this.levelImages[2],
                        (screenWidth - this.levelImages[2].getWidth()) / 2,
                        (screenHeight - this.levelImages[2].getHeight()) / 2, 0);
                UiUtil.drawText(graphics, "是否返回主菜单？",
                        (screenWidth - font.stringWidth("是否返回主菜单？")) / 2,
                        (screenHeight - font.getHeight()) / 2, 0, 16777215, 0);
                UiUtil.drawText(graphics, "是", 0, screenHeight - font.getHeight() - 4, 0, 16777215, 0);
                UiUtil.drawText(graphics, "否", screenWidth - font.stringWidth("否"), screenHeight
                        - font.getHeight() - 4, 0, 16777215, 0);
                break;
            case STATE_SOUND_SETTING:
                this.drawSoundScreen(graphics, this.levelImages[2]);
        }
    }

    /**
     * The loop spins with Thread.yield and only works once frameDelay ms have passed, so a slow
     * frame delays the next one. serviceRepaints waits for the pending paint, so the next update
     * never runs while this frame's paint is still pending.
     */
    public void run() {
        long lastFrameTime = 0;
        while (true) {
            Thread.yield();
            // Any exception thrown during a frame is swallowed by the catch below, so one failing
            // frame does not stop the loop.
            try {
                if (System.currentTimeMillis() - lastFrameTime >= frameDelay) {
                    lastFrameTime = System.currentTimeMillis();
                    if (!paused) {
                        this.updateState();
                    }
                    this.repaint();
                    this.serviceRepaints();
                    ++frameCounter;
                    // Values 0..600 are kept and 601 becomes 0, so without state changes the count
                    // wraps roughly every 30 seconds.
                    if (frameCounter > 600) {
                        frameCounter = 0;
                    }
                    // Music follows soundOn on every unpaused frame, and playMusic is called again
                    // even while the track is already playing.
                    if (!paused) {
                        if (this.soundOn) {
                            this.playMusic();
                        } else {
                            stopMusic();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the frame counter and the info text. STATE_SUB_GAME drops the menu images, loads
     * drawable/map plus mapIndex into UiUtil slot 0 (map4 after startGame) and unlocks input.
     * STATE_MENU frees slot 0 while a SubScene exists, then loads the in-game menu images; other
     * sub-states keep the images STATE_MENU loaded.
     */
    private void setSubState(int newSubState) {
        frameCounter = 0;
        this.textLines = null;
        switch (newSubState) {
            case STATE_SUB_GAME:
                this.levelImages = null;
                UiUtil.loadImageInto(0, "drawable/map" + this.mapIndex);
                GameCanvas.inputLocked = false;
                break;
            case STATE_MENU:
                if (this.subScene != null) {
                    UiUtil.images[0] = null;
                }
                this.levelImages = null;
                this.levelImages = new Image[3];
                this.levelImages[0] = UiUtil.loadImage("drawable/zi2");
                this.levelImages[1] = UiUtil.loadImage("drawable/zi1");
                this.levelImages[2] = UiUtil.loadImage("drawable/logo");
                break;
        }
        // The sub-state is stored last, after its images are in place.
        this.subState = newSubState;
    }

    /**
     * Each change resets the frame counter, key flags, text caches, story scroll and menu, so no
     * input or text carries into the new screen. Images are swapped per state. STATE_GAME also
     * enters STATE_SUB_GAME, STATE_CLOSING_STORY disposes the SubScene, and only STATE_MAIN_MENU
     * creates the MainMenu that updateMainMenu relies on.
     */
    public void setState(int newState) {
        this.state = newState;
        frameCounter = 0;
        resetKeys();
        this.textLines = null;
        this.storyLines = null;
        this.storyScroll = 0;
        this.extraCounter = 0;
        this.menu = null;
        switch (newState) {
            case STATE_LEVEL_SELECT:
                // Each branch nulls the old references before its loads run, so the previous
                // screen's images are no longer held by this canvas.
                this.mainImage = null;
                this.levelImages = null;
                this.levelImages = new Image[3];
                this.levelImages[0] = UiUtil.loadImage("drawable/zi0");
                this.levelImages[1] = UiUtil.loadImage("drawable/zi1");
                this.levelImages[2] = UiUtil.loadImage("drawable/logo");
                break;
            case STATE_SOUND:
                this.levelImages = null;
                this.mainImage = null;
                this.mainImage = UiUtil.loadImage("drawable/logo");
                break;
            case STATE_HELP:
                this.levelImages = null;
                this.mainImage = null;
                this.mainImage = UiUtil.loadImage("drawable/logo");
                break;
            case STATE_GAME:
                this.setSubState(STATE_SUB_GAME);
                break;
            case STATE_PRESS_ANY_KEY:
                this.mainImage = null;
                this.mainImage = UiUtil.loadImage("drawable/renyi");
                break;
            case STATE_MUSIC_CONFIRM:
                this.mainImage = null;
                this.mainImage = UiUtil.loadImage("drawable/logo");
                break;
            case STATE_STORY_END:
                this.mainImage = null;
                this.levelImages = null;
                break;
            case STATE_CLOSING_STORY:
                if (this.subScene != null) {
                    this.subScene.dispose();
                    this.subScene = null;
                }
                break;
            case STATE_MAIN_MENU:
                this.menu = new MainMenu(this.midlet, Mzmid.menuConfig);
        }
    }

    /**
     * Forwards the two soft keys to MainMenu as the codes that keyPressed maps to okPressed (-6)
     * and keySoftRight (-7). Once MainMenu.running is false, its music choice is copied into
     * soundOn, the menu is released and play moves to the press-any-key screen.
     */
    private void updateMainMenu() {
        if (okPressed) {
            resetKeys();
            this.menu.handleKey(-6);
        }
        if (keySoftRight) {
            resetKeys();
            this.menu.handleKey(-7);
        }
        if (!MainMenu.running) {
            okPressed = false;
            soundOn = MainMenu.musicOn;
            this.menu.release();
            this.menu = null;
            this.setState(STATE_PRESS_ANY_KEY);
        }
    }

    /**
     * Up and down wrap around the five entries, so up from 0 gives 4. The center key or the left
     * soft key confirms: 0 STATE_STORY_TEXT, 1 STATE_SOUND, 2 exitApp(true), 3 STATE_HELP, 4
     * STATE_EXIT_CONFIRM.
     */
    private void updateLevelSelect() {
        if (keyUp) {
            resetKeys();
            this.selectedIndex--;
            if (selectedIndex < 0) {
                this.selectedIndex = 4;
            }
        }
        if (keyDown) {
            resetKeys();
            this.selectedIndex++;
            if (selectedIndex > 4) {
                this.selectedIndex = 0;
            }
        }
        if ((keyCenter) || (okPressed)) {
            this.resetKeys();
            switch (this.selectedIndex) {
                case 0:
                    this.setState(STATE_STORY_TEXT);
                    break;
                case 1:
                    this.setState(STATE_SOUND);
                    break;
                case 2:
                    this.exitApp(true);
                    break;
                case 3:
                    this.setState(STATE_HELP);
                    break;
                case 4:
                    this.setState(STATE_EXIT_CONFIRM);
                    break;
            }
        }
    }

    private void updateSoundToggle() {
        if ((keyLeft) || (keyRight)) {
            resetKeys();
            soundOn = !soundOn;
        }
        if (keySoftRight) {
            resetKeys();
            this.setState(STATE_LEVEL_SELECT);
        }
    }

    /**
     * Down stops at lineCount - linesPerPage + 3, so the last lines can rise three rows above the
     * page bottom. With 20 lines and 15 per page, the offset runs 0..8. The limit reads
     * UiUtil.lineCount, a shared static, not textLines.length.
     */
    private void updateInfoScroll() {
        if (keyUp) {
            resetKeys();
            if (this.scrollOffset > 0) {
                this.scrollOffset--;
            }
        }
        if (keyDown) {
            resetKeys();
            if ((UiUtil.lineCount >= this.linesPerPage)
                    && (this.scrollOffset < UiUtil.lineCount - this.linesPerPage + 3)) {
                this.scrollOffset++;
            }
        }
        if (keySoftRight) {
            resetKeys();
            this.setState(STATE_LEVEL_SELECT);
        }
    }

    /**
     * Map 4 is fixed here. The SubScene is created before setState(STATE_GAME), so drawSubState
     * has a scene to paint once STATE_SUB_GAME is entered.
     */
    private void startGame() {
        this.mapIndex = 4;
        this.subScene = new SubScene(this);
        this.setState(STATE_GAME);
    }

    /**
     * The story ends once storyScroll reaches (lines + 4) * (font height + 2). With 10 lines and a
     * 16-pixel font that is 14 * 18 = 252, reached after 126 frames, about 6.3 seconds. The right
     * soft key skips ahead, and both paths reach startGame on the next frame.
     */
    private void updateStoryText() {
        if (this.storyLines != null) {
            if (this.storyScroll < this.storyLines.length * (font.getHeight() + 2) + 4
                    * (font.getHeight() + 2)) {
                this.storyScroll += 2;
            } else {
                this.storyScroll = 0;
                this.setState(STATE_STORY_END);
            }
        }
        if (keySoftRight) {
            resetKeys();
            this.setState(STATE_STORY_END);
        }
    }

    /**
     * The left soft key turns music on and the right soft key turns it off; both continue to
     * STATE_PRESS_ANY_KEY. switchMusic(0) runs on every frame of this state, so it keeps closing
     * any player and selecting track 0.
     */
    private void updateMusicConfirm() {
        if (okPressed) {
            okPressed = false;
            soundOn = true;
            this.setState(STATE_PRESS_ANY_KEY);
        }
        if (keySoftRight) {
            keySoftRight = false;
            soundOn = false;
            this.setState(STATE_PRESS_ANY_KEY);
        }
        switchMusic(0);
    }

    /**
     * Dispatches on state. STATE_STORY_END has no screen of its own and starts the game on its
     * first update.
     */
    private void updateState() {
        switch (this.state) {
            case STATE_MAIN_MENU:
                this.updateMainMenu();
                break;
            case STATE_MUSIC_CONFIRM:
                this.updateMusicConfirm();
                break;
            case STATE_PRESS_ANY_KEY:
                if (anyKeyPressed) {
                    resetKeys();
                    setState(STATE_LEVEL_SELECT);
                }
                break;
            case STATE_LEVEL_SELECT:
                this.updateLevelSelect();
                break;
            case STATE_EXIT_CONFIRM:
                this.updateExitPrompt();
                break;
            case STATE_SOUND:
                this.updateSoundToggle();
                break;
            case STATE_HELP:
                this.updateInfoScroll();
                break;
            case STATE_STORY_TEXT:
                this.updateStoryText();
                break;
            case STATE_GAME:
                this.updateSubState();
                break;
            case STATE_STORY_END:
                this.startGame();
                break;
            case STATE_CLOSING_STORY:
                this.updateClosingStory();
                break;
        }
    }

    /**
     * On the first page, the left soft key returns to STATE_LEVEL_SELECT and drops all three exit
     * images, and the right soft key opens the second page and drops lastImage. On the second
     * page, the keys call exitApp(true) and exitApp(false). resetKeys runs before outShown flips,
     * so the second block cannot act on the same press in this call.
     */
    private void updateExitPrompt() {
        if (this.outShown == false) {
            if (okPressed) {
                resetKeys();
                this.setState(STATE_LEVEL_SELECT);
                this.lastImage = null;
                this.outImage = null;
                this.exitImage = null;
            }
            if (keySoftRight) {
                resetKeys();
                this.outShown = true;
                this.lastImage = null;
            }
        }
        if (this.outShown == true) {
            if (okPressed) {
                resetKeys();
                this.exitApp(true);
            }
            if (keySoftRight) {
                resetKeys();
                this.exitApp(false);
            }
        }
    }

    /**
     * With moreGames, the more-games link is requested first. Music is stopped before destroyApp.
     * If the platform cannot serve the request, the MIDlet is destroyed all the same; any
     * exception from destroyApp is ignored.
     */
    public void exitApp(boolean moreGames) {
        try {
            if (moreGames) {
                // Clearing soundOn before stopMusic also keeps run from restarting the player on a
                // later frame.
                if (soundOn) {
                    soundOn = false;
                    stopMusic();
                }
                try {
                    this.midlet.platformRequest("http://games.example/go/more");
                } catch (Exception e) {
                }
                this.midlet.destroyApp(false);
            } else {
                if (soundOn) {
                    soundOn = false;
                    stopMusic();
                }
                this.midlet.destroyApp(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same end test as updateStoryText but has no skip key, and it returns to
     * STATE_LEVEL_SELECT instead of starting a game.
     */
    private void updateClosingStory() {
        if (this.storyLines != null) {
            if (this.storyScroll < this.storyLines.length * (font.getHeight() + 2) + 4
                    * (font.getHeight() + 2)) {
                this.storyScroll += 2;
            } else {
                this.storyScroll = 0;
                this.setState(STATE_LEVEL_SELECT);
            }
        }
    }

    /**
     * The SubScene is updated before the right soft key is checked; that key then opens the
     * in-game menu and leaves the scene as it is.
     */
    private void updateSubScene() {
        if (this.subScene != null) {
            this.subScene.update();
        }
        if (keySoftRight) {
            resetKeys();
            setSubState(STATE_MENU);
            return;
        }
    }

    /**
     * STATE_GAME_HELP scrolls like updateInfoScroll but returns to STATE_MENU.
     * STATE_RETURN_CONFIRM either leaves for level select or goes back to the menu.
     * STATE_SOUND_SETTING toggles soundOn with left or right.
     */
    private void updateSubState() {
        switch (this.subState) {
            case STATE_SUB_GAME:
                this.updateSubScene();
                break;
            case STATE_MENU:
                this.updateGameMenu();
                break;
            case STATE_GAME_HELP:
                if (keyUp) {
                    resetKeys();
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                    }
                }
                if (keyDown) {
                    resetKeys();
                    if ((UiUtil.lineCount >= this.linesPerPage)
                            && (this.scrollOffset < UiUtil.lineCount - this.linesPerPage + 3)) {
                        this.scrollOffset++;
                    }
                }
                if (keySoftRight) {
                    resetKeys();
                    this.setSubState(STATE_MENU);
                }
                break;
            case STATE_RETURN_CONFIRM:
                if (okPressed) {
                    resetKeys();
                    // The scene is disposed and dropped before leaving, so a later startGame
                    // builds a fresh one.
                    if (this.subScene != null) {
                        this.subScene.dispose();
                        this.subScene = null;
                    }
                    this.setState(STATE_LEVEL_SELECT);
                }
                if (keySoftRight) {
                    resetKeys();
                    this.setSubState(STATE_MENU);
                }
                break;
            case STATE_SOUND_SETTING:
                if ((keyLeft) || (keyRight)) {
                    resetKeys();
                    soundOn = !soundOn;
                }
                if (keySoftRight) {
                    resetKeys();
                    setSubState(STATE_MENU);
                }
                break;
        }
    }

    /**
     * Up and down wrap over the four entries, so up from 0 gives 3. Confirming enters
     * STATE_SUB_GAME, STATE_SOUND_SETTING, STATE_GAME_HELP or STATE_RETURN_CONFIRM in that order,
     * and the right soft key resumes the scene directly.
     */
    private void updateGameMenu() {
        if (keyUp) {
            resetKeys();
            this.menuIndex--;
            if (menuIndex < 0) {
                this.menuIndex = 3;
            }
        }
        if (keyDown) {
            resetKeys();
            this.menuIndex++;
            if (menuIndex > 3) {
                this.menuIndex = 0;
            }
        }
        if ((keyCenter) || (okPressed)) {
            this.resetKeys();
            switch (this.menuIndex) {
                case 0:
                    this.setSubState(STATE_SUB_GAME);
                    break;
                case 1:
                    this.setSubState(STATE_SOUND_SETTING);
                    break;
                case 2:
                    this.setSubState(STATE_GAME_HELP);
                    break;
                case 3:
                    this.setSubState(STATE_RETURN_CONFIRM);
                    break;
            }
        }
        if (keySoftRight) {
            resetKeys();
            this.setSubState(STATE_SUB_GAME);
        }
    }

    /**
     * Stops the music only on the first call, and clears the key flags so nothing held before the
     * pause acts after resume.
     */
    public static void pauseGame() {
        if (!paused) {
            paused = true;
            stopMusic();
        }
        resetKeys();
    }

    /**
     * MIDP calls this when the canvas leaves the screen. It pauses the same way as pauseGame, and
     * because stopMusic closes the player, resuming reloads the track from the start.
     */
    protected void hideNotify() {
        if (paused == false) {
            paused = true;
            stopMusic();
        }
        resetKeys();
    }

    /**
     * While paused, only the 5 key does anything, and it only unpauses without setting keyCenter;
     * after that, inputLocked drops every key. Otherwise anyKeyPressed is set for any code, and
     * each mapped code sets one flag, with several raw codes sharing a flag.
     */
    public void keyPressed(int keyCode) {
        if ((keyCode == KEY_NUM5) && (paused)) {
            paused = false;
            return;
        }
        if (paused) {
            return;
        }
        if (GameCanvas.inputLocked) {
            return;
        }
        anyKeyPressed = true;
        switch (keyCode) {
            case -22:
            case -11:
            case -7:
            case 22:
                // 取消键
                keySoftRight = true;
                break;
            case -21:
            case -6:
            case 21:
                // 左软键
                okPressed = true;
                break;
            case -5:
            case KEY_NUM5:
                // 确定键
                keyCenter = true;
                break;
            case -4:
            case KEY_NUM6:
                // 右方向键
                keyRight = true;
                break;
            case -3:
            case KEY_NUM4:
                // 左方向键
                keyLeft = true;
                break;
            case -2:
            case KEY_NUM8:
                // 方向下键
                keyDown = true;
                break;
            case -1:
            case KEY_NUM2:
                // 方向上键
                keyUp = true;
                break;
            case KEY_POUND:
                keyHash = true;
                break;
            case KEY_STAR:
                keyStar = true;
                break;
            case KEY_NUM0:
                key0 = true;
                break;
            case KEY_NUM1:
                key1 = true;
                break;
            case KEY_NUM3:
                key3 = true;
                break;
            case KEY_NUM7:
                key7 = true;
                break;
            case KEY_NUM9:
                key9 = true;
                break;
        }
    }

    /**
     * Not guarded by paused, so releases during a pause still clear flags; only inputLocked blocks
     * them. Any release clears anyKeyPressed, even while another key is still held.
     */
    public void keyReleased(int keyCode) {
        if (GameCanvas.inputLocked) {
            return;
        }
        anyKeyPressed = false;
        switch (keyCode) {
            case -22:
            case -11:
            case -7:
            case 22:
                // 取消键
                keySoftRight = false;
                break;
            case -21:
            case -6:
            case 21:
                // 左软键
                okPressed = false;
                break;
            case -5:
            case KEY_NUM5:
                // 确定键
                keyCenter = false;
                break;
            case -4:
            case KEY_NUM6:
                // 右方向键
                keyRight = false;
                break;
            case -3:
            case KEY_NUM4:
                // 左方向键
                keyLeft = false;
                break;
            case -2:
            case KEY_NUM8:
                // 方向下键
                keyDown = false;
                break;
            case -1:
            case KEY_NUM2:
                // 方向上键
                keyUp = false;
                break;
            case KEY_POUND:
                keyHash = false;
                break;
            case KEY_STAR:
                keyStar = false;
                break;
            case KEY_NUM0:
                key0 = false;
                break;
            case KEY_NUM1:
                key1 = false;
                break;
            case KEY_NUM3:
                key3 = false;
                break;
            case KEY_NUM7:
                key7 = false;
                break;
            case KEY_NUM9:
                key9 = false;
                break;
        }
    }

    /**
     * Clears all fifteen flags in one chained assignment. The update methods call it after acting,
     * so an action fires once per press rather than on every frame until the key is released.
     */
    public static void resetKeys() {
        okPressed = (keySoftRight = keyCenter = keyUp = keyDown = keyLeft = keyRight = keyStar = keyHash = anyKeyPressed = key0 = key1 = key3 = key7 = key9 = false);
    }

    /**
     * Creates the player only when none exists, from /Sound/ plus musicTrack plus .mid, so track 0
     * gives /Sound/0.mid; a loop count of -1 repeats without end. Every call then realizes,
     * prefetches and starts again. Exceptions are swallowed, so a failed load leaves player null
     * and the next frame tries again.
     */
    private void playMusic() {
        try {
            if (player == null) {
                musicStream = getClass().getResourceAsStream("/Sound/" + musicTrack + ".mid");
                player = Manager.createPlayer(musicStream, "audio/midi");
            }
            player.setLoopCount(-1);
            player.realize();
            player.prefetch();
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * Only closes the current player and records the track; if soundOn is set, run's next
     * playMusic call builds a player for the new track.
     */
    private void switchMusic(int index) {
        try {
            if (player != null) {
                player.close();
                player = null;
            }
        } catch (Exception e) {
        }
        this.musicTrack = index;
    }

    /**
     * Stops, rewinds and closes the player, then drops it so the next playMusic builds a new one.
     * A null player returns at once, which lets run call this on every frame while music is off.
     */
    public static void stopMusic() {
        try {
            if (player == null) {
                return;
            }
            player.stop();
            player.setMediaTime(0);
            player.close();
            player = null;
        } catch (MediaException e) {
        }
    }

    /**
     * The strict comparisons leave out the edges: for a 20x20 rectangle at (10, 10), x values 11
     * through 29 count, but 10 and 30 do not.
     */
    public boolean isInRect(int pointX, int pointY, int rectX, int rectY, int rectW, int rectH) {
        if ((pointX > rectX) && (pointX < rectX + rectW) && (pointY > rectY)
                && (pointY < rectY + rectH)) {
            return true;
        }
        return false;
    }
}
