/*
 * Holds one background music item's metadata. Only id is required; every other field defaults to
 * an empty string or zero.
 */
package app.entity

data class HostBgMusicEntry(
	val id: String,
	val songId: String = "",
	val name: String = "",
	val singer: String = "",
	val icon: String = "",
	val tag: String = "",
	val source: Int = 0,
	val attribute: String = "",
	val duration: Int = 0,
	val timestamp: Long = 0L,
	val flag: Int = 0,
	val reserve1: String = "",
	val reserve2: String = "",
	val reserve3: Int = 0,
	val reserve4: Int = 0,
) : BaseEntity
