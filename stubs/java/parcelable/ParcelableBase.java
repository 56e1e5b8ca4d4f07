// Stand-in: Play services AbstractSafeParcelable (library code merged into the app; never run).
package parcelable;

import android.os.Parcelable;

public abstract class ParcelableBase implements Parcelable {
    @Override
    public int describeContents() { return 0; }
}
