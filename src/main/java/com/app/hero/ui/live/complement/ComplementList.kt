/*
 * Pairs a title with an ordered list of ComplementListItem entries.
 */
package com.app.hero.ui.live.complement

data class ComplementList (val title: String, val list: List<ComplementListItem>)
