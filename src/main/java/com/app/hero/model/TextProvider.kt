/*
 * Exposes four nullable text values for an implementer to supply.
 */
package com.app.hero.model

interface TextProvider {
    val title3: String?
    val subtitle: String?
    val hint: String?
    val label: String?
}
