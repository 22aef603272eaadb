import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It creates the one GameCanvas on the first startApp and shows the
 * same canvas again after a pause.
 */
public class Mzmid extends MIDlet {
    /**
     * What MainMenu shows: the question, then the labels over the left and the right soft key.
     */
    public static String[] menuConfig = { "是否开启音乐？", "是", "否" };
    private GameCanvas canvas = null;

    protected void startApp() {
        // Only the first start builds the canvas, so after pauseApp the same canvas and game come
        // back.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
        GameCanvas.pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        // The music is stopped before the MIDlet reports itself destroyed.
        GameCanvas.stopMusic();
        notifyDestroyed();
    }
}
