package com.app.hero.model

/**
 * Codes are strings, some negative, and they are not listed in numeric order.
 */
enum class MessageType private constructor(val value: String) {
    UNKNOWN("-10000"),
    SYSTEM("0"),
    TEXT("1"),
    GIFT("2"),
    CAR("5"),
    PRIVATE_CHAT("4"),
    LOTTERY_RESULT("9"),
    MUTE("10"),
    LEVEL_UP("-2"),
    PLAY_STATUS("10000"),
    CAR_TITLE_IOS("12"),
    CAR_TITLE("13"),
    ROOM_DECORATE_BG("17"),
    LOTTERY("15"),
    PRIORITY("-1000");
}
