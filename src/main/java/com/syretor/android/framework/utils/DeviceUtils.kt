/*
 * Collects device and app identifiers and joins them into a diagnostic text report. getDeviceId
 * builds a stable ID from the Android ID when a usable one exists, and otherwise from IMEI, serial
 * and a build-derived pseudo ID, all passed through HashHelper. It stores the result in shared
 * preferences so later calls return the same value. Most readers catch failures and return an
 * empty string or placeholder rather than throwing. getDeviceInfo builds the report, adding device
 * fields only on request and always appending app version, channel, process and signature lines.
 */
package com.syretor.android.framework.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import android.webkit.WebSettings
import androidx.core.content.edit
import hash.HashHelper
import app.log.AppLogger
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.dump.readFirstMatchingLine
import app.prefs.DefaultAppConfig
import com.syretor.android.framework.ContextProvider
import com.syretor.android.framework.SyretorApplication
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale
import java.util.Random

@Suppress("unused")
object DeviceUtils {
    /**
     * Android IDs treated as meaningless; a match, compared ignoring case, makes getAndroidId
     * return an empty string.
     */
    private val mInvalidAndroidIds = listOf("9774d56d682e549c", "9d1d1f0dfa440886", "fc067667235b8f19")

    /**
     * 无意义AndroidId过滤
     * 校验是否为有效的AndroidId
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        // A null, an empty value or any thrown error while reading the setting all end as an empty
        // string.
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (t: Throwable) {
            null
        }
        if (androidId.isNullOrEmpty()) {
            return ""
        }
        mInvalidAndroidIds.forEach { id ->
            //无意义值过滤
            if (id.equals(androidId, true)) return ""
        }
        return androidId
    }

    /**
     * Returns hex digests of the app's signing certificates, joined by slashes, or "N/A" when none
     * are found; an unknown algorithm name makes MessageDigest throw NoSuchAlgorithmException.
     */
    @SuppressLint("PackageManagerGetSignatures")
    @Suppress("DEPRECATION")
    fun getAppSignature(algorithm: String = "SHA256"): String {
        val packageName = ContextProvider.context.packageName
        val packageManager = ContextProvider.context.packageManager
        val signs: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo
            // With several signers, the current signers are used. Otherwise the whole certificate
            // history is used, so a rotated key yields one digest per past certificate. A package
            // without signing info (as on a test host) has none.
            if (signInfo?.hasMultipleSigners() == true) {
                signInfo.apkContentsSigners
            } else {
                signInfo?.signingCertificateHistory
            }
        } else {
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        }
        if (signs.isNullOrEmpty()) {
            return "N/A"
        }
        //多签名支持
        val sb = StringBuilder()
        for (item in signs) {
            // Each certificate's encoded bytes are hashed separately, giving one digest per
            // certificate.
            val digest = MessageDigest.getInstance(algorithm).digest(item.toByteArray())
            //to Display
            val sigBuilder = StringBuilder()
            for (signByte in digest) {
                if (sigBuilder.isNotEmpty()) {
                    sigBuilder.append(":")
                }
                // OR-ing with 0x100 forces three hex digits, and the substring keeps the last two,
                // so every byte gives exactly two digits: byte -1 becomes 255, then "1ff", then
                // "ff", and byte 10 becomes "10a", then "0a".
                sigBuilder.append(Integer.toHexString(0x100 or (signByte.toInt() and 0xff)).substring(1, 3))
            }
            if (sb.isNotEmpty()) {
                sb.append("/")
            }
            sb.append(sigBuilder)
        }
        // Two certificates give output like "AB:01:.../CD:02:...", with the whole result in upper
        // case.
        return sb.toString().uppercase(Locale.US)
    }

    /**
     * 获取cpu serialno，部分机型无法获取，返回空
     */
    fun getCpuSerialNumber(): String {
        return try {
            // The handler yields null for lines not starting with "Serial" and for serials
            // containing ten zeros in a row; a null overall result or any thrown error gives an
            // empty string.
            File("/proc/cpuinfo").readFirstMatchingLine(handler = { line ->
                // 取 Serial 行冒号后的值，含连续的 0 视为无效
                val serial = if (line.startsWith("Serial")) {
                    line.substring(line.indexOf(":") + 1, line.length).trim()
                } else {
                    return@readFirstMatchingLine null
                }
                if (serial.contains("0000000000")) {
                    null
                } else {
                    serial
                }
            }) ?: ""
        } catch (t: Throwable) {
            ""
        }
    }

    /**
     * 设备唯一标识
     */
    fun getDeviceId(): String {
        val context = ContextProvider.context
        // Fast path without the lock; a stored value that is missing, empty or not a String counts
        // as absent.
        val deviceId = context.getSharedPreferences("device_prefs_010", Context.MODE_PRIVATE).all?.get("device_id") as? String
        if (!deviceId.isNullOrEmpty()) {
            return deviceId
        }
        //加锁后再次读取
        synchronized(this) {
            val oldDeviceId = context.getSharedPreferences("device_prefs_010", Context.MODE_PRIVATE).all?.get("device_id") as? String
            if (!oldDeviceId.isNullOrEmpty()) {
                return oldDeviceId
            }
            val androidId = getAndroidId(context)
            val hash = if (androidId.isNotEmpty()) {
                HashHelper.hash(androidId, true)
            } else {
                //无AndroidId时，用IMEI、序列号和伪设备ID拼接后计算hash
                HashHelper.hash(getImei(context) + getSerial() + getPseudoId(), true)
            }
            //避免所有途径都无法获取deviceId，导致该字段始终为空字符串
            val finalDeviceId = if (hash.isNullOrEmpty()) {
                // Fallback when hashing gave nothing: a random non-negative number below 2^63 in
                // hex, with an "R" suffix, so 255 would give "ffR".
                BigInteger(63, Random()).toString(16) + "R"
            } else {
                hash
            }
            // Once this value is stored, every later call returns it, so the ID stays the same
            // until the preferences file is cleared.
            context.getSharedPreferences("device_prefs_010", Context.MODE_PRIVATE).edit {
                putString("device_id", finalDeviceId)
            }
            return finalDeviceId
        }
    }

    /**
     * Build.BOARD:     主板名
     * Build.BRAND:     品牌
     * Build.DEVICE:    设备硬件
     * Build.MODEL:     型号
     * Build.PRODUCT:   机器名
     * Build.USER:      似乎表示当前user环境
     * 以上皆为静态变量，目的在于拼接具有差异计算出来的伪设备ID
     */
    fun getPseudoId(): String {
        // The Build fields are joined with no separators before hashing.
        val pseudoId = Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY +
            Build.FINGERPRINT + Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL +
            Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER
        return HashHelper.hash(pseudoId, false)
    }

    /**
     * Returns the IMEI, or an empty string when the service is missing, the value is empty or
     * contains nine zeros in a row, or every read attempt throws.
     */
    @SuppressLint("MissingPermission", "HardwareIds", "NewApi")
    fun getImei(context: Context): String {
        try {
            val tm = ContextCompat.getSystemService(context, TelephonyManager::class.java) ?: return ""
            // On O and later, if reading imei throws, deviceId is tried next; if that throws too,
            // the outer catch returns an empty string.
            val imei = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tm.imei
                } else {
                    tm.deviceId
                }
            } catch (t: Throwable) {
                tm.deviceId
            }
            if (imei.isNullOrEmpty() || imei.contains("000000000")) {
                return ""
            }
            return imei
        } catch (ignored: Throwable) {
            return ""
        }
    }

    /**
     * Returns the hardware serial, with an empty string when it is empty or "unknown", the value
     * Build reports when the serial is unavailable.
     */
    @SuppressLint("MissingPermission", "HardwareIds", "NewApi")
    fun getSerial(): String {
        val serial = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // getSerial can throw SecurityException when the permission is missing, so the
                // catch falls back to the deprecated Build.SERIAL field.
                Build.getSerial()
            } else {
                Build.SERIAL
            }
        } catch (t: Throwable) {
            Build.SERIAL
        }
        if (serial.isNullOrEmpty() || serial == "unknown") {
            return ""
        }
        return serial
    }

    /**
     * 获取当前机器支持的ABI，可能由一个或多个组成
     */
    @SuppressLint("NewApi")
    fun getSupportABIs(): Array<String> {
        // Before Lollipop the array always has two entries, and the second may be empty.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Build.SUPPORTED_ABIS
        } else {
            @Suppress("DEPRECATION")
            arrayOf(Build.CPU_ABI, Build.CPU_ABI2)
        }
    }

    /**
     * 返回设备名称（厂商 + 型号）
     */
    fun getDeviceName(): String {
        return Build.MANUFACTURER + " " + Build.MODEL
    }

    /**
     * 返回默认UA
     */
    fun getUserAgent(): String {
        var userAgent: String
        try {
            userAgent = WebSettings.getDefaultUserAgent(ContextProvider.context)
        } catch (e: Exception) {
            userAgent = System.getProperty("http.agent")
        }
        val sb = StringBuilder()
        userAgent.forEach { c ->
            if (c.code > 0x1f && c.code < 0x7f) {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.code))
            }
        }
        return sb.toString()
    }

    /**
     * Builds "Key = value" lines ended by CRLF. The device section comes only when
     * collectDeviceInfo is true; the app section is always added.
     */
    @SuppressLint("NewApi")
    fun getDeviceInfo(collectDeviceInfo: Boolean = false): String {
        val info = StringBuilder()
        val context = SyretorApplication.getApplication()
        if (collectDeviceInfo) {
            // Android OS 版本
            info.append("OSVersion     = ${android.os.Build.VERSION.SDK_INT}\r\n")
            // 设备品牌和型号
            info.append("DeviceBrand   = ${android.os.Build.BRAND}\r\n")
            info.append("DeviceModel   = ${android.os.Build.MODEL}\r\n")
            // 生产商
            info.append("Manufacturer  = ${android.os.Build.MANUFACTURER}\r\n")
            // 设备的ABI
            info.append("DeviceABI     = ${getSupportABIs().contentToString()}\r\n")
            // 屏幕尺寸
            val point = Point()
            val windowManager = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                context.getSystemService(WindowManager::class.java)
            } else {
                // API 23 以下通过服务名获取
                val serviceName = ContextCompat.getSystemServiceName(context, WindowManager::class.java)
                    ?: throw Exception("${WindowManager::class.java} not found")
                context.getSystemService(serviceName) as WindowManager?
            }
            // On R and later the size comes from the current window bounds, and a null manager
            // leaves it at 0x0; older releases fill the point with the display's real size.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                val bounds = windowManager?.currentWindowMetrics?.bounds
                point.x = bounds?.width() ?: 0
                point.y = bounds?.height() ?: 0
            } else {
                @Suppress("DEPRECATION")
                windowManager?.defaultDisplay?.getRealSize(point)
            }
            info.append("ScreenSize    = ${point.x}x${point.y}\r\n")
            // 屏幕密度
            info.append("DensityDpi    = ${context.resources.displayMetrics.densityDpi}\r\n")
            // 语种
            val configuration = Resources.getSystem().configuration
            val locales = ArrayList<Locale>()
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                for (i in 0 until configuration.locales.size()) {
                    locales.add(configuration.locales[i])
                }
            } else {
                @Suppress("DEPRECATION")
                locales.add(configuration.locale)
            }
            // Only the first locale is reported: language "zh" with country "CN" gives "zh_cn",
            // and an empty country gives just "zh".
            val locale = locales[0]
            val localeName = if (locale.country.isEmpty()) {
                locale.language
            } else {
                "${locale.language}_${locale.country.lowercase(Locale.US)}"
            }
            info.append("DeviceLocale  = $localeName\r\n")
            // DeviceId
            info.append("DeviceId      = ${getDeviceId()}\r\n")
        }
        // 旧版本号
        info.append("OldVersion    = ${DefaultAppConfig().getOldVersion()}\r\n")
        // 版本号
        info.append("CurVersion    = ${
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (ignored: Exception) {
            0L
        }
        }\r\n")
        // DebugMode
        info.append("DebugMode     = ${context.debugEnabled}\r\n")
        // Channel
        info.append("Channel       = ${context.channel}\r\n")
        // ReportProcess
        info.append("ReportProcess = ${AppLogger.getProcessName()}\r\n")
        // AppSignature
        info.append("AppSignature  = ${getAppSignature()}\r\n")
        // Without collectDeviceInfo the report holds only the old and current version, debug flag,
        // channel, process name and signature lines; a failed package lookup reports the current
        // version as 0.
        return info.toString()
    }
}
