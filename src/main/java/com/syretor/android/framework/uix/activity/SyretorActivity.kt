/*
 * Base Activity that drives its own LifecycleRegistry from the platform callbacks, wraps the base
 * context with a saved locale, and keeps the content view's bottom padding matched to the system
 * navigation bar. The locale and the SplitActivityInstaller delegate are set up in
 * attachBaseContext, before onCreate; onCreate then finds the content frame and applies the
 * padding after its first layout, and onResume checks it again. Permission callbacks and
 * destruction are passed on to the delegate.
 */
package com.syretor.android.framework.uix.activity

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import com.syretor.android.framework.SyretorApplication

import screen.ScreenAdaptable

import app.ui.PermissionHost
import app.ui.SplitActivityInstaller

import app.resources.SkinResources

import locale.LocaleChangeListener
import locale.LocaleHelper

import pub.devrel.easypermissions.AppSettingsDialog

import java.util.Locale

/** 
 * 项目基Activity
 */
open class SyretorActivity : Activity(), LifecycleOwner,
  PermissionHost, LocaleChangeListener, ScreenAdaptable {

  /**
   * Installed in attachBaseContext and released first in onDestroy; the permission hooks below
   * also forward to it.
   */
  internal val delegate: SplitActivityInstaller = SplitActivityInstaller()

  override fun isScreenAdaptEnabled() = true

  private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
  override val lifecycle: Lifecycle get() = lifecycleRegistry

  override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
    // 同步夜间模式
    var nightModeChanged = false
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
      if (resources.configuration.uiMode == applicationContext.resources.configuration.uiMode) {
        overrideConfiguration.uiMode =
          (overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv())
        nightModeChanged = true
      }
    }
    if (!nightModeChanged) {
      super.applyOverrideConfiguration(overrideConfiguration)
    }
  }

  private var cachedResources: Resources? = null
  private var resourcesOverridden = false

  // 检测更新语言特殊处理
  /**
   * Localize apps resources
   *
   * @param newBase
   */
  override fun attachBaseContext(newBase: Context?) {
    if (newBase == null) {
      super.attachBaseContext(newBase)
    } else {
      val locale = LocaleHelper.getSavedLocale(newBase)
      // A saved locale is written back, wrapped into the base context, then applied to both this
      // activity and the application context so they agree.
      if (locale != null) {
        LocaleHelper.saveLocale(newBase, locale)
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, locale))
        LocaleHelper.applyLocale(this, locale)
        // 同步Application上下文配置
        LocaleHelper.applyLocale(applicationContext, locale)
      } else {
        super.attachBaseContext(newBase)
      }
    }
    // Runs after super.attachBaseContext in every branch, so the delegate gets an attached
    // activity.
    delegate.installActivity(this)

    val app = newBase?.applicationContext as SyretorApplication?
    resourcesOverridden = false
    // Clearing the cache keeps getResources from returning skin resources built before this
    // context was attached.
    cachedResources = null
  }

  override fun getAssets(): AssetManager {
    return resources.assets
  }

  override fun getResources(): Resources {
    if (resourcesOverridden) {
      // 皮肤资源不可用时回退到原始资源
      cachedResources?.let { return it }
      val skinResources = SkinResources.createFromCurrentSkin(this, super.getResources())
      if (skinResources != null) {
        cachedResources = skinResources
        return skinResources
      }
      return super.getResources()
    }
    return super.getResources()
  }

  var contentFrame: FrameLayout? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

    // 在Activity内容添加完成后获取真实高度
    val layout: FrameLayout? = findViewById(android.R.id.content)
    contentFrame = layout
    if (layout != null) {
      // The listener removes itself on its first call, so the padding is applied once here, after
      // the content has been laid out; onResume handles later changes.
      layout.viewTreeObserver.addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun onGlobalLayout() {
          layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
          adjustNavigationBarPadding(contentFrame!!)
        }
      })
    }
  }

  /**
   * hasNavigationBar holds the last detected state and navigationBarPadding the pixels added for
   * it, so padding only changes on a transition and can be taken off exactly.
   */
  private var hasNavigationBar = false
  private var navigationBarPadding = 0
  fun adjustNavigationBarPadding(contentFrame: FrameLayout) {
    // Below Android 11 (API 30) nothing is detected or padded.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return

    val rootView = window.decorView as ViewGroup
    var currentHasNavigationBar = false
    // The bar counts as present when a direct decor child has the resource entry name
    // navigationBarBackground; children without an id are skipped.
    for (i in 0 until rootView.childCount) {
      val child = rootView.getChildAt(i)
      if (child.id != View.NO_ID) {
        val idName = resources.getResourceEntryName(child.id)
        if ("navigationBarBackground" == idName) {
          currentHasNavigationBar = true
          break
        }
      }
    }

    // 只有当状态发生改变时才更新
    if (hasNavigationBar != currentHasNavigationBar) {
      hasNavigationBar = currentHasNavigationBar

      if (hasNavigationBar) {
        val resources = resources
        val resourceId =
          resources.getIdentifier("navigation_bar_height", "dimen", "android")
        var navBarHeight = 0
        if (resourceId > 0) {
          navBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        // With a 126px bar and bottom padding 0, padding becomes 126 and 126 is recorded; when the
        // bar later goes, the else branch subtracts 126, back to 0. If the dimension is missing or
        // zero, nothing is added, yet hasNavigationBar stays true and a later removal subtracts 0.
        if (navBarHeight > 0) {
          contentFrame.setPadding(
            contentFrame.paddingLeft,
            contentFrame.paddingTop,
            contentFrame.paddingRight,
            contentFrame.paddingBottom + navBarHeight
          )
          navigationBarPadding = navBarHeight
        }
      } else {
        // The height added for the bar is taken off again.
        contentFrame.setPadding(
          contentFrame.paddingLeft,
          contentFrame.paddingTop,
          contentFrame.paddingRight,
          contentFrame.paddingBottom - navigationBarPadding
        )
        navigationBarPadding = 0
      }
    }
  }

  override fun onStart() {
    super.onStart()
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
  }

  override fun onResume() {
    super.onResume()
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

    // 再次调整导航栏padding，防止状态改变
    contentFrame?.let { adjustNavigationBarPadding(it) }
  }

  override fun onPause() {
    // Pause and stop reach the registry before super, the reverse of create, start and resume,
    // which dispatch after super.
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)

    super.onPause()
  }

  override fun onStop() {
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    super.onStop()
  }

  override fun onDestroy() {
    // The delegate is released before observers get ON_DESTROY.
    delegate.onDestroy()
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    super.onDestroy()
  }

  override fun onLocaleChanged(newLocale: Locale) {
    // 可以在这里加入重启Activity或刷新UI的逻辑
  }

  override fun configureBuilder(
    requestCode: Int,
    builder: AppSettingsDialog.Builder
  ) {
    // Both permission hooks forward their arguments to the delegate unchanged.
    delegate.configureBuilder(requestCode, builder)
  }

  override fun onPermissionsResult(requestCode: Int, result: Map<String, Boolean>) {
    delegate.onPermissionsResult(requestCode, result)
  }
}
