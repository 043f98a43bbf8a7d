/*
 * Walks the menus by key codes through the harness: the sound prompt and splash, the title menu's
 * entries, settings, instructions and About, New Game against an existing save, Load Game, the
 * trophy room and the pause menu. Each test starts a fresh Game and reads the menu's private
 * fields, such as items and selectedIndex, to see what is shown. States seen: 0 the splash, 1 the
 * title menu, 2 settings, 3 instructions, 4 About, 5 pause, 6 the game, 7 the map choice, 9 the
 * trophy room and 10 the erase prompt.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menu states, driven with keys: the sound prompt, splash, title menu, settings,
 * instructions, saves and the trophy room.
 */
public class MenuTest extends GameHarness {
    /**
     * The label of the selected entry.
     */
    String shown() {
        return ((String[]) get(game.menu, "items"))[(Integer) get(game.menu, "selectedIndex")];
    }

    @Test
    public void soundPromptAnswersLeadThroughSplashToTitle() throws Exception {
        // The harness turns sound off first, so sound coming on after 5 shows that the answer was
        // Yes; the splash follows as state 0.
        press(53);
        assertEquals(0, game.getState());
        assertTrue(SoundPlayer.isSoundEnabled());
        // The splash moves on by itself after its delay.
        frames(GameData.splashDelay * 2 + 1);
        // After splashDelay * 2 + 1 frames with no key, the splash has given way to state 8, and 2
        // there opens the title menu.
        assertEquals(8, game.getState());
        press(50);
        assertEquals(1, game.getState());

        // A second Game in the same JVM, answered with -7: sound stays off, and 0 skips the splash
        // straight to state 8.
        startGame();
        press(-7);
        assertEquals(0, game.getState());
        assertFalse(SoundPlayer.isSoundEnabled());
        press(48);
        assertEquals(8, game.getState());
    }

