/*
 * Runs the main screen: buttons open the photo or video gallery, the camera or a popup menu, while
 * the screen shows a cached native ad and asks for in-app reviews. onCreate binds views, starts an
 * interstitial load and enables native ads only on large enough screens. Each onResume rebuilds
 * the ad box from the shared loader's native ad when it is under an hour old, then either launches
 * a pending reviewInfo flow or, after five more saves, requests a new review. Opening the gallery
 * or camera sets adNeedsReload so onStop requests a fresh native ad, and onDestroy releases it.
 */
package com.pridatix.camera

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RatingBar

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.common.api.Status
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity

import consent.ConsentState
import errorcodes.ReviewErrors
import logging.AdLog
import review.ReviewClient
import reviewflow.RequestReviewCall
import reviewflow.ReviewException
import reviewflow.ReviewRequest
import reviewflow.ReviewRequestData
import reviewflow.ReviewResultReceiver
import reviewflow.ReviewService
import service.ConnectorRunnable
import service.PlayLogger
import shared.AlbumCatalog
import tasks.ResultSource
import tasks.ResultTask
import tasks.Tasks
import wrapper.Wrapping

import java.util.Locale

class MainActivity : BaseActivity() {

    companion object {
        /**
         * Sent as the "mediaType" extra to GalleryActivity; MEDIA_PHOTO logs main_photo and any
         * other value logs main_video.
         */
        private const val MEDIA_PHOTO = 0
        private const val MEDIA_VIDEO = 1
    }

    private lateinit var bPhoto: Button
    private lateinit var bVideo: Button
    private lateinit var bCamera: Button
    private lateinit var bMainMenu: Button
    private lateinit var adBox: ConstraintLayout

    private lateinit var reviewManager: ReviewClient
    /**
     * Public; onResume consumes it once, clearing it before launching the review flow it holds.
     */
    var reviewInfo: ReviewRequest? = null

    /**
     * Set once in onCreate from the screen size; gates the native-ad work in onResume and onStop.
     */
    private var adsEnabled = false
    /**
     * Raised on leaving for the gallery or camera, read by onStop to request a new native ad, and
     * cleared on each resume that has ads enabled.
     */
    private var adNeedsReload = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupWindowInsets()

        bPhoto = bindButton(R.id.photoButton)
        bVideo = bindButton(R.id.videoButton)
        bCamera = bindButton(R.id.cameraButton)
        bMainMenu = bindButton(R.id.mainMenuButton)
        adBox = findViewById(R.id.adBox)

        interstitialAds = AdLoader.instance

