/*
 * Callbacks from ComplementListAdapter for a chosen entry or the cancel row.
 */
package com.app.hero.ui.live.complement

interface ComplementListener {

    fun onItemClick(id: Int, des: String)

    fun onCancel()
}
