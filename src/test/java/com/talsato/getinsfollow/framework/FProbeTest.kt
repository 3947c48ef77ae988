package com.talsato.getinsfollow.framework

import app.crash.CrashHandler
import app.log.LogDatabase
import app.log.RebuildLogDatabase
import com.syretor.android.framework.SyretorApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FProbeTest {
    @Test
    fun probe() {
        val app = RuntimeEnvironment.getApplication() as SyretorApplication
        try { LogDatabase.useDB(RebuildLogDatabase(1000)) } catch (e: Throwable) { System.out.println("PROBE1"); e.printStackTrace(System.out) }
        val th = app.threading.NamedThread { LogDatabase.useDB(RebuildLogDatabase(1000)) }; th.setUncaughtExceptionHandler { _, e -> System.out.println("PROBE3"); e.printStackTrace(System.out) }; th.start(); th.join()
        try { CrashHandler(app).uncaughtException(Thread.currentThread(), RuntimeException("x")) } catch (e: Throwable) { System.out.println("PROBE2"); e.printStackTrace(System.out) }
        Thread.sleep(1000); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(1000)
        System.out.println("CRASHLOG:" + app.log.CrashLogger.getLogDir("crash.log").readText())
    }
}
