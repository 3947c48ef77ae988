/*
 * Gives presenters a per-instance coroutine scope, a main-thread Handler and a typed view
 * callback, all released by destroy(). Messages reach handleMessage through a weakly held lambda
 * that the presenter itself keeps alive, and runOnCallback picks by thread whether a callback
 * action runs at once, is posted to the main dispatcher or blocks. The companion create() builds a
 * presenter by reflection from a class's generic argument.
 */
package com.syretor.android.framework.uix

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message

import androidx.lifecycle.DefaultLifecycleObserver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import scope.AppScopes

import app.log.CrashLogger

import app.presenter.async.PresenterView
import app.presenter.async.GenericTypeResolver

import java.lang.ref.WeakReference

import kotlin.coroutines.CoroutineContext

/**
 * Presenter基类（用于实现MVP等架构，实现Presenter功能）
 */
open class BasePresenter<EventCallback : PresenterView> :
  CoroutineScope, DefaultLifecycleObserver {

  /**
   * Each presenter gets its own scope from AppScopes; destroy() cancels it through
   * AppScopes.cancel(this).
   */
  val scope= AppScopes.create()
  /**
   * Coroutines launched on this presenter run in the AppScopes scope, so cancelling it in
   * destroy() stops them.
   */
  override val coroutineContext: CoroutineContext get() = scope.coroutineContext

  var callback: EventCallback? = null
  // Held here, as the handler only holds it weakly.
  private val messageCallback: (Message) -> Unit = this::handleMessage
  var handler: WeakMessageHandler? = WeakMessageHandler(messageCallback)
  val broadcastCallback: (Context, Intent) -> Unit = this::onReceive

  fun destroy() {
    // An IllegalStateException from cancel is swallowed so that the handler and callback below are
    // still released.
    try {
      // 取消协程作用域
      AppScopes.cancel(this)
    } catch (_: IllegalStateException) {
    }
    // Pending messages are dropped and the weak link is cleared, so no late message reaches
    // handleMessage.
    handler?.run {
      removeCallbacksAndMessages(null)
      callbackRef = null
    }
    handler = null
    callback = null
  }

  fun withHandler(action: (Handler) -> Unit) = handler?.let(action)

  open fun handleMessage(msg: Message) {}

  open fun onReceive(context: Context, intent: Intent) {}

  /**
   * A null callback gives null. On the main thread the action runs at once and its result is
   * returned; on other threads it is either launched on Dispatchers.Main with null returned right
   * away, or, when synchronous is true, run inside runBlocking on the calling thread.
   */
  fun <R> runOnCallback(
    synchronous: Boolean = false,
    action: (EventCallback.() -> R?)
  ): R? {
    return callback?.run {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        action.invoke(this)
      } else {
        if (!synchronous){
          this@BasePresenter.launch(Dispatchers.Main) {
            action.invoke(this@run)
          }
          null
        } else {
          runBlocking {
            action.invoke(this@run)
          }
        }
      }
    }
  }

  companion object {
    fun <T : BasePresenter<*>> create(cls: Class<*>, callback: Any): T {
      val presenterClass = GenericTypeResolver.findTypeArgument(
        cls,
        BasePresenter::class.java
      ) ?: throw IllegalArgumentException("Not found Presenter")
      // The resolved class needs a public no-argument constructor, or getConstructor throws.
      val obj = presenterClass.getConstructor().newInstance()
      val presenter = obj as BasePresenter<PresenterView>
      // A callback that does not implement PresenterView is only logged; the presenter is
      // still returned, with a null callback.
      if (callback is PresenterView) {
        presenter.callback = callback
      } else {
        CrashLogger.logWarn("BasePresenter", "Note: ${callback.javaClass.simpleName} not implement [${PresenterView::class.java.simpleName}] interface.")
      }
      return presenter as T
    }
  }

  /**
   * 使用弱引用持有回调的主线程Handler
   */
  class WeakMessageHandler(callback: (Message) -> Unit) : Handler(Looper.getMainLooper()) {
    var callbackRef: WeakReference<(Message) -> Unit>? =
      WeakReference(callback)

    override fun handleMessage(msg: Message) {
      callbackRef?.get()?.invoke(msg)
    }
  }
}
