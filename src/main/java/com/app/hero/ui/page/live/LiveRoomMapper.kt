/*
 * Converts live-room data between the page's own models and the gift, song, car and room-detail
 * objects of other packages, plus a LiveRoomEntity for storage. Each mapper is an extension
 * function that builds a new target with apply or copy and fills it field by field. applyEntity
 * reads back what toEntity stores, toSongInfo delegates to toRoomSongInfo for RoomSong inputs, and
 * toAnimationItem looks up animation resources through LiveResourceManager. The DataCacheUtil
 * extensions turn URLs into cache file names and fixed folder names into resolved paths.
 */
package com.app.hero.ui.page.live

import app.util2.CacheKeys.AccountInfo
import app.util2.DataCacheUtil
import app.model2.CarInfo
import app.carconfig.CarEvent
import com.app.hero.model.FirCar
import com.app.hero.model.LiveSong
import com.app.hero.model.ParticleCar
import com.app.hero.model.StringListHolder
import com.app.hero.model.SVGACar
import com.app.hero.model.toJsonObjectOrNull
import com.app.hero.ui.page.live.utils.LiveGift
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.RoomConfig
import com.app.hero.ui.page.live.utils.RoomSong
import app.core.CurrentUser
import app.entity.LiveRoomEntity
import app.gift.GiftInfo
import kotlin.math.roundToInt
import app.gift2.RoomDetail
import app.gift2.UserInfo2
import app.gift2.ListingInfo
import app.gift2.SongInfo2
import app.gift2.SongList
import app.gift3.BubbleManager
import app.gift2.GiftMessage
import app.gift3.LiveResourceManager
import app.crypto.boolToInt
import app.model3.GiftItem

/**
 * 直播房间数据映射器
 */
object LiveRoomMapper {

    /**
     * 将 [LiveRoomEntity] 的字段补充到 [LiveInfo] 对象中；
     * 实体没有背景时，房间装饰置空。
     */
    fun LiveInfo.applyEntity(entity: LiveRoomEntity): LiveInfo = copy(
        roomId = entity.roomId,
        _roomName = entity.roomName,
        _roomIcon = entity.roomIcon,
        familyName = entity.roomName,
        familyIcon = entity.roomIcon,
        roomDecorate = entity.roomBackground?.let {
            // A missing alpha becomes 0, so a background "x" with a null alpha gives
            // RoomDecorateBg("x", 0).
            val roomBg = RoomDecorateBg(url = it, alpha = entity.roomBackgroundAlpha ?: 0)
            // An existing decoration keeps its stage and host ids and only swaps the background;
            // without one, a new RoomDecorate carries only the background.
            this.roomDecorate?.copy(roomBg = roomBg) ?: RoomDecorate(roomBg = roomBg)
        },
    )

    /**
     * 将 [CarEvent] 映射为 [Pair]<ListingInfo?, CarInfo?>
     */
    fun CarEvent.toSongPair(): Pair<ListingInfo?, CarInfo?> {
        // When item() is null, no listing is built, and carId and vipInfo on the car info below
        // stay null.
        val nItem = item()
        val song = nItem?.let {
            ListingInfo().apply {
                keyword = it.name
                // This when has no else branch, so it compiles only while these three types cover
                // everything item() can return; a new car type needs its own page number here.
                page = when (it) {
                    is ParticleCar -> 1
                    is FirCar -> 2
                    is SVGACar -> 3
                }
                // StringListHolder is checked first, so an SVGACar that is also a holder gets tags
                // and never name. ArrayList makes a separate mutable list.
                if (it is StringListHolder) {
                    tags = ArrayList(it.strings)
                } else if (it is SVGACar) {
                    name = it.data
                }
            }
        }

        // The car info depends only on title(), so it can exist without a listing, and a listing
        // can exist without it.
        val info = title()?.let { t ->
            CarInfo().apply {
                setLvUrl(t.titleAnimUrl)
                name = t.title
                level = 1
                userIconUrl = t.userAvatar
                userName = t.userName
                // carId reuses the car item's name through keyword, and vipInfo holds the same
                // ListingInfo instance that is returned as the first element.
                carId = song?.keyword
                vipInfo = song
            }
        }

        // Either element of the pair can be null.
        return song to info
    }

