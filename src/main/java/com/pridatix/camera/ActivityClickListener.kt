/*
 * Handles taps on effect thumbnails for three activity types, picked by kind: 0 uses a
 * PhotoActivity, 1 a VideoActivity, 2 only logs a warning, and any other value a CamActivity. In
 * each effect case, the previous selectedThumb is deselected and the tapped view becomes the
 * selection. Its Int tag is stored as selectedFx and handed to the activity's engine. The photo
 * and video cases then request a GL render, while the camera case refreshes face status. The
 * stored activity must match kind, and each tapped view's tag must be an Int, or the casts throw.
 */
package com.pridatix.camera

import android.opengl.GLSurfaceView
import android.util.Log
import android.view.View
import androidx.media3.exoplayer.ExoPlayer

/**
 * kind fixes both the branch that runs in onClick and the activity subtype the stored activity is
 * cast to.
 */
class ActivityClickListener(activity: BaseActivity, kind: Int) : View.OnClickListener {
    private val activity: BaseActivity
    private val kind: Int

    init {
        this.kind = kind
        this.activity = activity
    }

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                var activity: PhotoActivity = this.activity as PhotoActivity
                // Taps are ignored until the photo activity has a preview size.
                if (activity.previewSize != null) {
                    var n: Int
                    // The swap thumbnail with only one face found shows a message and keeps the
                    // current selection.
                    if (view === activity.swapThumb && activity.faceCount == 1) {
                        activity.showTaggedMessage(activity.singleFaceTag, R.string.msg_unnecessary)
                        return
                    }
                    if (activity.selectedThumb != null) {
                        activity.selectedThumb!!.isSelected = false
                    }
                    view!!.isSelected = true
                    activity.selectedThumb = view
                    // The tag is the effect index. For example, tag 3 sets selectedFx to 3 and
                    // passes PhotoArgs(3) to the engine.
                    n = view!!.tag as Int
                    activity.selectedFx = n
                    activity.engine!!.set(PhotoArgs(n))
                    val glView: GLSurfaceView = activity.glView!!
                    glView.requestRender()
                }
            }
            1 -> {
                var activity: VideoActivity = this.activity as VideoActivity
                var player: ExoPlayer? = activity.player
                // Taps are ignored while the video activity has no player.
                if (player != null) {
                    if (activity.selectedThumb != null) {
                        activity.selectedThumb!!.isSelected = false
                    }
                    view!!.isSelected = true
                    activity.selectedThumb = view
                    var i: Int = view!!.tag as Int
                    activity.selectedFx = i
                    // The shown calls pass 0 as the second argument to setArgs, in both the video
                    // and camera branches.
                    activity.engine!!.setArgs(i, 0)
                    // A render is requested only while the player is not set to play.
                    if (!player.playWhenReady) {
                        val glView: GLSurfaceView = activity.glView!!
                        glView.requestRender()
                    }
                }
            }
            2 -> Log.w(activity.TAG, "menuClicked: Not implemented")
            else -> {
                var activity: CamActivity = this.activity as CamActivity
                if (activity.selectedThumb != null) {
                    activity.selectedThumb!!.isSelected = false
                }
                view!!.isSelected = true
                activity.selectedThumb = view
                var n: Int = view!!.tag as Int
                activity.selectedFx = n
                activity.engine!!.setArgs(n, 0)
                // The camera branch has no preview-size or player guard, so it acts on every tap.
                activity.updateFaceStatus()
            }
        }
    }
}
