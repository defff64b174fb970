package com.app.hero.ui.page.live.utils

import account.AccountSession
import com.welrafen.okelive.OkeLive
import im.ImClient

/**
 * Runs the compere's turn of a room: made when the user's own song is a compere song (one with no
 * audio file), it holds the room, the chat client, the account and the engine for that turn.
 */
class CompereController(
    val roomId: Int,
    private val imClient: ImClient,
    private val accountSession: AccountSession,
    private val okeLive: OkeLive,
    private val config: CompereConfig,
)

/** Builds the controller of a compere's turn in [roomId]. */
fun createCompereController(
    roomId: Int,
    imClient: ImClient,
    accountSession: AccountSession,
    okeLive: OkeLive,
    config: CompereConfig,
): CompereController = CompereController(roomId, imClient, accountSession, okeLive, config)
