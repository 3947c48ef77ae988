/*
 * A FrameLayout that makes its children blink by skipping their drawing on alternate ticks. While
 * the view is attached to a window, a main-looper handler flips mVisible every blinkDelay
 * milliseconds and calls invalidate, and dispatchDraw draws the children only while mVisible is
 * true. Attaching starts the cycle in the visible state with one delayed message, and each handled
 * message posts the next one. Detaching clears mAttached, leaves the children visible and removes
 * pending messages, so the loop stops.
 */
package com.syretor.android.framework.uix.view

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

class BlinkLayout : FrameLayout {

    companion object {
        const val NO_FLAGS = 0
        const val MSG_BLINK = 66
    }

    /**
     * Time in milliseconds between toggles, read when each message is posted; zero or a negative
     * value throws IllegalArgumentException.
     */
    var blinkDelay: Long = 500L
        set(value) {
            require(value > 0) { "'blinkDelay' cannot less than 0" }
            field = value
        }

    var mAttached: Boolean = false

    // 已附加到窗口时，每条消息切换一次可见状态并安排下一次闪烁
    val mHandler: Handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == MSG_BLINK) {
            // A message handled while detached is consumed without rescheduling, which ends the
            // loop.
            if (mAttached) {
                mVisible = !mVisible
                invalidate()
                val next = mHandler.obtainMessage(MSG_BLINK)
                mHandler.sendMessageDelayed(next, blinkDelay)
            }
            true
        } else {
            false
        }
    }

    var mVisible: Boolean = false

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mAttached = true
        mVisible = true
        val msg = mHandler.obtainMessage(MSG_BLINK)
        mHandler.sendMessageDelayed(msg, blinkDelay)
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (mVisible) {
            super.dispatchDraw(canvas)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mAttached = false
        mVisible = true
        mHandler.removeMessages(MSG_BLINK)
    }
}
