/*
 * Runs as a started background service that reacts to language-change and exit messages from
 * SyretorMessageManager and passes lifecycle events to the BranchService objects kept in the
 * shared companion map. onCreate registers both callbacks and gives each child a reference back to
 * this service. onDestroy removes the callbacks, runs the shutdown action on each child and then
 * empties the map. Configuration, trim-memory and locale events reach the children through
 * forEachChildService.
 */
package com.syretor.android.framework.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.IBinder

import com.syretor.android.framework.message.SyretorMessageManager

import scope.AppScopes
import locale.LocaleHelper
import services.BranchService
import services.LocaleChangeEvent

internal class SyretorCoreService : Service() {

    companion object {
        val sInstance: SyretorCoreService? = null
        /**
         * Held in the companion, so every instance of the service shares it; onDestroy empties it,
         * so entries must be added again before a later onCreate can reach them.
         */
        val sServices = mutableMapOf<String, BranchService>()
        val sServiceClass = mutableListOf<Class<out BranchService>>()
    }

    // 语言变更事件处理
    private fun onLanguageChangedReceive(ctx: Context, intent: Intent?) {
        // With no locale nothing is updated and the child services are not told.
        LocaleHelper.getLocale(this)?.let { locale ->
            LocaleHelper.setLocale(this, locale)
            LocaleHelper.updateLocale(this, locale)
            // 发送语言修改事件
            forEachChildService(LocaleChangeEvent(locale))
        }
    }

    // 应用退出事件处理
    private fun onExitReceive(ctx: Context, intent: Intent) {
        // 正在执行关闭
        if (intent.action == "com.syretor.android.message.event.ACTION_SYS_EXIT") {
            // 服务关闭
            this.stopSelf()
        }
    }

    /**
     * The comparator treats every pair as equal and sortedWith is stable, so children are visited
     * in the map's insertion order, since mutableMapOf keeps that order.
     */
    private fun forEachChildService(action: (BranchService) -> Unit) {
        sServices.values.sortedWith(ChildServiceComparator()).forEach(action)
    }

    // 配置发生变化时回调
    override fun onConfigurationChanged(newConfig: Configuration) {
        forEachChildService(ConfigurationChangeAction(newConfig))
    }

    /**
     * Returning null means clients cannot bind, so the service only runs when started.
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        /* 添加语言变化监听效应 */
        SyretorMessageManager.addCallback(
            "com.syretor.android.message.event.ACTION_SYS_LANGUAGE_CHANGED",
            this::onLanguageChangedReceive
        )
        // 添加应用退出监听事件
        SyretorMessageManager.addCallback(
            "com.syretor.android.message.event.ACTION_SYS_EXIT",
            this::onExitReceive
        )

        // 启动服务
        forEachChildService { service ->
            service.apply {
                // Overwrites any existing reference on each child; onStartCommand, by contrast,
                // fills in only references that are missing.
                instance = this@SyretorCoreService
            }
        }
    }

    // 服务销毁时调用
    override fun onDestroy() {
        /* 移除语言变化监听 */
        SyretorMessageManager.removeCallback(
            "com.syretor.android.message.event.ACTION_SYS_LANGUAGE_CHANGED",
            this::onLanguageChangedReceive
        )
        /* 移除退出通知 */
        SyretorMessageManager.removeCallback(
            "com.syretor.android.message.event.ACTION_SYS_EXIT",
            this::onExitReceive
        )

        // 所有都关闭
        forEachChildService(ServiceShutdownAction.instance)
        // Cleared only after the shutdown pass, so the action still sees every child.
        sServices.clear()

        super.onDestroy()
    }

    override fun onLowMemory() {
        sServices.values.sortedWith(ChildServiceComparator()).forEach { service ->
            // do nothing
        }
    }

    // 启动服务
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 遍历所有
        forEachChildService { service ->
            service.apply {
                // Leaves an existing reference alone, so repeated start commands do not reassign
                // it.
                if (instance == null) {
                    instance = this@SyretorCoreService
                }
            }
        }
        // Asks the system to recreate the service after killing it; the intent passed in is not
        // read here.
        return START_STICKY
    }

    // 内存缩减时调用
    override fun onTrimMemory(level: Int) {
        forEachChildService(TrimMemoryAction(level))
    }

    /**
     * 服务排序方式
     */
    private class ChildServiceComparator : Comparator<BranchService> {
        override fun compare(o1: BranchService, o2: BranchService): Int {
            // Always 0, so no two children are ever reordered.
            return compareValues(0, 0)
        }
    }

    /**
     * 配置变更行为
     */
    private class ConfigurationChangeAction(
        private val config: Configuration
    ) : Function1<BranchService, Unit> {
        override fun invoke(service: BranchService) {
        }
    }

    /**
     * 内存整理行为
     */
    private class TrimMemoryAction(
        private val level: Int
    ) : Function1<BranchService, Unit> {
        override fun invoke(service: BranchService) {
        }
    }

    /**
     * 服务关闭行为
     */
    private class ServiceShutdownAction private constructor() : Function1<BranchService, Unit> {
        override fun invoke(service: BranchService) {
            // 释放资源
            service.instance = null
            // An exception from cancel is swallowed, so the remaining children are still shut
            // down.
            try {
                // 强制关闭
                AppScopes.cancel(service)
            } catch (e: Exception) {
            }
        }

        companion object {
            /**
             * The action holds no state, so this one object serves every shutdown pass.
             */
            val instance = ServiceShutdownAction()
        }
    }
}
