/*
 * Immutable room listing record implementing BaseEntity. Every field has a default, so it can be
 * built from any subset of values, and promoting, lock and pay stay null when not given.
 */
package app.entity

import com.app.hero.model.CurrencyType

data class RoomEntry(
    val category: Int = 0,
    val loginId: String = "0",
    val index: Int = 0,
    val roomId: Int = 0,
    val name: String = "Name",
    val icon: String? = null,
    val onlineCount: Int = 0,
    val promoting: Int? = null,
    val lock: Int? = null,
    val pay: Int? = null,
    val payType: CurrencyType = CurrencyType.Diamond,
    val payPrice: Long = 0L,
    val notice: String = "",
    val singName: String? = null,
    val userList: String? = null,
) : BaseEntity
