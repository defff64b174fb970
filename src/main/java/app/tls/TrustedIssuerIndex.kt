/*
 * Indexes trusted CA certificates by subject name, so that a certificate's issuer can be looked up
 * and confirmed by checking its signature against each candidate's public key.
 */
package app.tls

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

/**
 * 信任CA证书颁发者名称
 */
class TrustedIssuerIndex(vararg caCerts: X509Certificate) : IssuerIndex {

    // all CA issuer name need cache
    private val issuerIndex: Map<X500Principal, Set<X509Certificate>>

    /**
     * Certificates sharing a subject are grouped in one set, and equal duplicates collapse into
     * one entry.
     */
    init {
        val map = LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()
        for (cert in caCerts) {
            val issue = cert.subjectX500Principal
            val set = map.getOrPut(issue) { mutableSetOf() }
            set.add(cert)

        }
        issuerIndex = map
    }

    /**
     * 查询 issuer subject
     * 返回本地信任列表中对该证书签名成功的 issuer
     */
    override fun findIssuer(cert: X509Certificate): X509Certificate? {
        // The first candidate whose key verifies the signature is returned. Failures are
        // swallowed, so no candidates or no match gives null.
        val potentialIssuers = issuerIndex[cert.issuerX500Principal]
        potentialIssuers?.forEach { caCert ->
            try {
                cert.verify(caCert.publicKey)
                return caCert
            } catch (ignore: Exception) {
            }
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        return other === this ||
                other is TrustedIssuerIndex && other.issuerIndex == issuerIndex
    }

    override fun hashCode(): Int {
        return issuerIndex.hashCode()
    }
}
