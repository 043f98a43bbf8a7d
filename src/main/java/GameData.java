import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStoreException;

/**
 * The player's data, shared by both screens: the fishing phase, weather and map of the session,
 * the money, the lures owned, and per species the record weight, the total weight and the
 * catch count (weights in ounces). Money, records and lures are saved in three record stores,
 * each written as soon as a setter changes it. Also the game's constants and drawing tables.
 */
public final class GameData {
    public static final int FPS = 20;

    /**
     * Ticks in each cycle of the line's tension rating.
     */
    public static final int RATING_INTERVAL = 20;

    public static final int splashDelay = 30;

    /**
     * Nine slices {source x, source y, width, height} in image 5 for each panel type, in reading
     * order: corners of 7 pixels for type 0 and of 3 for the others, with one pixel between them.
     */
    public static final byte[][] panelFrames0 = frames(0, 7);

    public static final byte[][] panelFrames1 = frames(16, 3);

    public static final byte[][] panelFrames2 = frames(24, 3);

    public static final byte[][] panelFrames3 = frames(32, 3);

    /**
     * The font of image 2, 10 pixels high: every printable ASCII character.
     */
    public static final String FONT_GLYPHS = " !\"#$%&'()*+,-./0123456789:;<=>?@"
            + "ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";

    public static final byte[] FONT_WIDTHS = widths(6);

    /**
     * The font of image 3, 8 pixels high, with the same characters.
     */
    public static final String SMALL_FONT_GLYPHS = FONT_GLYPHS;

    public static final byte[] SMALL_FONT_WIDTHS = widths(5);

    private static final String PLAYER = "Player";

    private static final String RECORDS = "Records";

    private static final String LURES = "Lures";

    private byte phase;

    private byte weather;

    private byte map;

    private int money;

    private boolean[] lures = new boolean[9];

    private int[] records = new int[9];

    private int[] weights = new int[9];

    private int[] catchCounts = new int[9];

    private boolean tipsEnabled = true;

    /**
     * The slices of a panel whose corners, corner pixels square, start at column x of image 5.
     */
    private static byte[][] frames(int x, int corner) {
        int[] start = {0, corner, corner + 1};
        int[] size = {corner, 1, corner};
        byte[][] frames = new byte[9][];
        for (int part = 0; part < 9; part++) {
            frames[part] = new byte[] {(byte) (x + start[part % 3]), (byte) start[part / 3],
                    (byte) size[part % 3], (byte) size[part / 3]};
        }
        return frames;
    }

    /**
     * Glyph widths: a normal width, half of it for the narrow characters, one more for the wide.
     */
    private static byte[] widths(int normal) {
        byte[] widths = new byte[FONT_GLYPHS.length()];
        for (int i = 0; i < widths.length; i++) {
            char c = FONT_GLYPHS.charAt(i);
            widths[i] = (byte) (" !'.,:;|il".indexOf(c) >= 0 ? normal / 2 + 1
                    : "MWmw".indexOf(c) >= 0 ? normal + 1 : normal);
        }
        return widths;
    }

    public byte getPhase() {
        return phase;
    }

    public void setPhase(byte phase) {
        this.phase = phase;
    }

    public byte getWeather() {
        return weather;
    }

    public void setWeather(byte weather) {
        this.weather = weather;
    }

    /**
     * The map chosen in the map choice, 0 to 2.
     */
    public byte getMap() {
        return map;
    }

    public void selectTab(byte map) {
        this.map = map;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
        savePlayer();
    }

    public boolean isLureOwned(byte lure) {
        return lures[lure];
    }

    public void setLureOwned(byte lure, boolean owned) {
        lures[lure] = owned;
        saveLures();
    }

    public int getRecordWeight(byte species) {
        return records[species];
    }

    public void setRecordWeight(byte species, int weight) {
        records[species] = weight;
        saveRecords();
    }

    public int getTotalWeight(byte species) {
        return weights[species];
    }

    public void setTotalWeight(byte species, int weight) {
        weights[species] = weight;
        saveRecords();
    }

    public int getCatchCount(byte species) {
        return catchCounts[species];
    }

    public void setCatchCount(byte species, int count) {
        catchCounts[species] = count;
        saveRecords();
    }

    /**
     * Whether the fishing screen shows its scrolling tips and prompts.
     */
    public boolean isTipsEnabled() {
        return tipsEnabled;
    }

    public void setTipsEnabled(boolean tipsEnabled) {
        this.tipsEnabled = tipsEnabled;
    }

    /**
     * Deletes the saves and sets a new game's values: money for the cheapest lure, no lures and
     * no catches. They are saved when they next change.
     */
    public void newGame() {
        String[] stores = {PLAYER, RECORDS, LURES};
        for (int i = 0; i < stores.length; i++) {
            if (SaveStore.exists(stores[i])) {
                try {
                    javax.microedition.rms.RecordStore.deleteRecordStore(stores[i]);
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }
        money = 100;
        lures = new boolean[9];
        records = new int[9];
        weights = new int[9];
        catchCounts = new int[9];
    }

    /**
     * Readies what the menus read: the saved records, where there are any.
     */
    public void prepare() {
        loadRecords();
    }

    public void loadPlayer() {
        DataInputStream in = read(PLAYER);
        if (in == null) {
            return;
        }
        try {
            money = in.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadRecords() {
        DataInputStream in = read(RECORDS);
        if (in == null) {
            return;
        }
        try {
            for (int i = 0; i < 9; i++) {
                records[i] = in.readInt();
                weights[i] = in.readInt();
                catchCounts[i] = in.readInt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadLures() {
        DataInputStream in = read(LURES);
        if (in == null) {
            return;
        }
        try {
            for (int i = 0; i < 9; i++) {
                lures[i] = in.readBoolean();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void savePlayer() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new DataOutputStream(bytes).writeInt(money);
        } catch (IOException e) {
            e.printStackTrace();
        }
        write(PLAYER, bytes.toByteArray());
    }

    private void saveRecords() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < 9; i++) {
                out.writeInt(records[i]);
                out.writeInt(weights[i]);
                out.writeInt(catchCounts[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        write(RECORDS, bytes.toByteArray());
    }

    private void saveLures() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < 9; i++) {
                out.writeBoolean(lures[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        write(LURES, bytes.toByteArray());
    }

    /**
     * Keeps data as the one record of the store called name.
     */
    private static void write(String name, byte[] data) {
        try {
            javax.microedition.rms.RecordStore store =
                    javax.microedition.rms.RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * The record of the store called name, or null where there is no such store.
     */
    private static DataInputStream read(String name) {
        if (!SaveStore.exists(name)) {
            return null;
        }
        try {
            javax.microedition.rms.RecordStore store =
                    javax.microedition.rms.RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return new DataInputStream(new ByteArrayInputStream(data));
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return null;
        }
    }
}
