// Stand-in: emoji2 EmojiCompat.MetadataRepoLoaderCallback (library code merged into the app; never run).
package callbacks;

import emoji.EmojiMetadata;
import java.util.Locale;

public interface LoadCallback {
    void onLoaded(EmojiMetadata metadata);

    void onFailed(Throwable t);

    static String toUpperCase(String text) { return text.toUpperCase(Locale.US); }
}
