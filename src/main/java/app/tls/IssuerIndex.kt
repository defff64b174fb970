package app.tls

import java.security.cert.X509Certificate

/**
 * Finds the trusted CA certificate that signed a certificate.
 */
interface IssuerIndex {
    /** The trusted certificate that issued [cert], or null when none did. */
    fun findIssuer(cert: X509Certificate): X509Certificate?
}
