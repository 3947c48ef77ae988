/*
 * Plugs the SSLSockets API of Android 10 and later into OkHttp's socket adapter hook: on supported
 * devices it turns on session tickets and sets the ALPN protocol names on each TLS socket, then
 * reports the negotiated protocol after the handshake. It matches only sockets that SSLSockets
 * accepts and never claims a socket factory, so it supplies no trust manager.
 */
package tls

import android.annotation.SuppressLint
import android.net.ssl.SSLSockets
import android.os.Build
import java.io.IOException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.SocketAdapter

@SuppressLint("NewApi")
class AndroidSocketAdapter : SocketAdapter {
  override fun matchesSocket(sslSocket: SSLSocket): Boolean = SSLSockets.isSupportedSocket(sslSocket)

  override fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory) = false

  @Suppress("UNUSED_PARAMETER")
  override fun trustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? = null

  override fun isSupported(): Boolean = SdkVersionCheck.isSupported()

  override fun configureTlsExtensions(
      sslSocket: SSLSocket,
      hostname: String?,
      protocols: List<Protocol>
  ) {
    try {
      SSLSockets.setUseSessionTickets(sslSocket, true)

      // sslParameters hands back a copy, so the modified object must be assigned back for the ALPN
      // names to take effect.
      sslSocket.sslParameters = sslSocket.sslParameters.apply {
        applicationProtocols = Platform.alpnProtocolNames(protocols).toTypedArray()
      }
    } catch (e: IllegalArgumentException) {
      // An IllegalArgumentException from the SSLSockets calls is rethrown as an IOException,
      // keeping it as the cause.
      throw IOException("Android internal error", e)
    }
  }

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    return when (val protocol = sslSocket.applicationProtocol) {
      null -> null // No ALPN.
      "" -> null // No common protocol.
      else -> protocol
    }
  }

  /** Android 10+. */
  internal object SdkVersionCheck {
    fun isSupported(): Boolean = Platform.isAndroid && Build.VERSION.SDK_INT >= 29
  }
}
