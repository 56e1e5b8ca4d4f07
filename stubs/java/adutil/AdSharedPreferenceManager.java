// Stand-in: AdMob AdSharedPreferenceManagerImpl (library code merged into the app; never run).
package adutil;

import android.content.SharedPreferences;
import com.google.android.gms.internal.ads.Hd;
import java.util.Set;
import org.json.JSONObject;

/**
 * Plain preference fields; onPreferencesLoaded does nothing, so nothing here loads or writes them.
 */
public class AdSharedPreferenceManager {
    public Object lock;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public boolean useHttps, contentUrlOptedOut, gadIdless, contentVerticalOptedOut, linkedDevice;
    public String contentUrlHashes, contentVerticalHashes, displayCutout, inspectorInfo, linkedAdUnit, inspectorUiStorage, storedString;
    public int versionCode, requestInSessionCount, appMeasurementNpa, sdAppMeasureNpa, consentForCookies;
    public long appLastBackgroundTimeMs, firstAdRequestTimeMs, storedLong;
    public Hd appSettings;
    public Set<String> neverPoolSlots;
    public JSONObject nativeAdvancedSettings;

    public void onPreferencesLoaded() {}
}
