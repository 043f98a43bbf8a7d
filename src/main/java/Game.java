import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It creates the game's parts once, keeps the menu state and the session mode, and
 * enters each state. States: 0 splash, 1 title, 2 settings, 3 instructions, 4 about, 5 pause,
 * 6 the fishing screen, 7 map choice, 8 press any key, 9 trophy room, 10 erase prompt, 11 the
 * sound prompt. Modes: 0 none, 1 a session that RESUME can return to, 2 resume it, 3 start a
 * new one.
 */
public final class Game extends MIDlet implements Runnable {
    static Random generator = new Random();

    GameData data;

    FishingMenuScreen menu;

    FishingScreen fishing;

    private MainCanvas canvas;

    private byte state;

    private byte mode;

    protected void startApp() {
        Display display = Display.getDisplay(this);
        if (canvas == null) {
            SoundPlayer.display = display;
            data = new GameData();
            menu = new FishingMenuScreen(this, data);
            fishing = new FishingScreen(this, data);
            canvas = new MainCanvas(this, menu, fishing);
            // The first state is entered on the event thread, like every key and frame after it.
            display.callSerially(this);
        }
        display.setCurrent(canvas);
        canvas.start(display);
    }

    /**
     * Enters the first state, the sound prompt.
     */
    public void run() {
        setState((byte) 11);
    }

    protected void pauseApp() {
        canvas.stop();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
        SoundPlayer.stop();
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public final byte getState() {
        return state;
    }

    /**
     * Enters the new state at once: the fishing screen for state 6, the menus for every other.
     */
    public final void setState(byte state) {
        byte left = this.state;
        this.state = state;
        if (left == 6 && state != 6) {
            fishing.onLeave();
        }
        if (state == 6) {
            fishing.onEnter();
        } else {
            menu.enter();
        }
    }

    public final byte getMode() {
        return mode;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final MainCanvas getCanvas() {
        return canvas;
    }

    /**
     * The frame loop's timer, which is the canvas.
     */
    public final MainCanvas getTimer() {
        return canvas;
    }

    /**
     * A random number from 0 to n - 1.
     */
    public static int random(int n) {
        return generator.nextInt(n);
    }
}