        // Falls back to the activity itself when applicationContext is null.
        reviewManager = ReviewClient(ReviewService(applicationContext ?: this))
        interstitialAds?.loadInterstitial(this, null)

        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        // Sides are sorted so orientation does not matter; example: 1080x2340 px at density 2.75
        // gives swDp about 392.7 and wDp about 850.9.
        val swDp = minOf(width, height) / displayMetrics.density
        val wDp = maxOf(width, height) / displayMetrics.density
        // Both limits must hold; example: 720x1280 px at density 2.0 gives a long side of 640 dp,
        // under 665, so ads stay off.
        if (wDp >= 665.0f && swDp >= 320.0f) {
            adsEnabled = true
        }
    }

    fun finalize() {
    }

    override fun onDestroy() {
        // Detaches the ad views before releasing the native ad and clearing the shared reference,
        // so later resumes find no ad to render.
        adBox.removeAllViews()
        interstitialAds?.let { ads ->
            ads.nativeAd?.e()
            ads.nativeAd = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        if (adsEnabled) {
            // Every resume starts from an empty, invisible box; it is shown again only after a
            // cached ad is rendered into it.
            adBox.removeAllViews()
            adBox.visibility = View.INVISIBLE
            adNeedsReload = false
            val ads = interstitialAds
            if (ads?.nativeAd != null) {
                val curTime = System.currentTimeMillis()
                // Ads 3,600,000 ms (one hour) old or more are not shown, only logged; example: an
                // ad loaded 3,700,000 ms ago leaves the box invisible.
                if (curTime - ads.nativeAdLoadTime >= 3600000L)
                    logErrorEvent("OLD_NATIVE_AD")
                else {
                    // Inflated without a parent; it is added to adBox only after its assets are
                    // bound.
                    val adView = layoutInflater.inflate(
                        R.layout.native_ad,
                        null
                    ) as NativeAdView
                    interstitialAds?.let { adManager ->
                        val nativeAd = adManager.nativeAd!!
                        val delegate = nativeAd.a
                        // Registers the asset views on the NativeAdView before setNativeAd is
                        // called below.
                        adView.iconView = adView.findViewById(R.id.ad_app_icon)
                        adView.headlineView = adView.findViewById(R.id.ad_headline)
                        adView.starRatingView = adView.findViewById(R.id.ad_stars)
                        adView.bodyView = adView.findViewById(R.id.ad_body)
                        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)

                        val iconView = adView.iconView
                        val icon = nativeAd.c
                        // INVISIBLE rather than GONE keeps each missing asset's space in the
                        // layout.
                        if (icon != null) {
                            (iconView as? ImageView)?.setImageDrawable(icon.v as Drawable)
                            iconView?.visibility = View.VISIBLE
                        } else
                            iconView?.visibility = View.INVISIBLE

                        AdLoader.bindText(adView.headlineView, nativeAd.b())

                        val starRatingView = adView.starRatingView
                        // A returned -1.0 and a RemoteException both give null, which hides the
                        // star view.
                        val rating: Double? = try {
                            val stars = delegate.k()
                            if (stars != -1.0) stars else null
                        } catch (e: RemoteException) {
                            AdLog.error("", e)
                            null
                        }
                        if (rating != null) {
                            (starRatingView as? RatingBar)?.rating = rating.toFloat()
                            starRatingView?.visibility = View.VISIBLE
                        } else
                            starRatingView?.visibility = View.INVISIBLE

                        AdLoader.bindText(adView.bodyView, nativeAd.a())

                        val mediaContent = nativeAd.f()
                        if (mediaContent != null) {
                            adView.mediaView?.setMediaContent(mediaContent)
                        }

                        val callToActionView = adView.callToActionView
                        // A RemoteException is logged and hides the button just as a null text
                        // does.
                        val callToAction: String? = try {
                            delegate.j()
                        } catch (e: RemoteException) {
                            AdLog.error("", e)
                            null
                        }
                        if (callToAction != null) {
                            (callToActionView as? Button)?.text = callToAction
                            callToActionView?.visibility = View.VISIBLE
                        } else
                            callToActionView?.visibility = View.INVISIBLE

                        adView.setNativeAd(nativeAd)

                        val videoContent = nativeAd.f()
                        if (videoContent != null) {
                            // When this is true, callbacks are attached and return@let leaves only
                            // the lambda, so the image step is skipped but the view is still added
                            // to adBox.
                            val hasVideo = try {
                                videoContent.delegate.k()
                            } catch (e: RemoteException) {
                                AdLog.error("", e)
                                false
                            }
                            if (hasVideo) {
                                val controller = videoContent.videoController
                                try {
                                    val source = videoContent.delegate
                                    if (source.g() != null) {
                                        controller.setDelegate(source.g())
                                    }
                                } catch (e: RemoteException) {
                                    AdLog.error("Exception occurred while getting video controller", e)
                                }
                                controller.setCallbacks(NativeVideoCallbacks(1, adManager))
                                return@let
                            }
                        }

                        val imageContent = nativeAd.f()
                        if (imageContent != null) {
                            try {
                                val wrappedImage = imageContent.delegate.e()
                                if (wrappedImage != null) {
                                    Wrapping.unwrap(wrappedImage) as Drawable
                                }
                            } catch (e: RemoteException) {
                                AdLog.error("", e)
                            }
                        }
                    }
                    adBox.addView(adView)
                    adBox.visibility = View.VISIBLE
                }
            }
        }

        // Both counters come from the SharedPreferences behind userData and default to 0; with
        // neither key stored, five saves are needed before a request.
        val saves = (userData.backing as SharedPreferences).getInt("saves", 0)
        val lastRated = (userData.backing as SharedPreferences).getInt("ratingLastAsked", 0)
        // A pending request takes priority: it is launched and no new review is requested on this
        // resume.
        val pendingInfo = reviewInfo
        if (pendingInfo != null) {
            // Cleared first so a later resume cannot launch the same flow again.
            this.reviewInfo = null
            val request = pendingInfo as ReviewRequestData
            // A no-op request completes at once with a null result and starts no activity.
            val r: ResultTask = if (request.isNoOp) {
                Tasks.forResult(null)
            } else {
                // The wrapper activity gets the confirmation intent, the current UI visibility
                // flags and a receiver built on source, whose task becomes r.
                val intent = Intent(this, PlayCoreDialogWrapperActivity::class.java)
                intent.putExtra("confirmation_intent", request.pendingIntent)
                intent.putExtra("window_flags", window.decorView.windowSystemUiVisibility)
                val source = ResultSource()
                intent.putExtra(
                    "result_receiver",
                    ReviewResultReceiver(reviewManager.handler, source)
                )
                startActivity(intent)
                source.task
            }
            // Code 0 tells this listener apart from the code-1 listener used for a new request.
            r.addListener(MainActivityCompleteListener(this, 0))
        } else if (saves - lastRated >= 5) {  // every 5 new saves, request a review
            val service = reviewManager.service
            val logger = ReviewService.logger
            logger.info("requestInAppReview (%s)", service.packageName)
            val connector = service.connector
            val r: ResultTask
            // Without a connector no call is posted; the task fails at once with error code -1,
            // logged first only when the PlayCore tag allows errors.
            if (connector == null) {
                if (Log.isLoggable("PlayCore", Log.ERROR)) {
                    Log.e(
                        "PlayCore",
                        PlayLogger.format(
                            logger.prefix,
                            "Play Store app is either not installed or not the official version"
                        )
                    )
                }
                val errorCode = -1
                val messages = ReviewErrors.messages
                // Known codes get their message plus a reference suffix built from the code's
                // name; unknown codes get an empty message.
                val message = if (messages.containsKey(errorCode))
                    (messages[errorCode] as String) +
                            " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#" +
                            (ReviewErrors.names[errorCode] as String) + ")"
                else
                    ""
                val error = ReviewException(
                    Status(
                        errorCode,
                        String.format(Locale.getDefault(), "Review Error(%d): %s", errorCode, message),
                        null,
                        null
                    )
                )
                r = ResultTask()
                r.fail(error)
            } else {
                // The call is posted to the connector's handler, and r is source.task from the
                // same source passed to it.
                val source = ResultSource()
                val call = RequestReviewCall(service, source, source)
                connector.handler().post(ConnectorRunnable(connector, source, source, call))
                r = source.task
            }
            r.addListener(MainActivityCompleteListener(this, 1))
            // Written in both branches, even when the task fails, so a failed request waits for
            // five more saves; apply() saves asynchronously.
            with((userData.backing as SharedPreferences).edit()) {
                putInt("ratingLastAsked", saves)
                apply()
            }
        }
    }

    /**
     * Empties the shared AlbumCatalog first so the gallery starts at index 0 with no current item.
     */
    fun openGallery(mediaType: Int) {
        val album = AlbumCatalog.instance()
        album.current = null
        album.index = 0
        album.items.clear()
        album.itemMap.clear()
        val intent = Intent(this, GalleryActivity::class.java)
        val bundle = Bundle()
        bundle.putInt("mediaType", mediaType)
        intent.putExtras(bundle)
        startActivity(intent)
        logAnalyticsEvent(
            "button",
            if (mediaType == MEDIA_PHOTO) "main_photo" else "main_video"
        )

        // Lets onStop, which follows this navigation, request a new native ad.
        adNeedsReload = true
    }

    override fun onStop() {
        super.onStop()

        // The box is emptied on every stop; a load is requested only when adNeedsReload was set
        // since the last resume.
        if (adsEnabled) {
            adBox.removeAllViews()
            adBox.visibility = View.INVISIBLE
            if (adNeedsReload)
                interstitialAds?.loadNativeAd(this, null)
        }
    }

    override fun onClick(v: View?) {
        // Buttons are matched against the bound fields; any other view does nothing.
        when (v) {
            bMainMenu -> {
                val popUp = PopupMenu(this, bMainMenu)
                popUp.menuInflater.inflate(R.menu.main_menu, popUp.menu)

                val privacyItem = popUp.menu.findItem(R.id.menu_privacy)
                // The privacy entry stays visible only when consent info exists with status
                // OBTAINED.
                val consentInfo = consentHolder.backing as ConsentState?
                if (consentInfo == null || consentInfo.status() != ConsentState.OBTAINED) {
                    privacyItem.isVisible = false
                }

                popUp.setOnMenuItemClickListener(MainMenuListener(this))
                popUp.show()
            }
            bPhoto -> openGallery(MEDIA_PHOTO)
            bVideo -> openGallery(MEDIA_VIDEO)
            bCamera -> {
                startActivity(Intent(this, CamActivity::class.java))
                logAnalyticsEvent("button", "main_camera")

                adNeedsReload = true
            }
        }
    }
}
