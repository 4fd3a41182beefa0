package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it makes the one Game canvas on the first startApp and shows it.
 * Game.run calls notifyDestroyed and destroyApp when its loop ends.
 */
public final class CMIDlet extends MIDlet {
    public static CMIDlet midlet;
    private Game game;

    public CMIDlet() {
        midlet = this;
    }

    protected void startApp() {
        if (game == null) {
            game = new Game();
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
