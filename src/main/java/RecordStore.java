import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the game's data resources.
 */
public final class RecordStore {
    /**
     * A stream over the resource called name, such as "/map0.dat".
     */
    public static DataInputStream openStream(String name) throws IOException {
        InputStream in = RecordStore.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        return new DataInputStream(in);
    }
}
