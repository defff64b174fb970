package app.entity

import com.app.hero.model.MessageType

/**
 * A room's public chat line as it is stored: its text with the highlighted keys, their colours and
 * links, and the gift or car it shows.
 */
interface PublicChatMsg {
    val id: Long
    val type: MessageType
    val content: String?
    val keyArrays: List<String>?
    val keyColorArrays: List<String>?
    val keyLinkArrays: List<String>?
    val giftUrl: String?
    val carUrl: String?
    val carName: String?
    val carId: String?
    val drivingCarId: String?
    val sendUserId: Long
    val rcvUserId: Long
}
