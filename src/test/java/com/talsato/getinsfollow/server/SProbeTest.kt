package com.talsato.getinsfollow.server

import app.update.ApiConfig
import com.talsato.getinsfollow.AppDriver
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SProbeTest {
    @Test
    fun a() {
        val d = AppDriver()
        ApiConfig.instance.putString("probe", "1")
        println("PROBE a: " + d.app.getSharedPreferences("api_config", 0).getString("probe", null) + " " + System.identityHashCode(d.app))
    }
    @Test
    fun b() {
        val d = AppDriver()
        println("PROBE b: old=" + ApiConfig.instance.getString("probe") + " new=" + d.app.getSharedPreferences("api_config", 0).getString("probe", null) + " " + System.identityHashCode(d.app))
    }
}
