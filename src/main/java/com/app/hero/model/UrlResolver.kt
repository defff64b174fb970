/*
 * Builds full URLs by prefixing a domain to relative paths and leaving absolute ones untouched.
 */
package com.app.hero.model

object UrlResolver {

    private fun isAbsoluteUrl(url: String?): Boolean {
        if (url != null) {
            val isEmpty = url.length == 0
            if (!isEmpty) {
                // Only these three prefixes count as absolute; null or empty input counts as
                // relative.
                return url.startsWith("http://")
                        || url.startsWith("https://")
                        || url.startsWith("file:///")
            }
            return false
        }
        return false
    }

    fun resolveUrl(domain: String?, path: String): String {
        if (!isAbsoluteUrl(path)) {
            // Plain concatenation: domain "d/" and path "a.png" give "d/a.png", and no separator
            // is added or removed.
            return domain + path
        } else {
            return path
        }
    }
}
