/*
 * Builds and starts the game in the constructor: the GameCore receives this MIDlet, becomes the
 * current screen and is started. Pausing is forwarded to it, and quit stops it before
 * notifyDestroyed.
 */
package Container;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCore;

public class GameMIDlet extends MIDlet {

    public Display display;
    public GameCore engine;

    public GameMIDlet() {
        display = Display.getDisplay(this);

        engine = new GameCore(this);
        display.setCurrent(engine);
        engine.start();
    }

    public void startApp() {
    }

    public final void pauseApp() {
        engine.pause();
    }

    public void destroyApp(boolean unconditional) {
    }

    public void quit() {
        engine.stop();
        notifyDestroyed();
    }
}
