/*
 * Describes one entry by id, description, sub-description, URL string and a boolean state.
 */
package com.app.hero.ui.live.complement

data class ComplementListItem(val item_id: Int,
                              val item_des: String,
                              val item_sub_des: String,
                              val item_url: String,
                              val item_state: Boolean)
