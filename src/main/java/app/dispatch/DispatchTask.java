/*
 * Wraps a target object and an integer selector into a Runnable, so many small jobs can be posted
 * to handlers or executors without a class each. run() switches on type, casts target to the class
 * that branch expects, and acts on it on the calling thread. The jobs include running a pending
 * runnable, loading emoji font metadata, driving process lifecycle events, resetting a bandwidth
 * estimate after a network change, delivering player messages and counting down a latch-like
 * object. The only state involved is the target's own, so each type must be paired with a target
 * of its class, or run() fails with ClassCastException.
 */
package app.dispatch;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

import shared.FontHelper;
import shared.ObjectPair;
import shared.ResultListener;

import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.activity.j_2;
import androidx.activity.l_2;
import androidx.emoji2.text.o_2;
import androidx.lifecycle.C_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.gms.internal.ads.IJ;
import com.google.android.gms.internal.ads.TC;

import util.DebugUtil;
import util.HandlerWrapper;
import util.ListenerEntry;
import util.ListenerTask;
import util.PlatformUtil;

import playback.NoisyAudioReceiver;
import playback.Player;
import playback.PlayerMessage;
import playback.RecordTask;
import playback.StateUpdater;

import java.nio.MappedByteBuffer;
import java.util.Locale;

import audiosink.AudioRenderer;
import audiosink.StallMonitor;

