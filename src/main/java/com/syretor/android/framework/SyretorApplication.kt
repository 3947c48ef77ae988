/*
 * Base Application that sets up the framework before any activity runs and gives static code a way
 * to reach the application context. attachBaseContext records the instance and applies any saved
 * locale. onCreate then, on API 24 to 28, swaps the system IActivityManager singleton for a proxy,
 * and calls initFramework. initFramework sets up logging, the crash handler and the version check,
 * fills the shared message filter, and registers lifecycle callbacks. Those callbacks keep
 * activityStack and startedActivityCount current, and dispatchSystemBroadcast later reads them to
 * finish activities or push locale changes.
 */
package com.syretor.android.framework

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.AssetManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import app.blockmonitor.BlockMonitor
import channel.ChannelReader
import com.syretor.android.framework.message.SyretorMessageManager
import com.syretor.android.framework.services.SyretorCoreService
import app.crash.CrashHandler
import crash.IActivityManagerHandler
import screen.ScreenAdaptable
import app.dump.ObjectDumper
import hideapi.HideAPICheck
import locale.LocaleChangeListener
import locale.LocaleHelper
import app.log.CrashLogger
import app.log.DbLogger
import app.log.LogDatabase
import app.log.RebuildLogDatabase
import app.threading.NamedThread
import screen.ScreenAdapter
import app.prefs.VersionCheckTask
import app.prefs.DefaultAppConfig.VersionListener
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.util.LinkedList
import java.util.Locale
import kotlin.properties.Delegates
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlin.system.exitProcess

/** The framework classes import the companion under this name. */
typealias ContextProvider = SyretorApplication.ContextProvider

abstract class SyretorApplication : Application(), VersionListener {
    /**
     * Static access point for the application. The two lazies keep the first value they resolve,
     * even after onTerminate clears instance.
     */
    companion object ContextProvider {
        @SuppressLint("StaticFieldLeak")
        private var instance: SyretorApplication? = null

        /**
         * Throws NullPointerException if read before attachBaseContext has set instance.
         */
        private val applicationLazy = lazy { instance!! }
        private val contextLazy = lazy { getApplication().applicationContext }

        fun getApplication() = applicationLazy.value
        fun getContext() = contextLazy.value
        /**
         * Without this JVM name, the property getter would compile to getContext() and clash with
         * the function above.
         */
        @get:JvmName("context")
        val context: Context get() = getContext()
        val mContext get() = getContext()

        /**
         * Handles the three actions that initFramework attaches callbacks for. Any other action
         * falls through the when and does nothing.
         */
        private fun dispatchSystemBroadcast(application: SyretorApplication, context: Context, intent: Intent) {
            when (intent.action) {
                "com.syretor.android.message.event.ACTION_SYS_EXIT" -> {
                    // true makes finishActivities end the process after finishing the tracked
                    // activities.
                    application.finishActivities(true)
                }
                "com.syretor.android.message.event.ACTION_SYS_ACTIVITY_EXIT" -> {
                    application.finishActivities(false)
                }
                "com.syretor.android.message.event.ACTION_SYS_LANGUAGE_CHANGED" -> {
                    // No locale (none saved, no resolver) ignores the broadcast. Otherwise the
                    // application is updated first, then every tracked activity implementing
                    // LocaleChangeListener.
                    val locale = LocaleHelper.getLocale(application) ?: return
                    LocaleHelper.applyLocale(application, locale)

                    application.activityStack.forEach {
                        if (it is LocaleChangeListener) {
                            it.onLocaleChanged(locale)
                        }
                    }
                }
            }
        }
    }

    /**
     * instance is set first so that getApplication works for code reached during attach.
     * HideAPICheck runs after super in both branches, so this already has a base context when it
     * is passed.
     */
    override fun attachBaseContext(base: Context) {
        instance = this

        val locale = LocaleHelper.getLocale(base)
        if (locale == null) {
            super.attachBaseContext(base)
            HideAPICheck.checkHideAPI(this)
        } else {
            // When a locale exists (saved or resolved), the base context is wrapped before super
            // sees it, so resources resolve in that locale.
            super.attachBaseContext(LocaleHelper.createLocaleContext(base, locale))

            LocaleHelper.applyLocale(this, locale)

            HideAPICheck.checkHideAPI(this)
        }
    }

