/*
 * Shows a paged list of KTV rooms for one category, picked from the saved "position" argument.
 * Pages fetched from the repository are written to a DAO table keyed by user id and category, and
 * the list the screen shows is read back from that table and mapped to room UI models. The view
 * state combines this cached flow with itemsState, so a change in either one rebuilds the list.
 * History gets an Empty entry ahead of its rooms, and Recommend gets a notes block after rooms
 * whose flag is 0. Dismiss and Refresh intents clear history or load notes.
 */
@file:OptIn(androidx.paging.ExperimentalPagingApi::class)

package com.app.hero.ui.live.list

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.TerminalSeparatorType
import androidx.paging.cachedIn
import androidx.paging.insertSeparators
import androidx.paging.map
import com.app.hero.model.GSON
import com.app.hero.model.toJsonSafely
import com.app.hero.ui.R
import com.google.gson.reflect.TypeToken
import app.core.launchWithDefaults
import app.dao.CategoryDao
import app.entity.RoomEntry
import app.flow2.ParameterizedViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import app.ktv.KtvNote
import app.ktv.KtvNoteRepository
import logging.AppLogger
import app.paging2.PageFetchSource
import app.paging2.newPager
import app.paging2.isRefresh

class OnlineKTVViewModel(
    private val repository: OnlineKTVRepository,
    private val onlineKTVDao: CategoryDao,
    savedStateHandle: SavedStateHandle,
) : ParameterizedViewModel<OnlineKtvViewState, ListAction>() {

    /**
     * A missing "position" gives Recommend (0); any value outside 0..3 makes fromValue throw while
     * the view model is being built.
     */
    private val category: RoomCategory = RoomCategory.fromValue(savedStateHandle.get<Int>("position") ?: 0)

    /**
     * Notes for the Recommend list; stays empty until a Refresh intent loads them.
     */
    private val itemsState = MutableStateFlow(emptyList<KtvNote>())

    private val viewState2: MutableStateFlow<OnlineKtvViewState>

    override fun createViewState(): MutableStateFlow<OnlineKtvViewState> = viewState2

    init {
        // System rooms are cached under the fixed id "0" instead of the login id.
        val userId = if (category == RoomCategory.System) "0" else findLocalString()
        // Position of each cached room across pages; starts over on refresh.
        var index = 0
        // The lambda's result is the negation of hasNextPage, so it is true once the repository
        // reports no further page.
        val roomsFlow: Flow<PagingData<OnlineKTVUiModel>> = newPager(
            remoteMediator = PageFetchSource { pager, page, pageSize ->
                val source = when (category) {
                    // Requests use the current login id, while cached rows use userId, which was
                    // fixed when the view model was created.
                    RoomCategory.Recommend -> repository.getRecommendRoomList(findLocalString(), page, pageSize)
                    RoomCategory.System -> repository.getSysRoomList(page, pageSize)
                    RoomCategory.Favorite -> repository.getCollectionRoomList(findLocalString(), page, pageSize)
                    RoomCategory.History -> repository.getUserRoomEnterHistory(findLocalString(), page, pageSize)
                    else -> throw IllegalArgumentException("invalid category $category")
                }.getOrThrow()
                // A refresh restarts numbering: two pages of 20 get indexes 0..39, and the next
                // refresh numbers from 0 again.
                if (pager.isRefresh()) {
                    index = 0
                }
                // The index is post-incremented, so the first room of a page gets the current
                // value.
                val results = source.items.map { it.toRoomModel(userId, category.value, index++) }
                // Clearing and inserting run in one transaction, so a refresh replaces the
                // category's rows in a single step.
                onlineKTVDao.runInTransaction {
                    if (pager.isRefresh()) {
                        onlineKTVDao.clearCategory(userId, category.value)
                    }
                    onlineKTVDao.replaceAll(results)
                }
                !source.hasNextPage()
            },
            pagingSourceFactory = { onlineKTVDao.pagingCategory(userId, category.value) }
        ).map { pagingData ->
            pagingData.map { room ->
                OnlineKTVUiModel.Room(room.toRoomItem(), room.index)
            }
        }

        // The combine re-runs the separator logic whenever the paging data or the notes change.
        viewState2 = MutableStateFlow(OnlineKtvViewState(
            combine(
                roomsFlow.cachedIn(viewModelScope),
                itemsState
            ) { rooms: PagingData<OnlineKTVUiModel>, notes: List<KtvNote> ->
                when (category) {
                    // With SOURCE_COMPLETE, the header slot is filled once the DAO paging source
                    // has no earlier page. Empty goes before the first room only when at least one
                    // room exists.
                    RoomCategory.History -> rooms.insertSeparators(TerminalSeparatorType.SOURCE_COMPLETE) { previous, next ->
                        if (previous == null && next != null) {
                            OnlineKTVUiModel.Empty
                        } else {
                            null
                        }
                    }
                    // With the default terminal type, a SmartItems entry follows every room whose
                    // flag is 0, the last loaded room included, but only while notes are
                    // non-empty.
                    RoomCategory.Recommend -> rooms.insertSeparators { previous, _ ->
                        if (previous is OnlineKTVUiModel.Room && previous.flag == 0 && notes.isNotEmpty()) {
                            OnlineKTVUiModel.SmartItems(notes)
                        } else {
                            null
                        }
                    }
                    else -> rooms
                }
            }.cachedIn(viewModelScope)
        ))
    }

    /**
     * Only the Recommend category loads notes. A null result becomes an empty list, which also
     * clears any notes already held.
     */
    private fun loadHistoryList() {
        if (category != RoomCategory.Recommend) {
            return
        }
        viewModelScope.launchWithDefaults {
            val note = KtvNoteRepository()
            val newList = note.getNoteList(findLocalString()) ?: emptyList()
            var oldValue: List<KtvNote>
            // The loop always stores newList in the end; it repeats only if another writer changed
            // the value between the read and the swap.
            do {
                oldValue = itemsState.value
            } while (!itemsState.compareAndSet(oldValue, newList))
        }
    }

    /**
     * Every call starts a new collection. Each emission clears the cached history rows of the
     * current login and posts a success message.
     */
    private fun observeRooms() {
        launch {
            repository.getDeleteRoomEnterHistory(findLocalString())
                .collectSafely {
                    onlineKTVDao.clearCategory(findLocalString(), RoomCategory.History.value)
                    emitMessage(getString2(R.string.clear_success))
                }
        }
    }

    /**
     * Converts a fetched room into a cache row. Note the field mapping: level goes to pay,
     * currency to payType and timestamp to payPrice.
     */
    private fun RoomItem.toRoomModel(loginId: String, category: Int, index: Int): RoomEntry {
        return RoomEntry(
            loginId = loginId,
            category = category,
            index = index,
            roomId = id,
            name = name,
            icon = icon,
            onlineCount = onlineCount,
            promoting = promoting,
            lock = lock,
            pay = level,
            payType = currency,
            payPrice = timestamp,
            notice = notice,
            singName = singName,
            // Only the first five users are kept with the cached room.
            userList = userList?.take(5)?.toJsonSafely()
        )
    }

    /**
     * Restores a room from its cache row. If the stored user JSON fails to parse, the error is
     * logged and userList becomes null.
     */
    private fun RoomEntry.toRoomItem(): RoomItem {
        return CommonRoomItem(
            id = roomId,
            name = name,
            icon = icon,
            onlineCount = onlineCount,
            lock = lock,
            pay = pay,
            payType = payType,
            payPrice = payPrice,
            promoting = promoting,
            notice = notice,
            singName = singName,
            userList = userList?.let { json ->
                runCatching<List<OnlineKTVRoomUser>> {
                    GSON.fromJson(json, object : TypeToken<List<OnlineKTVRoomUser>>() {}.type)
                }.onFailure { error ->
                    AppLogger.d(error, "fromJsonTSafely")
                }.getOrNull()
            }
        )
    }

    override fun handleIntent(intent: ListAction) {
        when (intent) {
            ListAction.Dismiss -> observeRooms()
            ListAction.Refresh -> loadHistoryList()
        }
    }

    @JvmInline
    private value class RoomCategory private constructor(val value: Int) {
        companion object {
            val Recommend = RoomCategory(0)

            val System = RoomCategory(1)

            val Favorite = RoomCategory(2)

            val History = RoomCategory(3)

            /**
             * Any number other than 0 to 3 throws IllegalArgumentException.
             */
            fun fromValue(value: Int): RoomCategory {
                return when (value) {
                    0 -> Recommend
                    1 -> System
                    2 -> Favorite
                    3 -> History
                    else -> throw IllegalArgumentException("undefined category @value: $value")
                }
            }
        }
    }
}
