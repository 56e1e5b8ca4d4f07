/*
 * Wraps a target object, an optional argument and an integer selector into a Runnable, so that one
 * class can carry many different small jobs to an executor or handler. run() switches on type,
 * casts target and argument to the classes that branch expects, and does the job on the calling
 * thread. The jobs cover provider completion, executor wrapping, camera and gallery screens,
 * saved-video display, network type detection, player state updates, metrics forwarding and audio
 * or video events. Branches share no state except through the objects passed in. The creator must
 * pair each type with matching classes, because a mismatch fails with ClassCastException only when
 * run() executes.
 */
package app.dispatch;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;

import shared.DispatchReceiver;
import shared.ResultListener;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.D_2;

import components.DeferredProvider;
import components.PendingSet;

import media.FrameSize;
import media.MediaTimeline;
import media.TimelinePeriod;

import com.google.android.gms.internal.ads.JH;
import com.google.android.gms.internal.ads.Om;
import com.google.android.gms.internal.ads.TC;
import com.google.android.gms.internal.ads.gI;
import com.pridatix.camera.CamActivity;
import com.pridatix.camera.CameraController;
import com.pridatix.camera.FileUtil;
import com.pridatix.camera.GalleryActivity;
import com.pridatix.camera.PhotoActivity;
import com.pridatix.camera.R;
import com.pridatix.camera.ResultPoster;
import com.pridatix.camera.SavedPhotoActivity;
import com.pridatix.camera.SavedVideoActivity;
import com.pridatix.camera.VideoInfo;

import util.BlockingSignal;
import util.DebugUtil;
import util.HandlerWrapper;
import util.ListenerTask;
import util.NetworkTypeObserver;
import util.PlatformUtil;

import playback.PlaybackState;
import playback.Player;
import playback.PlayerCallbacks;
import playback.PlaylistTimeline;
import playback.SourceHolder;
import playback.StateTransform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import audiosink.AudioRenderer;

import source.PeriodId;

/**
 * Runs one of several small tasks against its target with an extra argument, chosen by type.
 */
public final class ArgTask implements Runnable {
    /**
     * Selects the branch in run(). Each value fixes which classes target and argument must be.
     */
    public final int type;
    public final Object target;
    /**
     * Second operand for the chosen branch. It is usually the receiver's input, such as a Uri or
     * an event, but in type 9 it is the activity that receives the result.
     */
    public final Object argument;

    /**
     * Shortcut for type 5, which passes the Uri to the function and discards whatever the function
     * returns.
     */
    public ArgTask(Function1 function, Uri uri) {
        this.type = 5;
        this.target = function;
        this.argument = uri;
    }

