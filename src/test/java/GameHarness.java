import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Game in MicroEmulator for each test, stops its frame loop, and drives it as a player
 * would: keys through the emulator's event path and frames one at a time, all on the event
 * thread.
 */
public abstract class GameHarness {
    /**
     * Once installed as Game.generator, Game.random answers next % n, or a random number while
     * next is below 0.
     */
    static final class FixedRandom extends Random {
        int next;

        public int nextInt(int n) {
            return next < 0 ? super.nextInt(n) : next % n;
        }
    }

    Game game;

    Display display;

    DisplayAccess keys;

    @Before
    public void startGame() throws Exception {
        Game.generator = new Random(7);
        // A new start in the same JVM begins with the switches of a fresh one.
        SoundPlayer.setSoundEnabled(false);
        SoundPlayer.setVibrationEnabled(true);
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--appclassloader", "system", "Game"});
        game = (Game) MIDletBridge.getCurrentMIDlet();
        assertTrue(game != before);
        display = Display.getDisplay(game);
        keys = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
        for (int i = 0; i < 500 && display.getCurrent() != game.getCanvas(); i++) {
            Thread.sleep(10);
        }
        game.getCanvas().stop();
        sync();
        assertEquals(11, game.getState());
    }

    @After
    public void stopGame() {
        game.getCanvas().stop();
    }

    /**
     * Runs task on the event thread and waits for it, with everything queued before it.
     */
    void onEventThread(final Runnable task) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (!done[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
        assertTrue("the event thread stalled", done[0]);
        if (failure[0] instanceof Exception) {
            throw (Exception) failure[0];
        } else if (failure[0] != null) {
            throw (Error) failure[0];
        }
    }

    void sync() throws Exception {
        onEventThread(new Runnable() {
            public void run() {
            }
        });
    }

    void press(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            keys.keyPressed(codes[i]);
            keys.keyReleased(codes[i]);
        }
        sync();
    }

    void hold(int code) throws Exception {
        keys.keyPressed(code);
        sync();
    }

    void release(int code) throws Exception {
        keys.keyReleased(code);
        sync();
    }

    /**
     * Holds a key for n frames, then releases it and runs the frame that sees the release.
     */
    void holdFor(int code, int n) throws Exception {
        hold(code);
        frames(n);
        release(code);
        frames(1);
    }

    /**
     * Runs n frames of the loop, each painted.
     */
    void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            onEventThread(game.getCanvas());
        }
        sync();
    }

    /**
     * From the sound prompt (answered No) through the splash to the title menu.
     */
    void toTitle() throws Exception {
        press(-7, 53, 53);
        assertEquals(1, game.getState());
    }

    /**
     * From the title menu: New Game with no save, then the map shown first after browsing with
     * 6 the given number of times.
     */
    void newSession(int map) throws Exception {
        press(-6);
        assertEquals(7, game.getState());
        for (int i = 0; i < map; i++) {
            press(54);
        }
        press(-6);
        frames(1);
    }

    int pixel(int x, int y) {
        Image buffer = (Image) get(game.getCanvas(), "buffer");
        int[] rgb = new int[1];
        buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /**
     * How many pixels of the rectangle from (left, top) to (right, bottom), exclusive, have the
     * colour.
     */
    int count(int colour, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                count += pixel(x, y) == colour ? 1 : 0;
            }
        }
        return count;
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
