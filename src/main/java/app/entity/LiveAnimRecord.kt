/*
 * Data class grouping a room, a user, two times and a type.
 */
package app.entity

data class LiveAnimRecord(
	val roomId: Int,
	val userId: String,
	val currTime: Long,
	val spTime: Long,
	val type: Int,
)
