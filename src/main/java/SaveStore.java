/**
 * Asks the device's record stores.
 */
public final class SaveStore {
    /**
     * Whether a record store called name exists.
     */
    public static boolean exists(String name) {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }
}
