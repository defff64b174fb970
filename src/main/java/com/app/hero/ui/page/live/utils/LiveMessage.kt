/*
 * Models one live-room message as read by Gson and derives from it who may see it and what popup
 * payload it carries. isVisibleTo checks the server message type first and then the message type;
 * for gifts it reads the id filter from popupContent, and for private chats it compares the sender
 * and receiver ids with CurrentUser. popupContent parses the raw otherMsgContent JSON on first use
 * into a RoomPopupContent subtype and caches it in a private field.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LuckyType
import com.app.hero.model.MessageType
import com.app.hero.model.TextProvider
import com.app.hero.model.GSON
import com.google.gson.JsonElement
import logging.AppLogger
import app.core.CurrentUser
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LiveMessage(
    @SerializedName("type")
    val type: MessageType = MessageType.UNKNOWN,
    @SerializedName("appPlatform")
    val appPlatform: String? = null,
    @SerializedName("appVersion")
    val appVersion: String? = null,
    @SerializedName("appVersionCode")
    val appVersionCode: String? = null,
    @SerializedName("msgId")
    val msgId: String? = null,
    @SerializedName("msgContent")
    val content: String? = null,
    val serverMsgType: LuckyType = LuckyType.None,
    @SerializedName("keyArrays")
    val keyArrays: List<String>? = null,
    @SerializedName("keyColorArrays")
    val keyColorArrays: List<String>? = null,
    @SerializedName("linkKeyArrays")
    val keyLinkArrays: List<String>? = null,
    @SerializedName("userlvArrays")
    val levelArrays: List<String>? = null,
    @SerializedName("sendUserId")
    val sendUserId: String? = null,
    @SerializedName("sendUserName")
    val sendUserName: String? = null,
    @SerializedName("sendUserHeadUrl")
    var sendUserIcon: String? = null,
    @SerializedName("userId")
    val rcvUserId: String? = null,
    @SerializedName("revUserName")
    val rcvUserName: String? = null,
    @SerializedName("songId")
    val songId: String? = "-1",
    override val giftId: Int? = null,
    override val giftName: String? = null,
    override val giftCount: Int? = null,
    override val giftTime: Int? = null,
    override val giftBuyType: Int? = null,
    override val giftUrl: String? = null,
    override val giftAnimId: Int? = null,
    override val giftAnimType: Int? = null,
    override val giftAnimVersion: Int? = null,
    override val giftAnimDataUrl: String? = null,
    override val giftAnimHaveLight: Int? = null,
    @SerializedName("soundUrl")
    override val giftSoundUrl: String? = null,
    @SerializedName("soundVersion")
    override val giftSoundVersion: Int? = null,
    @SerializedName("imageWidth")
    override val giftWidth: Int? = null,
    @SerializedName("imageHeight")
    override val giftHeight: Int? = null,
    override val giftFrame: String? = null,
    @SerializedName("otherMsgContent")
    val otherMsgElement: JsonElement? = null,
    @SerializedName("currUserCarImgUrl")
    override val carUrl: String? = null,
    @SerializedName("currUserCarName")
    override val carName: String? = null,
    @SerializedName("currUserCarId")
    override val carId: String? = null,
    @SerializedName("currUserDrivingCarId")
    override val drivingCarId: String? = null,
    @SerializedName("currUserCarISSelf")
    val isSelfCar: String? = null,
    val singTime: Int? = null,
    val pStatus: Int? = null,
    val msgKey: String? = null,
    @SerializedName("msg_showValue")
    val showMsg: Int? = null,
    val newCarMsg: Int? = null,
    val carFlag: String? = null,
    // Which kind of a message type: a FOLLOW_ROOM with subType 1 is dispatched but not announced.
    val subType: Int? = null,
    // 0 marks a private chat that is shown but not stored; a missing value counts as stored.
    @SerializedName("persistent")
    val persistent: Int? = null,
) : LiveGift, TextProvider {

    // Any value other than 0, such as 1 or 2, also counts as stored.
    val isPersistent: Boolean get() = persistent != 0

    // Holds the payload parsed by popupContent. It is declared outside the constructor, so equals,
    // hashCode and copy ignore it, and a copy starts with an empty cache.
    @Expose(serialize = false, deserialize = false)
    private var otherMsgContent: RoomPopupContent? = null

    // TextProvider's names read the car fields, as RoomUser's do.
    override val title3: String? get() = drivingCarId
    override val subtitle: String? get() = carUrl
    override val hint: String? get() = carName
    override val label: String? get() = carId

    // A Burst server message is visible whatever its type. Otherwise only text, priority, system,
    // car, gift and private-chat types can show, and every other type is hidden.
    fun isVisibleTo(loginId: String): Boolean {
        if (serverMsgType == LuckyType.Burst) return true
        return when (type) {
            MessageType.TEXT,
            MessageType.PRIORITY,
            MessageType.SYSTEM,
            MessageType.CAR -> true

            // Gift messages limited to a "|"-separated id list; "0" hides them
            MessageType.GIFT -> if ((popupContent as? GiftMsgHolder)?.giftMsg?.ids.let {
                    // Missing or empty ids show the gift to all, including when the popup is not a
                    // GiftMsgHolder. Otherwise loginId must match a whole entry: "12|34" shows
                    // it to "34" but not to "3".
                    it.isNullOrEmpty() || (it != "0" && it.split("|").contains(loginId))
                }) true else false

            // This checks against CurrentUser rather than the loginId argument, so a private chat
            // shows only when the signed-in user sent or received it.
            MessageType.PRIVATE_CHAT -> isSelfInvolved()
            else -> false
        }
    }

    // The cached value is returned when it is set. Otherwise the parser is chosen first by
    // serverMsgType and then, for LuckyType.None, by type. A missing element, an unmatched
    // combination or a failed parse gives null.
    override val popupContent: RoomPopupContent?
        get() {
            val data =
                otherMsgContent ?: otherMsgElement?.let { element ->
                    when (serverMsgType) {
                        // The Burst and LuckBubble payloads are picked by serverMsgType alone,
                        // whatever the message type. Parse exceptions are logged and turned into
                        // null instead of being thrown.
                        LuckyType.Burst -> runCatching {
                            GSON.fromJson(element, RoomPopupContent.BurstPopup::class.java)
                        }.onFailure { AppLogger.e(it, "fromJsonTSafely") }.getOrNull()

                        LuckyType.LuckBubble -> runCatching {
                            GSON.fromJson(element, RoomPopupContent.LuckyBubble::class.java)
                        }.onFailure { AppLogger.e(it, "fromJsonTSafely") }.getOrNull()

                        // With no lucky type, the message type decides the payload. A TEXT
                        // message's extra content is read as a room level-up.
                        LuckyType.None -> when (type) {
                            MessageType.ROOM_DECORATE_BG -> runCatching {
                                GSON.fromJson(element, RoomPopupContent.RoomDecorateBg::class.java)
                            }.onFailure { AppLogger.e(it, "fromJsonTSafely") }.getOrNull()

                            MessageType.TEXT -> runCatching {
                                GSON.fromJson(element, RoomPopupContent.LiveRoomLevelUp::class.java)
                            }.onFailure { AppLogger.e(it, "fromJsonTSafely") }.getOrNull()

                            // This GIFT parse also feeds the gift id filter in isVisibleTo,
                            // through the GiftMsgHolder cast there.
                            MessageType.GIFT -> runCatching {
                                GSON.fromJson(element, RoomPopupContent.Gift::class.java)
                            }.onFailure { AppLogger.e(it, "fromJsonTSafely") }.getOrNull()

                            else -> null
                        }

                        else -> null
                    }
                }
            // Only a non-null result stays useful as a cache. A null result leaves the field null,
            // so each later read parses the element again.
            return data.also { otherMsgContent = it }
        }

    // This is true when the signed-in user is on either side of the message.
    fun isSelfInvolved() = isSendUserSelf() || isRcvUserSelf()

    fun isRcvUserSelf() = CurrentUser.isSelf(rcvUserId)

    fun isSendUserSelf() = CurrentUser.isSelf(sendUserId)

    // This returns the other party from the signed-in user's side. If self sent the message to
    // "42", the result is "42"; if "7" sent it, the result is "7". A missing id falls back to "0".
    fun targetUserId() = (if (isSendUserSelf()) rcvUserId else sendUserId) ?: "0"

}
