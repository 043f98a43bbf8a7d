import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds, one at a time, and vibrates. Sounds: 0 title music, 1 fight music,
 * 2 select, 3 tip, 4 success, 5 failure, each the MIDI resource "/sound<id>.mid". Sound is off
 * until the player switches it on; vibration is on.
 */
public final class SoundPlayer {
    static Display display;

    private static boolean soundEnabled = false;

    private static boolean vibrationEnabled = true;

    private static Player player;

    private static int lastId;

    private static boolean lastLoop;

    /**
     * Stops the sound playing and plays sound id, over and over where loop is set. Nothing plays
     * while sound is off, and a sound that cannot be played is skipped.
     */
    public static void play(int id, boolean loop) {
        lastId = id;
        lastLoop = loop;
        stop();
        if (!soundEnabled) {
            return;
        }
        try {
            InputStream in = SoundPlayer.class.getResourceAsStream("/sound" + id + ".mid");
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    /**
     * Plays the last sound again.
     */
    public static void play() {
        play(lastId, lastLoop);
    }

    /**
     * Whether no sound is playing.
     */
    public static boolean isReady() {
        return player == null || player.getState() != Player.STARTED;
    }

    public static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public static void playCue() {
        vibrate();
    }

    public static void vibrate() {
        if (vibrationEnabled) {
            display.vibrate(300);
        }
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (!enabled) {
            stop();
        }
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
    }
}
