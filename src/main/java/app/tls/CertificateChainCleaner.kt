/*
 * Wraps the OkHttp platform's certificate chain cleaner for a given trust manager behind an
 * abstract type whose single method returns the cleaned chain for a hostname.
 */
package app.tls

import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

import okhttp3.internal.platform.Platform

/**
 * Certificate证书清理
 */
abstract class CertificateChainCleaner {
    @Throws(SSLPeerUnverifiedException::class)
    abstract fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {
        // Platform.get() picks the cleaner for the current runtime, and the anonymous subclass
        // only delegates to it.
        fun forTrustManager(trustManager: X509TrustManager): CertificateChainCleaner {
            val cleaner = Platform.get().buildCertificateChainCleaner(trustManager)
            return object : CertificateChainCleaner() {
                override fun cleanChain(chain: List<Certificate>, hostname: String) =
                    cleaner.clean(chain, hostname)
            }
        }
    }
}
