/*
 * Wraps OkHttp's platform so callers receive the app's own CertificateChainCleaner type. Each get
 * call makes a new wrapper around what OkHttp reports. Each cleaner built here forwards every
 * clean call to the cleaner OkHttp built for the given trust manager.
 */
package app.platform

import app.tls.CertificateChainCleaner
import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager

/**
 * The running platform, as OkHttp finds it.
 */
class Platform private constructor(private val platform: okhttp3.internal.platform.Platform) {

    /**
     * The cleaner that this platform builds for the trust manager.
     */
    fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner {
        val cleaner = platform.buildCertificateChainCleaner(trustManager)
        return object : CertificateChainCleaner() {
            override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> =
                cleaner.clean(chain, hostname)
        }
    }

    companion object {
        fun get(): Platform = Platform(okhttp3.internal.platform.Platform.get())
    }
}
