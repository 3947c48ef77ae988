package app.list

import android.os.Handler
import android.os.Message
import com.syretor.android.framework.uix.view.BlinkLayout

class BlinkHandler(val layout: BlinkLayout) : Handler.Callback {

    /**
     * Returns false for any other message, so the handler's own dispatch can still process it.
     */
    override fun handleMessage(msg: Message): Boolean =
        if (msg.what == BlinkLayout.MSG_BLINK) {
            // Flip the blink state and schedule the next blink while blinking is on
            if (layout.mAttached) {
                layout.mVisible = !layout.mVisible
                layout.mHandler.sendMessageDelayed(
                    layout.mHandler.obtainMessage(BlinkLayout.MSG_BLINK), layout.blinkDelay
                )
            }
            // Redraws even when detached, so the latest state is painted, but the next blink is
            // scheduled only while attached.
            layout.invalidate()
            true
        } else false
}
