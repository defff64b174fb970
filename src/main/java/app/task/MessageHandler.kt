/*
 * Runs incoming main-looper messages through a dispatcher and passes along the host, which is held
 * only weakly so a queued message does not keep it alive. HandlerBuilder creates the handler up
 * front and writes the dispatcher into its private field, then build returns that same instance.
 */
package app.task

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.message.MessageDispatcher
import java.lang.ref.WeakReference

class MessageHandler<WeakTarget>(target: WeakTarget) : Handler(Looper.getMainLooper()) {

    companion object HandlerFactory {
        fun <WeakTarget> create(target: WeakTarget): HandlerBuilder<WeakTarget> {
            return HandlerBuilder(target)
        }
    }

    private val target: WeakReference<WeakTarget> = WeakReference(target)
    private var handle: MessageDispatcher<WeakTarget>? = null

    override fun handleMessage(msg: Message) {
        // A collected host or a null dispatcher drops the message with no effect.
        val host = target.get() ?: return
        handle?.dispatchMessage(host, msg)
    }

    class HandlerBuilder<WeakTarget> internal constructor(target: WeakTarget) {
        private val handler: MessageHandler<WeakTarget> = MessageHandler(target)
        fun setHandle(handle: MessageDispatcher<WeakTarget>?): HandlerBuilder<WeakTarget> {
            handler.handle = handle
            return this
        }

        fun build(): MessageHandler<WeakTarget> {
            return handler
        }
    }
}
