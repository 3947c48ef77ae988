package com.talsato.getinsfollow.server

import account.AccountHolder
import com.talsato.getinsfollow.AppDriver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SProbeTest {
    @Test
    fun a_main() {
        val d = AppDriver()
        val tok = d.useStandIn().addUser("pm", "pm@example.com", "secret1", 10)
        d.app.getSharedPreferences("user_data", 0).edit().putString("account_info", """{"user_id":1,"token":"$tok","account":"pm@example.com"}""").commit()
        d.launch()
        d.idleUntil(20000) { d.current?.javaClass?.simpleName == "MainActivity" }
        d.idleUntil(3000) { false }
        println("PROBE work: " + androidx.work.WorkManager.getInstance(d.app).getWorkInfosForUniqueWork("ConfigUpdater").get())
        println("PROBE main: ${d.current} ${d.texts()}")
    }
}
