// Stand-in: emoji2 MetadataRepo (library code merged into the app; never run).
package emoji;

import android.graphics.Typeface;

public class EmojiMetadata {
    public EmojiMetadata(Typeface typeface, Object metadataList) {}
}
