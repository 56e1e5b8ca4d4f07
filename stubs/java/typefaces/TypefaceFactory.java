// Stand-in: AndroidX TypefaceCompat.createFromFontInfo (library code merged into the app; never run).
package typefaces;

import android.content.Context;
import android.graphics.Typeface;
import androidx.core.provider.FontsContractCompat;

public final class TypefaceFactory {
    /**
     * Always null here; AndroidX builds a Typeface from the font files.
     */
    public static Typeface create(Context context, FontsContractCompat.FontInfo[] fonts, int style) { return null; }
}
