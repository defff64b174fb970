/*
 * Holds a private chat's room, chat user id and lastId, with defaults 0, "0" and 0. Equality and
 * hashing use all three fields.
 */
package app.entity

class LivePrivateChatConvo(
	val roomId: Int = 0,
	val chatUserId: String = "0",
	val lastId: Long = 0
) : BaseEntity {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is LivePrivateChatConvo) return false
		
		if (roomId != other.roomId) return false
		if (chatUserId != other.chatUserId) return false
		if (lastId != other.lastId) return false
		
		return true
	}
	
	override fun hashCode(): Int {
		// The hash starts from roomId and folds in the other two fields with multiplier 31.
		var result = roomId
		result = 31 * result + chatUserId.hashCode()
		result = 31 * result + lastId.hashCode()
		return result
	}
	
	override fun toString(): String {
		return "LivePrivateChatConvo(roomId=$roomId, chatUserId=$chatUserId, lastId=$lastId)"
	}
}
