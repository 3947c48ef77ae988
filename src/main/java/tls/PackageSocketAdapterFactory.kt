/*
 * Defers OkHttp socket adaptation for sockets whose class lives in the given package or its
 * subpackages; for example, package a.b matches a.b.X but not a.bc.X. For a match it walks the
 * socket's class hierarchy up to the first class named OpenSSLSocketImpl and builds OkHttp's
 * Android adapter on that class, failing with AssertionError when no such class exists.
 */
package tls

import javax.net.ssl.SSLSocket
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter
import okhttp3.internal.platform.android.AndroidSocketAdapter as OpenSslSocketAdapter

class PackageSocketAdapterFactory(private val packageName: String): DeferredSocketAdapter.Factory {
    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return sslSocket.javaClass.name.startsWith("$packageName.")
    }

    override fun create(sslSocket: SSLSocket): SocketAdapter {
        var socketClass: Class<*>? = sslSocket.javaClass
        val className = "OpenSSLSocketImpl"
        while (socketClass!!.simpleName != className) {
            socketClass = socketClass.superclass
            if (socketClass == null) {
                throw AssertionError("No OpenSSLSocketImpl superclass of socket of type ${sslSocket.javaClass}")
            }
        }

        @Suppress("UNCHECKED_CAST")
        return OpenSslSocketAdapter(socketClass as Class<in SSLSocket>)
    }
}
