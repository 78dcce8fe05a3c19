/*
 * Finds the trusted CA that signed a certificate among CA certificates grouped by subject name. A
 * lookup takes the candidates whose subject equals the certificate's issuer and returns the first
 * whose public key verifies the certificate's signature.
 */
package app.tls

import okhttp3.internal.tls.TrustRootIndex
import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

/**
 * A `TrustRootIndex` backed by a map of CA certificates keyed by their subject.
 */
class BasicTrustRootIndex(vararg caCerts: X509Certificate) : TrustRootIndex {

    /**
     * Keys are each CA's subject, matched against a certificate's issuer; CAs sharing a subject
     * share one set.
     */
    private val certificatesByIssuer = mutableMapOf<X500Principal, MutableSet<X509Certificate>>()

    init {
        caCerts.forEach {
            certificatesByIssuer.getOrPut(it.subjectX500Principal) { mutableSetOf() }.add(it)
        }
    }

    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal

        val subjects = certificatesByIssuer[issuer] ?: return null

        for (ca in subjects) {
            // verify throws when the key does not match, so the next candidate is tried; null
            // means that none verified.
            try {
                cert.verify(ca.publicKey)
                return ca
            } catch (e: Exception) {
            }
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        return other === this ||
                other is BasicTrustRootIndex &&
                other.certificatesByIssuer == this.certificatesByIssuer
    }

    override fun hashCode(): Int {
        return certificatesByIssuer.hashCode()
    }
}
