/*
 * Resizes VideoActivity's left or right trim handle by the finger's horizontal travel. ACTION_DOWN
 * stores the touched view, raw x and starting width; ACTION_MOVE turns the travel into a clamped
 * width, writes it into the layout params and moves the playhead and time info; ACTION_UP or
 * ACTION_CANCEL clears that state. The clamp keeps at least pixelsPerSecond pixels between the
 * handles' inner edges, and no touch is handled while coverShown is true.
 */
package com.pridatix.camera

import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.math.roundToInt

class VideoTrimTouchListener(private val activity: VideoActivity) :
    View.OnTouchListener {
    /**
     * Set together on ACTION_DOWN and cleared together on ACTION_UP or ACTION_CANCEL, so startX
     * and startWidth are non-null while draggedView is.
     */
    private var startX: Float? = null
    private var startWidth: Float? = null
    private var draggedView: View? = null

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val act = activity
        val player = act.player
        if (!act.coverShown && v != null && event != null) {
            // rawX is screen-relative, so it does not shift as the handle itself moves or resizes.
            val rawX = event.rawX
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Without a player, or with durationUs of 1,000,000 or less, the drag is
                    // declined by returning false.
                    if (player != null && act.videoInfo!!.durationUs > 1_000_000L) {
                        draggedView = v
                        startX = rawX
                        startWidth = v.width.toFloat()
                        return true
                    } else
                        return false
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    draggedView = null
                    startX = null
                    startWidth = null
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    if (draggedView != null) {
                        val dx = rawX - startX!!
                        var nw: Int
                        // Any dragged view other than leftTrim is handled as the right handle.
                        // Dragging right widens the left handle; example: start 100, dx 35.6 gives
                        // 136 before clamping.
                        if (draggedView == act.leftTrim) {
                            nw = (startWidth!! + dx).roundToInt()
                            val minLeftTrimWidth = act.trimHandleWidth
                            // The handles cannot overlap. Example: handle 40, range 600, other
                            // handle 140 wide, pixelsPerSecond 20 gives a maximum of 600 + 40 - 100
                            // - 20 = 520.
                            val maxLeftTrimWidth = act.trimRange + minLeftTrimWidth -
                                    (act.rightTrim.width - act.trimHandleWidth) -
                                    act.pixelsPerSecond!!
                            if (nw < minLeftTrimWidth)
                                nw = minLeftTrimWidth
                            else if (nw > maxLeftTrimWidth)
                                nw = maxLeftTrimWidth

                            act.leftTrim.apply {
                                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                                    width = nw
                                }
                            }

                            // The playhead goes to the left handle's inner edge, its width minus
                            // trimHandleWidth.
                            act.updatePlayhead(nw - act.trimHandleWidth, true )
                            act.updateTimeInfo()
                        }
                        else {
                            // The right handle widens as the finger moves left; example: start
                            // 120, dx -30 gives 150.
                            nw = (startWidth!! - dx).roundToInt()
                            val minRightTrimWidth = act.trimHandleWidth
                            val maxRightTrimWidth = act.trimRange + minRightTrimWidth -
                                    (act.leftTrim.width - act.trimHandleWidth) -
                                    act.pixelsPerSecond!!
                            if (nw < minRightTrimWidth)
                                nw = minRightTrimWidth
                            else if (nw > maxRightTrimWidth)
                                nw = maxRightTrimWidth

                            act.rightTrim.apply {
                                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                                    width = nw
                                }
                            }

                            // The playhead goes to the right handle's inner edge measured from the
                            // range start; example: range 600, width 140, handle 40 gives 500.
                            act.updatePlayhead(
                                act.trimRange - (nw - act.trimHandleWidth),
                                true
                            )
                            act.updateTimeInfo()
                            act.needsSeek = true
                        }
                    }
                    // Moves are consumed even without an active drag.
                    return true
                }
                else -> return false
            }
        }
        else
            return false
    }
}