    /**
     * LiveGift → GiftMessage
     */
    fun LiveGift.toSongItem(): GiftMessage = GiftMessage().apply {
        giftId = this@toSongItem.giftId?.toString()
        // A missing count falls back to "1", but a missing id leaves giftId null.
        giftCount = this@toSongItem.giftCount?.toString() ?: "1"
        giftTime = this@toSongItem.giftTime.toString()
        // A missing animation type, id or version, or a missing width or height, becomes 0.
        giftAnimType = this@toSongItem.giftAnimType ?: 0
        giftAnimId = this@toSongItem.giftAnimId ?: 0
        giftAnimDataUrl = this@toSongItem.giftAnimDataUrl
        giftAnimVersion = this@toSongItem.giftAnimVersion ?: 0
        giftUrl = this@toSongItem.giftUrl
        imageWidth = this@toSongItem.giftWidth ?: 0
        imageHeight = this@toSongItem.giftHeight ?: 0
        giftFrame = this@toSongItem.giftFrame
    }

    /**
     * LiveGift（须为 LiveMessage）→ 带发送者信息的 GiftMessage
     */
    fun LiveGift.toExtendedSongItem(): GiftMessage = GiftMessage().apply {
        // This cast is unchecked and throws ClassCastException when the gift is not also a
        // LiveMessage; use toSongItem for plain gifts.
        val message = this@toExtendedSongItem as LiveMessage
        giftId = this@toExtendedSongItem.giftId?.toString()
        giftCount = this@toExtendedSongItem.giftCount?.toString() ?: "1"
        giftUrl = this@toExtendedSongItem.giftUrl
        giftName = this@toExtendedSongItem.giftName
        sendUserId = message.sendUserId
        sendUserName = message.sendUserName
        sendUserHeadUrl = message.sendUserIcon
        // A null element leaves otherMsgContent null.
        otherMsgContent = message.otherMsgElement?.toJsonObjectOrNull()
    }

    /**
     * GiftInfo → GiftItem, the gift item that the gift animators read (fields as the gift list
     * fills them: host is the id, sourceUrl/index the sound, depth the scale type, path the frame)
     */
    fun GiftInfo.toDetailItem(): GiftItem = GiftItem().apply {
        // The numeric id is stored as text.
        host = this@toDetailItem.id.toString()
        width = this@toDetailItem.giftWidth
        height = this@toDetailItem.giftHeight
        depth = this@toDetailItem.scaleType
        sourceUrl = this@toDetailItem.giftSoundUrl
        index = this@toDetailItem.giftSoundVersion
        path = this@toDetailItem._giftFrame
    }

    /**
     * LiveInfo → RoomAction
     */
    fun LiveInfo.toRoomInfo(): RoomDetail = RoomDetail().apply {
        // The room name and icon each fill two fields: valueText and extra, imageUrl and iconUrl.
        sourceKey = roomId.toString()
        valueText = name
        imageUrl = icon
        tagline = announcement
        columns = roomType.value
        rankUrl = this@toRoomInfo.rankUrl
        extra = name
        iconUrl = icon
        familyIdentity = this@toRoomInfo.familyIdentity
        // Every manager becomes a UserInfo2, and a null status becomes 0.
        subItems = ArrayList(managers.map { member ->
            UserInfo2().apply {
                userId = member.userId
                nickName = member.userName
                iconUrl = member.userAvatar
                headDressUrl = member.name3
                headDressType = member.status ?: 0
            }
        })
        shareTip = this@toRoomInfo.shareTip
        // Both placeholders are replaced in the template; with name "Jazz" and id 42, "Join
        // $room_name$ #$room_id$" becomes "Join Jazz #42". A null name inserts an empty string,
        // and a null template leaves shareContent null.
        shareContent = shareRoomContent?.replace("\$room_name\$", name.orEmpty())?.replace("\$room_id\$", roomId.toString())
        ytSingOn = isYtSingOn
        micOn = isMicOn
        addSongAuth = this@toRoomInfo.addSongAuth.value
        serverSet = isServerSet
        // retryCount receives the server type's value, not a count.
        retryCount = serverType.value
        locked = isLocked()
        category = roomPassword
        honor = isHonor
        // Rounds to the nearest integer, ties upward, so 2.5 becomes 3 and 2.4 becomes 2.
        addSongLen = this@toRoomInfo.addSongLen.roundToInt()
        // These flags are inverted: 1 means the gift or entry (car) animation is switched off.
        giftAnimOff = if (aniSwitch.isGiftOff()) 1 else 0
        entryAnimOff = if (aniSwitch.isCarOff()) 1 else 0
        errorText = userName
        // selfUserId is read from CurrentUser at mapping time, not from LiveInfo.
        selfUserId = CurrentUser.userId
        hostMic = isHostMic
        uploadHonourUser = if (isHonourUploadUser) 1 else 0
        giftMsg = this@toRoomInfo.giftMsg
        weight = msgRightCode
        // A null or empty value leaves the RoomDetail default in place.
        if (!msgRightCodeTrip.isNullOrEmpty()) {
            helpText = msgRightCodeTrip
        }
        youtubeSingAlert = this@toRoomInfo.youtubeSingAlert
        utlEnabled = isUtlEnabled
        effectFileUrl = this@toRoomInfo.effectFileUrl
        // A missing effect file version becomes -1 rather than 0.
        effectFileVersion = this@toRoomInfo.effectFileVersion ?: -1
        chorusEnabled = isChorusSupported
        score = boolToInt(isAllowed)
        level = curRoomLevel
        // Only the value 1 sets leadSinger; 0, 2 or any other value gives false.
        leadSinger = superPublicGuidePlay == 1
    }

