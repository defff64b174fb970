/*
 * Holds one live song's connection state in a single MutableStateFlow of LmState, exposed
 * read-only by observeState. The constructor derives the current user's starting role and visible
 * requests; each other method rewrites the state through update, changing user lists, role,
 * new-request counter or mute map, and two of them then notify the LiveRoomCallback.
 */
package com.app.hero.ui.page.live.utils

import app.core.CurrentUser
import app.core.isSelf
import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import com.app.hero.model.containsUid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import logging.AppLogger

class LiveSongRoom(
    lmSong: LiveSong,
    lmMaxCount: Int,
    lmOn: Boolean,
    _lmUser: List<ExtendedSong>,
    _lmRequestUser: List<ExtendedSong>,
    private val messageManager: LiveRoomCallback,
) : LiveRoomSession {
    private val song = lmSong
    private val mutableState: MutableStateFlow<LmState>
    private val stateFlow: StateFlow<LmState>

    init {
        val currentUserId = CurrentUser.userIdLong
        // Only the song's owner keeps every request; anyone else keeps just their own.
        val requestUser = if (isSelf(song)) {
            _lmRequestUser
        } else {
            _lmRequestUser.filter { isSelf(it) }
        }

        // Checks run in order, so the owner is Initiator even if also listed as a user, and a
        // listed user outranks a pending request.
        val initialRole = when {
            isSelf(song) -> ConnectRole.Initiator
            _lmUser.containsUid(currentUserId) -> ConnectRole.Participator
            requestUser.containsUid(currentUserId) -> ConnectRole.Requester
            else -> ConnectRole.None
        }

        val init = LmState(
            lmSong = song,
            lmMaxCount = lmMaxCount,
            lmOn = lmOn,
            lmRole = initialRole,
            lmUser = _lmUser,
            lmRequestUser = requestUser
        )
        mutableState = MutableStateFlow(init)
        stateFlow = mutableState.asStateFlow()
    }

    override fun observeState() = stateFlow

    override fun addUser(user: ExtendedSong) {
        mutableState.update {
            val newUser = it.lmUser.map { u ->
                if (u.userId == user.userId) user else u
            }

            val newRequestUser = it.lmRequestUser.map { u ->
                if (u.userId == user.userId) user else u
            }

            // Bumping lmKey makes the new state unequal to the old one, so the StateFlow, which
            // skips equal values, still emits when the replacement user equals the entry it
            // replaces.
            it.copy(lmUser = newUser, lmRequestUser = newRequestUser, lmKey = it.lmKey + 1)
        }
    }

    override fun handleMessage(msg: LiveMessage) {
        // Messages whose sender id is not a number, or whose content yields no mute flag, are
        // dropped without changing state.
        val uid = msg.sendUserId?.toLongOrNull() ?: return
        val mute = MuteStateMapper.parseMute(msg.content) ?: return
        AppLogger.e("onLmMute $uid $mute")
        mutableState.update {
            // Only muted users are stored: muting uid 5 adds 5 to true, unmuting removes the key,
            // so {5=true} becomes empty.
            val mute = if (mute) it.lmMute + (uid to true) else it.lmMute - uid
            it.copy(lmMute = mute)
        }
    }

    override fun updateLmStatus(iid: Long, lmOn: Boolean) {
        // Status for another song, matched on its timestamp, is ignored; a new status also clears
        // every per-user mute.
        if (iid != song.timestamp) return
        mutableState.update {
            it.copy(lmOn = lmOn, lmMute = emptyMap())
        }
    }

    override fun start() {
        mutableState.update {
            it.copy(lmNewRequest = 0)
        }
    }

    override fun removeLmUser(user: ExtendedSong) {
        mutableState.update {
            // Moves the user from requests into lmUser; the current user turns Participator, and
            // the new-request count drops by one but never below zero.
            val requestUser = if (it.lmRole.isInitiator()) {
                it.lmRequestUser - user
            } else if (isSelf(user)) {
                emptyList()
            } else {
                it.lmRequestUser
            }
            val role = if (isSelf(user)) ConnectRole.Participator else it.lmRole
            it.copy(
                lmRole = role,
                lmUser = it.lmUser + user,
                lmRequestUser = requestUser,
                lmNewRequest = (it.lmNewRequest - 1).coerceAtLeast(0)
            )
        }
        // The callback runs after update, not inside it, because update may rerun its lambda when
        // another writer changes the state concurrently.
        messageManager.onUserJoined(user)
    }

    override fun addRequestUser(user: ExtendedSong) {
        mutableState.update {
            // The initiator appends every request; anyone else keeps only their own request,
            // matching the filtering done at construction.
            val list = if (it.lmRole.isInitiator()) {
                it.lmRequestUser + user
            } else if (isSelf(user)) {
                listOf(user)
            } else {
                it.lmRequestUser
            }
            val role = if (isSelf(user)) ConnectRole.Requester else it.lmRole
            it.copy(
                lmRole = role,
                lmRequestUser = list,
                lmNewRequest = it.lmNewRequest + 1
            )
        }
        messageManager.onSongRequested(song, user)
    }

    override fun setMute(mute: Boolean) {
        mutableState.update {
            it.copy(lmMute = emptyMap(), lmAllMute = mute)
        }
    }

    override fun removeRequestUser(user: ExtendedSong) {
        mutableState.update {
            val requestUser = if (it.lmRole.isInitiator()) {
                it.lmRequestUser - user
            } else if (isSelf(user)) {
                emptyList()
            } else {
                it.lmRequestUser
            }
            // Drops the user from both lists; when it is the current user, their role resets to
            // None.
            val role = if (isSelf(user)) ConnectRole.None else it.lmRole
            it.copy(
                lmRole = role,
                lmUser = it.lmUser - user,
                lmRequestUser = requestUser,
                lmNewRequest = (it.lmNewRequest - 1).coerceAtLeast(0)
            )
        }
    }

    override fun release() {

    }
}