    /**
     * General form. Any type value without its own case falls to the font-callback default, with
     * target and argument cast to match it.
     */
    public ArgTask(Object target, int type, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            // Delivers a ready result to its listener.
            case 0:
                ((ResultListener) this.target).onResult((DispatchResult) this.argument);
                return;
            case 1:
                // Completes a deferred provider once. The delegate must still be the EMPTY marker,
                // otherwise the second call is rejected before anything changes.
                DeferredProvider deferredProvider = (DeferredProvider) this.target;
                inject.Provider provider = (inject.Provider) this.argument;
                if (deferredProvider.delegate != DeferredProvider.EMPTY) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                handlers.ProviderHandler pendingHandler;
                // The handler is taken and cleared and the delegate is installed in one block on
                // the provider's monitor, so code that also locks the provider sees both changes
                // together.
                synchronized (deferredProvider) {
                    pendingHandler = deferredProvider.handler;
                    deferredProvider.handler = null;
                    deferredProvider.delegate = provider;
                }
                // Dereferences the captured handler, so a handler that was already null raises
                // NullPointerException after the delegate has been set.
                pendingHandler.getClass();
                return;
            case 2:
                PendingSet pendingSet = (PendingSet) this.target;
                inject.Provider setProvider = (inject.Provider) this.argument;
                // While values is null, providers are queued unresolved in pending. Once values
                // exists, each new provider is resolved at once with get() and its value added,
                // all under the set's lock.
                synchronized (pendingSet) {
                    if (pendingSet.values == null) {
                        pendingSet.pending.add(setProvider);
                    } else {
                        pendingSet.values.add(setProvider.get());
                    }
                }
                return;
            case 3:
                executors.PriorityRunner priorityRunner = (executors.PriorityRunner) this.target;
                Runnable runnable = (Runnable) this.argument;
                // Priority and StrictMode policy apply to the current thread and stay in force
                // after the runnable returns. The policy is replaced only when the runner holds
                // one.
                android.os.Process.setThreadPriority(priorityRunner.priority);
                StrictMode.ThreadPolicy threadPolicy = priorityRunner.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable.run();
                return;
            case 4:
                Callable callable = (Callable) this.target;
                // The future is reached through the holder's value field, and call() runs on this
                // thread.
                futures.SettableResult result = (executors.TaskFuture) ((media.ValueHolder) this.argument).value;
                try {
                    result.set(callable.call());
                    return;
                } catch (Exception e2) {
                    result.setException(e2);
                    return;
                }
            case 5:
                Function1 function = (Function1) this.target;
                function.invoke((Uri) this.argument);
                return;
            case 6:
                CamActivity camActivity = (CamActivity) this.target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.argument;
                // Reopens the camera against the new surface only while the activity is resumed;
                // otherwise the surface is ignored.
                if (camActivity.resumed) {
                    CameraController cameraController = camActivity.camera;
                    if (cameraController == null) {
                        // Kotlin lateinit check: reading camera before it is assigned always
                        // throws here, so the following throw null is never reached.
                        Intrinsics.throwUninitializedPropertyAccessException("camera");
                        throw null;
                    }
                    // The previous session is closed first. Frame callbacks are then routed to the
                    // activity before open(), so the listener is in place before frames from the
                    // new session can arrive.
                    cameraController.close();
                    surfaceTexture.setOnFrameAvailableListener(camActivity);
                    // The value passed to open() is videoAspect when mediaType is 1 and
                    // photoAspect for any other mode.
                    int cameraId = camActivity.mediaType == 1 ? camActivity.videoAspect : camActivity.photoAspect;
                    CameraController cameraController2 = camActivity.camera;
                    if (cameraController2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("camera");
                        throw null;
                    }
                    int openStatus = cameraController2.open(surfaceTexture, cameraId);
                    // Any non-zero status counts as failure: it is logged with the status and the
                    // activity finishes.
                    if (openStatus != 0) {
                        Log.e(camActivity.tag, "Cannot open camera, status " + openStatus);
                        camActivity.finish();
                        return;
                    }
                    return;
                }
                return;
            case 7:
                GalleryActivity galleryActivity = (GalleryActivity) this.target;
                Uri uri = (Uri) this.argument;
                // Copies the picked content into the file at originalPath. The outcome is posted
                // back on the activity's handler whether or not the copy worked.
                String targetPath = galleryActivity.originalPath;
                boolean copied = false;
                boolean opened = true;
                InputStream inputStream = null;
                try {
                    inputStream = galleryActivity.getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e3) {
                    Log.e("MediaUtils", "copyFromMediaStoreToFile", e3);
                    opened = false;
                }
                if (opened) {
                    copied = FileUtil.copyToFile(inputStream, new File(targetPath));
                    // The stream is closed right after the copy, whatever the copy returned.
                    FileUtil.closeQuietly(inputStream);
                }
                galleryActivity.handler.post(new ResultPoster(galleryActivity, copied, 0));
                return;
            case 8:
                PhotoActivity photoActivity = (PhotoActivity) this.target;
                Uri photoUri = (Uri) this.argument;
                // Hides progress, then passes the saved Uri and the preview file path in the app's
                // files directory to SavedPhotoActivity, and closes this screen.
                photoActivity.setProgressVisible(false);
                Intent intent = new Intent(photoActivity, SavedPhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uri", photoUri.toString());
                bundle.putString("previewPath", photoActivity.getFilesDir().getAbsolutePath() + "/preview.jpg");
                intent.putExtras(bundle);
                photoActivity.startActivity(intent);
                photoActivity.finish();
                return;
            case 9:
                VideoInfo videoInfo = (VideoInfo) this.target;
                SavedVideoActivity savedVideoActivity = (SavedVideoActivity) this.argument;
                // A negative duration marks an unreadable video: an error message is shown and
                // nothing else is set up.
                if (videoInfo.durationUs < 0) {
                    savedVideoActivity.showTaggedMessage(savedVideoActivity.errorTitle, R.string.cant_read_saved_video);
                    return;
                }
                int channelCount;
                // The audio button is shown only for AAC audio with one or two channels. For
                // example, six channels leave it hidden. The assignment inside the condition reads
                // channelCount once.
                if (videoInfo.isAac && 0 < (channelCount = videoInfo.channelCount) && channelCount <= 2) {
                    View view = savedVideoActivity.audioButton;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("bAudio");
                        throw null;
                    }
                    view.setVisibility(0);
                }
                savedVideoActivity.videoInfo = videoInfo;
                TextView durationView = savedVideoActivity.durationText;
                if (durationView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tDuration");
                    throw null;
                }
                Object[] objArr = new Object[2];
                // Converts microseconds to whole seconds, then splits them into minutes and
                // remainder. 125,000,000 us gives 125 s, which is 2 min 5 s, shown as 02:05.
                // Minutes are not wrapped into hours, so 3,700 s shows as 61:40.
                long seconds = (videoInfo.durationUs / 1000) / 1000;
                long secondsPerMinute = 60;
                long minutes = seconds / secondsPerMinute;
                objArr[0] = Long.valueOf(minutes);
                objArr[1] = Long.valueOf(seconds - (secondsPerMinute * minutes));
                durationView.setText(String.format("%02d:%02d", Arrays.copyOf(objArr, 2)));
                TextView positionView = savedVideoActivity.positionText;
                if (positionView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tPosition");
                    throw null;
                }
                // The position display restarts at 00:00 for the newly loaded video.
                positionView.setText(String.format("%02d:%02d", Arrays.copyOf(new Object[]{0L, 0L}, 2)));
                // Playback starts only if the activity is already resumed.
                if (savedVideoActivity.resumed) {
                    savedVideoActivity.startPlayer();
                    return;
                }
                return;
            case 10:
                Context audioContext = (Context) this.target;
                BlockingSignal signal = (BlockingSignal) this.argument;
                // The static field is assigned before open(), so the manager is in place by the
                // time the signal opens.
                audio.AudioManagers.audioManager = (AudioManager) audioContext.getSystemService("audio");
                signal.open();
                return;
            case 11:
                compat.SerialExecutor serialExecutor = (compat.SerialExecutor) this.target;
                Runnable nextTask = (Runnable) this.argument;
                // Null check on the executor before the task runs.
                serialExecutor.getClass();
                try {
                    nextTask.run();
                    return;
                } finally {
                    serialExecutor.scheduleNext();
                }
            case 12:
                TC tc = (TC) this.target;
                // Reads the current value in y, applies the transform, stores the result back in
                // y, then builds a task that carries it to listeners.
                Object transformed = ((StateTransform) this.argument).apply(tc.y);
                tc.y = transformed;
                ListenerTask stateTask = new ListenerTask(tc, transformed, 1);
                HandlerWrapper handlerWrapper = (HandlerWrapper) tc.v;
                // Posts only while the handler's looper thread is alive. After that thread ends,
                // the update is stored but never delivered.
                if (handlerWrapper.handler.getLooper().getThread().isAlive()) {
                    handlerWrapper.post(stateTask);
                    return;
                }
                return;
            case 13:
                NetworkTypeObserver observer = (NetworkTypeObserver) this.target;
                Context receiverContext = (Context) this.argument;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // Registers for connectivity-change broadcasts with a DispatchReceiver of type 11
                // that holds the observer.
                receiverContext.registerReceiver(new DispatchReceiver(11, observer), intentFilter);
                return;
            case 14:
                DispatchReceiver dispatchReceiver = (DispatchReceiver) this.target;
                Context networkContext = (Context) this.argument;
                NetworkTypeObserver networkObserver = (NetworkTypeObserver) dispatchReceiver.owner;
                // Classifies the current connection into a small integer code and reports it to
                // the observer held by the receiver.
                ConnectivityManager connectivityManager = (ConnectivityManager) networkContext.getSystemService("connectivity");
                int networkType;
                NetworkInfo activeNetworkInfo = null;
                boolean queried = false;
                if (connectivityManager != null) {
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        queried = true;
                    } catch (SecurityException unused) {
                        // Without access to the network state the type stays unknown.
                    }
                }
                // Not queried (no manager, or access denied) gives 0. Queried with no connected
                // network gives 1. Otherwise getType() decides.
                if (!queried) {
                    networkType = 0;
                } else if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    networkType = 1;
                } else {
                    int connectionType = activeNetworkInfo.getType();
                    // Connection type 1 gives 2, and types 0, 4 and 5 are refined by subtype. Type
                    // 6 gives 5, type 9 gives 7, and any other type gives 8.
                    if (connectionType == 1) {
                        networkType = 2;
                    } else if (connectionType == 0 || connectionType == 4 || connectionType == 5) {
                        // Subtypes 1–2 give 3; 3–12, 14, 15 and 17 give 4; 13 gives 5; 18 gives 2;
                        // 20 gives 9. Unlisted subtypes such as 16 or 19 give 6.
                        switch (activeNetworkInfo.getSubtype()) {
                            case 1:
                            case 2:
                                networkType = 3;
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 17:
                                networkType = 4;
                                break;
                            case 13:
                                networkType = 5;
                                break;
                            case 18:
                                networkType = 2;
                                break;
                            case 20:
                                networkType = 9;
                                break;
                            default:
                                networkType = 6;
                                break;
                        }
                    } else if (connectionType == 6) {
                        networkType = 5;
                    } else if (connectionType == 9) {
                        networkType = 7;
                    } else {
                        networkType = 8;
                    }
                }
                // Code 5 is not reported directly. A telephony callback built around the observer
                // is registered on the observer's executor and removed straight away. The observer
                // gets 5 here only if that throws a RuntimeException.
                if (networkType == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) networkContext.getSystemService("phone");
                        telephonyManager.getClass();
                        Om telephonyCallback = new Om(1, networkObserver);
                        telephonyManager.registerTelephonyCallback(networkObserver.executor, telephonyCallback);
                        telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                    } catch (RuntimeException unused2) {
                        networkObserver.updateNetworkType(5);
                    }
                } else {
                    networkObserver.updateNetworkType(networkType);
                }
                return;
            case 15:
                Player player = (Player) this.target;
                gI update = (gI) this.argument;
                // Subtracts update.c from the outstanding count. For example, 3 pending with c of
                // 2 leaves 1, so nothing is applied until a later update brings the count to 0.
                int remainingAcks = player.pendingAcks - update.c;
                player.pendingAcks = remainingAcks;
                // A flagged discontinuity is kept, with the latest flagged reason, until the count
                // reaches zero, so it is not lost when several updates arrive first.
                if (update.d) {
                    player.discontinuityReason = update.e;
                    player.hasDiscontinuity = true;
                }
                if (remainingAcks == 0) {
                    MediaTimeline timeline = ((PlaybackState) update.f).timeline;
                    // Going from a non-empty to an empty timeline resets the masked index to -1
                    // and the masked position to 0.
                    if (!player.playbackState.timeline.isEmpty() && timeline.isEmpty()) {
                        player.maskingIndex = -1;
                        player.maskingPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        // Each child timeline is copied to the source holder at the same index.
                        // The counts must match or checkState fails.
                        List timelines = Arrays.asList(((PlaylistTimeline) timeline).childTimelines);
                        DebugUtil.checkState(timelines.size() == player.sourceHolders.size());
                        for (int index = 0; index < timelines.size(); index++) {
                            ((SourceHolder) player.sourceHolders.get(index)).timeline = (MediaTimeline) timelines.get(index);
                        }
                    }
                    boolean positionChanged = true;
                    long positionUs = -9223372036854775807L;
                    // Without a discontinuity the position stays at the sentinel value and is
                    // reported as unchanged.
                    if (player.hasDiscontinuity) {
                        PlaybackState newState = (PlaybackState) update.f;
                        // If the period is the same and the start position equals the current
                        // position, playback did not move, so no position change is reported.
                        if (newState.periodId.equals(player.playbackState.periodId) && newState.startPositionUs == player.playbackState.positionUs) {
                            positionChanged = false;
                        }
                        if (positionChanged) {
                            // For content periods, the start is shifted by the offsetUs read into
                            // the scratch period: a start of 2,000,000 us with offsetUs 500,000
                            // gives 2,500,000. Ads and empty timelines use the start as it is.
                            if (!timeline.isEmpty() && !newState.periodId.isAd()) {
                                PeriodId periodId = newState.periodId;
                                long startPositionUs = newState.startPositionUs;
                                TimelinePeriod period = player.scratchPeriod;
                                timeline.getPeriod(periodId.uid, period);
                                positionUs = startPositionUs + period.offsetUs;
                            } else {
                                positionUs = newState.startPositionUs;
                            }
                        }
                    } else {
                        positionUs = -9223372036854775807L;
                        positionChanged = false;
                    }
                    // Cleared before applying, so the next batch starts without a pending
                    // discontinuity.
                    player.hasDiscontinuity = false;
                    player.applyPlaybackState((PlaybackState) update.f, 1, positionChanged, player.discontinuityReason, positionUs, -1);
                    return;
                }
                return;
            case 16:
                analytics.MetricsReporter trackReporter = (analytics.MetricsReporter) this.target;
                TrackChangeEvent trackChangeEvent = (TrackChangeEvent) this.argument;
                // Branches 16 to 20 each forward one class of platform metrics event, unchanged,
                // to the reporter's playback session.
                trackReporter.playbackSession.reportTrackChangeEvent(trackChangeEvent);
                return;
            case 17:
                analytics.MetricsReporter networkReporter = (analytics.MetricsReporter) this.target;
                NetworkEvent networkEvent = (NetworkEvent) this.argument;
                networkReporter.playbackSession.reportNetworkEvent(networkEvent);
                return;
            case 18:
                analytics.MetricsReporter errorReporter = (analytics.MetricsReporter) this.target;
                PlaybackErrorEvent playbackErrorEvent = (PlaybackErrorEvent) this.argument;
                errorReporter.playbackSession.reportPlaybackErrorEvent(playbackErrorEvent);
                return;
            case 19:
                analytics.MetricsReporter metricsReporter = (analytics.MetricsReporter) this.target;
                PlaybackMetrics playbackMetrics = (PlaybackMetrics) this.argument;
                metricsReporter.playbackSession.reportPlaybackMetrics(playbackMetrics);
                return;
            case 20:
                analytics.MetricsReporter stateReporter = (analytics.MetricsReporter) this.target;
                PlaybackStateEvent playbackStateEvent = (PlaybackStateEvent) this.argument;
                stateReporter.playbackSession.reportPlaybackStateEvent(playbackStateEvent);
                return;
            case 21:
                audiosink.AudioEventDispatcher dispatcher = (audiosink.AudioEventDispatcher) this.target;
                JH jh = (JH) this.argument;
                synchronized (jh) {
                }
                PlayerCallbacks playerListener = dispatcher.listener;
                String deviceInfo = PlatformUtil.DEVICE_INFO;
                analytics.AnalyticsCollector collector = playerListener.player.analyticsCollector;
                // Records event code 1013, timed against the period in readingPeriodId.
                collector.reportEvent(collector.eventTimeFor((PeriodId) collector.periodQueue.readingPeriodId), 1013, new analytics.CodedEvent(5));
                return;
            case 22:
                D_2 fragmentHost = (D_2) this.target;
                audiosink.AudioTrackInfo trackInfo = (audiosink.AudioTrackInfo) this.argument;
                // Reaches the renderer's event dispatcher through the host's u field and posts the
                // track info to its handler. With no handler, the event is dropped.
                audiosink.AudioEventDispatcher eventDispatcher = ((AudioRenderer) fragmentHost.u).eventDispatcher;
                Handler handler = eventDispatcher.handler;
                if (handler != null) {
                    handler.post(new audiosink.AudioEventTask(eventDispatcher, trackInfo, 2));
                    return;
                }
                return;
            case 23:
                ((Consumer) this.target).accept(this.argument);
                return;
            case 24:
                ((source.SourceManager) this.target).onUpdate((selection.SelectionResult) this.argument);
                return;
            case 25:
                support.Binding binding = (support.Binding) this.target;
                FrameSize frameSize = (FrameSize) this.argument;
                ((video.VideoProcessor) binding.value).listener.onSizeChanged(frameSize);
                return;
            case 26:
                audiosink.AudioEventDispatcher sizeDispatcher = (audiosink.AudioEventDispatcher) this.target;
                FrameSize videoSize = (FrameSize) this.argument;
                PlayerCallbacks sizeListener = sizeDispatcher.listener;
                String sizeDeviceInfo = PlatformUtil.DEVICE_INFO;
                // Sends the size to player listeners as event 25, wrapped in a VideoSizeEvent.
                sizeListener.player.listeners.sendEvent(25, new playback.VideoSizeEvent(videoSize));
                return;
            case 27:
                audiosink.AudioEventDispatcher statsDispatcher = (audiosink.AudioEventDispatcher) this.target;
                JH counters = (JH) this.argument;
                synchronized (counters) {
                }
                PlayerCallbacks statsListener = statsDispatcher.listener;
                String statsDeviceInfo = PlatformUtil.DEVICE_INFO;
                analytics.AnalyticsCollector statsCollector = statsListener.player.analyticsCollector;
                analytics.EventTime eventTime = statsCollector.eventTimeFor((PeriodId) statsCollector.periodQueue.readingPeriodId);
                // Works like type 21, but reports event 1020 with a TimedEvent that carries the
                // same event time and the counters.
                statsCollector.reportEvent(eventTime, 1020, new TimedEvent(eventTime, counters, 15));
                return;
            default:
                // The default covers every type not listed above, including negative values, and
                // hands the typeface to the font callback.
                ResourcesCompat.FontCallback fontCallback = (ResourcesCompat.FontCallback) this.target;
                fontCallback.onFontRetrieved((Typeface) this.argument);
                return;
        }
    }
}
