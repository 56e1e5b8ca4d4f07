// Stand-in: AndroidX FontsContractCompat.FontInfo (library code merged into the app; never run).
package fontinfo;

import android.net.Uri;

public class FontResult {
    public int resultCode;
    public Uri uri;
}
