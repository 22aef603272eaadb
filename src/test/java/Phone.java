import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, presses its keys as the phone does and
 * reads what the game keeps. Each test class runs in a JVM of its own, so each starts one game.
 */
class Phone {
    /**
     * The key codes the host sends for the soft keys and the arrows.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static Mzmid midlet;
    static GameCanvas canvas;

    /** Starts the game, once a JVM, and waits for Mzmid to show its GameCanvas. */
    static void start() throws Exception {
        // A game starts once a JVM; later calls reuse it.
        if (canvas != null) {
            return;
        }
        // A 240 x 320 screen, the same size as Screen's image.
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
                "Mzmid" });
        // Waits up to 200 x 50 ms = 10 s for Mzmid to show its canvas.
        for (int i = 0; i < 200 && canvas == null; i++) {
            Thread.sleep(50);
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m instanceof Mzmid && Display.getDisplay(m).getCurrent() instanceof GameCanvas) {
                midlet = (Mzmid) m;
                canvas = (GameCanvas) Display.getDisplay(m).getCurrent();
            }
        }
        // Waits one frame, so the game loop is known to be running.
        frame();
    }

    /** Starts the game, answers the music question with the right soft key and presses a key. */
    static void toLevelSelect() throws Exception {
        start();
        press(RIGHT_SOFT);
        press(GameCanvas.KEY_NUM0);
    }

    /** From the level select, starts a game and skips the opening story into play. */
    static SubScene toPlay() throws Exception {
        toLevelSelect();
        pick(0);
        press(RIGHT_SOFT);
        return canvas.subScene;
    }

    /** Holds the arrow keys until the scene's hand cursor stands near (x, y). */
    static void moveTo(SubScene scene, int x, int y) throws Exception {
        moveAlong(scene, "cursorX", x, RIGHT, LEFT);
        moveAlong(scene, "cursorY", y, DOWN, UP);
    }

    private static void moveAlong(SubScene scene, String axis, int target, int more, int less)
            throws Exception {
        // The direction is chosen once; the key is held until the cursor comes near.
        int key = get(scene, axis) < target ? more : less;
        canvas.keyPressed(key);
        // Stops within 4 px, one STEP, so a cursor that overshoots by a step still counts. At most
        // 200 frames.
        for (int i = 0; i < 200 && Math.abs(get(scene, axis) - target) > 4; i++) {
            frame();
        }
        // The frame after the release lets the last move land before the next axis.
        canvas.keyReleased(key);
        frame();
    }

    /** Waits until the MIDlet is gone: the host shows its launcher when a MIDlet is destroyed. */
    static boolean closed() throws InterruptedException {
        // Waits up to 300 x 50 ms = 15 s.
        for (int i = 0; i < 300 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Waits until the game loop has run one more frame. */
    static void frame() throws InterruptedException {
        int seen = GameCanvas.frameCounter;
        // Waits up to 400 x 5 ms = 2 s and returns even if no frame came.
        for (int i = 0; i < 400 && GameCanvas.frameCounter == seen; i++) {
            Thread.sleep(5);
        }
    }

    /** Holds the key until a whole frame has read it, then lets it go. */
    static void press(int keyCode) throws InterruptedException {
        // The frame running at keyPressed may have read the keys already, so a second frame makes
        // sure one whole frame saw the key down.
        canvas.keyPressed(keyCode);
        frame();
        frame();
        canvas.keyReleased(keyCode);
        frame();
    }

    /** Moves the level select's cursor to the entry and picks it. */
    static void pick(int entry) throws Exception {
        // At most five presses, one lap of the five entries.
        for (int i = 0; i < 5 && get(canvas, "selectedIndex") != entry; i++) {
            press(DOWN);
        }
        press(GameCanvas.KEY_NUM5);
    }

    static int state() throws Exception {
        return get(canvas, "state");
    }

    /** The value of one of GameCanvas's named states. */
    static int named(String state) throws Exception {
        return get(GameCanvas.class, state);
    }

    /** An int or byte field of an object, or a static one of a class. */
    static int get(Object owner, String name) throws Exception {
        return ((Number) field(owner, name)).intValue();
    }

    static Object field(Object owner, String name) throws Exception {
        // A Class as owner means a static field, read with a null instance.
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    /** Paints the game's screen onto an image and returns the text it drew, one string a line. */
    static String painted() {
        Screen screen = new Screen();
        canvas.paint(screen);
        return screen.text.toString();
    }

    /** Draws into an image as the phone does, and keeps each string drawn. */
    static class Screen extends Graphics {
        final Graphics real = Image.createImage(240, 320).getGraphics();
        final StringBuffer text = new StringBuffer();

        public void drawString(String s, int x, int y, int anchor) {
            // One string a line, for indexOf. drawText's eight edge copies show up here too.
            text.append(s).append('\n');
            real.drawString(s, x, y, anchor);
        }

        public void setFont(Font font) {
            real.setFont(font);
        }

        public void setColor(int rgb) {
            real.setColor(rgb);
        }

        public void setColor(int r, int g, int b) {
            real.setColor(r, g, b);
        }

        public void setClip(int x, int y, int w, int h) {
            real.setClip(x, y, w, h);
        }

        public void fillRect(int x, int y, int w, int h) {
            real.fillRect(x, y, w, h);
        }

        public void drawRect(int x, int y, int w, int h) {
            real.drawRect(x, y, w, h);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            real.drawImage(img, x, y, anchor);
        }

        public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y,
                int anchor) {
            real.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
        }
    }
}
