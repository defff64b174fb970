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
    PRIORITY("-1000"),

    // Room notices that the live room dispatches by name. Their server codes are not known here,
    // so each stands under its own name and no numeric code matches it; they come last to keep
    // the stored ordinals of the others.
    FANS_JOINED("fans_joined"),
    FOLLOW_ROOM("follow_room"),
    ROOM_STATE("room_state"),
    RICH("rich"),
    ANCHOR_LEVEL_UP("anchor_level_up"),
    REWARD("reward"),
    JSON("json");
}
