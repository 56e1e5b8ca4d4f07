// Stand-in: AndroidX TypefaceCompat.createFromFontInfo (library code merged into the app; never run).
package typefaces;

import android.content.Context;
import android.graphics.Typeface;
import fontinfo.FontResult;

public final class TypefaceFactory {
    public static Typeface create(Context context, FontResult[] fonts, int style) { return null; }
}
