import javax.microedition.lcdui.Graphics;

/**
 * The opening question whether to turn the music on. GameCanvas forwards the soft keys to
 * handleKey and, once running is false, takes musicOn as its sound setting.
 */
public class MainMenu {
    /**
     * GameCanvas keeps asking while this is true; handleKey clears it once the question is
     * answered.
     */
    public static boolean running = false;
    public static boolean musicOn = false;
    /**
     * The question, then the labels over the left and the right soft key.
     */
    private String[] texts;

    public MainMenu(Mzmid gameMidlet, String[] config) {
        this.texts = config;
        running = true;
    }

    public void paint(Graphics g) {
        int screenWidth = GameCanvas.screenWidth, screenHeight = GameCanvas.screenHeight;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Centred both ways, e.g. (240 - 100) / 2 = 70 for text 100 px wide on a 240 px screen.
        UiUtil.drawText(g, texts[0], (screenWidth - GameCanvas.font.stringWidth(texts[0])) / 2,
                (screenHeight - GameCanvas.font.getHeight()) / 2, 0, 16777215, 0);
        // The two labels sit over their soft keys, 4 px above the bottom edge, one flush left and
        // one flush right.
        UiUtil.drawText(g, texts[1], 0, screenHeight - GameCanvas.font.getHeight() - 4, 0, 16777215, 0);
        UiUtil.drawText(g, texts[2], screenWidth - GameCanvas.font.stringWidth(texts[2]),
                screenHeight - GameCanvas.font.getHeight() - 4, 0, 16777215, 0);
    }

    public void handleKey(int keyCode) {
        // -6 is the left soft key, under texts[1]; -7 is the right, under texts[2]. Any other key
        // leaves the question open.
        if (keyCode == -6) {
            musicOn = true;
            running = false;
        } else if (keyCode == -7) {
            musicOn = false;
            running = false;
        }
    }

    public void release() {
        this.texts = null;
    }
}