    /**
     * LiveSong → SongList
     */
    fun LiveSong.toSongInfo(): SongList = SongList().apply {
        // The common LiveSong fields are always copied; only when the song is also a RoomSong is a
        // full SongInfo2 from toRoomSongInfo attached as queueRef, otherwise queueRef keeps its
        // default.
        timestamp = this@toSongInfo.timestamp
        group = this@toSongInfo.name
        mode = this@toSongInfo.kind
        pageSize = this@toSongInfo.level
        userId = this@toSongInfo.userId
        (this@toSongInfo as? RoomSong)?.let { roomSong ->
            queueRef = roomSong.toRoomSongInfo()
        }
    }

    /**
     * LiveInfo → LiveRoomEntity
     */
    fun LiveInfo.toEntity(): LiveRoomEntity = LiveRoomEntity(
        roomId = roomId,
        roomName = name.orEmpty(),
        roomIcon = icon.orEmpty(),
        roomBackground = roomDecorate?.roomBg?.url,
        roomBackgroundAlpha = roomDecorate?.roomBg?.alpha,
    )

    /**
     * RoomSong → SongInfo2
     */
    fun RoomSong.toRoomSongInfo(): SongInfo2 = SongInfo2().apply {
        songId = this@toRoomSongInfo.name
        songName = this@toRoomSongInfo.avatar
        singer = this@toRoomSongInfo.title2
        sourceType = this@toRoomSongInfo.kind
        liveUserName = this@toRoomSongInfo.userName
        liveUserIcon = this@toRoomSongInfo.userAvatar
        fashionShowImageUrl = this@toRoomSongInfo.name2
        fashionShowBgUrl = this@toRoomSongInfo.description
        // A missing play id becomes 0 and a missing cover flag becomes false.
        fashionShowBgPlayId = this@toRoomSongInfo.count ?: 0
        fashionShowBgIsCoverShow = this@toRoomSongInfo.flagged ?: false
        // Level 5 maps to lyric type 2; every other level passes through unchanged, so 3 stays 3.
        lrcType = if (this@toRoomSongInfo.level == 5) 2 else this@toRoomSongInfo.level
        singType = this@toRoomSongInfo.micType.value
        songFile = this@toRoomSongInfo.song
        liveUserKlv = this@toRoomSongInfo.level2
        singMode = this@toRoomSongInfo.singType.value
        songTime = this@toRoomSongInfo.ratio.toDouble()
        isLmSong = this@toRoomSongInfo.isLmSong ?: 0
        videoIdStr = this@toRoomSongInfo.title
        pitchScore = this@toRoomSongInfo.score
        isBackUpsSong = this@toRoomSongInfo.backupFlag
        // A missing channel type falls back to the stereo track type's value.
        songTrackType = this@toRoomSongInfo.songChannelType ?: SongInfo2.TrackType.SONGITEM_TRACK_TYPE_Stereo.getValue()
        live = this@toRoomSongInfo.live ?: 0
        mvState = this@toRoomSongInfo.songMode ?: 0
        speechP = this@toRoomSongInfo.speechP
        isOrgSongOpen = this@toRoomSongInfo.isOrgSongOpen
        // liveId takes the song's userId, and createTime takes the same timestamp that toSongInfo
        // copies.
        liveId = this@toRoomSongInfo.userId
        createTime = this@toRoomSongInfo.timestamp
    }

