package com.app.hero.ui.page.live.utils

/**
 * The live-room SDK as the room's view models receive it (OkeLiveSdk.get / initialize): the whole
 * LiveSdk surface.
 */
interface LiveRoomApi2 : LiveSdk
