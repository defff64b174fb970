/*
 * Drives a live room's audience screen by exposing song queues, user lists and counts as flows and
 * by running the actions chosen from item menus. The constructor builds every flow once and puts
 * them all into a single AudienceViewState, so the UI collects each field rather than reading
 * snapshots. Flows that depend on the current song use transformLatest, so a change of song
 * cancels the old subscription and starts a new one. Removals and blocks first run a repository
 * check and call the room SDK only for the values that check emits. onCleared releases the SDK.
 */
@file:OptIn(androidx.paging.ExperimentalPagingApi::class)

package com.app.hero.ui.page.live.audience

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.map
import app.dao.ChatDao
import app.flow2.launchTask
import app.flow2.ParameterizedViewModel
import app.paging2.createFlow
import app.paging2.newPager
import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import app.flow3.AlertProperties

class AudienceViewModel(
    private val repository: UserRelationChecker,
    private val okeLive: LiveRoomSdk,
    private val liveDao: ChatDao,
) : ParameterizedViewModel<AudienceViewState, AudienceAction>() {

    /**
     * The observe functions run during property initialization, so the dependencies they use must
     * already be set by the constructor.
     */
    override val viewStateFlow = MutableStateFlow(
        AudienceViewState(
            songList = observeUserSongs(),
            userList = observeUsers(),
            vehicleCount = observeOnlineCount(),
            vehicleList = observeUserPage(),
            privateChatConvo = observeRoomInfo(),
            priorityCount = observeCurrentCount(),
            priorityList = observeCurrentSongUsers(),
        )
    )


    private fun observeCurrentCount(): Flow<Int> {
        // A null from observeCurrentSong is turned into one null song, so the count falls back to
        // 0 instead of never emitting.
        val upstream = okeLive.observeCurrentSong() ?: flowOf(null)
        return upstream.transformLatest { song ->
            if (song == null) {
                emit(0)
            } else {
                // Each new song replaces this vote stream, so the count shown always belongs to
                // the latest song.
                emitAll(okeLive.observeSongVotes(song.songId.toLong()))
            }
        }
    }

    private fun observeCurrentSongUsers(): Flow<PagingData<ExtendedSong>> {
        val upstream = okeLive.observeCurrentSong() ?: flowOf(null)
        return upstream.transformLatest { song ->
            if (song == null) {
                emit(PagingData.empty())
            } else {
                // cachedIn gets a scope that lives only as long as this song's emission; when the
                // song changes, the cache is dropped along with it.
                coroutineScope {
                    emitAll(okeLive.priorityList(song.songId.toLong()).cachedIn(this))
                }
            }
        }
    }

    private fun observeUserSongs(): Flow<PagingData<LiveUserSong>> {
        val upstream = okeLive.observeSongList()
        return upstream.transformLatest { songList ->
            val ids = songList.distinctBy { it.uid }.map { it.uid }.toLongArray()
            emitAll(
                combine(
                    liveDao.observeCounts(),
                    liveDao.observeByIds(*ids),
                ) { votesMap, userMap ->
                    PagingData.from(songList.mapIndexed<LiveSong, LiveUserSong> { index, liveSong ->

                        val extendedSong = okeLive.updateSong(
                            liveSong.uid, userMap[liveSong.uid]
                        )
                        // This runs for each song every time either DAO flow emits, so a long list
                        // repeats the lookup on every change.
                        val exists = liveDao.containsIds(longArrayOf(liveSong.uid))

                        // A song with no entry in the vote map gets 0 votes, and index is its
                        // position in songList.
                        LiveUserSong(
                            liveSong,
                            extendedSong,
                            exists,
                            votesMap[liveSong.songId.toLong()] ?: 0,
                            index,
                        )
                    })
                },
            )
        }.cachedIn(viewModelScope)
    }

    private fun observeUsers(): Flow<PagingData<ExtendedSong>> {
        // The paging source is rebuilt with findLocalLong() on each invalidation, and
        // debounce(100) drops any PagingData that is followed by another within 100 ms.
        val pagerFlow = newPager(
            pagingSourceFactory = { liveDao.pagingById(findLocalLong()) },
        ).debounce(100)

        // combine applies the filter again whenever the song list changes, even when no new page
        // has arrived.
        return pagerFlow
            .combine(okeLive.observeSongList()) { songPagingData, songList ->
                val userIdList = songList.map(LiveSong::userId).distinct()
                // Users who already have a song in the list are left out
                songPagingData.map { userInfo ->
                    okeLive.updateSong(userInfo.user.id, userInfo.data)
                }.filter { !userIdList.contains(it.userId) }

            }.cachedIn(viewModelScope)

    }

    private fun observeUserPage(): Flow<PagingData<ExtendedSong>> {
        // Lists every stored entry with no filtering, mapped through updateSong and debounced like
        // the user list.
        return newPager(pagingSourceFactory = { liveDao.pagingAll() })
            .debounce(100)
            .map { it.map { item -> okeLive.updateSong(item.user.id, item.data) } }
            .cachedIn(viewModelScope)
    }

    /**
     * Unlike the other paged flows, this one is returned without cachedIn.
     */
    private fun observeRoomInfo() =
        newPager(pagingSourceFactory = { okeLive.pagingSource() })

    /**
     * The viewer count is passed to cachedInViewModel with 0.
     */
    private fun observeOnlineCount() =
        okeLive.observeViewerCount()
            .cachedInViewModel(0)


    /**
     * ShowMenu passes the list position and the last index, which the priority moves use as
     * targets.
     */
    override fun handleIntent(intent: AudienceAction) {
        when (intent) {
            is AudienceAction.ShowMenu -> onMenuAction(
                intent.menu,
                intent.item,
                intent.index,
                intent.lastIndex,
            )

            is AudienceAction.UserSelected -> followUser(intent.userId)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // super.onCleared runs first, and only then is the SDK released.
        okeLive.release()
    }

    /**
     * opType 0 pins the song and 1 removes it; any other value fails the require inside the
     * launched task.
     */
    private fun doOperation(item: LiveSong, opType: Int = 0) {
        launchTask {
            require(opType in 0..1)
            // The pin or remove call runs once for each value this check emits through
            // collectSafely.
            repository.checkSongRelation(
                okeLive.roomId, findLocalString(), item.songId.toLong(), item.userId, opType
            ).collectSafely {
                if (opType == 0) {
                    okeLive.pinSong(item.songId.toLong())
                } else {
                    okeLive.removeSong(item.songId.toLong())
                }
            }
        }
    }

    private fun onMenuAction(
        menu: AudienceMenuItem,
        item: ExtendedSong,
        index: Int,
        lastIndex: Int,
    ) {
        launchTask {
            when (menu) {
                // Deleting a user only shows a confirmation alert, and blockUser runs only when
                // the user confirms.
                AudienceMenuItem.MSG_DEL_USER -> {
                    val text = getFormattedString(R.string.room_del_user, item.userName)
                    emitAlert(AlertProperties(
                        titleRes = R.string.dia_prompt_str,
                        dismissRes = R.string.dia_cancel_str,
                        confirmRes = R.string.dia_ok_str,
                        text = text,
                        onConfirmClick = { blockUser(item) })
                    )
                }

                AudienceMenuItem.MSG_SEE_INFO -> {}
                else -> {
                    // All remaining options need a LiveSong; for other items the task returns
                    // without doing anything.
                    if (item !is LiveSong) return@launchTask
                    when (menu) {
                        AudienceMenuItem.MSG_DEL_SONG -> doOperation(
                            item, 1
                        )

                        AudienceMenuItem.MSG_DEL_CURR_SONG_MUSIC -> doOperation(
                            item, 1
                        )

                        // Moves the song one place up, so index 3 targets 2; PRIORITY_DOWN would
                        // target 4.
                        AudienceMenuItem.MSG_PRIORITY_UP -> okeLive.moveSong2(
                            item.songId.toLong(), index - 1L
                        )

                        AudienceMenuItem.MSG_PRIORITY_DOWN -> okeLive.moveSong2(
                            item.songId.toLong(), index + 1L
                        )

                        // MSG_PRIORITY moves the song to position 1, and MSG_PRIORITY_LAST moves
                        // it to lastIndex.
                        AudienceMenuItem.MSG_PRIORITY -> okeLive.moveSong2(item.songId.toLong(), 1L)
                        AudienceMenuItem.MSG_PRIORITY_LAST -> okeLive.moveSong2(item.songId.toLong(),
                            lastIndex.toLong())

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * The relation is checked with the room id and the user id, and okeLive.follow is then called
     * with the item's uid for each value the check emits.
     */
    private fun blockUser(item: ExtendedSong) {
        launchTask {
            repository.checkUserRelation(okeLive.roomId, findLocalString(), item.userId)
                .collectSafely {
                okeLive.follow(item.uid)
            }
        }
    }

    private fun followUser(userId: Long) {
        // viewModelScope is passed so the binding work is tied to this view model's lifetime.
        okeLive.bindUser(viewModelScope, userId)
    }
}
