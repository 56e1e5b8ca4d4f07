// Stand-in: AndroidX TypefaceCompatUtil.mmap (library code merged into the app; never run).
package files;

import android.content.Context;
import android.net.Uri;
import java.nio.MappedByteBuffer;

public final class FileMapper {
    public static MappedByteBuffer map(Context context, Uri uri) { return null; }
}
