// Stand-in: an AdMob SafeParcelable creator (library code merged into the app; never run).
package creators;

import android.os.Parcel;
import android.os.Parcelable;

public class IndexedCreator implements Parcelable.Creator {
    public IndexedCreator(int index) {}

    @Override
    public Object createFromParcel(Parcel source) { return null; }

    @Override
    public Object[] newArray(int size) { return new Object[size]; }
}
