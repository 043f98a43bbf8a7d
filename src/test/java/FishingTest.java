/*
 * Drives the fishing screen with keys from a new session's map choice through navigation, the lure
 * market, casting, the bite and the fight, and reads its private fields through the harness. A
 * FixedRandom set as Game.generator pins the rolls where a bite, an escape or a weather change
 * must happen, and next = -1 makes them random again. Phases seen: 12 the map intro, 2 navigation,
 * 5 the lure market, 6 fishing, 7 a bite, 8 the fight, 9 the outcome and 11 the record screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import org.junit.Test;

/**
 * The fishing screen's jobs, driven with keys from the map choice on.
 */
public class FishingTest extends GameHarness {
    /**
     * Shared by the tests here; it only takes effect once assigned to Game.generator.
     */
    final FixedRandom random = new FixedRandom();

    Object fishing(String name) {
        return get(game.fishing, name);
    }

    /**
     * Joins the wrapped lines with single spaces, so a message can be matched whole, wherever the
     * font broke it.
     */
    String text() {
        String[] lines = (String[]) fishing("lines");
        String text = "";
        for (int i = 0; i < lines.length; i++) {
            text += (i > 0 ? " " : "") + lines[i];
        }
        return text;
    }

    /**
     * Key 5 leaves the map intro, phase 12, for navigation, phase 2.
     */
    void toNavigation(int map) throws Exception {
        toTitle();
        newSession(map);
        press(53);
        assertEquals(2, game.data.getPhase());
    }

    /**
     * From the navigation to the lure market, where the Soft Worm is bought, and on to fishing.
     */
    void toFishing() throws Exception {
        // 5 and -6 open the lure market on the Soft Worm, index 4; -7 buys it for 50 of the
        // starting 100, and -6 starts fishing with it.
        press(53, -6);
        assertEquals(5, game.data.getPhase());
        press(-7, -6);
        assertEquals(6, game.data.getPhase());
    }

    /**
     * Puts a Grey Mullet on the float and waits for its bite.
     */
    Car hook() throws Exception {
        // Rolls are held at 0 while the mullet sits on the float, until the loop sees phase 7.
        Game.generator = random;
        random.next = 0;
        // Species 3 is the Grey Mullet; it replaces slot 0 of the spawned fish, placed right at
        // the float.
        Car fish = new Car(game.fishing, (byte) 3, (byte) 0);
        fish.setX(game.fishing.scene.getFloatX());
        fish.setY(game.fishing.scene.getFloatY());
        ((Car[]) fishing("fishes"))[0] = fish;
        for (int i = 0; i < 40 && game.data.getPhase() == 6; i++) {
            frames(1);
        }
        assertEquals(7, game.data.getPhase());
        assertEquals("Fish On!", fishing("statusText"));
        // Later rolls are random again; callers set next themselves where they need it.
        random.next = -1;
        return fish;
    }

