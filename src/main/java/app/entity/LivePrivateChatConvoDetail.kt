/*
 * Bundles a conversation with its user, an optional message and a count. All four fields are
 * private, so instances are only compared, hashed or printed.
 */
package app.entity

class LivePrivateChatConvoDetail(
	private val convo: LivePrivateChatConvo,
	private val user: LivePrivateChatUser,
	private val message: LivePrivateChatMsg?,
	private val count: Int
) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is LivePrivateChatConvoDetail) return false
		
		if (convo != other.convo) return false
		if (user != other.user) return false
		if (message != other.message) return false
		if (count != other.count) return false
		
		return true
	}
	
	override fun hashCode(): Int {
		var result = convo.hashCode()
		result = 31 * result + user.hashCode()
		// A null message adds 0, so two details without messages hash alike when their other
		// fields match.
		result = 31 * result + (message?.hashCode() ?: 0)
		result = 31 * result + count
		return result
	}
	
	override fun toString(): String {
		return "LivePrivateChatConvoDetail(convo=$convo, user=$user, message=$message, count=$count)"
	}
}
