package com.app.hero.ui.page.live.utils

import app.core.CurrentUser
import account.isSelf
import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import com.app.hero.model.containsUid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import logging.AppLogger

/**
 * Holds the mic-link state of one song's room in a single StateFlow, and every change goes through
 * update so that concurrent calls do not lose each other's edits.
 */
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
        val currentUserId = CurrentUser.Instance.userId
        // Only the song's owner keeps every request; anyone else keeps just their own.
        val requestUser = if (isSelf(song)) {
            _lmRequestUser
        } else {
            _lmRequestUser.filter { isSelf(it) }
        }

        // Role priority is owner, then connected user, then pending requester. A non-owner's
        // request list holds only their own entries, so only they can match as Requester.
        val initialRole = when {
            isSelf(song) -> ConnectRole.Initiator
            _lmUser.containsUid(currentUserId) -> ConnectRole.Participator
            requestUser.containsUid(currentUserId) -> ConnectRole.Requester
            else -> ConnectRole.None
        }

        val init = LmState(
            song = song,
            status = lmMaxCount,
            on = lmOn,
            role = initialRole,
            user = _lmUser,
            requestUser = requestUser
        )
        mutableState = MutableStateFlow(init)
        stateFlow = mutableState.asStateFlow()
    }

    override fun observeState() = stateFlow

    override fun addUser(user: ExtendedSong) {
        mutableState.update {
            val newUser = it.user.map { u ->
                if (u.userId == user.userId) user else u
            }

            val newRequestUser = it.requestUser.map { u ->
                if (u.userId == user.userId) user else u
            }

            // key grows on every call, even when no entry matched the userId.
            it.copy(user = newUser, requestUser = newRequestUser, key = it.key + 1)
        }
    }

    override fun handleMessage(msg: LiveMessage) {
        // Messages with no numeric loginId or no parseable mute state are dropped.
        val uid = msg.loginId?.toLongOrNull() ?: return
        val mute = MuteStateMapper.parseMute(msg.muteState) ?: return
        AppLogger.e("onLmMute $uid $mute")
        mutableState.update {
            // The map holds only muted uids, so unmuting removes the entry rather than storing
            // false.
            val mute = if (mute) it.mute + (uid to true) else it.mute - uid
            it.copy(mute = mute)
        }
    }

    override fun updateLmStatus(iid: Long, lmOn: Boolean) {
        // Updates for another song are ignored. A status change clears the per-user mute flags.
        if (iid != song.timestamp) return
        mutableState.update {
            it.copy(on = lmOn, mute = emptyMap())
        }
    }

    override fun start() {
        mutableState.update {
            it.copy(newRequest = 0)
        }
    }

    override fun removeLmUser(user: ExtendedSong) {
        mutableState.update {
            // The owner edits the full request list. For anyone else the list holds at most their
            // own request, so it empties only when they are the user being moved.
            val requestUser = if (it.role.isInitiator()) {
                it.requestUser - user
            } else if (isSelf(user)) {
                emptyList()
            } else {
                it.requestUser
            }
            val role = if (isSelf(user)) ConnectRole.Participator else it.role
            it.copy(
                role = role,
                user = it.user + user,
                requestUser = requestUser,
                newRequest = (it.newRequest - 1).coerceAtLeast(0)
            )
        }
        // Listeners are told only after the state has been updated.
        messageManager.onUserJoined(user)
    }

    override fun addRequestUser(user: ExtendedSong) {
        mutableState.update {
            val list = if (it.role.isInitiator()) {
                it.requestUser + user
            } else if (isSelf(user)) {
                listOf(user)
            } else {
                it.requestUser
            }
            val role = if (isSelf(user)) ConnectRole.Requester else it.role
            it.copy(
                role = role,
                requestUser = list,
                newRequest = it.newRequest + 1
            )
        }
        messageManager.onSongRequested(song, user)
    }

    override fun setMute(mute: Boolean) {
        mutableState.update {
            // Setting all-mute in either direction clears the per-user overrides.
            it.copy(mute = emptyMap(), allMute = mute)
        }
    }

    override fun removeRequestUser(user: ExtendedSong) {
        mutableState.update {
            val requestUser = if (it.role.isInitiator()) {
                it.requestUser - user
            } else if (isSelf(user)) {
                emptyList()
            } else {
                it.requestUser
            }
            // When the removed user is the current user, the local role resets to None.
            val role = if (isSelf(user)) ConnectRole.None else it.role
            it.copy(
                role = role,
                user = it.user - user,
                requestUser = requestUser,
                newRequest = (it.newRequest - 1).coerceAtLeast(0)
            )
        }
    }

    override fun release() {

    }
}
