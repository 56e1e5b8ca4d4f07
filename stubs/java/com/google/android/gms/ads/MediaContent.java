// Stand-in: the Google Mobile Ads MediaContent of a native ad. No stand-in native ad exists, so
// none is ever made.
package com.google.android.gms.ads;

import android.os.RemoteException;

public abstract class MediaContent {
    public Delegate delegate;
    public VideoController videoController;

    /** The remote media content: k() has video, g() the video controller, e() the wrapped image. */
    public interface Delegate {
        boolean k() throws RemoteException;

        Object g() throws RemoteException;

        Object e() throws RemoteException;
    }
}
