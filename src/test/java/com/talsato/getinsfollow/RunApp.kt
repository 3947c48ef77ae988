package com.talsato.getinsfollow

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The start: boots the app from its manifest in Robolectric with the stand-in server running, idles
 * until the first screen settles,
 * prints the texts it shows and writes target/screenshots/start.png.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RunApp {
    @Test
    fun start() {
        val driver = AppDriver()
        driver.useStandIn()
        driver.launch()
        // The screen counts as settled once texts and activity class stay unchanged for 3 s,
        // waiting up to 30 s.
        var last = emptyList<String>()
        var stableSince = System.currentTimeMillis()
        driver.idleUntil(30_000) {
            // The class name is included so a change of screen with equal texts still counts as a
            // change.
            val texts = driver.texts() + listOfNotNull(driver.current?.javaClass?.name)
            if (texts != last) { last = texts; stableSince = System.currentTimeMillis() }
            System.currentTimeMillis() - stableSince > 3_000
        }
        println("screen: ${driver.current?.javaClass?.simpleName}")
        driver.texts().forEach { println("  $it") }
        println("screenshot: ${driver.screenshot(File("target/screenshots/start.png")).absolutePath}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Lets the start run outside a test task. The exit code is 1 when the test fails.
            val result = JUnitCore().run(RunApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
