// Stand-in: emoji2 FontRequestEmojiCompatConfig.FontRequestMetadataLoader (library code merged into the app; never run).
package androidx.emoji2.text;

import android.content.Context;
import androidx.core.provider.FontsContractCompat;
import callbacks.LoadCallback;
import shared.FontHelper;

public class o_2 {
    public Context a;
    public FontHelper c;
    public Object d;
    public LoadCallback h;

    public FontsContractCompat.FontInfo c() { return null; }

    public void b() {}
}
