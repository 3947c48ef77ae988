package com.talsato.getinsfollow.server

import app.update.ApiConfig
import com.sun.net.httpserver.HttpServer
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.login.ui.LoginActivity
import com.talsato.getinsfollow.login.ui.WelcomeActivity
import com.talsato.getinsfollow.server.update.db.ConfigDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.talsato.getinsfollow.AppTestRunner
import java.net.InetSocketAddress

@RunWith(AppTestRunner::class)
class WelcomeRoutingTest {
    /** Domain check and app config against the stand-in, then no stored account: the login screen. */
    @Test
    fun welcomeStoresTheAppConfigAndRoutesToLogin() {
        val d = AppDriver()
        d.useStandIn()
        d.launch()
        assertTrue(d.idleUntil(20_000) { d.current is LoginActivity })
        val db = ConfigDatabase.instance
        assertEquals(listOf(2L), db.getAppUpdateDao().getAll().map { it.versionCode })
        assertEquals("Faster hashtag search", db.getAppUpdateDao().getAll()[0].whatIsNewContentList["en"]!![0])
        assertEquals(listOf("coins_1000", "coins_5000"), db.getProductDao().getAll().map { it.gpProductId })
        assertEquals("-20%", db.getProductDao().getAll()[1].tag!!.content)
        assertEquals(24, ApiConfig.instance.getInt("config_update_interval_time", 0))
        assertEquals("0", ApiConfig.instance.getString("open_vest"))
        assertEquals("com.talsato.getinsfollow", ApiConfig.instance.getString("function_limit_pkg_name_list"))
    }

    /** A domain answer without api_domain, and none stored: the network error with Retry. */
    @Test
    fun answerWithoutApiDomainShowsTheNetworkError() {
        val fake = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        fake.createContext("/") { ex ->
            val body = """{"status":"ok","domain_config":{"frontend_domain":"http://127.0.0.1"}}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        fake.start()
        val d = AppDriver()
        d.app.getSharedPreferences("api_config", 0).edit()
            .putString("server_config_url", "http://127.0.0.1:${fake.address.port}/api/main/getserverconfig").commit()
        d.launch()
        assertTrue(d.idleUntil { d.dialog != null })
        fake.stop(0)
        assertTrue(d.current is WelcomeActivity)
        assertTrue(d.texts().contains(d.app.getString(R.string.network_exception_tip)))
    }
}