/**
 * Runs one of several small tasks against its target, chosen by the type it was created with.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(); target is cast to the class that branch expects.
     */
    public final int type;
    public final Object target;

    public DispatchTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Fixes type 10 and keeps only the message as target, since delivering the message is the
     * whole job.
     */
    public DispatchTask(RecordTask recordTask, PlayerMessage message) {
        this.type = 10;
        this.target = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                ResultListener resultListener = (ResultListener) this.target;
                // Reports a Status built from code 1 to the listener.
                resultListener.onResult(new status.Status(1));
                return;
            case 1:
                ((androidx.activity.ComponentActivity) this.target).invalidateOptionsMenu();
                return;
            case 2:
                j_2 pendingOwner = (j_2) this.target;
                // Runs the runnable held in u once and then clears it. When u is already null,
                // nothing happens.
                Runnable runnable = pendingOwner.u;
                if (runnable != null) {
                    runnable.run();
                    pendingOwner.u = null;
                    return;
                }
                return;
            case 3:
                l_2 activityOwner = (l_2) this.target;
                l_2.a(activityOwner);
                return;
            case 4:
                o_2 loader = (o_2) this.target;
                Object lock = loader.d;
                // Skips loading entirely when no callback is set in h at the start. The check is
                // made under lock d, the same lock used when results are delivered.
                synchronized (lock) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontsContractCompat.FontInfo fontInfo = loader.c();
                    int resultCode = fontInfo.getResultCode();
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // A non-zero result code becomes a RuntimeException, which the catch below
                    // passes to onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    androidx.emoji2.text.MetadataRepo metadata;
                    try {
                        // Each beginSection is matched by an endSection in a finally block, so
                        // trace sections stay balanced even when building the typeface or the
                        // metadata throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontHelper fontHelper = loader.c;
                        Context loaderContext = loader.a;
                        fontHelper.getClass();
                        Typeface typeface = typefaces.TypefaceFactory.create(loaderContext, new FontsContractCompat.FontInfo[]{fontInfo}, 0);
                        MappedByteBuffer buffer = files.FileMapper.map(loader.a, fontInfo.getUri());
                        // Both the typeface and the memory-mapped font file are required; if
                        // either is missing, the load counts as a failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = androidx.emoji2.text.MetadataRepo.create(typeface, buffer);
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock and used only if still non-null,
                    // so a callback cleared during loading receives nothing.
                    synchronized (loader.d) {
                        callbacks.LoadCallback callback = loader.h;
                        if (callback != null) {
                            callback.onLoaded(metadata);
                        }
                    }
                    // b() runs after success and after failure alike.
                    loader.b();
                } catch (Throwable th) {
                    synchronized (loader.d) {
                        callbacks.LoadCallback failedCallback = loader.h;
                        if (failedCallback != null) {
                            failedCallback.onFailed(th);
                        }
                    }
                    loader.b();
                }
                return;
            case 5:
                C_2 processOwner = (C_2) this.target;
                LifecycleRegistry registry = processOwner.y;
                int resumedCount = processOwner.u;
                // ON_PAUSE is dispatched only when u is zero, and doing so sets v. ON_STOP follows
                // only when t is also zero and v is set, and then w is set.
                if (resumedCount == 0) {
                    processOwner.v = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (processOwner.t == 0 && processOwner.v) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    processOwner.w = true;
                    return;
                }
                return;
            case 6:
                ListenerEntry entry = (ListenerEntry) this.target;
                bandwidth.EstimatorRef estimatorRef = (bandwidth.EstimatorRef) entry.reference.get();
                // If the reference has been cleared, there is no estimator to update.
                if (estimatorRef == null) {
                    return;
                }
                int networkType = entry.observer.getNetworkType();
                bandwidth.BandwidthEstimator estimator = estimatorRef.estimator;
                synchronized (estimator) {
                    int previousType = estimator.networkType;
                    // Once a type is known, changes are ignored unless resetOnTypeChange is set.
                    // An unchanged type is also ignored once the country code is known.
                    if (previousType != 0 && !estimator.resetOnTypeChange) {
                        return;
                    }
                    if (previousType == networkType && estimator.countryCode != null) {
                        return;
                    }
                    estimator.networkType = networkType;
                    // Codes 1, 0 and 8 are stored but leave the estimate untouched.
                    if (networkType == 1 || networkType == 0 || networkType == 8) {
                        return;
                    }
                    // The country code is resolved once: the telephony network country if
                    // non-empty, otherwise the default locale's country, upper-cased.
                    if (estimator.countryCode == null) {
                        Context context = estimator.context;
                        String deviceInfo = PlatformUtil.DEVICE_INFO;
                        String country;
                        TelephonyManager telephonyManager;
                        String networkCountryIso;
                        if (context != null && (telephonyManager = (TelephonyManager) context.getSystemService("phone")) != null
                                && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                            country = callbacks.LoadCallback.toUpperCase(networkCountryIso);
                        } else {
                            country = callbacks.LoadCallback.toUpperCase(Locale.getDefault().getCountry());
                        }
                        estimator.countryCode = country;
                    }
                    // Resets the estimate to the initial value for the new type and closes the
                    // current sample. With active transfers, the time since sampleStartMs is
                    // reported (a start of 1,000 ms and now at 4,000 ms gives 3,000); otherwise 0
                    // is reported.
                    estimator.bitrateEstimate = estimator.initialBitrateFor(networkType);
                    estimator.clock.getClass();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    estimator.reportSample(estimator.activeTransfers > 0 ? (int) (elapsedRealtime - estimator.sampleStartMs) : 0, estimator.sampleBytes, estimator.bitrateEstimate);
                    // Sample and total counters restart from now, and the percentile window is
                    // emptied, so old samples do not weigh on the new type.
                    estimator.sampleStartMs = elapsedRealtime;
                    estimator.sampleBytes = 0L;
                    estimator.totalBytes = 0L;
                    estimator.totalElapsedMs = 0L;
                    bandwidth.PercentileWindow percentileWindow = estimator.percentile;
                    percentileWindow.samples.clear();
                    percentileWindow.currentOrder = -1;
                    percentileWindow.nextSampleIndex = 0;
                    percentileWindow.totalWeight = 0;
                    return;
                }
            case 7:
                ObjectPair receiverPair = (ObjectPair) this.target;
                ((Context) receiverPair.first).unregisterReceiver((NoisyAudioReceiver) receiverPair.second);
                return;
            case 8:
                NoisyAudioReceiver noisyReceiver = (NoisyAudioReceiver) this.target;
                // Acts only while the manager still marks the receiver as registered. It then
                // clears playWhenReady, passing 3 as the first argument.
                if (noisyReceiver.manager.registered) {
                    noisyReceiver.callback.player.applyPlayWhenReady(3, false);
                    return;
                }
                return;
            case 9:
                Player player = (Player) this.target;
                TC tc = player.eventSet;
                Context playerContext = player.context;
                String platformInfo = PlatformUtil.DEVICE_INFO;
                // Generates a fresh audio session id and stores it in y. It is posted to listeners
                // only while the handler's thread is alive.
                Integer sessionId = Integer.valueOf(audio.AudioManagers.get(playerContext).generateAudioSessionId());
                tc.y = sessionId;
                ListenerTask sessionTask = new ListenerTask(tc, sessionId, 0);
                HandlerWrapper handlerWrapper = (HandlerWrapper) tc.v;
                if (handlerWrapper.handler.getLooper().getThread().isAlive()) {
                    handlerWrapper.post(sessionTask);
                    return;
                }
                return;
            case 10:
                PlayerMessage message = (PlayerMessage) this.target;
                try {
                    synchronized (message) {
                    }
                    try {
                        message.target.handleMessage(message.type, message.payload);
                        return;
                    } finally {
                        message.markProcessed(true);
                    }
                } catch (StateUpdater e2) {
                    DebugUtil.logWarning("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e2);
                    throw new RuntimeException(e2);
                }
            case 11:
                analytics.AnalyticsCollector collector = (analytics.AnalyticsCollector) this.target;
                // Records event 1028 for the current time before releasing the listener set, so
                // that event is reported before release.
                collector.reportEvent(collector.currentEventTime(), 1028, new events.EventAction(26));
                collector.listenerSet.release();
                return;
            case 12:
                StallMonitor monitor = (StallMonitor) this.target;
                // Once elapsedCount reaches 300000, the renderer is flagged as timed out and the
                // count restarts from 0. Below that, nothing changes.
                if (monitor.elapsedCount >= 300000L) {
                    ((AudioRenderer) monitor.owner.renderer).timedOut = true;
                    monitor.elapsedCount = 0L;
                    return;
                }
                return;
            case 13:
                IJ ij = (IJ) this.target;
                synchronized (ij.b) {
                    if (ij.n) {
                        return;
                    }
                    // Counts down under lock b and is ignored once n is set. An m of 1 becomes 0
                    // and a() runs. An m of 3 becomes 2 and the task returns. An m already at 0
                    // becomes -1, and an IllegalStateException is stored in o instead.
                    long remaining = ij.m - 1;
                    ij.m = remaining;
                    if (remaining > 0) {
                        return;
                    }
                    if (remaining < 0) {
                        IllegalStateException illegalStateException = new IllegalStateException();
                        synchronized (ij.b) {
                            ij.o = illegalStateException;
                        }
                        return;
                    } else {
                        ij.a();
                        return;
                    }
                }
            case 14:
                ((video.VideoProcessor) this.target).listener.onFrameRendered();
                return;
            case 15:
                ((video.FrameCounter) this.target).pending--;
                return;
            default:
                ((ResourcesCompat.FontCallback) this.target).getClass();
                return;
        }
    }
}
