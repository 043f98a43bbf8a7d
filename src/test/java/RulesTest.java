/*
 * Tests for the fishing rules, driven through a Car built on a FishingScreen, the static FishData
 * tables and the map resources read by RecordStore. The first test steers a hooked fish by its
 * action and then sets its bite to zero; the second runs a free fish from a corner for many
 * updates. The third checks each species against the lure and tip tables. The last reads each map
 * the way the fishing screen does: size, tiles, spot count, then spot flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.FishData;
import java.io.DataInputStream;
import java.io.IOException;
import org.junit.Test;

/**
 * The rules the fishing rests on: how a fish swims, and the data the fishing screen reads.
 */
public class RulesTest {
    @Test
    public void aHookedFishSwimsByItsActionUntilItTires() {
        GameData data = new GameData();
        // Phase 8 is the setting under which the fish moves by its action; action 0 moves it up
        // with negative drift, and action 3 moves it right with positive drift.
        data.setPhase((byte) 8);
        Car fish = new Car(new FishingScreen(null, data), (byte) 7, (byte) 0);
        fish.setX(256);
        fish.setY(256);
        fish.setAction((byte) 0);
        fish.update();
        assertEquals(256, fish.getX());
        assertTrue(fish.getY() < 256);
        assertTrue(fish.getDrift() < 0);
        assertEquals(0, fish.getHeading());
        fish.setAction((byte) 3);
        fish.update();
        assertTrue(fish.getX() > 256);
        assertTrue(fish.getDrift() > 0);
        assertEquals(3, fish.getHeading());

        // With bite at zero the fish holds its position, and its heading keeps the last action, 3.
        fish.setBite(0);
        int x = fish.getX();
        int y = fish.getY();
        fish.update();
        assertEquals(x, fish.getX());
        assertEquals(y, fish.getY());
        assertEquals(3, fish.getHeading());
    }

    @Test
    public void aFreeFishStaysInTheField() {
        GameData data = new GameData();
        data.setPhase((byte) 6);
        Car fish = new Car(new FishingScreen(null, data), (byte) 3, (byte) 0);
        fish.setX(0);
        fish.setY(512);
        // The fish starts on the left edge at the bottom corner and heads outward on both axes, so
        // the first update already tests the bounds of 0 to 512.
        fish.setDirectionX((byte) -5);
        fish.setDirectionY((byte) 5);
        for (int i = 0; i < 1000; i++) {
            fish.update();
            assertTrue(fish.getX() >= 0 && fish.getX() <= 512);
            assertTrue(fish.getY() >= 0 && fish.getY() <= 512);
        }
    }

    @Test
    public void fishTablesAgreeWithTheTips() {
        for (int species = 0; species < 9; species++) {
            int best = 0;
            for (int lure = 0; lure < 9; lure++) {
                best = Math.max(best, FishData.catchChances[lure][species]);
            }
            // The species name is the failure message; a best chance of zero would mean no lure
            // catches that species.
            assertTrue(FishData.fishNames[species], best > 0);
            assertEquals(FishData.favouriteLures[species],
                    FishData.lureNames[favourite(species)]);
        }
        // American Eel (4) after 5 p.m. only; Humpback Grouper (2) in deep water only; Rockling
        // (1) never at the coast.
        assertEquals(0, FishData.timeFactors[4][0] + FishData.timeFactors[4][1]);
        assertEquals(0, FishData.depthFactors[2][0] + FishData.depthFactors[2][1]);
        assertEquals(0, FishData.depthFactors[1][0]);
    }

    private static int favourite(int species) {
        int favourite = 0;
        // Strict comparison keeps the lowest-numbered lure on a tie: equal chances at lures 2 and
        // 6 give 2.
        for (int lure = 1; lure < 9; lure++) {
            if (FishData.catchChances[lure][species] > FishData.catchChances[favourite][species]) {
                favourite = lure;
            }
        }
        return favourite;
    }

    @Test
    public void mapsHoldWhatTheFishingScreenReads() throws IOException {
        for (int n = 0; n < 3; n++) {
            DataInputStream map = RecordStore.openStream("/map" + n + ".dat");
            int width = map.readShort();
            int height = map.readShort();
            assertTrue(width >= 9 && height >= 9);
            int water = 0;
            for (int i = 0; i < width * height; i++) {
                byte tile = map.readByte();
                // Tiles from 21 up count as water, and each map needs at least one.
                water += tile >= 21 ? 1 : 0;
                // Each depth slot, tile - 20, has its column of depth factors.
                assertTrue(tile - 20 < FishData.depthFactors[0].length);
            }
            assertTrue(water > 0);
            // The spot count comes first, then one flag per tile; the true flags must add up
            // exactly to that count.
            int spots = map.readByte();
            for (int i = 0; i < width * height; i++) {
                spots -= map.readBoolean() ? 1 : 0;
            }
            assertEquals(0, spots);
        }
        try {
            // Only maps 0 to 2 exist, so opening map 3 must throw IOException.
            RecordStore.openStream("/map3.dat");
            throw new AssertionError("no such map");
        } catch (IOException expected) {
        }
    }
}
