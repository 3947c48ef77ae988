/*
 * Indexes CA certificates by subject name, then returns the first candidate whose public key
 * verifies a certificate's signature. The constructor builds the map once and lookups only read
 * it. Equality and hash depend on the map alone.
 */
package cert.trust

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal
import okhttp3.internal.tls.TrustRootIndex

class IssuerCertificateFinder(vararg caCerts: X509Certificate) : TrustRootIndex {
    val certsByIssuer: Map<X500Principal, Set<X509Certificate>>

    init {
        val issuerKeys = LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()

        for (certificate in caCerts) {
            val key = certificate.subjectX500Principal
            // Several CAs can share one subject, so all are kept in argument order and the
            // signature check chooses among them.
            val certificates = issuerKeys[key] ?: LinkedHashSet<X509Certificate>().also { issuerKeys[key] = it }
            certificates.add(certificate)
        }

        this.certsByIssuer = issuerKeys
    }

    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal
        val issuers = certsByIssuer[issuer] ?: return null

        // Any verify exception counts as a non-match. If no candidate verifies, the result is
        // null.
        return issuers.find {
            try {
                cert.verify(it.publicKey)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return other === this || other is IssuerCertificateFinder && other.certsByIssuer == this.certsByIssuer
    }

    override fun hashCode(): Int {
        return certsByIssuer.hashCode()
    }
}
