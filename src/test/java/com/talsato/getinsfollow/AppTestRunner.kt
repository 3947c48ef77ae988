package com.talsato.getinsfollow

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Runs each test in a sandbox of its own, as a fresh app process: the app keeps singletons
 * (application, preferences, databases) that would otherwise carry over from one test to the next.
 * The server stand-in is shared by all of them, and so is SignUtils: the JVM loads its native
 * library into one class loader only.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubs.server")
            .doNotAcquirePackage("com.talsato.getinsfollow.server.utils")
            .doNotAcquireClass("process." + method.declaringClass.name + "." + method.name)
            .build()
}
