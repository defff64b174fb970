/*
 * Carries the weekly make-up flag, button title and alert text.
 */
package com.app.hero.ui.live.complement

data class ComplementInfo constructor (val weekComplementState: Boolean,
               val weekComplementTitle: String,
               val weekComplementAlert: String)
