/*
 * Holds one live room's state as Gson parses it from a response that uses short JSON keys, plus a
 * few fields the client fills in itself. It also serves several shared interfaces by mapping their
 * members onto its own fields. Most on/off values arrive as nullable ints and count as true only
 * when they equal 1, so null, 0 or 2 all read as off. The object records when it was built, so the
 * online countdown can subtract the time that has passed on the device since the server sent its
 * figures.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.AccessLevel
import com.app.hero.model.BaseResponse
import com.app.hero.model.CurrencyType
import com.app.hero.model.FeatureFlags
import com.app.hero.model.GiftType
import com.app.hero.model.Labeled
import com.app.hero.model.RegionType
import com.app.hero.model.RoomIdHolder
import com.app.hero.model.Reward
import com.app.hero.model.RoomTheme
import com.app.hero.model.RoomType
import com.app.hero.model.RoomTyped
import com.app.hero.model.UrlResolver
import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit

data class LiveInfo(
    /** 你要找的那个房间的ID号  */
    @SerializedName("id")
    override val roomId: Int = 0,
    /** 用户的房间名称  */
    @SerializedName("b")
    val _roomName: String = "",
    @SerializedName("d")
    val _roomIcon: String = "",
    /** 房间所在用户的ID  */
    @SerializedName("a")
    val creatorUserId: String = "",
    /** 房间所在用户的名字  */
    @SerializedName("c")
    val creatorUserName: String = "",
    @SerializedName("l")
    val wsUrl: String = "",
    @SerializedName("u")
    val userName: String = "",
    @SerializedName("userLevel")
    val userLevel: Int = 1,
    @SerializedName("userGender")
    val userGender: Int = 0,
    @SerializedName("ud")
    val systemMsg: String? = null,
    @SerializedName("lv")
    val levelVersion: Int = 0,
    @SerializedName("headDress")
    val decor: String? = null,
    @SerializedName("headDressUrl")
    override val decorData: String? = null,
    @SerializedName("headDressType")
    override val decorType: Int = 0,
    @SerializedName("showRule")
    val _showRule: Int? = null,
    val ruleVersion: String? = null,
    @SerializedName("community_rule_time")
    val ruleTime: Int = 0,
    /** 当前房间的所有房管  */
    @SerializedName("a1")
    val managers: List<LiveUserInfo> = emptyList(),
    @SerializedName("myf")
    val _favorite: Int? = null,
    @SerializedName("time")
    val time: Int = 0,
    @SerializedName("ch")
    val supportChorus: Int? = null,
    @SerializedName("mh")
    val chorusMaxCount: Byte = 0,
    /** 1为锁定  */
    @SerializedName("s")
    val lock: Int = 0,
    /** 房间密码  */
    @SerializedName("g")
    val roomPassword: String = "",
    @SerializedName("i")
    val pay: Int = 0,
    @SerializedName("j")
    override val payType: CurrencyType = CurrencyType.Diamond,
    @SerializedName("k")
    override val payPrice: Long = 0,
    @SerializedName("h")
    val vipType: Int = 0,
    val ytSing: Int? = null,
    val youtubeSingAlert: String? = null,
    val maxSingClientTimeOut: Int? = null,
    @SerializedName("luckyStar")
    val luckyStarCheck: String? = null,
    val curRoomExp: Long = 0,
    val nextRoomExp: Long = 0,
    @SerializedName("aa")
    val curRoomLevel: Int = 1,
    @SerializedName("af")
    val giftMsg: String? = null,
    /** 房间类型  */
    @SerializedName("aj")
    val roomType: RoomType = RoomType.Normal,
    val tipDiamond: Int = 10000,
    /** The user's points in this room, shown by the gift panel's points popup. */
    val integral: Int = 0,
    val maxPayTripStr: String? = null,
    @SerializedName("aq")
    val honorDuration: Long? = null,
    @SerializedName("ar")
    val _isHonor: Int? = null,
    val menuiocn: String? = null,
    val menuitem: List<RoomMenuItem>? = null,
    @SerializedName("y")
    val rankUrl: String = "",
    @SerializedName("al")
    val familyIdentity: Int = 0,
    @SerializedName("am")
    val familyId: String? = null,
    @SerializedName("an")
    val familyName: String = "",
    @SerializedName("ao")
    val familyIcon: String = "",
    @SerializedName("e")
    val _roomAnnouncement: String? = null,
    @SerializedName("ap")
    val familyAnnouncement: String? = null,
    @SerializedName("ak")
    val addSongAuth: AccessLevel = AccessLevel.All,
    val giftPackTitle: String? = null,
    @SerializedName("at")
    val _isSetServer: Int? = null,
    @SerializedName("as")
    val serverType: RegionType = RegionType.ChineseMainland,
    val isM: Int? = null,
    val hostMic: Int? = null,
    @SerializedName("outM")
    val lmExpiredTime: Int = 0,
    @SerializedName("eh")
    val carMsgFormat: String? = null,
    @SerializedName("car")
    val carInfo: RemoteCarInfo? = null,
    @SerializedName("uci")
    val userCarId: String? = null,
    @SerializedName("carv")
    val carSpTime: Long = 0,
    @SerializedName("cart")
    val carCurrTime: Long = 0,
    val effectFileUrl: String? = null,
    val effectFileVersion: Int? = null,
    override val dynamicImgUrl: String? = null,
    override val figureImgUrl: String? = null,
    override val dynamicImgType: Int? = null,
    @SerializedName("showTYpe")
    override val showType: Int? = null,
    @SerializedName("fs")
    override val figureShow: List<FigureShow>? = null,
    @SerializedName("fb")
    override val figureBackground: List<FigureBackground>? = null,
    val shareTip: String? = null,
    @SerializedName("q")
    val shareRoomContent: String? = null,
    @SerializedName("room_animation")
    val aniSwitch: RoomAniSwitch = RoomAniSwitch(),
    @SerializedName("ad_wait_time")
    val adWaitTime: Int = -1,
    val heartbeatTime: Float = 10f,
    @SerializedName("KStartBufTime")
    val startBufTime: Float = 0.5f,
    @SerializedName("room_decorate")
    val roomDecorate: RoomDecorate? = null,
    @SerializedName("ai")
    val addSongLen: Float = 0f,
    val uInfoCacheDur: Int = 600,
    @SerializedName("g1")
    val showOnlineReward: Int? = null,
    /** 当前在线时间，单位是秒  */
    @SerializedName("g2")
    val curOnlineTime: Int = 0,
    /** 目标在线时间，单位是秒  */
    @SerializedName("g3")
    val targetOnlineTime: Int = 0,
    @SerializedName("g4")
    val onlineRewardUrl: String? = null,
    val isUploadHonourUser: Int = 1,
    @SerializedName("fy")
    val msgRightCode: Int = 0,
    @SerializedName("fy_m")
    val msgRightCodeTrip: String? = null,
    @SerializedName("m")
    val _challenge: Int = 0,
    @SerializedName("n")
    val challengeTime: Int = 0,
    @SerializedName("p")
    val challengeValue: Int = 0,
    @SerializedName("t")
    val challengeType: GiftType = GiftType.GiftPercent,
    /** 活动版本号  */
    val showActivityVersion: String? = null,
    val utl: String? = null,
    val fwl: Int? = null,
    val fws: Int? = null,
    val fwr: Int? = null,
    @SerializedName("ci")
    val _checkBeginSingSong: Int? = null,
    @SerializedName("dsv")
    val _dsv: Int? = null,
    val ohr: Int? = null,
    @SerializedName("isLeadSinger")
    val superPublicGuidePlay: Int? = 1,
    /** Set from the owner's room settings (LiveEvent.UpdateRoomInfo), not sent by the server. */
    val backgroundUrl: String = "",
    val themeUrl: String? = null,
    val themePreviewUrl: String? = null,
    val roomTheme: RoomTheme = RoomTheme.Default,
    val chatEnabled: Int = 1,
    /** The gift effect the room shows once; cleared when its page is on screen (LiveEvent.Exit). */
    val giftEffect: String? = null,
) : BaseResponse(), RoomIdHolder, Labeled, Reward,
    LiveInfoSource, FeatureFlags,RoomSource  {
    /** 用 menuiocn 解析每个菜单项的图标地址 */
    val menuItems: List<RoomMenuItem>
        get() = menuitem?.map {
            // Each read builds a new list, copying every item with its icon resolved against
            // menuiocn. A null menuitem gives an empty list, not null.
            it.copy(icon = UrlResolver.resolveUrl(menuiocn, it.icon))
        } ?: emptyList()

    // Both conditions must hold: the inherited default and supportChorus == 1. A null
    // supportChorus turns chorus off even when the default allows it.
    override val isChorusSupported: Boolean
        get() = super<FeatureFlags>.isChorusSupported && supportChorus == 1

    // Needs a room type whose private flag is set and hostMic == 1, so hostMic has no effect in
    // other room types.
    override val isHostMic: Boolean
        get() = roomType.isPrivateFlag && hostMic == 1

    // This is an OR with the inherited default, so the server can switch the mic on with isM == 1
    // but can never switch it off.
    override val isMicOn: Boolean
        get() = isM == 1 || super<FeatureFlags>.isMicOn

    // Like isMicOn, ytSing == 1 can only enable the feature; any other value falls back to the
    // inherited default.
    override val isYtSingOn: Boolean
        get() = ytSing == 1 || super<FeatureFlags>.isYtSingOn

    // This is a body property rather than a constructor parameter, so Gson fills it by reflection
    // from key "o". The data class's equals, hashCode, copy and toString ignore it.
    @SerializedName("o")
    override val code: Int = 0

    // errorMessage can be null if the JSON holds an explicit null; this maps that case to an empty
    // string.
    override val message: String
        get() = errorMessage ?: ""
    // From here down to timestamp, each interface member returns an existing field under another
    // name with no conversion. For example, defaultHeight reads dynamicImgType and status reads
    // decorType.
    override val defaultHeight: Int?
        get() = dynamicImgType
    override val status: Int?
        get() = decorType
    override val name3: String?
        get() = decor
    override val defaultWidth: Int?
        get() = showType
    override val defaultName: String?
        get() = dynamicImgUrl
    override val defaultLink: String?
        get() = figureImgUrl
    override val entries: List<FigureBackground>?
        get() = figureBackground
    override val slots: List<FigureShow>?
        get() = figureShow
    // roomModel, seatCount and audienceCount return the challenge type, time and value. level and
    // timestamp return pay and payPrice.
    override val roomModel: GiftType
        get() = challengeType
    override val seatCount: Int
        get() = challengeTime
    override val audienceCount: Int
        get() = challengeValue
    override val currency: CurrencyType
        get() = payType
    override val level: Int?
        get() = pay
    override val timestamp: Long
        get() = payPrice

    // Set when the constructor runs, so it holds the parse time. copy() also runs the constructor,
    // which means a copy starts a fresh timestamp and restarts the local elapsed time used by
    // getRemainingOnlineSeconds.
    private val createdAt = System.currentTimeMillis() // 追踪创建时间戳

    // Read from the "error" key. The default "" is replaced whenever the key is present.
    @SerializedName("error")
    private val errorMessage: String? = ""

    fun hasManager(usrId: String): Boolean {
        // Does a linear scan using exact string equality on userId. An empty managers list always
        // gives false.
        return managers.any { it.userId == usrId }
    }

    val isFamilyRoom: Boolean
        get() = roomType == RoomType.Family

    val isFavorite: Boolean
        get() = _favorite == 1

    fun getIsFirstWinLevelOn(): Boolean {
        // Only fwl == 1 counts; null or any other value returns false.
        return this.fwl == 1
    }

    val isHonor: Boolean
        get() = _isHonor == 1

    // Only lock == 1 means locked; every other value, including the default 0, reads as unlocked.
    fun isLocked(): Boolean {
        return lock == 1
    }

    val isPrivateRoom: Boolean
        get() = roomType == RoomType.Private

    val isFirstWinRewardOn: Boolean
        get() = this.fwr == 1


    fun getIsFirstWinSpeedOn(): Boolean {
        // Same rule as the other first-win checks: fws must be exactly 1.
        return this.fws == 1
    }

    fun isHasVip(): Boolean {
        // Any non-zero vipType counts, including negative values.
        return vipType != 0
    }

    override fun buildDecorateKey(): RoomTyped {
      // The key pairs roomId with familyId, which is null for rooms the server sends without a
      // family.
      return  RoomTyped.Room(roomId, familyId)
    }

    val decorateEffectCount: Int
        get() = roomDecorate?.stageBgId ?: 0
    val decorateEffectId: Int
        get() = roomDecorate?.hostMicStageBgId ?: 0

    val isUtlEnabled: Boolean
        get() = "1" == utl

    /** 计算在线倒计时剩余秒数 */
    fun getRemainingOnlineSeconds(): Long {
        // Measures the wall-clock time since this object was built, to account for time passed on
        // the device after the server reported curOnlineTime.
        val elapsedMs = System.currentTimeMillis() - createdAt
        // toSeconds truncates, so 1999 ms counts as 1 second.
        val localElapsedSec = TimeUnit.MILLISECONDS.toSeconds(elapsedMs)
        // Example: target 600, current 100 and 30 local seconds give 470. The Int fields widen to
        // Long here. The result goes negative once the target has passed, because nothing clamps
        // it.
        val remaining = targetOnlineTime - curOnlineTime - localElapsedSec
        return remaining
    }

    val isShowOnlineReward: Boolean
        get() = showOnlineReward == 1

    /** 房间或家族公告  */
    val announcement: String?
        get() = if (this.isFamilyRoom) this.familyAnnouncement else this._roomAnnouncement

    /** 房间或家族图标  */
    val icon: String?
        get() = if (this.isFamilyRoom) this.familyIcon else this._roomIcon

    /** 房间或家族名称  */
    val name: String?
        get() = if (this.isFamilyRoom) this.familyName else this._roomName

    val isAllowed: Boolean
        get() = false

    // Only _showRule == 1 shows the rule; a null value hides it.
    val isShowRule: Boolean
        get() = _showRule == 1

    override val isOhrOn: Boolean
        get() = ohr == 1

    // isUploadHonourUser defaults to 1, so this is true when the key is missing.
    val isHonourUploadUser: Boolean
        get() = isUploadHonourUser == 1

    override val hasChallenge: Boolean
        get() = _challenge != 0

    val isCheckBeginSing: Boolean
        get() = _checkBeginSingSong == 1

    val isDsv: Boolean
        get() = _dsv == 1

    override val isNormalRoom: Boolean
        get() = roomType.isNormalFlag

    // Reads the room type's family flag, not a separate default setting.
    override val isDefaultRoom: Boolean
        get() = roomType.isFamilyFlag

    // Only _isSetServer == 1 counts; a missing key leaves it null, which reads as false.
    override val isServerSet: Boolean
        get() = this._isSetServer == 1

}
