/*
 * Handles broadcasts whose int extra type selects an event and whose intArg and strArg extras
 * carry its data, and applies them to the host activity. For a PhotoActivity, type 1 reports an
 * opened photo's size and face count and triggers a render. Type 2 hides the progress indicator,
 * and type 4 records a finished save and starts SaveCaptureTask on a TaskThread. For a CamActivity
 * only type 1, a live face count, is handled.
 */
package com.pridatix.camera

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.util.Size
import tasks.TaskThread

// kind 0 serves a PhotoActivity, any other kind a CamActivity
class CallbackReceiver(private val activity: BaseActivity, private val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            0 -> {
                val activity = this@CallbackReceiver.activity as PhotoActivity
                val dialogTag = activity.openErrorTag
                val TAG = activity.TAG
                val type = intent.getIntExtra("type", -1)
                val width = intent.getIntExtra("intArg0", -1)
                val height = intent.getIntExtra("intArg1", -1)
                val count = intent.getIntExtra("intArg2", -1)
                val imagePath = intent.getStringExtra("strArg0")
                intent.getStringExtra("strArg1")
                // Events other than type 4 are dropped while the activity is not resumed, so a
                // save completion still starts its save task when the activity is paused.
                if (activity.resumed || type == 4) {
                    when (type) {
                        2 -> activity.setProgressVisible(false)
                        4 -> {
                            // For type 4, intArg0 carries an OpenGL error code, logged only when
                            // non-zero; the save goes ahead either way.
                            width.takeIf { it != 0 }?.let {
                                activity.logErrorEvent("opengl error $it saving photo ")
                            }
                            activity.userData.incrementSaveCount()
                            val size = activity.previewSize
                            val previewWidth = size?.width
                            val previewHeight = size?.height
                            val fx = activity.selectedFx
                            // A missing preview size is logged as nullxnull.
                            activity.logAnalyticsEvent("media", "PHOTO ${previewWidth}x${previewHeight} $fx")
                            TaskThread(2, SaveCaptureTask(activity, imagePath)).start()
                        }
                        1 -> {
                            // For type 1, intArg0 and intArg1 are the photo's width and height and
                            // intArg2 the face count; a height of 0 marks a photo that could not
                            // be opened.
                            activity.faceCount = count
                            when {
                                height == 0 -> {
                                    Log.e(TAG, "Cannot open input file")
                                    activity.showTaggedMessage(dialogTag, R.string.message_input_file_error)
                                    activity.logErrorEvent("error opening photo")
                                }
                                count == 0 -> {
                                    Log.e(TAG, "No face detected")
                                    activity.showTaggedMessage(dialogTag, R.string.message_no_face)
                                }
                                else -> {
                                    // Fx 0 needs two faces. With exactly one, the selection moves
                                    // from thumbnail 0 to thumbnail 1, and selectedFx becomes that
                                    // view's tag, which populateThumbnails set to 1, before the
                                    // engine gets PhotoArgs.
                                    if (activity.selectedFx == 0) {
                                        if (count == 1) {
                                            Log.e(TAG, "Only 1 face detected, switching to fx 1")
                                            val swap = activity.swapThumb!!
                                            swap.isSelected = false
                                            val nonSwap = activity.defaultNonSwapThumb!!
                                            nonSwap.isSelected = true
                                            activity.selectedThumb = activity.defaultNonSwapThumb
                                            val selected = activity.selectedThumb!!
                                            val index = selected.tag as Int
                                            activity.selectedFx = index
                                            activity.engine.set(PhotoArgs(index))
                                        }
                                    }
                                    // Stored only for a usable photo; the type 4 branch later logs
                                    // this size.
                                    activity.previewSize = Size(width, height)
                                    activity.engine.requestRenderCallback()
                                    activity.glView.requestRender()
                                }
                            }
                        }
                    }
                } else {
                    Log.w(TAG, "onReceive: Not ready")
                }
            }

            else -> {
                val activity = this@CallbackReceiver.activity as CamActivity
                val type = intent.getIntExtra("type", -1)
                val faceCount = intent.getIntExtra("intArg0", -1)
                intent.getIntExtra("intArg1", -1)
                intent.getStringExtra("strArg0")
                intent.getStringExtra("strArg1")
                // CamActivity gets no resumed check and ignores all types other than 1. The count
                // is formatted into R.string.faces and shown in both faceStatusP and faceStatusL.
                if (type == 1) {
                    val format = activity.getResources().getString(R.string.faces)
                    val message = String.format(format, faceCount)
                    activity.faceStatusP.setText(message)
                    activity.faceStatusL.setText(message)
                }
            }
        }
    }
}
