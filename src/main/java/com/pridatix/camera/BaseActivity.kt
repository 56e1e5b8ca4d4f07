/*
 * Base activity that sets up user data, ads and analytics, lays out a scrollable strip of twenty
 * effect thumbnails, shows message dialogs and saves recorded video. onCreate must run before the
 * other methods. It fills displayMetrics, which populateThumbnails sizes margins from, creates or
 * reuses the shared userData holder and calls initAnalytics. initAnalytics sets interstitialAds
 * and analytics, and while either is null showInterstitialAd or the logging methods do nothing.
 * CallbackReceiver reads and changes selectedFx and the kept thumbnail views (selectedThumb,
 * swapThumb, defaultNonSwapThumb) when a photo is analysed.
 */
package com.pridatix.camera

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import consent.ConsentState
import app.dispatch.ArgTask
import storage.FileStore
import java.io.File
import java.util.ArrayList
import java.util.Date
import kotlin.math.max
import kotlin.math.min

/**
 * Shared base for every activity of the app. It holds the prefs-backed userData, analytics,
 * the fx thumbnail strip and message dialogs.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {
    @JvmField val TAG = "BaseActivity"
    @JvmField val handler = Handler()
    /**
     * Filled by onCreate from the default display and read by populateThumbnails, so the strip can
     * only be built after onCreate has run.
     */
    protected val displayMetrics = DisplayMetrics()
    /**
     * Set in init from ResourceHolder.cachedInstance, so all activities share one consent holder,
     * whose backing initAnalytics casts to ConsentState.
     */
    val consentHolder: ResourceHolder
    private val defaultClickListener = ActivityClickListener(this, 2)
    private val adListener = InterstitialCallback(this,1)
    /**
     * The thumbnail whose index equals selectedFx; it stays null when selectedFx matches none of
     * the indexes 0 to 19.
     */
    var selectedThumb: View? = null
    /**
     * Thumbnail 0 and thumbnail 1; CallbackReceiver moves the selection from the first to the
     * second when fx 0 is chosen and only one face is found.
     */
    var swapThumb: View? = null
    var defaultNonSwapThumb: View? = null

    /**
     * Assigned in onCreate from ResourceHolder.prefsInstance; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userData: ResourceHolder
    @JvmField var selectedFx = 0
    @JvmField var interstitialAds: AdLoader? = null
    protected var analytics: FirebaseAnalytics? = null
    /**
     * The activity itself becomes the listener, so subclasses must override onClick, which here
     * only logs a warning.
     */
    protected fun bindButton(id: Int): Button {
        val button = findViewById<Button>(id)
        button.setOnClickListener(this)
        return button
    }

    /**
     * Ads are set up whenever the consent allows them, and analytics only when status() is also
     * not ConsentState.OBTAINED; a null backing leaves both null.
     */
    fun initAnalytics() {
        val holder = consentHolder
        val consent = holder.backing as ConsentState?
        if (consent != null && consent.isAllowed()) {
            interstitialAds = AdLoader.getInstance(this)
            val current = holder.backing as ConsentState?
            if (current != null && current.status() != ConsentState.OBTAINED) {
                analytics = FirebaseAnalytics.getInstance(applicationContext)
                if (analytics != null) {
                    analytics!!.setAnalyticsCollectionEnabled(true)
                }
            }
        }
    }

    /**
     * Needs the content view set first, with a view whose id is root_view.
     */
    protected fun setupWindowInsets() {
        val rootView = findViewById<View>(R.id.root_view)
        rootView.setOnApplyWindowInsetsListener(InsetsListener(this))
    }

    open fun getClickListener(): View.OnClickListener? = defaultClickListener

    /**
     * Inflates drawables thumb_00 to thumb_19 into fx_container, gives them equal side margins and
     * tags each view with its index so the fx number can be read back.
     */
    protected fun populateThumbnails() {
        val fxContainer = findViewById<LinearLayout>(R.id.fx_container)
        val thumbSize = resources.getDimension(R.dimen.thumbnail_size)
        val thumbSizeInt = Math.round(thumbSize)
        val fxList = ArrayList<View>()
        for (i in 0 until 20) {
            @SuppressLint("DefaultLocale")
            val name = String.format("thumb_%02d", i)
            val resourceId = resources.getIdentifier(name, "drawable", packageName)
            val bitmap = BitmapFactory.decodeResource(resources, resourceId)
            val drawable = BitmapDrawable(resources, bitmap)
            val view = layoutInflater.inflate(R.layout.view_fx, fxContainer, false)
            val imageView = view.findViewById<ImageView>(R.id.image)
            imageView.setImageDrawable(drawable)
            fxList.add(view)
            when (i) {
                0 -> swapThumb = view
                1 -> defaultNonSwapThumb = view
            }
        }
        // find variable margins to match the layout size if possible
        val fxCount = fxList.size
        // The shorter screen side is used, so the margins come out the same in either orientation.
        val minDimen = min(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val startWithMin = BooleanArray(1)
        // Each thumbnail is counted with a 2 px margin on both sides.
        val thumbsWidth = (thumbSizeInt + 4) * fxCount
        val available = minDimen - 4
        var finalMargin: Int
        // Example with thumbSizeInt 100 and minDimen 1080: thumbsWidth 2080 exceeds 1076. Margin 3
        // gives 1074/106 = 10.13, margin 5 gives 9.73 and margin 6 gives 1068/112 = 9.54, inside
        // 0.40 to 0.6, so finalMargin is 6. If no margin up to thumbSizeInt/2 fits, the loop ends
        // at thumbSizeInt/2 + 1.
        if (available <= thumbsWidth) {
            // thumbnails overflow: pick a margin that leaves the last visible one partly cut off
            startWithMin[0] = false
            finalMargin = 2
            while (true) {
                finalMargin++
                if (finalMargin > thumbSizeInt / 2) {
                    break
                }

                val width = minDimen - finalMargin * 2
                val thumbsTotal: Float = width.toFloat() / (finalMargin * 2 + thumbSizeInt)
                val leftScrollRemainder = thumbsTotal - thumbsTotal.toInt()
                if (leftScrollRemainder > 0.40f && leftScrollRemainder < 0.6) {
                    break
                }
            }
        } else {
            startWithMin[0] = true
            // The spare width is spread as margins of at least 2; with minDimen 2400 and thumbs of
            // 100, integer division gives (2396 - 2080) / 40 / 2 = 3.
            finalMargin = max((available - thumbsWidth) / (fxCount * 2) / 2, 2)
        }
        for (i in 0 until fxCount) {
            val view = fxList[i]
            val lp = view.layoutParams as LinearLayout.LayoutParams
            lp.rightMargin = finalMargin
            lp.leftMargin = lp.rightMargin
            // The outer edges get no margin when everything fits, and a double margin when the
            // strip scrolls.
            if (i == 0) {
                lp.leftMargin = if (startWithMin[0]) 0 else 2 * lp.leftMargin
            } else if (i == fxCount - 1) {
                lp.rightMargin = if (startWithMin[0]) 0 else 2 * lp.rightMargin
            }
            view.layoutParams = lp
            view.setOnClickListener(getClickListener())
            // The tag is the fx index; CallbackReceiver reads it back from defaultNonSwapThumb to
            // set selectedFx.
            view.tag = i
            if (i == selectedFx) {
                selectedThumb = view
            }
            view.isSelected = i == selectedFx
            fxContainer.addView(view)
        }
        // Auto-scroll happens only in overflow mode, where part of the strip is off screen.
        if (selectedThumb != null && !startWithMin[0]) {
            val scrollView = findViewById<HorizontalScrollView>(R.id.scrollview)
            val vto = scrollView.viewTreeObserver
            if (null != vto && vto.isAlive) {
                val scrollTo = selectedFx * (thumbSizeInt + finalMargin * 2)
                // scroll only when the selected thumbnail would not be fully visible
                if (scrollTo >= minDimen - thumbSizeInt - finalMargin) {
                    // Example with selectedFx 12, thumb 100 and margin 6: scrollTo is 1344, which
                    // is at least 1080 - 106, so scrollHalf = 804 and finalScrollTo = 50 + 804 +
                    // 12 = 866.
                    val scrollHalf = scrollTo - minDimen / 2
                    val finalScrollTo = thumbSizeInt / 2 + scrollHalf + finalMargin * 2
                    // Registered on the view tree's global layout, so the offset is passed on once
                    // the newly added thumbnails have been laid out.
                    val listener = CenterScrollListener(scrollView, finalScrollTo, this)
                    vto.addOnGlobalLayoutListener(listener)
                }
            }
        }
    }

    /**
     * Every dialog shown this way gets the same fixed tag, so onDialogCancel cannot tell these
     * messages apart.
     */
    fun showMessage(messageId: Int) {
        val message = getString(messageId)
        val dialogFragment: DialogFragment = MessageDialogFragment()
        val args = Bundle().apply {
            putString("message", message)
            putInt("flags", 0)
        }
        dialogFragment.arguments = args
        dialogFragment.show(supportFragmentManager, "")
    }

    /**
     * The tag goes to show, so a cancel reaches onDialogCancel with it and the caller can tell
     * which message was dismissed.
     */
    fun showTaggedMessage(tag: String, messageId: Int) {
        val message = getString(messageId)
        val dialogFragment: DialogFragment = MessageDialogFragment()
        val args = Bundle().apply {
            putString("message", message)
            putInt("flags", 0)
        }
        dialogFragment.arguments = args
        dialogFragment.show(supportFragmentManager, tag)
    }

    /**
     * Called by MessageDialogFragment.onCancel with the dialog's tag; it does nothing here.
     */
    open fun onDialogCancel(tag: String) {}
    /**
     * FLAG_SETTINGS makes the dialog add a neutral settings button next to the positive one.
     */
    protected fun showChoiceMessage(tag: String, messageId: Int) {
        val message = getString(messageId)
        val dialogFragment: DialogFragment = MessageDialogFragment()
        val args = Bundle().apply {
            putString("message", message)
            putInt("flags", MessageDialogFragment.FLAG_SETTINGS)
        }
        dialogFragment.arguments = args
        dialogFragment.show(supportFragmentManager, tag)
    }

    /**
     * The file is saved under the current time in FileTimestamps.timestampFormat plus .mp4, on the
     * calling thread.
     */
    fun saveVideoTo(fsPath: String?, pathTask: ((Uri?) -> Unit)?) {
        // The source file is deleted after saveMediaFile whatever URI it returns, and a null URI is
        // passed on. The callback is posted to the handler, which is bound to the thread that
        // built the activity.
        val uri = FileStore.saveMediaFile(this, 1,
            fsPath, FileTimestamps.timestampFormat.format(Date()) + ".mp4")
        File(fsPath).delete()
        val runnable = ArgTask(pathTask, uri)
        handler.post(runnable)
    }

    /**
     * Reloads the interstitial ad when it is missing or stale, otherwise shows it
     * at most once every three minutes.
     */
    protected fun showInterstitialAd() {
        // interstitialAds is set only by initAnalytics when consent allows ads; without it this
        // method returns at once.
        val ads = interstitialAds ?: return
        val ad = ads.interstitialAd
        // With no ad, a load is requested only while ads.loadFailed is set. Otherwise nothing
        // happens.
        if (ad == null && ads.loadFailed) {
            ads.loadInterstitial(this, null)
            return
        }
        if (ad != null) {
            // An ad loaded 3600000 ms (one hour) or more ago is replaced by a new load instead of
            // being shown.
            val interval = System.currentTimeMillis() - ads.interstitialLoadTime
            if (interval >= 3600000L) {
                ads.loadInterstitial(this, null)
                return
            }
        }
        if (ad != null) {
            // ads.timestamp holds the time of the last show; if an ad was shown at t, a call at t
            // + 100000 ms returns and one at t + 180000 ms shows it again.
            val elapsedTime: Long = System.currentTimeMillis() - ads.timestamp
            if (elapsedTime < 180000L) {
                return
            }
            ad.b(adListener)
            ad.c(this)
            ads.timestamp = System.currentTimeMillis()
        }
    }

    fun logErrorEvent(value: String) { logAnalyticsEvent("error", value) }

    /**
     * Nothing is logged while analytics is null. The event name gets the wom_ prefix, so
     * logErrorEvent logs wom_error and a null event gives wom_null.
     */
    fun logAnalyticsEvent(event: String?, value: String) {
        val bundle = Bundle().apply { putString("data", value) }
        if (analytics != null) {
            analytics!!.logEvent("wom_$event", bundle)
        }
    }

    override fun onClick(view: View?) {
        Log.w(TAG, "onClick: not handled")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val display = windowManager.defaultDisplay
        display.getMetrics(displayMetrics)
        // The prefs holder is created only once and reused by later activities; it is built from
        // the application context, not from this activity.
        if (ResourceHolder.prefsInstance == null) {
            val data = ResourceHolder(0, 0)
            data.backing = applicationContext.getSharedPreferences("userdata", MODE_PRIVATE)
            ResourceHolder.prefsInstance = data
        }
        userData = ResourceHolder.prefsInstance!!
        // initAnalytics reads consentHolder from init, not userData.
        initAnalytics()
    }

    /**
     * Runs at construction, before onCreate, so consentHolder is ready when onCreate calls
     * initAnalytics.
     */
    init {
        consentHolder =
            ResourceHolder.cachedInstance ?: ResourceHolder(0, 0).also {
                ResourceHolder.cachedInstance = it }
    }
}