    /**
     * Raised in onActivityStarted and lowered in onActivityStopped. Going from 0 to 1 marks the
     * app coming to the foreground.
     */
    private var startedActivityCount: Int = 0
    /**
     * Fixed at true. It gates debug logging, the duplicate-action check and stopping BlockMonitor.
     */
    internal val debugEnabled = true
    /**
     * Holds the default handler that was in place before CrashHandler, set in initFramework. It is
     * null when there was none or when it was the runtime's kill handler.
     */
    internal var previousExceptionHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * Each read goes through ChannelProperty, which loads the channel info only once.
     */
    val channel by ChannelProperty() //渠道()
    /**
     * Stays null until a channel read succeeds, and ChannelProperty uses it as its loaded marker.
     */
    private var channelInfoMap: MutableMap<String, String>? = null

    /**
     * Holds live activities in creation order. They are added in onActivityCreated and removed in
     * onActivityDestroyed.
     */
    private val activityStack = LinkedList<Activity>()

    // Values below 16 are rejected
    var blockMonitorThreshold: Long by Delegates.vetoable(100L) { _, _, newValue ->
        newValue >= 16L
    }

    /**
     * Row cap handed to RebuildLogDatabase in initFramework.
     */
    private val maxLog = 1000

    /**
     * A subclass may return a class whose public static String fields hold action names. With
     * null, initFramework registers only the built-in system actions.
     */
    protected open fun getActionHolderClass(): Class<*>? {
        return null
    }

    /**
     * VersionCheckTask is given this application as its listener. These callbacks do nothing by
     * default and stay overridable in subclasses.
     */
    override fun onNewInstall() {

    }

    @Suppress("UNUSED_PARAMETER")
    override fun onUpgrade(version: Long) {

    }

    override fun onSameVersion() {

    }

    /**
     * Default is null, meaning no custom choice among the candidate locales.
     */
    open fun getLocaleResolver(): ((context: Context, locales: List<Locale>) -> Locale)? = null

    /**
     * Channel reported when the channel info is missing or has an empty name.
     */
    protected abstract fun getDefaultChannel(): String

    /**
     * Compares exact classes, so an instance of a subclass of activity does not match.
     */
    fun <T : Activity> hasActivityOfClass(activity: Class<T>): Boolean {
        return activityStack.any {
            it.javaClass == activity
        }
    }

    /**
     * The stack is cleared at once rather than waiting for each onActivityDestroyed, whose later
     * remove then finds nothing. exitProcess(0) ends the process without going through
     * onTerminate.
     */
    protected open fun finishActivities(exit: Boolean) {
        for (activity in activityStack) {
            activity.finish()
        }

        activityStack.clear()

        if (exit) {
            exitProcess(0)
        }
    }

    /**
     * Assets come from the overridden resources, so they follow the same, possibly locale-wrapped,
     * base context.
     */
    override fun getAssets(): AssetManager {
        return resources.assets
    }

    override fun getResources(): Resources {
        return super.getResources()
    }

    /**
     * Uses only the first configured locale. For example, language zh with country CN returns
     * "zh_cn", while en with no country returns "en".
     */
    fun getCurrentLanguage(): String {
        val configuration = resources.configuration
        val locales = ArrayList<Locale>()

        // From API 24 the configuration holds a locale list. Earlier versions expose a single
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val size = configuration.locales.size()
            if (size > 0) {
                for (i in 0 until size) {
                    locales.add(configuration.locales[i])
                }
            }
        } else {
            @Suppress("DEPRECATION")
            locales.add(configuration.locale)
        }

