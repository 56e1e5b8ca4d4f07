/*
 * Holds one process-wide album state that the gallery and the album list both read and write. It
 * has no locking, so callers share it from one thread.
 */
package shared;

import com.pridatix.camera.AlbumEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The albums of the media store, shared by the gallery and the album list: which album the
 * gallery shows (current, a bucket id; null means the recent items), its row in the list (index),
 * and the albums last loaded, as a list and by id.
 */
public final class AlbumCatalog {
    /**
     * Created eagerly when the class loads; instance() always returns this same object.
     */
    private static final AlbumCatalog INSTANCE = new AlbumCatalog();

    public String current;
    public int index;
    /**
     * The list keeps the load order for the album list, and the map finds the same entries by
     * bucket id. The loader must fill both together to keep them in step.
     */
    public final ArrayList<AlbumEntry> items = new ArrayList<>();
    public final HashMap<String, AlbumEntry> itemMap = new HashMap<>();

    public static AlbumCatalog instance() {
        return INSTANCE;
    }
}
