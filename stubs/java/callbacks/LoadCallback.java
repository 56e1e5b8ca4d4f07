// Stand-in: emoji2 EmojiCompat.MetadataRepoLoaderCallback (library code merged into the app; never run).
package callbacks;

import androidx.emoji2.text.MetadataRepo;
import java.util.Locale;

public interface LoadCallback {
    void onLoaded(MetadataRepo metadata);

    void onFailed(Throwable t);

    static String toUpperCase(String text) { return text.toUpperCase(Locale.US); }
}
