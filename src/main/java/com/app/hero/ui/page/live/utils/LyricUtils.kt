/*
 * Turns lyric data for a LiveSong into an offset plus the non-blank sentences, either from a
 * received packet or from the song's own lyric file. Loading from the file also packs the lyric
 * text with the song's score and uid, encrypts it and sends it through OkeLive. Each call uses a
 * fresh LyricManager, and both paths share the same sentence filter.
 */
package com.app.hero.ui.page.live.utils

import app.net.UrlConfig
import app.core.isSelf
import app.crypto.StoragePaths
import app.crypto.decryptSource
import app.crypto.encryptBytes
import app.karaoke.player.LyricSentence
import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.LiveRoomMapper
import com.welrafen.okelive.OkeLive
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import logging.AppLogger
import okio.buffer
import okio.sink
import okio.source

object LyricUtils {

    fun LiveSong.parseLyric(aLyric: ByteArray): Pair<Int, List<LyricSentence>>? {
        val lyricManager = LyricManager()
        val lyric = lyricManager.parseLyricPacket(aLyric, with(LiveRoomMapper) { toSongInfo() })
        // Null when parseLyricPacket returns null; otherwise its offset and sentences go through
        // fn.
        val lyricResult = lyric?.let { (a, b) ->
            fn(a, b)
        }
        // In debug mode and the song is not the current user's, the packet is also
        // written to a .lrc cache file. Any failure there is only printed, so the parse result is
        // still returned.
        val isLyricDumpEnabled = UrlConfig.isDebugMode()
        if (isLyricDumpEnabled && !isSelf(this)) {
            try {
                val key = "${System.currentTimeMillis()}_${songType}_${songId}.lrc"
                val file = File(StoragePaths.cachePath(key))
                ByteArrayInputStream(aLyric).source().buffer().decryptSource().use {
                    // After decryption this reads the layout shareLyric writes: it skips the
                    // leading Int, reads the length Int, then reads that many bytes as the file
                    // contents.
                    it.skip(4L)
                    val decryptedLyric = it.readByteArray(it.readInt().toLong())
                    file.writeBytes(decryptedLyric)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return lyricResult
    }

    fun LiveSong.loadLyrics(liveSdk: OkeLive): Pair<Int, List<LyricSentence>>? {
        val lyricManager = LyricManager()
        val loadLyricFile = lyricManager.loadLyricFromSong(with(LiveRoomMapper) { toSongInfo() })
        // The first value is the lyric text, which is shared; the other two become the result. If
        // nothing loads, nothing is shared and null is returned.
        return loadLyricFile?.let { (a, b, c) ->
            shareLyric(liveSdk, this, a)
            fn(b, c)
        }
    }

    private fun fn(
        offset: Int,
        a: Array<LyricSentence>,
    ): Pair<Int, List<LyricSentence>> {
        // Keeps the offset as is and drops null entries and blank-text sentences, keeping their
        // order; for example ["la", " ", null] gives ["la"].
        return offset to a.mapNotNull {
            if (it != null && it.text.isNotBlank()) {
                it
            } else {
                null
            }
        }
    }

    private const val TAG = "shareLyric"
    private fun shareLyric(okeLive: OkeLive, song: LiveSong, lyric: String) {
        // Local songs and songType 4 are never shared.
        if (song.isLocal) return
        if (song.songType == 4) return
        try {
            val lyricBuffer = lyric.encodeToByteArray()
            val size = lyricBuffer.size
            if (size <= 0) {
                AppLogger.w("$TAG empty data")
                return
            }
            // The time offset (score) is truncated to Int.
            val offset = song.score.toInt()
            val output = ByteArrayOutputStream()
            // okio writes Ints big-endian, so the packet is a 4-byte offset, a 4-byte length, the
            // UTF-8 lyric bytes, then the uid as a 4-byte Int. A 10-byte lyric gives 22 bytes
            // before encryption.
            output.sink().buffer().use {
                it.writeInt(offset)
                it.writeInt(size)
                it.write(lyricBuffer)
                it.writeInt(song.uid.toInt())
            }
            okeLive.shareLyric(output.toByteArray().encryptBytes())
        } catch (e: Exception) {
            AppLogger.e(e, TAG)
        }
    }
}
