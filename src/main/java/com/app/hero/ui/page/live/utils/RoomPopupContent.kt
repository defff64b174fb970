/*
 * Models the room popup payloads as a sealed family whose variants are read from JSON under the
 * short keys in their SerializedName annotations. BurstPopup and LuckyBubble also expose their
 * fields through the LiveRoomItem and RoomConfig contracts via getters that only rename, so code
 * written against those contracts reads a burst or bubble without knowing the variant. Because the
 * interface is sealed, a when over RoomPopupContent can cover BurstPopup, LuckyBubble,
 * RoomDecorateBg, Gift and LiveRoomLevelUp exhaustively.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.toJsonTree
import app.gift.GiftMsg
import com.google.gson.annotations.SerializedName

/**
 * Room popup content
 */
sealed interface RoomPopupContent {

    /**
     * Delegates to the imported toJsonTree extension with this popup as receiver, so every variant
     * shares one conversion path.
     */
    fun toJsonElement() = toJsonTree()

    /**
     * Burst
     * @property type Type
     * @property burstId Burst id
     * @property burstVersion Burst version
     * @property burstUrl Burst url
     * @property burstPicUrl Burst pic url
     * @property burstPassword Burst password
     * @property burstShowRule Burst show rule
     * @property _isSupportTouch Is support touch
     * @property webParam Web param
     * @constructor Create Burst
     */
    class BurstPopup(
        @SerializedName("type")
        override val type: Int? = null,

        @SerializedName("a")
        val burstId: Int? = null,

        @SerializedName("b")
        val burstVersion: Int? = null,

        @SerializedName("c")
        val burstUrl: String? = null,

        @SerializedName("d")
        val burstPicUrl: String? = null,

        @SerializedName("e")
        val burstPassword: String? = null,

        @SerializedName("f")
        val burstShowRule: Int? = 0,

        @SerializedName("g")
        val _isSupportTouch: Int? = 0,

        @SerializedName("h")
        val webParam: String? = null,

        ) : RoomPopupContent, LiveRoomItem {
        // Mutable and left out of equals and hashCode, so attaching a payload never changes how
        // two bursts compare.
        override var payload: Any? = null
        override val score: Int?
            get() = burstShowRule
        override val title: String?
            get() = burstPassword
        // A missing burstUrl becomes the empty string, so the contract's url is never null.
        override val url: String
            get() = burstUrl ?: ""
        // Only an exact 1 counts as active; null, 0 or any other number yields false.
        override val isActive: Boolean
            get() = (_isSupportTouch == 1)
        override val coverUrl: String?
            get() = burstPicUrl
        override val subtitle: String?
            get() = webParam
        // A missing burstVersion reads as 0.
        override val version: Int
            get() = burstVersion ?: 0
        // The burst id keys the cached animation of this popup.
        override val key: String?
            get() = burstId?.toString()

        // Prints the burst field names but reads several values through the renaming getters,
        // which return those same fields.
        override fun toString(): String {
            return "Burst(type=$type, burstId=$burstId, burstVersion=$burstVersion, burstUrl=$burstUrl, burstPicUrl=$coverUrl, burstPassword=$title, burstShowRule=$score, _isSupportTouch=$_isSupportTouch, webParam=$subtitle)"
        }

        // Compares the nine constructor fields, four of them via their getters, and ignores
        // payload; hashCode combines the same nine, so equal bursts always hash alike.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BurstPopup) return false

            if (type != other.type) return false
            if (burstId != other.burstId) return false
            if (burstVersion != other.burstVersion) return false
            if (burstUrl != other.burstUrl) return false
            if (coverUrl != other.coverUrl) return false
            if (title != other.title) return false
            if (score != other.score) return false
            if (_isSupportTouch != other._isSupportTouch) return false
            if (subtitle != other.subtitle) return false

            return true
        }

        // A 31-multiplier fold where a null field contributes 0, so a burst with every field null
        // hashes to 0; the Int arithmetic wraps on overflow.
        override fun hashCode(): Int {
            var result = type?.hashCode() ?: 0
            result = 31 * result + (burstId?.hashCode() ?: 0)
            result = 31 * result + (burstVersion?.hashCode() ?: 0)
            result = 31 * result + (burstUrl?.hashCode() ?: 0)
            result = 31 * result + (coverUrl?.hashCode() ?: 0)
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + (score?.hashCode() ?: 0)
            result = 31 * result + (_isSupportTouch?.hashCode() ?: 0)
            result = 31 * result + (subtitle?.hashCode() ?: 0)
            return result
        }

    }


    /**
     * As a data class, equality and hashCode come from the seven constructor fields. The keys are
     * not in field order: bubbleType is g, bubbleTouchAnime is f and bubbleTouchSND is e.
     */
    data class LuckyBubble(

        @SerializedName("a")
        val bubbleId: Int? = null,

        @SerializedName("g")
        val bubbleType: Int? = null,

        @SerializedName("b")
        val bubbleShowTime: Float? = null,

        @SerializedName("c")
        val bubbleShowAnime: Int? = null,

        @SerializedName("d")
        val bubbleShowSND: Int? = null,

        @SerializedName("f")
        val bubbleTouchAnime: Int? = null,

        @SerializedName("e")
        val bubbleTouchSND: Int? = null,

        ) : RoomPopupContent, RoomConfig {
        /**
         * The RoomConfig members are plain renames of the bubble fields in constructor order, with
         * no defaults or conversion, so a null bubble field surfaces as null through the contract.
         */
        override val weight: Int?
            get() = bubbleId
        override val code: Int?
            get() = bubbleType
        override val rate: Float?
            get() = bubbleShowTime

        override val bonus: Int?
            get() = bubbleShowAnime

        override val limit: Int?
            get() = bubbleShowSND

        /**
         * maxLevel carries the touch animation and minLevel the touch sound, whatever their names
         * suggest.
         */
        override val maxLevel: Int?
            get() = bubbleTouchAnime

        override val minLevel: Int?
            get() = bubbleTouchSND
    }

    /**
     * Room decorate bg
     * @property bgId Bg id
     * @property url URL
     * @property maskAlpha Mask alpha
     * @constructor Create Room decorate bg
     */
    data class RoomDecorateBg(
        /**
         * 背景图ID
         */
        @SerializedName("bgId")
        val bgId: Int = 0,
        /**
         * 背景图地址
         */
        @SerializedName("url")
        val url: String = "",
        /**
         * 蒙版透明度
         */
        @SerializedName("maskAlpha")
        val maskAlpha: Int = 0,
    ) : RoomPopupContent


    /**
     * giftMsg implements the GiftMsgHolder property directly from the serialized field.
     */
    data class Gift(
        @SerializedName("isTryGift")
        val isTryGift: Int? = null,
        @SerializedName("giftMsg")
        override val giftMsg: GiftMsg? = null,
    ) : RoomPopupContent, GiftMsgHolder


    /**
     * Level up popup
     * @property type Type
     * @property lvIntro Lv intro
     * @property lvIconUrl Lv icon url
     * @constructor Create Level up popup
     */
    data class LiveRoomLevelUp(
        @SerializedName("type")
        val type: Int = 0,
        @SerializedName("a")
        val lvIntro: String = "",
        @SerializedName("b")
        val lvIconUrl: String = ""
    ) : RoomPopupContent, CarItem {}
}
