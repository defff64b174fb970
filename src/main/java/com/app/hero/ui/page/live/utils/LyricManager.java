/*
 * Loads and parses song lyrics from local storage through loadLyricFromSong, or from a server byte
 * packet through parseLyricPacket; both paths hand the text to parseLyric. parseLyric chooses
 * parsing by the song's lyric type (getPageSize) and drops the result when the song key changed
 * meanwhile. It pushes lines to LiveRoomManager and, for the current user's own song, triggers
 * analysis. The two fields hold parser state for one call only. Both public methods catch
 * exceptions and return null instead.
 */
package com.app.hero.ui.page.live.utils;

import com.welrafen.kcrypt.KCryptor;

import kotlin.Pair;
import kotlin.Triple;

import app.image.MemoryImageCache;
import app.core.CurrentUser;
import app.download2.LocalSongLoader;
import app.gift2.SongList;
import app.cache.CacheManager;
import app.imagecache.ImageCache;
import app.karaoke.player.LyricTextParser;
import app.karaoke.player.LyricSentence;
import app.live2.LiveRoomManager;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.ByteUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;

public class LyricManager {
    private LyricTextParser lyricParser = null;
    private String lastLyricText = null;

    /**
     * Returns the parsed lines or null. songKeyId is checked against song.getTimestamp() after
     * loading, so a song switched mid-parse yields null. parserKey names a cached lyric file that
     * is deleted when parsing throws and this device is not the current singer.
     */
    private LyricSentence[] parseLyric(SongList song, long songKeyId, String lrcText, String parserKey) {
        try {
            AppLog.logKlog("lrc:" + lrcText);
            if (song == null) {
                return null;
            } else {
                AppLog.logKlog("parserAndShowLrc 1 lrcType:" + song.getPageSize() + " kFriendInfoKey:" + song.getTimestamp() + " songKeyId:" + songKeyId);
                // Type 3 is re-detected from the text itself, so the switch below may take a
                // different branch for such songs.
                if (song.getPageSize() == 3) {
                    song.setPageSize(LocalSongLoader.getInstance().lyricFormatOf(lrcText));
                }

                AppLog.logKlog("parserAndShowLrc 2 lrcType:" + song.getPageSize());
                String curUserId = CurrentUser.Instance.getUserId();
                // Types 0, 1 and 6 load with format 0; types 2 and 5 pass their own type; type 3
                // loads with 3. Type 4 and unknown values fall through to the final null.
                switch (song.getPageSize()) {
                    case 0:
                    case 1:
                        if (lyricParser != null)
                            return null;

                        lyricParser = new LyricTextParser();
                        lyricParser.load(lrcText, 0);
                        if (song.getTimestamp() != songKeyId)  //防止快速切歌，最终只保留最后一首的歌词
                            return null;

                        LyricSentence[] lines = lyricParser.getLines();
                        if (lines != null) {
                            boolean isScore = false;
                            // Only the user's own song of type 0 is flagged for scoring; type 1
                            // songs get false.
                            if (song.getUserId().equals(curUserId) && song.getPageSize() == 0) {
                                isScore = true;  //评分标记
                            }
                            LiveRoomManager.getInstance().setLyrics(lines, isScore);

                            if (song.getUserId().equals(curUserId))
                                LiveRoomManager.getInstance().analyzeSong(song);
                        }

                        return lines;
                    case 2:
                    case 5:
                        if (lyricParser != null)
                            return null;

                        lyricParser = new LyricTextParser();
                        lyricParser.load(lrcText, song.getPageSize());
                        if (song.getTimestamp() != songKeyId)  //防止快速切歌，最终只保留最后一首的歌词
                            return null;

                        LyricSentence[] myLines = lyricParser.getLines();
                        if (myLines != null) {
                            LiveRoomManager.getInstance().setLyrics(myLines, false);

                            if (song.getUserId().equals(curUserId)) {
                                // Only types 2 and 5 cache the raw text here, keyed by the song
                                // key as a decimal string.
                                LiveRoomManager.getInstance().cacheLyrics(lrcText, songKeyId + "");  //缓存
                                LiveRoomManager.getInstance().analyzeSong(song);
                            }
                        }

                        return myLines;
                    case 3:  //本地歌曲
                        // This case is guarded by lastLyricText, not lyricParser. It is cleared
                        // on a key mismatch and by the finally block.
                        if (lastLyricText != null && lastLyricText.trim().length() > 0)
                            return null;
                        lastLyricText = lrcText;
                        if (song.getTimestamp() != songKeyId) {
                            lastLyricText = null;
                            return null;
                        }
                        if (lastLyricText != null && lastLyricText.trim().length() > 0) {
                            lyricParser = new LyricTextParser();
                            lyricParser.load(lastLyricText, 3);
                            return lyricParser.getLines();
                        }
                        return null;
                    case 4:
                    default:
                        break;
                    case 6:
                        if (lyricParser != null)
                            return null;

                        lyricParser = new LyricTextParser();
                        lyricParser.load(lrcText, 0);

                        if (song.getTimestamp() != songKeyId)  //防止快速切歌，最终只保留最后一首的歌词
                            return null;

                        LyricSentence[] temp = lyricParser.getLines();
                        if (temp != null) {
                            boolean isScore = false;
                            if (song.getUserId().equals(curUserId) && song.getPageSize() == 0) {
                                isScore = true;  //评分标记
                            }
                            LiveRoomManager.getInstance().setLyrics(temp, isScore);

                            if (song.getUserId().equals(curUserId))
                                LiveRoomManager.getInstance().analyzeSong(song);
                        }

                        return temp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            lyricParser = null;
            if (!LiveRoomManager.getInstance().isCurrentSinger())  //发生异常, 删除歌词缓存
                DataCacheUtil.INSTANCE.deleteFile(parserKey);
        } finally {
            // Runs after every return, including the early ones, so both fields are null again
            // when the next call starts.
            lyricParser = null;
            lastLyricText = null;
        }

        return null;
    }

    //SongList song, 当前播放的歌曲信息
    //String group, 当前播放的歌曲id
    //String lyricPath, 当前播放的歌曲歌词本地路径,为null表示没有
    private String decodeLyricText(SongList song, String group, String lyricPath) {
        String lyricText = null;
        // Returns null when the song's group is missing or differs from the requested id.
        // loadLyricFromSong passes song.getGroup() itself, so from there only a null group stops
        // the read.
        if (song == null || song.getGroup() == null || !song.getGroup().equals(group))  //不一致,有可能正在切歌
            return null;

        if (song.getMode() == 3) {  //本地歌曲
            lyricText = LocalSongLoader.getInstance().loadLyricText(group);
        } else {
            // The charset follows the lyric type: GB2312 for 0, 1 and 6, UTF-8 for 2, 3 and 5.
            // Type 4 and others leave the text null.
            switch (song.getPageSize()) {
                case 0:
                case 1:
                case 6:
                    lyricText = DataCacheUtil.INSTANCE.readLrcText(lyricPath, "GB2312");
                    break;
                case 2:
                case 5:
                case 3:
                    lyricText = DataCacheUtil.INSTANCE.readLrcText(lyricPath, "UTF-8");
                    break;
                case 4:
                default:
                    break;
            }
        }
        return lyricText;
    }

    //根据歌词id解析歌词
    public Triple<String, Integer, LyricSentence[]> loadLyricFromSong(SongList song) {
        try {
            String songId = song.getGroup();
            String lyricPath = null;
            String parserKey = null;
            // Mode 3 songs get their type from LocalSongLoader and keep a null lyricPath, so
            // decodeLyricText reads them by id and parseLyric gets a null parserKey. Mode 2 uses
            // the encoded path; every other mode uses the plain lrc path.
            if (song.getMode() == 3) {  //本地歌词
                song.setPageSize(LocalSongLoader.getInstance().getSongLyricFormat(songId));
            } else {
                if (song.getMode() == 2)
                    lyricPath = CacheKeys.FileStorage.pathResolver.getEncodedPath(songId);
                else
                    lyricPath = CacheKeys.FileStorage.pathResolver.resolveLrcPath(songId);
            }

            parserKey = lyricPath;
            //加载歌词文本
            String lyricText = decodeLyricText(song, songId, lyricPath);
            if (lyricText != null) {
                //解析歌词
                LyricSentence[] mSentences = parseLyric(song, song.getTimestamp(), lyricText, parserKey);

                //获取歌词模式
                int mode = song.getPageSize();

                // Text that was read but did not parse still gives null, not a partial triple.
                return mSentences != null ? new Triple<>(lyricText, mode, mSentences) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;  //解密失败或歌词解析失败
    }

    //服务端返回的歌词包
    public Pair<Integer, LyricSentence[]> parseLyricPacket(byte[] data, SongList song) {
        AppLog.logChunked("ktv_lyric", new Object[]{"manager onRecvLyric()"});

        // The packet is read as a 4-byte song key, a 4-byte lyric byte length, that many UTF-8
        // lyric bytes, then an optional 4-byte sender id. Fewer than 4 bytes cannot hold even the
        // key.
        if (data == null || data.length < 4)
            return null;
        try {
            //是否需要解密
            if (KCryptor.isEncrypted(data))
                data = KCryptor.decrypt(data);
            // Decryption may yield null, which is treated like a bad packet.
            if (data == null)
                return null;

            //当前的kFriendInfoKey
            byte[] byteFKey = new byte[4];
            System.arraycopy(data, 0, byteFKey, 0, 4);
            long kFriendInfoKey = ByteUtils.bytesToInt(byteFKey, false);
            // A packet keyed to any song other than the current one is discarded.
            if (kFriendInfoKey != song.getTimestamp())
                return null; //与当前歌曲不一致

            //歌词文件字节数(不是字符串长度)
            byte[] byteLrcSize = new byte[4];
            System.arraycopy(data, 4, byteLrcSize, 0, 4);
            int lrcByteSize = ByteUtils.bytesToInt(byteLrcSize, false);

            //释放机器的内存，防止OOM
            if (!AppUtils.hasFreeMemory(lrcByteSize)) {
                CacheManager.clearAll();//清除本地缓存
                LiveRoomManager.getInstance().clearCache(); //释放占用的内存
                BitmapCache.getInstance().clearCache();  //清除图片缓存
                ImageCache.getInstance().clearCache();  //清除图片缓存
                MemoryImageCache.companion.clearCache();  //清除内存缓存
                AppLog.logKlog("\u5185\u5b58\u4e0d\u8db3");
                AppUtils.runGc();
            }

            int lrcStart = 8;  //歌词在字节数组的起始位置
            int lrcEnd = lrcStart + lrcByteSize;  //歌词在字节数组的终止位置
            // Example: with 100 bytes and a length of 92, lrcEnd is 100 and the copy fits. A
            // length of 93 gives 101, and the packet is rejected.
            if (lrcEnd > data.length)
                return null;

            //取歌词UTF-8数据
            byte[] lrcByte = new byte[lrcByteSize];
            System.arraycopy(data, 8, lrcByte, 0, lrcByteSize);
            String lyricText = new String(lrcByte, "UTF-8");  //UTF8编码

            //发送者
            int senderInt = 0;
            // Example: with 104 bytes and a length of 92, the sender is read from bytes 100–103.
            // With exactly 100 bytes the sender stays 0.
            if (lrcEnd + 4 <= data.length) {  //非必要信息, 避免数组越界
                byte[] senderId = new byte[4];
                System.arraycopy(data, lrcEnd, senderId, 0, 4);
                senderInt = ByteUtils.bytesToInt(senderId, false);
            }
            // The sender is compared as a decimal string with the song's user id, so a packet
            // without a sender matches only a user id of "0".
            if (!(senderInt + "").equals(song.getUserId()))  //校验发送者
                return null;

            //解析歌词
            if (lyricText.trim().length() == 0) {
                return null;
            }
            // Packet lyrics have no cache file path, so null is passed as parserKey.
            LyricSentence[] mSentences = parseLyric(song, song.getTimestamp(), lyricText, null);

            //获取歌词模式
            int mode = song.getPageSize();

            return mSentences != null ? new Pair<>(mode, mSentences) : null;
        } catch (Exception e) {
            //解密或解析失败时忽略
        }

        return null;  //解密失败或歌词解析失败
    }
}
