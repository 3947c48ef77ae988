/*
 * Lets OkHttp clean a server certificate chain by delegating to Android's
 * X509TrustManagerExtensions, which returns the chain as verified for the hostname. Verification
 * failures are rethrown as SSLPeerUnverifiedException with the original exception kept as the
 * cause.
 */
package tls

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.CertificateChainCleaner

class AndroidChainCleaner(
    private val trustManager: X509TrustManager,
    private val x509TrustManagerExtensions: X509TrustManagerExtensions
) : CertificateChainCleaner() {
    override fun clean(
      chain: List<Certificate>,
      hostname: String
    ): List<Certificate> {
        @Suppress("UNCHECKED_CAST")
        val certificates = (chain as List<X509Certificate>).toTypedArray()
        return try {
          // The auth type passed is the fixed string RSA for every chain.
          x509TrustManagerExtensions.checkServerTrusted(
              certificates,
              "RSA",
              hostname
          )
        } catch (e: CertificateException) {
          val exception = SSLPeerUnverifiedException(e.message)
          exception.initCause(e)
          throw exception
        }
    }

    override fun equals(other: Any?): Boolean {
        // Two cleaners are equal only when they wrap the same trust manager instance; the
        // extensions object is not compared.
        return other is AndroidChainCleaner && other.trustManager === trustManager
    }

    override fun hashCode(): Int {
        // Identity hash, consistent with the reference comparison in equals.
        return System.identityHashCode(trustManager)
    }
}
