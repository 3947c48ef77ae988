package com.syretor.android.framework.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.syretor.android.framework.message.SyretorMessageManager

internal class ApkReceiver : BroadcastReceiver() {

    // 接收到广播时调用
    override fun onReceive(ctx: Context?, intent: Intent?) {
        // 应用包名
        val packageName = intent?.dataString?.let { data ->
            data.indexOf(":").takeIf { it != -1 }?.let { data.substring(it + 1) }
        } ?: ctx?.packageName?.takeIf { intent?.action == Intent.ACTION_MY_PACKAGE_REPLACED } ?: return

        val event = when (intent?.action) {
            Intent.ACTION_MY_PACKAGE_REPLACED -> "com.syretor.android.message.event.ACTION_SYS_APP_REPLACED"
            Intent.ACTION_PACKAGE_ADDED -> "com.syretor.android.message.event.ACTION_SYS_APP_INSTALL"
                    .takeUnless { intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) }

            // During an update the old package is removed with EXTRA_REPLACING set; that removal
            // is skipped so only a real uninstall sends the remove event.
            Intent.ACTION_PACKAGE_REMOVED -> when (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                true -> null
                false -> "com.syretor.android.message.event.ACTION_SYS_APP_REMOVE"
            }

            else -> null
        } ?: return

        // 通过消息管理器发送消息
        SyretorMessageManager.sendBroadcast(Intent(event).apply {
            // The value is the text after the first colon of the data string, e.g.
            // "package:com.example" gives "com.example". MY_PACKAGE_REPLACED carries no data and
            // names this app; any other broadcast with no data or colon sends nothing.
            putExtra("package", packageName)
        })
    }
}
