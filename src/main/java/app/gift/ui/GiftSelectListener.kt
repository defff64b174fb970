package app.gift.ui

import app.model3.GiftItem

/** What the gift list reports to its panel: picks, section changes and scrolling. */
interface GiftSelectListener {
    /** [x] is the cell's centre on screen; [reClick] is a second tap on the picked gift. */
    fun onGiftSelected(gift: GiftItem, x: Int, reClick: Boolean, isAllowedSendGift: Boolean)

    fun onSectionChanged(section: Int)

    fun onScrollStateChanged(newState: Int)

    /** Whether the gift may be bought and sent from the section with this index. */
    fun canSendGift(giftId: String, sectionIndex: Int): Boolean
}
