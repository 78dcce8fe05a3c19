/*
 * Abstract cleaner that turns a presented certificate chain for a hostname into a list; get
 * obtains one from the current Platform for a trust manager.
 */
package app.tls

import app.platform.Platform

import java.security.cert.Certificate

import javax.net.ssl.X509TrustManager

abstract class CertificateChainCleaner {

    abstract fun clean(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {
        fun get(trustManager: X509TrustManager): CertificateChainCleaner {
            return Platform.get().buildCertificateChainCleaner(trustManager)
        }
    }
}