        val locale = locales[0]
        val country = locale.country
        return if (country.isEmpty()) {
            locale.language
        } else {
            "${locale.language}_${locale.country.lowercase(Locale.US)}"
        }
    }

    /**
     * Called at the end of onCreate. An override that skips super leaves logging, crash handling,
     * messaging and activity tracking unset.
     */
    protected open fun initFramework() {
        DbLogger.enabled = debugEnabled
        // Trims logger.db to maxLog rows of each type and refreshes its device info.
        NamedThread { LogDatabase.useDB(RebuildLogDatabase(maxLog)) }.start()
        CrashLogger.getInstance().enabled = debugEnabled

        // From API 28, processes of one app may not share a WebView data directory, so each
        // secondary process gets its process name as a suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            && packageName != Application.getProcessName()
        ) {
            WebView.setDataDirectorySuffix(Application.getProcessName())
        }

        // Keeps only a handler installed by other code. A missing handler or the runtime's own
        // kill handler is stored as null.
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        previousExceptionHandler = if (defaultUncaughtExceptionHandler == null ||
            defaultUncaughtExceptionHandler.javaClass.toString()
                .endsWith("RuntimeInit\$KillApplicationHandler")
        ) {
            null
        } else {
            defaultUncaughtExceptionHandler
        }

        // Replaces the default handler for every thread in the process.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))

        // Debug-only instructions for an optional database viewer. If its class is not on the
        // classpath, Class.forName throws, and only the first three lines get logged.
        if (debugEnabled) {
            val crashLogger = CrashLogger.getInstance()
            crashLogger.logDebugMessage("数据库查看工具：")
            crashLogger.logDebugMessage("debugImplementation 'com.amitshekhar.android:debug-db:1.0.6'")
            crashLogger.logDebugMessage("(具体说明请见：https://github.com/amitshekhariitbhu/Android-Debug-Database)")

            try {
                val addressLog =
                    Class.forName("com.amitshekhar.DebugDB").getMethod("getAddressLog").invoke(null)
                crashLogger.logDebugMessage("数据库查看地址：${addressLog as? String}")
                crashLogger.logDebugMessage("查看说明：")
                crashLogger.logDebugMessage("1. 手机和电脑必须处于同一网段(查看本机IP：ipconfig | findstr \"IPv4\")")
                crashLogger.logDebugMessage("2. 如果使用USB链接，使用\"adb forward tcp:8080 tcp:8080\"命令指定端口")
                crashLogger.logDebugMessage("3. 如果要自定义端口，请在build.gradle文件的buildTypes节点下加上端口配置：")
                crashLogger.logDebugMessage("debug {")
                crashLogger.logDebugMessage("\t\tresValue(\"string\", \"PORT_NUMBER\", \"8081\")")
                crashLogger.logDebugMessage("}")
            } catch (e: Exception) {
            }
        }

        // Uses longVersionCode on API 28 and above and falls back to 0 if the package lookup
        // fails. VersionCheckTask then runs on a background thread with this application as its
        // listener.
        val appCode = try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            0L
        }
        NamedThread(VersionCheckTask(appCode, this)).start()

        var predefinedActions: MutableSet<String>? = null
        val actionHolderClass = getActionHolderClass()
        if (actionHolderClass != null) {
            // declaredFields covers only fields declared on that class itself, not inherited ones.
            val fields = actionHolderClass.declaredFields

            val publicFields = ArrayList<Field>()
            fields.forEach {
                // A private field can't be read here, e.g. a non-const companion value.
                if (!Modifier.isPublic(it.modifiers)) return@forEach
                // Only static String fields qualify, such as a const val in a Kotlin object,
                // because they are read with a null receiver.
                if (it.type == String::class.java && Modifier.isStatic(it.modifiers)) {
                    publicFields.add(it)
                }
            }

            val actions = ArrayList<String>()
            publicFields.forEach {
                // Null values, and values without the framework's action prefix, are skipped.
                val action = it.get(null)?.toString()
                    ?.takeIf { value -> value.startsWith("com.syretor.android.message.event.ACTION_") }
                if (action != null) {
                    actions.add(action)
                }
            }

            // Converting to a set removes repeats, so a size mismatch below means two fields share
            // a value.
            predefinedActions = actions.toMutableSet()

            // Example: actions [A, B, A, C, B] give a set of size 3 against a list of 5, so the
            // loop collects A and B and startup fails with "A, B". This check runs only when
            // debugEnabled is set.
            if (debugEnabled && actions.size != predefinedActions.size) {
                val sameValues = ArrayList<String>()
                for (i in 0 until actions.size - 1) {
                    for (j in i + 1 until actions.size) {
                        if (actions[i] == actions[j]) {
                            sameValues.add(actions[i])
                            // Stops at the first later match for each i. A value appearing three
                            // times is added twice, and toMutableSet then merges the copies.
                            break
                        }
                    }
                }

                throw IllegalStateException("The same value exists in different fields(${actionHolderClass}: ${sameValues.toMutableSet().joinToString()}).")
            }
        }

        // The system actions are always added to the shared filter, whether or not a holder class
        // exists.
        SyretorMessageManager.intentFilter.addAction("com.syretor.android.message.event.ACTION_SYS_EXIT")
        SyretorMessageManager.intentFilter.addAction("com.syretor.android.message.event.ACTION_SYS_ACTIVITY_EXIT")
        SyretorMessageManager.intentFilter.addAction("com.syretor.android.message.event.ACTION_SYS_SCREEN_OFF")
        SyretorMessageManager.intentFilter.addAction("com.syretor.android.message.event.ACTION_SYS_SCREEN_ON")
        SyretorMessageManager.intentFilter.addAction("com.syretor.android.message.event.ACTION_SYS_APP_REMOVE")
        SyretorMessageManager.intentFilter.addAction("com.syretor.android.message.event.ACTION_SYS_APP_INSTALL")
        SyretorMessageManager.intentFilter.addAction("com.syretor.android.message.event.ACTION_SYS_APP_REPLACED")
        SyretorMessageManager.intentFilter.addAction("com.syretor.android.message.event.ACTION_SYS_LANGUAGE_CHANGED")
        SyretorMessageManager.intentFilter.addAction("com.syretor.android.message.event.ACTION_SYS_HOME_KEY_CLICK")

        if (predefinedActions != null) {
            SyretorMessageManager.addActions(*predefinedActions.toTypedArray())
        }

        SyretorMessageManager.init(this, true)
        // Only these three system actions get a callback here. The other system actions in the
        // filter are only registered.
        SyretorMessageManager.addCallback("com.syretor.android.message.event.ACTION_SYS_EXIT") { context, intent ->
            dispatchSystemBroadcast(this, context, intent)
        }
        SyretorMessageManager.addCallback("com.syretor.android.message.event.ACTION_SYS_ACTIVITY_EXIT") { context, intent ->
            dispatchSystemBroadcast(this, context, intent)
        }
        SyretorMessageManager.addCallback("com.syretor.android.message.event.ACTION_SYS_LANGUAGE_CHANGED") { context, intent ->
            dispatchSystemBroadcast(this, context, intent)
        }

        registerActivityLifecycleCallbacks(object : ActivityCallbacksAdapter() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Applies only to activities that implement ScreenAdaptable and turn adaptation
                // off. Every other activity goes through ScreenAdapter.resetResources.
                if (activity is ScreenAdaptable && !activity.isScreenAdaptEnabled()) {
                    // Activity opted out of screen adaptation: restore the system density values
                    val resources = activity.resources
                    // A design width of 0 or less means no adaptation is set, so there is nothing
                    // to undo. The application's metrics are reset as well as the activity's, and
                    // that change affects every user of those metrics.
                    if (ScreenAdapter.designWidth > 0) {
                        val displayMetrics = resources.displayMetrics
                        val appDisplayMetrics = getApplication().resources.displayMetrics
                        val systemDisplayMetrics = Resources.getSystem().displayMetrics
                        val crashLogger = CrashLogger.getInstance()
                        crashLogger.logDebug("ScreenAdapt", "current density: ${displayMetrics.density}")
                        crashLogger.logDebug("ScreenAdapt", "current scaledDensity: ${displayMetrics.scaledDensity}")
                        crashLogger.logDebug("ScreenAdapt", "current densityDpi: ${displayMetrics.densityDpi}")
                        displayMetrics.density = systemDisplayMetrics.density
                        displayMetrics.scaledDensity = systemDisplayMetrics.scaledDensity
                        displayMetrics.densityDpi = systemDisplayMetrics.densityDpi
                        appDisplayMetrics.density = systemDisplayMetrics.density
                        appDisplayMetrics.scaledDensity = systemDisplayMetrics.scaledDensity
                        appDisplayMetrics.densityDpi = systemDisplayMetrics.densityDpi
                        crashLogger.logDebug("ScreenAdapt", "reset density: ${displayMetrics.density}")
                        crashLogger.logDebug("ScreenAdapt", "reset scaledDensity: ${displayMetrics.scaledDensity}")
                        crashLogger.logDebug("ScreenAdapt", "reset densityDpi: ${displayMetrics.densityDpi}")
                    }
                } else {
                    ScreenAdapter.resetResources(activity.resources)
                }

                // Every created activity is tracked, whichever branch handled its density.
                activityStack.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityStack.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                // The postfix increment compares the old value. Only the start that moves the
                // count from 0 to 1 runs the block, and later starts just count up.
                if (startedActivityCount++ == 0) {
                    val classList = SyretorCoreService.sServiceClass
                    // Walking down from the end lets removeAt(i) leave the unvisited lower indices
                    // in place. A class put back on failure lands past them and is retried at the
                    // next foreground transition.
                    for (i in classList.size - 1 downTo 0) {
                        var clz = classList.removeAt(i)
                        val name = clz.canonicalName
                        // newInstance needs a public no-arg constructor. Classes with no canonical
                        // name, such as anonymous or local classes, are not registered, and a name
                        // already present is not replaced.
                        if (name != null && !SyretorCoreService.sServices.containsKey(name)) {
                            SyretorCoreService.sServices[name] = clz.newInstance()
                        }
                        val context = getContext()
                        try {
                            // One startService call is made per pending class. It can throw, for
                            // example under the platform's background-start limits.
                            val intent = Intent(context, SyretorCoreService::class.java)
                            context.startService(intent)
                        } catch (e: Throwable) {
                            classList.add(clz)

                            val crashLogger = CrashLogger.getInstance()
                            crashLogger.logError("framework", "SyretorCoreService start fail: ${crashLogger.stackTraceToString(e)}")
                        }
                    }
                }
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivityCount--
            }
        })
    }

    /**
     * Writes Throwable's private detailMessage through reflection and ignores any failure, in
     * which case the throwable keeps its old message. The same object is returned either way.
     */
    internal fun overrideThrowableMessage(throwable: Throwable, message: String): Throwable {
        try {
            var field = Throwable::class.java.getDeclaredField("detailMessage")
            field.isAccessible = true
            field.set(throwable, message)
        } catch (e: Exception) {
        }

        return throwable
    }

    override fun onCreate() {
        super.onCreate()

        // The hook runs only on API 24 to 28, and any Throwable from it is logged as a warning, so
        // initFramework still runs afterward.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.N..Build.VERSION_CODES.P) {
            CrashLogger.getInstance().logDebug("IActivityManagerHook", "IActivityManager hook ...")
            try {
                val singletonClass = Class.forName("android.util.Singleton")
                var singleton: Any? = null
                // On API 24 and 25 the singleton holder is in ActivityManagerNative, and from API
                // 26 it is in ActivityManager. In both, the first field typed as
                // android.util.Singleton is used.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    for (field in Class.forName("android.app.ActivityManagerNative").declaredFields) {
                        if (field.type == singletonClass) {
                            field.isAccessible = true
                            singleton = field.get(null)
                            break
                        }
                    }
                    if (singleton == null) {
                        CrashLogger.getInstance().logWarn("IActivityManagerHook", "Not found IActivityManager singleton field in class ActivityManagerNative.")
                    }
                } else {
                    for (field in ActivityManager::class.java.declaredFields) {
                        if (field.type == singletonClass) {
                            field.isAccessible = true
                            singleton = field.get(null)
                            break
                        }
                    }
                    if (singleton == null) {
                        CrashLogger.getInstance().logWarn("IActivityManagerHook", "Not found IActivityManager singleton field in class ActivityManager.")
                    }
                }
                if (singleton != null) {
                    val mInstanceField = singletonClass.getDeclaredField("mInstance")
                    mInstanceField.isAccessible = true
                    val activityManagerInstance = mInstanceField.get(singleton)
                    // mInstance may still be unset at this point. In that case nothing is
                    // replaced, and only a warning is logged.
                    if (activityManagerInstance == null) {
                        CrashLogger.getInstance().logWarn("IActivityManagerHook", "Not found IActivityManager instance.")
                    } else {
                        val handler = IActivityManagerHandler(activityManagerInstance)
                        val iActivityManagerClass = Class.forName("android.app.IActivityManager")
                        // The original instance is wrapped by IActivityManagerHandler, and the
                        // proxy implementing IActivityManager replaces it inside the singleton.
                        mInstanceField.set(
                            singleton,
                            Proxy.newProxyInstance(
                                iActivityManagerClass.classLoader,
                                arrayOf(iActivityManagerClass),
                                handler
                            )
                        )
                        CrashLogger.getInstance().logDebug("IActivityManagerHook", "IActivityManager hook success.")
                    }
                }
            } catch (t: Throwable) {
                CrashLogger.getInstance().logWarn("IActivityManagerHook", "IActivityManager hook fail: $t")
            }
        }

        initFramework()
    }

    /**
     * The platform calls onTerminate only in emulated environments. The companion lazies keep
     * their cached application even after instance is cleared.
     */
    override fun onTerminate() {
        SyretorMessageManager.release(this, true)
        // Replaces the shared action filter with an empty one.
        SyretorMessageManager.actionFilter = IntentFilter()

        if (debugEnabled) {
            BlockMonitor.instance.stop()
        }
        instance = null
        super.onTerminate()
    }

    /**
     * Gives the three unused lifecycle callbacks empty bodies, so the object in initFramework
     * overrides only the four it needs.
     */
    private abstract class ActivityCallbacksAdapter : ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }
    }

    /**
     * One delegate per application instance. channelName caches the first non-empty channel name
     * that is read.
     */
    private class ChannelProperty : ReadOnlyProperty<SyretorApplication, String> {
        var channelName: String? = null

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: SyretorApplication, property: KProperty<*>): String {
            // Loads only while channelInfoMap is null. An Error from ChannelReader is logged and
            // treated as no info. An Exception leaves the map null, so the next read tries again.
            if (thisRef.channelInfoMap == null) {
                try {
                    val channelInfo = try {
                        ChannelReader.getChannelInfo(thisRef)
                    } catch (e: Error) {
                        CrashLogger.getInstance().logThrowable(e)
                        null
                    }
                    if (thisRef.debugEnabled) {
                        val map = channelInfo?.extras as Map<*, *>?
                        if (map != null) {
                            ObjectDumper.dumpObject(map, false, false, 1)
                        }
                    }
                    if (channelInfo == null) {
                        thisRef.channelInfoMap = LinkedHashMap()
                    } else {
                        // Null extras become an empty map, so later reads do not load again.
                        thisRef.channelInfoMap = channelInfo.extras as MutableMap<String, String>? ?: LinkedHashMap()
                        val name = channelInfo.name as String
                        // An empty name leaves channelName null, so the default channel is used.
                        if (name.isNotEmpty()) {
                            channelName = name
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // Called on every read, so getDefaultChannel is asked again each time no name has been
            // cached.
            return channelName ?: thisRef.getDefaultChannel()
        }
    }
}