    @Test
    public void titleMenuStepsThroughEntriesAndExits() throws Exception {
        toTitle();
        assertEquals("New Game", shown());
        // 4 on the first entry stays there; six presses of 6 would pass index 5, but the list
        // stops at About, and two presses of 4 go back to Settings at index 3.
        press(52);
        assertEquals("New Game", shown());
        press(54, 54, 54, 54, 54, 54);
        assertEquals("About", shown());
        press(52, 52);
        assertEquals("Settings", shown());
        press(-6);
        assertEquals(2, game.getState());
        press(-7);
        assertEquals(1, game.getState());
        // EXIT ends the MIDlet, and with it the event thread.
        keys.keyPressed(-7);
        // The key is sent without press, whose sync would wait on an event thread that no longer
        // runs; the loop polls for up to 5 seconds instead.
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == game; i++) {
            Thread.sleep(10);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() != game);
    }

    @Test
    public void settingsAndPauseMenuSwitchSoundVibrationAndTips() throws Exception {
        toTitle();
        // Settings is three entries down; sound is off from the harness, so its first switch reads
        // Sound Off.
        press(54, 54, 54, -6);
        assertEquals("Sound Off", shown());
        press(-6);
        assertTrue(SoundPlayer.isSoundEnabled());
        assertEquals("Sound On", shown());
        press(56, -6);
        assertFalse(SoundPlayer.isVibrationEnabled());
        // -5 flips a switch as well, here the tips, as -6 did for sound and vibration.
        press(56, -5);
        assertFalse(game.data.isTipsEnabled());
        assertEquals("Tips Off", shown());
        press(-7);

        // The pause menu shows the same switches and turns them back.
        press(52, 52, 52);
        // Three presses of 4 have returned to New Game; 5 then enters navigation and -7 opens the
        // pause menu, state 5, whose labels show the switches set above.
        newSession(0);
        press(53);
        press(-7);
        assertEquals(5, game.getState());
        assertArrayEquals(new String[] {"Sound On", "Vibration Off", "Tips Off", "Back to Title"},
                (String[]) get(game.menu, "items"));
        // Each switch is flipped once more, giving sound off, vibration on and tips on; -7 then
        // resumes navigation.
        press(-6, 56, -6, 56, -6);
        assertFalse(SoundPlayer.isSoundEnabled());
        assertTrue(SoundPlayer.isVibrationEnabled());
        assertTrue(game.data.isTipsEnabled());
        press(-7);
        assertEquals(6, game.getState());
        assertEquals(2, game.data.getPhase());
    }

    @Test
    public void tipsScrollUpWhileNavigatingAndTipsOffShowsNone() throws Exception {
        toTitle();
        newSession(0);
        press(53);
        frames(1);
        // The tips scroll with real time, so a quarter second passes between frames before
        // scrollPos, a static of FishingScreen, is seen below 0.
        Thread.sleep(250);
        frames(1);
        assertTrue((Short) get(FishingScreen.class, "scrollPos") < 0);
        assertTrue(count(0x303030, 64, 85, 128, 116) > 0);
        // With tips off, three frames leave no text pixel in the tip area, x 64 to 127 and y 85 to
        // 115.
        game.data.setTipsEnabled(false);
        frames(3);
        assertEquals(0, count(0x303030, 64, 85, 128, 116));
    }

    @Test
    public void instructionsTurnPagesAndScrollAndAboutShowsItsText() throws Exception {
        toTitle();
        // Instructions are four entries down; 8 and 2 move the selection, while 4 and 6 turn
        // pages, wrapping from page 0 back to 3 and from 3 on to 0.
        press(54, 54, 54, 54, -6);
        assertEquals(3, game.getState());
        frames(1);
        assertEquals("Rules:", shown());
        press(56);
        frames(1);
        assertEquals(1, get(game.menu, "selectedIndex"));
        press(50);
        frames(1);
        assertEquals(0, get(game.menu, "selectedIndex"));
        press(52);
        assertEquals((short) 3, get(game.menu, "page"));
        assertEquals("Sec=Second", shown());
        press(54);
        assertEquals((short) 0, get(game.menu, "page"));
        press(54);
        assertEquals("Keypad:", shown());
        press(-7);
        assertEquals(1, game.getState());

        press(54, 54, 54, 54, 54, -6);
        assertEquals(4, game.getState());
        frames(1);
        // About is the sixth entry; its third line holds the version.
        assertEquals("v. 1.0.2.", ((String[]) get(game.menu, "items"))[2]);
        press(-7);
        assertEquals(1, game.getState());
    }

    @Test
    public void newGameAsksBeforeErasingASave() throws Exception {
        toTitle();
        // With no save, New Game goes straight to the map choice, and -7 leaves it without writing
        // one.
        press(-6);
        assertEquals(7, game.getState());
        press(-7);
        assertFalse(SaveStore.exists("Player"));

        game.data.setMoney(500);
        // Now that a save exists, New Game asks first, in state 10; -7 keeps the save and its
        // money.
        press(-6);
        assertEquals(10, game.getState());
        press(-7);
        assertEquals(1, game.getState());
        assertTrue(SaveStore.exists("Player"));
        assertEquals(500, game.data.getMoney());
        // -6 twice accepts the prompt: the save is erased and money starts again at 100.
        press(-6, -6);
        assertEquals(7, game.getState());
        assertFalse(SaveStore.exists("Player"));
        assertEquals(100, game.data.getMoney());
    }

    @Test
    public void loadGameBringsBackTheSave() throws Exception {
        toTitle();
        // Load Game with no save opens the map choice with the default 100.
        press(54, -6);
        assertEquals(7, game.getState());
        assertEquals(100, game.data.getMoney());
        press(-7);

        // The setters reach the save, while the reflection writes below change only the session,
        // so loading must bring back 777 and the count of 4.
        game.data.setMoney(777);
        game.data.setLureOwned((byte) 3, true);
        game.data.setCatchCount((byte) 2, 4);
        // What this session holds is lost; the save is not.
        set(game.data, "money", 0);
        set(game.data, "lures", new boolean[9]);
        set(game.data, "catchCounts", new int[9]);
        press(54, -6);
        assertEquals(7, game.getState());
        assertEquals(777, game.data.getMoney());
        assertEquals(4, game.data.getCatchCount((byte) 2));
        // -6 starts on the first map, 5 leaves the intro, and 5 with -6 opens the market, where
        // lureOwned shows the Spinner, index 3, restored.
        press(-6, 53, 53, -6);
        assertEquals(5, game.data.getPhase());
        assertTrue(((boolean[]) get(game.fishing, "lureOwned"))[3]);
    }

    @Test
    public void trophyRoomShowsTheSavedCatchesOfEachSpecies() throws Exception {
        // Flathead, species 8, gets three catches before the title menu opens, so the trophy room
        // has to read them from the game data.
        game.data.setMoney(150);
        game.data.setCatchCount((byte) 8, 3);
        game.data.setTotalWeight((byte) 8, 37);
        game.data.setRecordWeight((byte) 8, 20);
        toTitle();
        press(54, 54, -6);
        assertEquals(9, game.getState());
        frames(1);
        assertEquals("0", ((String[]) get(game.menu, "items"))[1]);
        // The room opens on species 0 with no catches; 4 wraps back to species 8, and 6 later
        // wraps from 8 to 0.
        press(52);
        frames(1);
        assertEquals((byte) 8, get(game.menu, "fishIndex"));
        assertEquals("3", ((String[]) get(game.menu, "items"))[1]);
        assertEquals(37, ((int[]) get(game.menu, "totalWeights"))[8]);
        assertEquals(20, ((int[]) get(game.menu, "recordWeights"))[8]);
        press(56);
        frames(1);
        assertEquals("3", shown());
        press(54);
        assertEquals((byte) 0, get(game.menu, "fishIndex"));
        press(-7);
        assertEquals(1, game.getState());
    }

    @Test
    public void pauseAndResumeReturnToTheSameSession() throws Exception {
        toTitle();
        newSession(0);
        press(53);
        // Three frames holding 8 move the boat, so playerY marks the session; -7 pauses and -7
        // again resumes it unchanged.
        holdFor(56, 3);
        Object y = get(game.fishing, "playerY");
        press(-7);
        assertEquals(5, game.getState());
        press(-7);
        assertEquals(6, game.getState());
        assertEquals(2, game.data.getPhase());
        assertEquals(y, get(game.fishing, "playerY"));

        // -6 in navigation goes to the title menu, which now opens on RESUME; choosing it returns
        // to the same spot.
        press(-6);
        assertEquals(1, game.getState());
        assertEquals("RESUME", shown());
        press(-6);
        frames(1);
        assertEquals(6, game.getState());
        assertEquals(2, game.data.getPhase());
        assertEquals(y, get(game.fishing, "playerY"));

        // Hidden, the fishing screen goes to the pause menu.
        display.setCurrent(new Form("call"));
        // Showing another Displayable hides the canvas; up to 100 syncs wait for the switch to the
        // pause menu, state 5.
        for (int i = 0; i < 100 && game.getState() == 6; i++) {
            sync();
        }
        assertEquals(5, game.getState());
        display.setCurrent(game.getCanvas());
        sync();
        frames(1);

        // Back to Title ends the session.
        press(56, 56, 56, -6);
        // Back to Title is the fourth entry of the pause menu; afterwards the title menu opens on
        // New Game, with RESUME gone.
        assertEquals(1, game.getState());
        assertEquals("New Game", shown());
    }
}
