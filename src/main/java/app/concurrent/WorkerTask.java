/*
 * Runnable that packs many small jobs behind one class. kind picks a branch of run(), and target
 * and payload carry that branch's two inputs. The three specialised constructors fix kinds 8, 9
 * and 10. Kind 0 is the worker loop of LimitedDispatcher, kind 9 drains a SerialExecutor, and kind
 * 10 pumps samples from an extractor into a decoder and a pending list. The other kinds are
 * one-shot callbacks for ad loading, preference loading, fragment bookkeeping and API client
 * connection. payload is mutable because kinds 0 and 9 replace it with the task they are running.
 */
package app.concurrent;

import coroutines.ExceptionHandling;
import coroutines.TaskDispatcher;

import adsclient.AdOverlayHost;
import W1.G0_2;
import W1.i1;

import adutil.RendererTask;
import adutil.AdSharedPreferenceManager;
import adutil.FrameSize;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemClock;
import android.security.NetworkSecurityPolicy;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.V_2;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.android.gms.internal.ads.Bp;
import com.google.android.gms.internal.ads.Hd;
import com.google.android.gms.internal.ads.O7;
import com.google.android.gms.internal.ads.S7;
import com.google.android.gms.internal.ads.bm;
import com.google.android.gms.internal.ads.c5;
import com.google.android.gms.internal.ads.hs;
import com.google.android.gms.internal.ads.kc;
import com.google.android.gms.internal.ads.os;
import com.google.android.gms.internal.ads.p8;
import com.google.android.gms.internal.ads.pl;
import com.google.android.gms.internal.ads.vA;
import com.pridatix.camera.AudioProcessor;
import com.pridatix.camera.CodecBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public final class WorkerTask implements Runnable {
    // Selects the action performed by run().
    public final int kind;
    /**
     * Second input for the chosen kind; kinds 0 and 9 overwrite it with the task being run, and
     * kind 10 uses it as a reusable 1 MiB scratch buffer.
     */
    public Object payload;
    /**
     * First input for the chosen kind, such as the owning dispatcher, executor or audio processor.
     */
    public final Object target;

    public WorkerTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Writes a JSON snapshot of the SignalData in target into the cache's preference store under
     * the request key; an empty key or a disabled cache writes nothing.
     */
    private final void cacheSignals() {
        adsignals.CacheWriteRequest request = (adsignals.CacheWriteRequest) this.payload;
        adsignals.SignalData signals = (adsignals.SignalData) this.target;
        adsignals.DiskCache cache = request.cache;
        String key = request.key;
        cache.getClass();
        if (!TextUtils.isEmpty(key) && !cache.isDisabled()) {
            JSONObject json = new JSONObject();
            String serialized;
            try {
                JSONObject entry = new JSONObject();
                entry.put("params", signals.params);
                entry.put("signal_dictionary", adsclient.ClientRegistry.INSTANCE.helper.bundleToJson(signals.signalDictionary));
                json.put("", entry);
                String content = signals.content;
                // No content means no entry is stored: the serialized text stays empty and the
                // check below skips the write.
                if (TextUtils.isEmpty(content)) {
                    serialized = "";
                } else {
                    json.put("", Base64.encodeToString((content == null ? "" : FrameSize.transform(content, "")).getBytes(StandardCharsets.UTF_8), 10));
                    app.capture.ServiceRegistry.instance.clock.getClass();
                    json.put("", System.currentTimeMillis());
                    serialized = json.toString();
                }
            } catch (JSONException e) {
                app.capture.ServiceRegistry.instance.errorReporter.report("DiskCachingManager.createStringToWrite", e);
                serialized = json.toString();
            }
            if (!TextUtils.isEmpty(serialized)) {
                adsignals.PreferenceStore store = cache.store;
                // The store is loaded before its lock is taken; commit writes synchronously while
                // the lock is held, so concurrent writers to the same store do not interleave.
                store.ensureLoaded();
                synchronized (store.lock) {
                    store.editor.putString(key, serialized).commit();
                }
            }
        }
    }

    // Runs queued tasks until the queue is empty; worker state 4 is RUNNING, 1 is IDLE.
    public void drainQueue() {
        // interrupted collects interrupt flags cleared between tasks so they can be restored on
        // exit; draining records that this worker has already claimed the executor.
        boolean interrupted = false;
        boolean draining = false;
        try {
            while (true) {
                synchronized (((sequential.SerialExecutor) this.target).queue) {
                    // The claim happens once, on the first pass: if the executor already shows
                    // RUNNING, another worker owns the queue and this one leaves; otherwise the
                    // run count is bumped and the state set to RUNNING.
                    if (!draining) {
                        sequential.SerialExecutor owner = (sequential.SerialExecutor) this.target;
                        if (owner.workerState == 4) {
                            return;
                        }
                        owner.workerRunCount++;
                        owner.workerState = 4;
                        draining = true;
                    }
                    // Polling and the switch to IDLE on an empty poll happen under the same queue
                    // lock, so no other holder of that lock can act between the empty poll and the
                    // state change.
                    Runnable task = (Runnable) ((sequential.SerialExecutor) this.target).queue.poll();
                    this.payload = task;
                    if (task == null) {
                        ((sequential.SerialExecutor) this.target).workerState = 1;
                        return;
                    }
                }
                // Clearing the interrupt flag before each task keeps an interrupt aimed at one
                // task from leaking into the next; the finally block re-raises it.
                interrupted |= Thread.interrupted();
                try {
                    ((Runnable) this.payload).run();
                } catch (RuntimeException e) {
                    sequential.SerialExecutor.logger.log(Level.SEVERE, "Exception while executing runnable " + ((Runnable) this.payload), e);
                } finally {
                    // Cleared so toString reports the executor state rather than a finished task.
                    this.payload = null;
                }
            }
        } finally {
            // Restores an interrupt seen between tasks on every way out, including when an Error
            // ends the drain.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        // Counts follow-up tasks this kind-0 worker has fetched; accountInterface is shared by
        // kind 15 and the default branch.
        int dispatchCount = 0;
        accounts.AccountAccessor accountInterface = null;
        int i = this.kind;
        switch (i) {
            case 0:
                // target is the dispatcher that created this worker, and payload holds the first
                // task handed over by dispatch.
                LimitedDispatcher dispatcher = (LimitedDispatcher) this.target;
                TaskDispatcher delegate = dispatcher.delegate;
                // A task's throwable goes to the coroutine exception handler instead of ending the
                // worker, so later queued tasks still run.
                do {
                    try {
                        ((Runnable) this.payload).run();
                    } catch (Throwable throwable) {
                        ExceptionHandling.handle(throwable, kotlin.coroutines.EmptyCoroutineContext.INSTANCE);
                    }
                    Runnable runnable = dispatcher.takeNextTask();
                    // An empty queue ends the worker; takeNextTask has already released its slot.
                    if (runnable == null) {
                        return;
                    }
                    this.payload = runnable;
                    // The loop only tests the delegate once 16 tasks have run and a 17th has been
                    // fetched into payload; if isDispatchNeeded is then true, the worker
                    // re-dispatches itself carrying that fetched task, otherwise it keeps going
                    // and asks again after each further task.
                    dispatchCount++;
                } while (dispatchCount < 16 || !delegate.isDispatchNeeded(dispatcher));
                // After a batch of tasks, hand this worker back to the delegate.
                delegate.dispatch(dispatcher, this);
                return;
            case 1:
                // The check of A and the matching call on B are both made while holding z, so no
                // other holder of z can act between them.
                synchronized (((ConstraintTrackingWorker) this.target).z) {
                    if (((ConstraintTrackingWorker) this.target).A) {
                        ((ConstraintTrackingWorker) this.target).B.i(new support.RetryResult());
                    } else {
                        ((ConstraintTrackingWorker) this.target).B.k((futures.WorkFuture) this.payload);
                    }
                }
                return;
            case 2:
                try {
                    ((Q1.e_2) this.payload).b.q0(i1.a(((Q1.e_2) this.payload).a, (G0_2) this.target));
                    return;
                } catch (RemoteException e) {
                    a2.k_2.f("Failed to load ad.", e);
                    return;
                }
            case 3:
                try {
                    ((ads.AdViewBase) this.payload).controller.load(((ads.AdRequestHolder) this.target).requestData);
                    return;
                } catch (IllegalStateException e) {
                    // An IllegalStateException from the controller's load is reported against the
                    // view's context and not rethrown.
                    kc.a(((ads.AdViewBase) this.payload).getContext()).c("BaseAdView.loadAd", e);
                    return;
                }
            case 4:
                // Records elapsedRealtime minus the Long in target; a target of 1000 read at 1250
                // records 250.
                metrics.LatencyReporter.record((bm) this.payload, "", SystemClock.elapsedRealtime() - ((Long) this.target).longValue());
                return;
            case 5:
                AdOverlayHost layout = (AdOverlayHost) this.payload;
                // target is an object handle that is unwrapped to the View before it is added to
                // the host's container.
                View contentView = (View) dynamic.WrappedObject.unwrap((dynamic.ObjectHandle) this.target);
                layout.container.addView(contentView);
                return;
            case 6:
                ((services.OverlayController) ((services.OverlayTask) this.payload).controller).activity.getWindow().setBackgroundDrawable((BitmapDrawable) this.target);
                return;
            case 7:
                // Loads the persisted ad settings into the manager while holding its lock, then
                // calls onPreferencesLoaded.
                AdSharedPreferenceManager providers = (AdSharedPreferenceManager) this.payload;
                Context context = (Context) this.target;
                // The preferences and their editor are obtained before the manager lock is taken;
                // only the field updates happen under it.
                SharedPreferences prefs = context.getSharedPreferences("admob", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                try {
                    Object lock;
                    lock = providers.lock;
                    synchronized (lock) {
                        providers.prefs = prefs;
                        providers.editor = editor;
                        NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
                        // Each getter passes the field's current value as its default, so a
                        // missing key keeps what the manager already held.
                        providers.useHttps = providers.prefs.getBoolean("use_https", providers.useHttps);
                        providers.contentUrlOptedOut = providers.prefs.getBoolean("content_url_opted_out", providers.contentUrlOptedOut);
                        providers.contentUrlHashes = providers.prefs.getString("content_url_hashes", providers.contentUrlHashes);
                        providers.gadIdless = providers.prefs.getBoolean("gad_idless", providers.gadIdless);
                        providers.contentVerticalOptedOut = providers.prefs.getBoolean("content_vertical_opted_out", providers.contentVerticalOptedOut);
                        providers.contentVerticalHashes = providers.prefs.getString("content_vertical_hashes", providers.contentVerticalHashes);
                        providers.versionCode = providers.prefs.getInt("version_code", providers.versionCode);
                        // When the p8.g flag is on and the flag registry has loaded, the stored
                        // settings JSON and time are ignored and a fresh Hd with time 0 is used.
                        if (((Boolean) p8.g.n()).booleanValue() && adsclient.FlagRegistry.INSTANCE.flags.loaded) {
                            providers.appSettings = new Hd("", 0L);
                        } else {
                            String settingsJson = providers.prefs.getString("app_settings_json", providers.appSettings.e);
                            long lastUpdated = providers.prefs.getLong("app_settings_last_update_ms", providers.appSettings.f);
                            providers.appSettings = new Hd(settingsJson, lastUpdated);
                        }
                        providers.appLastBackgroundTimeMs = providers.prefs.getLong("app_last_background_time_ms", providers.appLastBackgroundTimeMs);
                        providers.requestInSessionCount = providers.prefs.getInt("request_in_session_count", providers.requestInSessionCount);
                        providers.firstAdRequestTimeMs = providers.prefs.getLong("first_ad_req_time_ms", providers.firstAdRequestTimeMs);
                        providers.neverPoolSlots = providers.prefs.getStringSet("never_pool_slots", providers.neverPoolSlots);
                        providers.displayCutout = providers.prefs.getString("display_cutout", providers.displayCutout);
                        providers.appMeasurementNpa = providers.prefs.getInt("app_measurement_npa", providers.appMeasurementNpa);
                        providers.sdAppMeasureNpa = providers.prefs.getInt("sd_app_measure_npa", providers.sdAppMeasureNpa);
                        providers.storedLong = providers.prefs.getLong("", providers.storedLong);
                        providers.inspectorInfo = providers.prefs.getString("inspector_info", providers.inspectorInfo);
                        providers.linkedDevice = providers.prefs.getBoolean("linked_device", providers.linkedDevice);
                        providers.linkedAdUnit = providers.prefs.getString("linked_ad_unit", providers.linkedAdUnit);
                        providers.inspectorUiStorage = providers.prefs.getString("inspector_ui_storage", providers.inspectorUiStorage);
                        providers.storedString = providers.prefs.getString("", providers.storedString);
                        providers.consentForCookies = providers.prefs.getInt("gad_has_consent_for_cookies", providers.consentForCookies);
                        // A malformed native settings string leaves the previous JSONObject in
                        // place and only logs a warning.
                        try {
                            providers.nativeAdvancedSettings = new JSONObject(providers.prefs.getString("native_advanced_settings", "{}"));
                        } catch (JSONException e) {
                            logging.AdLog.logWarning("Could not convert native advanced settings to json object", e);
                        }
                        providers.onPreferencesLoaded();
                    }
                    return;
                } catch (Throwable throwable) {
                    app.capture.ServiceRegistry.instance.errorReporter.report("AdSharedPreferenceManagerImpl.initializeOnBackgroundThread", throwable);
                    RendererTask.logError("AdSharedPreferenceManagerImpl.initializeOnBackgroundThread, errorMessage = ", throwable);
                    return;
                }
            case 8:
                ArrayList list = (ArrayList) this.payload;
                V_2 fragment = (V_2) this.target;
                // The join runs only when the fragment was still listed, so running a second task
                // for the same fragment does nothing.
                if (list.contains(fragment)) {
                    list.remove(fragment);
                    support.TextJoiner.join(fragment.c.X, fragment.a);
                }
                return;
            case 9:
                try {
                    drainQueue();
                    return;
                } catch (Error e) {
                    synchronized (((sequential.SerialExecutor) this.target).queue) {
                        ((sequential.SerialExecutor) this.target).workerState = 1;
                    }
                    throw e;
                }
            case 10:
                ((AudioProcessor) this.target).ready.release();
                // ready is released once, before any sample is read.
                processing:
                while (!((AudioProcessor) this.target).stopped) {
                    while (!((AudioProcessor) this.target).stopped) {
                        // A negative track index ends both loops after sendEndOfStream is sent to
                        // the decoder.
                        int trackIndex = ((AudioProcessor) this.target).extractor.getSampleTrackIndex();
                        if (trackIndex < 0) {
                            AudioProcessor.sendEndOfStream(((AudioProcessor) this.target).decoder);
                            break processing;
                        } else {
                            long presentationTimeUs = ((AudioProcessor) this.target).extractor.getSampleTime();
                            // Samples of the audio track go straight into a decoder input buffer;
                            // samples of any other track are copied into pooled CodecBuffers added
                            // to pendingBuffers.
                            if (trackIndex == ((AudioProcessor) this.target).audioTrackIndex) {
                                long timeUs = ((AudioProcessor) this.target).extractor.getSampleTime();
                                int index = ((AudioProcessor) this.target).decoder.dequeueInputBuffer(10000L);
                                // No input buffer free yet: retry the same sample.
                                if (index < 0) {
                                    continue;
                                }
                                int sampleSize = ((AudioProcessor) this.target).extractor.readSampleData(((AudioProcessor) this.target).decoder.getInputBuffer(index), 0);
                                // A negative size here throws; end of input is recognised only
                                // through the negative track index above.
                                if (sampleSize >= 0) {
                                    ((AudioProcessor) this.target).decoder.queueInputBuffer(index, 0, sampleSize, timeUs, 0);
                                } else {
                                    throw new RuntimeException("readSampleData returned " + sampleSize);
                                }
                            } else {
                                ((Buffer) (ByteBuffer) this.payload).clear();
                                int copiedSize = ((AudioProcessor) this.target).extractor.readSampleData((ByteBuffer) this.payload, 0);
                                CodecBuffer codecBuffer = ((AudioProcessor) this.target).bufferPool.obtainBuffer(copiedSize);
                                codecBuffer.index = trackIndex;
                                codecBuffer.buffer.put((ByteBuffer) this.payload);
                                codecBuffer.info.presentationTimeUs = presentationTimeUs;
                                codecBuffer.info.size = copiedSize;
                                codecBuffer.info.flags = ((AudioProcessor) this.target).extractor.getSampleFlags();
                                ((AudioProcessor) this.target).pendingBuffers.add(codecBuffer);
                            }
                            ((AudioProcessor) this.target).extractor.advance();
                        }
                    }
                }
                // After a stop or end of stream, a one-byte buffer with index -1 is queued last to
                // mark the end of this thread's output; a RuntimeException thrown above skips it.
                CodecBuffer eosBuffer = ((AudioProcessor) this.target).bufferPool.obtainBuffer(1);
                eosBuffer.index = -1;
                ((AudioProcessor) this.target).pendingBuffers.add(eosBuffer);
                return;
            case 11:
                adsignals.SignalLoader adLoader = (adsignals.SignalLoader) this.payload;
                // Only element 0 of the array is used. A null element queues nothing; otherwise
                // the converted capture is put at the front of the loader's pending queue under
                // that queue's lock.
                pl response = ((pl[]) this.target)[0];
                if (response != null) {
                    os queue = adLoader.pendingQueue;
                    vA capture = Bp.f(response);
                    synchronized (queue) {
                        queue.a.addFirst(capture);
                    }
                    return;
                }
                return;
            case 12:
                cacheSignals();
                return;
            case 13:
                adsignals.TaggingJsInterface client = (adsignals.TaggingJsInterface) this.payload;
                String url = (String) this.target;
                WebView webView = client.webView;
                Context appContext = client.context;
                // The click URL gets signals appended before it is pinged; when the S7.Bc flag is
                // on and the client has clickSignals, they are used in place of the signal
                // appender.
                Uri uri = Uri.parse(url);
                try {
                    O7 classifierVersion = S7.Bc;
                    if (((Boolean) adsclient.FlagRegistry.INSTANCE.flags.get(classifierVersion)).booleanValue()) {
                        hs clientSignals = client.clickSignals;
                        if (clientSignals != null) {
                            uri = clientSignals.a(uri, appContext, webView, null);
                        } else {
                            uri = client.signalAppender.appendSignals(uri, appContext, webView, null);
                        }
                    } else {
                        uri = client.signalAppender.appendSignals(uri, appContext, webView, null);
                    }
                } catch (c5 e) {
                    logging.AdLog.logInfo("Failed to append the click signal to URL: ", e);
                    app.capture.ServiceRegistry.instance.errorReporter.report("TaggingLibraryJsInterface.recordClick", e);
                }
                client.urlPinger.ping(uri.toString(), null, null, null);
                return;
            case 14:
                ((customtabs.CallbackForwarder) this.target).callback.deliver((Bundle) this.payload);
                return;
            case 15:
                apistatus.ConnectionStatus result = (apistatus.ConnectionStatus) this.payload;
                services.ConnectionHelper helper = (services.ConnectionHelper) this.target;
                api.ApiClient apiClient = (api.ApiClient) helper.client;
                // With no ClientConnection registered under the helper's key, the status is
                // dropped.
                apimanager.ClientConnection clientConnection = (apimanager.ClientConnection) ((apimanager.ApiManager) helper.manager).clients.get((apimanager.ApiKey) helper.apiKey);
                if (clientConnection != null) {
                    // A code of 0 marks the helper connected and requests the remote service: with
                    // the stored account and scopes when sign-in is required (only once the
                    // accessor exists), or with no account and the client's default scopes
                    // otherwise.
                    if (result.code == 0) {
                        helper.connected = true;
                        if (apiClient.requiresSignIn()) {
                            if (helper.connected && (accountInterface = (accounts.AccountAccessor) helper.accountAccessor) != null) {
                                apiClient.getRemoteService(accountInterface, (Set) helper.scopes);
                            }
                        } else {
                            try {
                                apiClient.getRemoteService(null, apiClient.defaultScopes());
                            } catch (SecurityException e) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                                apiClient.disconnect("Failed to get service from broker.");
                                clientConnection.handleFailure(new apistatus.ConnectionStatus(10), null);
                            }
                        }
                    } else {
                        // Any non-zero code reaches the connection's failure handler unchanged.
                        clientConnection.handleFailure(result, null);
                    }
                }
                return;
            default:
                // Every kind not matched above handles a sign-in response, with the coordinator in
                // target and the response in payload.
                apimanager.SignInHandler coordinator = (apimanager.SignInHandler) this.target;
                signin.SignInResponse signInResponse = (signin.SignInResponse) this.payload;
                apistatus.ConnectionStatus signInStatus = signInResponse.status;
                if (signInStatus.code == 0) {
                    accounts.ResolveAccountResult account = signInResponse.resolution;
                    accounts.Checks.checkNotNull(account);
                    apistatus.ConnectionStatus resolveResult = account.status;
                    // A sign-in code of 0 with a non-zero account resolution code still counts as
                    // failure: it is logged, passed to the helper, and the client is disconnected
                    // before returning.
                    if (resolveResult.code != 0) {
                        String rTag = "SignInCoordinator";
                        String rValue = String.valueOf(resolveResult);
                        Exception exception = new Exception();
                        Log.wtf(rTag, "Sign-in succeeded with resolve account failure: ".concat(rValue), exception);
                        coordinator.helper.onConnectionFailed(resolveResult);
                        coordinator.signInClient.disconnect();
                        return;
                    }
                    services.ConnectionHelper connectionHelper = coordinator.helper;
                    IBinder binder = account.accountBinder;
                    // The binder is used directly when its local interface is an AccountAccessor
                    // and is wrapped in a proxy otherwise; a null binder leaves accountInterface
                    // null.
                    if (binder != null) {
                        int marker = accounts.AccountAccessorStub.marker;
                        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        if (localInterface instanceof accounts.AccountAccessor) {
                            accountInterface = (accounts.AccountAccessor) localInterface;
                        } else {
                            accountInterface = new accounts.AccountAccessorProxy(binder, "com.google.android.gms.common.internal.IAccountAccessor", 1);
                        }
                    }
                    Set set = coordinator.scopes;
                    connectionHelper.getClass();
                    // A missing accessor or scope set fails the helper with status 4; otherwise
                    // both are stored, and the service is requested now only if the helper is
                    // already connected, or later by kind 15 when the connection reports code 0.
                    if (accountInterface == null || set == null) {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        connectionHelper.onConnectionFailed(new apistatus.ConnectionStatus(4));
                    } else {
                        connectionHelper.accountAccessor = accountInterface;
                        connectionHelper.scopes = set;
                        if (connectionHelper.connected) {
                            ((api.ApiClient) connectionHelper.client).getRemoteService(accountInterface, set);
                        }
                    }
                } else {
                    coordinator.helper.onConnectionFailed(signInStatus);
                }
                // The sign-in client is disconnected on every path, as the early resolve-failure
                // return also does.
                coordinator.signInClient.disconnect();
                return;
        }
    }

    @Override
    public final String toString() {
        // Only kind 9 has its own text: the running task if payload holds one, else the executor
        // state, where 1 to 4 read IDLE, QUEUING, QUEUED and RUNNING and any other value reads
        // null.
        int i = this.kind;
        if (i != 9) {
            return super.toString();
        }
        Runnable running = (Runnable) this.payload;
        return running != null ? "SequentialExecutorWorker{running=" + running + "}" : new StringBuilder("SequentialExecutorWorker{state=").append(((sequential.SerialExecutor) this.target).workerState != 1 ? ((sequential.SerialExecutor) this.target).workerState != 2 ? ((sequential.SerialExecutor) this.target).workerState != 3 ? ((sequential.SerialExecutor) this.target).workerState != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING" : "IDLE").append("}").toString();
    }

    /**
     * Variant that takes payload before target and kind.
     */
    public WorkerTask(Object payload, Object target, int kind, boolean custom) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Kind 8 task that, when run, removes fragment from list and performs the join only if it was
     * present.
     */
    public WorkerTask(androidx.fragment.app.i_2 owner, ArrayList list, V_2 fragment) {
        this.kind = 8;
        this.payload = list;
        this.target = fragment;
    }

    /**
     * Kind 9 worker for the executor; payload starts null, so toString shows the executor state
     * until a task is polled.
     */
    public WorkerTask(sequential.SerialExecutor queue) {
        this.kind = 9;
        this.target = queue;
    }

    /**
     * Kind 10 pump for processor, with a 1048576-byte direct buffer reused as scratch space for
     * every non-audio sample.
     */
    public WorkerTask(AudioProcessor processor) {
        this.kind = 10;
        this.target = processor;
        this.payload = ByteBuffer.allocateDirect(1048576);
    }
}
