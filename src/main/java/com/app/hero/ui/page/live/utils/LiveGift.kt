package com.app.hero.ui.page.live.utils

/** The gift and car fields that a room message carries (LiveMessage fills them from JSON). */
interface LiveGift {
    val giftId: Int?
    val giftName: String?
    val giftCount: Int?
    val giftTime: Int?
    val giftBuyType: Int?
    val giftUrl: String?
    val giftAnimId: Int?
    val giftAnimType: Int?
    val giftAnimVersion: Int?
    val giftAnimDataUrl: String?
    val giftAnimHaveLight: Int?
    val giftSoundUrl: String?
    val giftSoundVersion: Int?
    val giftWidth: Int?
    val giftHeight: Int?
    val giftFrame: String?
    val carUrl: String?
    val carName: String?
    val carId: String?
    val drivingCarId: String?
    val popupContent: RoomPopupContent?
}