    @Test
    public void mapChoiceStartsASessionOnTheChosenMap() throws Exception {
        // -6 opens the map choice on tab 0; 4 wraps back to tab 2, and two presses of 6 wrap
        // forward through 0 to 1.
        toTitle();
        press(-6, 52);
        assertEquals((byte) 2, get(game.menu, "tabIndex"));
        press(54, 54);
        assertEquals((byte) 1, get(game.menu, "tabIndex"));
        press(56);
        assertEquals(1, get(game.menu, "selectedIndex"));
        press(50, -6);
        assertEquals(6, game.getState());
        assertEquals(12, game.data.getPhase());
        // 43200 seconds is 12 * 3600, so a session starts at noon.
        assertEquals(1, game.data.getMap());
        assertEquals(43200, fishing("timeOfDay"));
        assertEquals("Press 5 to start fishing here.", text());
        // The map file holds two shorts, width then height, then one byte per tile, column by
        // column, matching tileMap[x][y].
        DataInputStream map = RecordStore.openStream("/map1.dat");
        byte[][] tiles = (byte[][]) fishing("tileMap");
        assertEquals(map.readShort(), tiles.length);
        assertEquals(map.readShort(), tiles[0].length);
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[0].length; y++) {
                assertEquals(map.readByte(), tiles[x][y]);
            }
        }
        // One painted frame of the intro must finish; anything thrown on the event thread fails
        // the test through onEventThread.
        frames(1);
    }

    @Test
    public void navigationMovesTheBoatWithinTheMap() throws Exception {
        toNavigation(0);
        // Beside the harbour's pier, whose blocking tiles stand in column 3, rows 5 to 7.
        set(game.fishing, "playerX", 78);
        set(game.fishing, "playerY", 104);
        // Six frames to the left end at 74, only 4 from the start, so the pier stops the boat;
        // three frames to the right carry it on to 86.
        holdFor(52, 6);
        assertEquals(74, fishing("playerX"));
        holdFor(54, 3);
        assertEquals(86, fishing("playerX"));
        set(game.fishing, "playerY", 24);
        // From 24, moving up stops at 16, the top bound.
        holdFor(50, 6);
        assertEquals(16, fishing("playerY"));

        // Zeroing the static lastClockTick makes the clock due at once; in navigation the two
        // frames advance the time by 1800 seconds.
        FishingScreen.lastClockTick = 0;
        frames(2);
        assertEquals(43200 + 1800, fishing("timeOfDay"));
        // The zone label: DEEPWATER reaches further left than SHALLOW.
        assertTrue(pixel(6, 8) != 0x303030);
        set(game.fishing, "playerX", 200);
        frames(1);
        assertEquals(0x303030, pixel(6, 8));
        // The radar with its rings, cross and fish spots, hidden and shown again with 7.
        assertEquals(0xf9fde7, pixel(30, 103));
        assertEquals(0x204030, pixel(10, 90));
        assertTrue(count(0xc53021, 0, 79, 49, 128) > 0);
        // Key 7 toggles the radar, so its background colour at (30, 103) goes away and comes back.
        press(55);
        frames(1);
        assertTrue(pixel(30, 103) != 0xf9fde7);
        press(55);
        frames(1);
        assertEquals(0xf9fde7, pixel(30, 103));

        press(53, -6);
        assertEquals(5, game.data.getPhase());
        // Entering the market has spawned at least five fish.
        assertTrue(((Car[]) fishing("fishes")).length >= 5);
        // Two presses of 0 and then -6 leave the session for state 7, where New Game begins, in
        // mode 0.
        press(48, 48, -6);
        assertEquals(7, game.getState());
        assertEquals(0, game.getMode());
    }

    @Test
    public void lureMarketSellsLuresInItsOrder() throws Exception {
        toNavigation(0);
        press(53, -6);
        frames(1);
        // The market opens on the Soft Worm, index 4; 6 steps to 8 and two presses of 4 reach 2,
        // so its order is not the table's.
        assertEquals((byte) 4, fishing("lureIndex"));
        press(54);
        assertEquals((byte) 8, fishing("lureIndex"));
        press(52, 52);
        assertEquals((byte) 2, fishing("lureIndex"));
        // The Metal Jig costs 500 against the starting 100, so the purchase is refused.
        press(-7);
        assertEquals("Sorry! Not enough Money!", text());
        // Fishing without the chosen lure is refused, and nothing has been saved yet.
        press(-6);
        assertEquals("You do not have this lure. Buy one to start fishing.", text());
        assertEquals(5, game.data.getPhase());
        assertFalse(SaveStore.exists("Player"));

        // 6 goes back to the Soft Worm; buying it for 50 leaves 50 and writes both the Player and
        // the Lures record.
        press(54, -7);
        assertEquals("You have bought Soft Worm.", text());
        assertEquals(50, game.data.getMoney());
        assertTrue(game.data.isLureOwned((byte) 4));
        assertTrue(SaveStore.exists("Player") && SaveStore.exists("Lures"));
        // A second purchase of the same lure is refused and costs nothing.
        press(-7);
        assertEquals("You have already bought this lure!", text());
        assertEquals(50, game.data.getMoney());
        frames(1);
        press(-6);
        assertEquals(6, game.data.getPhase());
        // Two presses of 0 leave fishing for navigation.
        press(48, 48);
        assertEquals(2, game.data.getPhase());
    }

    @Test
    public void fishingMovesTheFloatAndAFishBites() throws Exception {
        toNavigation(0);
        toFishing();
        frames(1);
        press(54);
        frames(1);
        // Each press of 4 moves the float 8: from 274, two presses reach 258.
        assertEquals(274, game.fishing.scene.getFloatX());
        for (int i = 0; i < 2; i++) {
            press(52);
            frames(1);
        }
        assertEquals(258, game.fishing.scene.getFloatX());
        press(56);
        frames(1);
        assertEquals(8, game.fishing.scene.getFloatY());

        // Drawn in past 512, the float is retrieved and no fish is let go; 0 returns to the lure
        // market.
        Game.generator = random;
        random.next = 99;
        // Holding 8 for 70 frames with every roll at 99 reels the float all the way in.
        hold(56);
        frames(70);
        assertEquals(9, game.data.getPhase());
        assertEquals("Float retrieved!", text());
        Car[] fishes = (Car[]) fishing("fishes");
        for (int i = 0; i < fishes.length; i++) {
            assertTrue(fishes[i].isActive());
        }
        random.next = -1;
        // -6 twice goes back through the outcome, then 0 returns to the market.
        press(-6, -6, 48);
        assertEquals(5, game.data.getPhase());

        // Not held in time, the fish escapes, and here the lure stays.
        press(-6);
        hook();
        random.next = 0;
        // Key 5 is never pressed in the three seconds of frames after the bite, so the fish gets
        // away and the lure is kept.
        frames(3 * GameData.FPS);
        assertEquals(9, game.data.getPhase());
        assertEquals("The fish escaped!", text());
        assertTrue(game.data.isLureOwned((byte) 4));

        random.next = -1;
        press(-6, -6);
        hook();
        // Pressing 5 on the bite strikes and starts the fight, phase 8.
        press(53);
        assertEquals(8, game.data.getPhase());
    }

    @Test
    public void fightLandsATiredFishAndCreditsItOnce() throws Exception {
        toNavigation(0);
        toFishing();
        Car fish = hook();
        press(53);
        frames(1);
        // 8 shortens the line below its starting length; two presses of 2 let it out past that
        // length.
        int limit = game.fishing.scene.getLineLength();
        press(56);
        assertTrue(game.fishing.scene.getLineLength() < limit);
        press(50, 50);
        assertTrue(game.fishing.scene.getLineLength() > limit);
        int x = fish.getX();
        // Holding 6 for two frames pulls the fish to the right.
        hold(54);
        frames(2);
        release(54);
        assertTrue(fish.getX() > x);

        // A tired fish costs the line's rating 5 on a rating tick.
        fish.setBite(0);
        set(game.fishing.scene, "tick", 2);
        set(game.fishing.scene, "rating", (short) 50);
        frames(1);
        assertEquals((short) 45, get(game.fishing.scene, "rating"));

        // A tired fish moved to (256, 500) is landed within five frames.
        fish.setBite(0);
        fish.setX(256);
        fish.setY(500);
        frames(5);
        assertEquals(9, game.data.getPhase());
        assertEquals("Success!", fishing("statusText"));
        press(-6);
        assertEquals(11, game.data.getPhase());
        assertTrue(text().startsWith("NEW Record! Name: Grey Mullet Scientific Name: Mugil"));
        // Money grows from the 50 left after the Soft Worm by the fish's reward; the record, the
        // total and the count come from this one catch.
        assertEquals(50 + fish.getReward(), game.data.getMoney());
        assertEquals(fish.getWeight(), game.data.getRecordWeight((byte) 3));
        assertEquals(fish.getWeight(), game.data.getTotalWeight((byte) 3));
        assertEquals(1, game.data.getCatchCount((byte) 3));
        // Leaving the record screen must not credit the catch a second time.
        press(-6);
        assertEquals(5, game.data.getPhase());
        assertEquals(1, game.data.getCatchCount((byte) 3));

        // 0 and -6 leave for the title menu, then three presses of 6 and -6 open the trophy room,
        // state 9, which shows the saved count and weight.
        press(48, -6, 54, 54, 54, -6);
        assertEquals(9, game.getState());
        assertEquals(1, ((int[]) get(game.menu, "catchCounts"))[3]);
        assertEquals(fish.getWeight(), ((int[]) get(game.menu, "totalWeights"))[3]);
    }

    @Test
    public void fightIsLostOnAnOverdrawnLineOrWhenTimeRunsOut() throws Exception {
        toNavigation(0);
        toFishing();
        hook();
        press(53);
        Game.generator = random;
        // Forty presses of 8 with rolls of 3 overdraw the line; rolls of 99 then run the fight to
        // its end.
        random.next = 3;
        for (int i = 0; i < 40; i++) {
            press(56);
        }
        random.next = 99;
        for (int i = 0; i < 400 && game.data.getPhase() == 8; i++) {
            frames(1);
        }
        assertEquals(9, game.data.getPhase());
        // The line's speed has passed 200, and the lost fight takes the Soft Worm with it.
        assertTrue(game.fishing.scene.getSpeed() > 200);
        assertEquals("The fish escaped!", text());
        assertEquals("Failed", fishing("statusText"));
        assertFalse(game.data.isLureOwned((byte) 4));
        random.next = -1;

        // The lure is given back so that a second fight can start.
        game.data.setLureOwned((byte) 4, true);
        press(-6);
        assertEquals(5, game.data.getPhase());
        press(-6);
        hook();
        press(53);
        // castStartTime is then set one second past the fish's maximum time before now, e.g. with
        // timeOfDay 43300 and maxTime 60 it becomes 43239, an elapsed 61, and the next frame ends
        // the fight.
        Car fish = game.fishing.getHookedFish();
        set(game.fishing, "castStartTime", (Integer) fishing("timeOfDay") - fish.getMaxTime() - 1);
        frames(1);
        assertEquals(9, game.data.getPhase());
        assertEquals("The fish escaped!", text());
    }

    @Test
    public void clockWeatherAndSkyFollowTheTime() throws Exception {
        // Open Sea, map 2, with weather 0, so the sky shows no weather effects.
        toNavigation(2);
        toFishing();
        game.data.setWeather((byte) 0);
        FishingScreen.lastClockTick = 0;
        frames(1);
        // While fishing, a due clock tick adds one second, not the 1800 seen in navigation.
        assertEquals(43200 + 1800 * 0 + 1, fishing("timeOfDay"));
        // The sky at (120, 30) takes its own colour at noon, at 18:00 (18 * 3600) and at 03:00 (3
        // * 3600).
        assertEquals(0x90c8f0, pixel(120, 30));
        set(game.fishing, "timeOfDay", 18 * 3600);
        frames(1);
        assertEquals(0xe09060, pixel(120, 30));
        set(game.fishing, "timeOfDay", 3 * 3600);
        frames(1);
        assertEquals(0x203050, pixel(120, 30));

        // The weather is rolled anew when its countdown runs out: 95 of 100 is a storm.
        Game.generator = random;
        random.next = 95;
        set(game.fishing, "weatherCountdown", 0);
        FishingScreen.lastClockTick = 0;
        // A zero countdown and a due tick roll the weather anew; 95 % 100 is 95, which gives
        // weather 3.
        frames(1);
        assertEquals(3, game.data.getWeather());
        assertTrue(count(0xbebebe, 0, 0, 128, 128) > 0);
        boolean bolt = false;
        // The bolt colour must appear within two seconds of frames.
        for (int i = 0; i < 2 * GameData.FPS && !bolt; i++) {
            frames(1);
            bolt = count(0xfceff0, 0, 0, 128, 128) > 0;
        }
        assertTrue(bolt);
    }
}
