/*
 * Builds a TLS socket factory that trusts only the CA certificates preinstalled with Android, not
 * ones the user added. The init block copies those certificates into an empty in-memory keystore
 * and creates trust managers from it. It then sets up an SSLContext that has no client keys. A
 * single shared instance is created lazily, the first time INSTANCE is read.
 */
package app.api

import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

class SystemTrustSocketFactory {

    /**
     * This stays null if any step of the setup throws, so callers must handle a null factory.
     */
    var socketFactory: SSLSocketFactory? = null

    init {
        try {
            // Create a keystore with the trusted CA certificates
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with a null stream creates an empty keystore, so it holds only the
            // certificates copied in below.
            keyStore.load(null, null)

            val androidCaStore = KeyStore.getInstance("AndroidCAStore")
            androidCaStore.load(null, null)

            val aliases = androidCaStore.aliases()
            var alias: String
            var cert: Certificate?
            while (aliases.hasMoreElements()) {
                alias = aliases.nextElement()
                // Android names preinstalled CA entries with a "system" prefix and user-installed
                // ones with "user", so only built-in roots are copied.
                if (alias.startsWith("system")) {
                    cert = androidCaStore.getCertificate(alias)
                    if (cert is X509Certificate) {
                        keyStore.setCertificateEntry(alias, cert)
                    }
                }
            }

            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)
            val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers

            val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            // A null keystore gives key managers with no client certificate, so the socket can't
            // answer a client-auth request with a certificate.
            keyManagerFactory.init(null, null)

            val keyManagers: Array<KeyManager> = keyManagerFactory.keyManagers

            val sslContext = SSLContext.getInstance("TLS")
            // Passing null for the SecureRandom makes the context use its default random source.
            sslContext.init(keyManagers, trustManagers, null)

            socketFactory = sslContext.socketFactory
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The synchronized lazy delegate builds the factory once, even when several threads read
         * INSTANCE first at the same moment.
         */
        val INSTANCE: SystemTrustSocketFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SystemTrustSocketFactory() }
    }
}
