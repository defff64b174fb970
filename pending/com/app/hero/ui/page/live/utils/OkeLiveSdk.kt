package com.app.hero.ui.page.live.utils

import account.AccountSession
import account.isMySong
import androidx.paging.PagingData
import androidx.paging.map
import com.app.hero.model.HostRole
import com.app.hero.model.UserInfo
import com.app.hero.model.fromChannel
import com.app.hero.model.hasLocalAudio
import com.welrafen.kaudio.KAudio
import com.welrafen.mp3code.ChannelStrategy
import com.welrafen.okelive.ExternalPlayerState
import com.welrafen.okelive.OkeLive
import com.welrafen.okelive.OkePlayerListener
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import im.ImClient
import app.karaoke.player.LyricSentence
import app.gift3.ScoreTracker

import java.util.concurrent.CopyOnWriteArraySet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OkeLiveSdk internal constructor(
    private val liveSdk: OkeLive,
    private val scope: CoroutineScope,
    private val userCache: LiveUserCache,
    private val accountSession: AccountSession,
    private val roomFeatures: RoomFeatures,
    private val lmConfig: LmConfig,
    val roomId: Int,
    val imClient: ImClient,
    val compereConfig: CompereConfig,
    val roomApi: LiveRoomApi,
) :
    LiveRoomListener,
    OkePlayerListener,
    KAudio.HeadSetStateListener
{
    // A set that is safe to iterate while listeners are added or removed, and that ignores a
    // listener added twice.
    private val listeners by lazy { CopyOnWriteArraySet<LiveRoomSdk.Listener>() }

    private val songs = mutableListOf<RoomSong>()

    private val currentSong = MutableStateFlow<RoomCurrentSong?>(null)

    // With no replay or buffer, an error emitted while nobody collects is dropped.
    private val errors = MutableSharedFlow<Throwable>()

    private val searchKeyword = MutableStateFlow("")

    private var lmInfo: LmInfo? = null

    private var compereController: CompereController? = null

    private var roomHelper: LiveRoomHelper? = null

    private var scoreTracker: ScoreTracker? = null

    private var youTubeManager: YouTubeManager? = null

    /** Paged search over the room's members, restarted for every new keyword. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val searchResults: Flow<PagingData<UserInfo>> = searchKeyword
        .flatMapLatest { keyword -> roomApi.searchMembers(roomId, keyword) }
        .map { data -> data.map { uid -> userCache.fetchUser(uid) } }

    private suspend fun LiveUserCache.fetchLmUser(uid: Long): UserInfo = fetchUser(uid)

    private suspend fun LiveUserCache.fetchUser(uid: Long?): UserInfo = getUser(uid)

    private suspend fun createYouTubeManager(song: RoomSong): YouTubeManager? = YouTubeManager.create(song)

    private fun songPath(song: RoomSong): String = song.localPath

    private fun startSong(queueSong: QueueSong, song: RoomSong) {
        scope.launch {
            // LmInfo is built only when the queue song allows at least one Lm slot; null user
            // lists count as empty.
            if (queueSong.maxLmCount > 0) {
                val lmUsers = queueSong.lmUsers?.map { userCache.fetchLmUser(it) } ?: emptyList()
                val reqLmUsers = queueSong.reqLmUsers?.map { userCache.fetchLmUser(it) } ?: emptyList()
                lmInfo = LmInfo.create(song, queueSong.maxLmCount, queueSong.lmSwitch, lmUsers, reqLmUsers, lmConfig)
            }
            // These keep the song's own start index and no lyrics unless sentences load for the
            // user's own song.
            var startIndex = song.startIndex
            var sentences: List<LyricSentence> = emptyList()
            if (isMySong(song)) {
                // A compere, or a YouTube song without local audio, has no file to play
                val path = song
                    .takeUnless { it.role == HostRole.Compere || it.isYouTube && !it.hasLocalAudio() }
                    ?.let { songPath(it) }
                // Both listeners are set before the player starts, so callbacks raised during
                // start reach this object.
                KAudio.addHeadSetStateListener(this@OkeLiveSdk)
                liveSdk.setOkePlayerListener(this@OkeLiveSdk)
                liveSdk.startOkePlayer(
                    path,
                    ChannelStrategy.fromChannel(song.channel),
                    if (song.isYouTube) ExternalPlayerState.UnStarted else ExternalPlayerState.None,
                )
                LyricUtils.loadSentences(song, liveSdk)?.let { (index, list) ->
                    startIndex = index
                    sentences = list
                }
                if (song.role == HostRole.Compere) {
                    compereController = createCompereController(roomId, imClient, accountSession, liveSdk, compereConfig)
                }
                if (roomFeatures.helperEnabled) {
                    // The helper clears this reference itself through the callback.
                    roomHelper = LiveRoomHelper(accountSession, roomFeatures, roomApi, lmConfig) { roomHelper = null }
                }
            }
            if (!song.isYouTube) {
                if (song.isScoreEnabled) {
                    scoreTracker = ScoreTracker()
                    scoreTracker?.start(
                        song.songCode,
                        song.songId,
                        when (song.singMode) {
                            0 -> 1
                            2 -> 2
                            else -> 0
                        },
                        liveSdk.startSingTime,
                    )
                }
            } else {
                // Other singers' YouTube songs are only followed when the room syncs them
                youTubeManager = when {
                    // Order matters here: the user's own song always gets a manager, and another
                    // singer's song with local audio gets none even when YouTube sync is on.
                    isMySong(song) -> createYouTubeManager(song)
                    song.hasLocalAudio() -> null
                    roomFeatures.syncYouTube -> createYouTubeManager(song)
                    else -> null
                }
            }
            // The current song is published last, so collectors see it only after the Lm, compere,
            // helper and scoring state is set.
            currentSong.update {
                RoomCurrentSong(userCache.fetchUser(song.uid), song, startIndex, sentences)
            }
        }
    }

    private fun removeSong(uid: Long) {
        // This removes every song queued by that user, and does nothing if there are none.
        songs.removeAll { it.uid == uid }
    }

    private fun emitError(e: Throwable) {
        scope.launch {
            errors.emit(e)
        }
    }

    override fun onLmSwitch(timestamp: Long, on: Boolean, user: QueueUser?) {
        Logcat.i { "onLmSwitch $timestamp $on ${user?.userId}" }
    }
}