    /**
     * RoomConfig → 携带 BubbleInfo 的 GiftMessage
     */
    fun RoomConfig.toAnimationItem(): GiftMessage = GiftMessage().apply {
        // Every message built here gets type 4, and its animation data goes into richAnim.
        type = 4
        richAnim = BubbleManager.BubbleInfo().apply {
            bubbleId = this@toAnimationItem.weight ?: 0
            count = this@toAnimationItem.code ?: 0
            // A missing rate gives a duration of 0.0.
            duration = this@toAnimationItem.rate?.toDouble() ?: 0.0
            // Start and show animations come from the activity table, enter and close from the
            // live table; a null id leaves that slot null, and a lookup can also yield null.
            startInfo = this@toAnimationItem.bonus?.let { resolveEndAnimation(it) }
            enterInfo = this@toAnimationItem.limit?.let { resolveStartAnimation(it) }
            showInfo = this@toAnimationItem.maxLevel?.let { resolveEndAnimation(it) }
            closeInfo = this@toAnimationItem.minLevel?.let { resolveStartAnimation(it) }
        }
    }

    /**
     * Looks the id up in the live item table of the LiveResourceManager singleton.
     */
    private fun resolveStartAnimation(id: Int): LiveResourceManager.ResourceItem? =
        LiveResourceManager.instance.getLiveItem(id)

    /**
     * Looks the id up in the activity item table of the LiveResourceManager singleton.
     */
    private fun resolveEndAnimation(id: Int): LiveResourceManager.ResourceItem? =
        LiveResourceManager.instance.getActivityItem(id)

    /**
     * A null URL yields an empty string; otherwise the result is md5Url of the URL.
     */
    fun DataCacheUtil.resolveUrl(url: String?): String = url?.let { md5Url(it) } ?: ""

    /**
     * Passes the account's default base folder through resolvePath.
     */
    fun DataCacheUtil.getDefaultBasePath(): String = resolvePath(AccountInfo.defaultBasePath())

    /**
     * Same result as resolveUrl: md5Url of the URL, or an empty string for null.
     */
    fun DataCacheUtil.resolveAssetUrl(url: String?): String = url?.let { md5Url(it) } ?: ""

    /**
     * Fixed folder for car animations, passed through resolvePath.
     */
    fun DataCacheUtil.getCarAnimationPath(): String = resolvePath("/car_animation")

    /**
     * Same result as resolveUrl.
     */
    fun DataCacheUtil.resolveFileUrl(url: String?): String = url?.let { md5Url(it) } ?: ""

    /**
     * Fixed folder for gift icons, passed through resolvePath.
     */
    fun DataCacheUtil.getGiftIconPath(): String = resolvePath("/gift_icon")

    /**
     * Unlike the md5Url resolvers, this keeps the file name taken from the URL, or an empty string
     * for null.
     */
    fun DataCacheUtil.resolveLocalUrl(url: String?): String = url?.let { getFileNameFromUrl(it) } ?: ""

    /**
     * Passes the account's secondary base folder through resolvePath.
     */
    fun DataCacheUtil.getSecondaryBasePath(): String = resolvePath(AccountInfo.secondaryBasePath())

    /**
     * Same result as resolveUrl.
     */
    fun DataCacheUtil.resolveRemoteUrl(url: String?): String = url?.let { md5Url(it) } ?: ""

    /**
     * Fixed folder for title animations, passed through resolvePath.
     */
    fun DataCacheUtil.getTitleAnimationPath(): String = resolvePath("/title_anim")

}
