/*
 * Builds song lists from .mp3 and .wav files in the local-song folder or the host-import folder,
 * and rates how each song's lyrics are timed. Display fields come from the ID3v2 tag or from the
 * file name. loadSongs gets bare file names from listSongFiles, turns each into a SongItem2,
 * filters by keyword and, for local songs, asks getSongLyricFormat for the lyric rating. That
 * method and loadLyricText share resolveLyricSource, which prefers a .lrc file beside the song
 * over the tag's lyric. Listing local songs stores the folder's modification time in preferences,
 * and isLocalSongsChanged compares against it later.
 */
package app.download2;

import com.welrafen.mp3code.ID3v2;

import app.emoji.bean.SongItem2;

import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.FileEncodingDetector;
import app.util2.PrefsHelper;

import util.Checks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.net.Uri;

import com.app.hero.ui.context.HeroApplication;
import java.io.FileFilter;
import java.util.ArrayList;

public class LocalSongLoader {
    private static LocalSongLoader mInstance = null;
    /**
     * File names are appended to both folder paths with no separator added, so the resolved paths
     * must already end in one.
     */
    private final String localSongDir;
    private final String hostSongDir;

    /**
     * Matches a [mm:ss.xx] line stamp followed later by an <mm:ss.xx> word stamp, e.g.
     * "[00:12.34]Hi<00:12.50>there". The trailing \r* lets lines split from CRLF text still match.
     */
    private final String lyricTimedPattern = "\\[\\d{2}\\:\\d{2}.\\d{2}\\]+.*\\<\\d{2}\\:\\d{2}\\.\\d{2}\\>+.*\\r*\\n*";
    /**
     * Matches a line that starts with a [mm:ss.xx] stamp and has no word stamps, e.g.
     * "[00:12.34]Hello".
     */
    private final String lyricLinePattern = "\\[\\d{2}\\:\\d{2}\\.\\d{2}\\]+.*\\r*\\n*";

    public LocalSongLoader() {
        localSongDir = CacheKeys.FileStorage.pathResolver.resolveLocalDir(null);
        hostSongDir = CacheKeys.FileStorage.pathResolver.resolveHostDir(null);
    }

    /**
     * Returns bare file names, not paths, for entries whose text after the last dot is .mp3 or
     * .wav in any case: "a.MP3" is kept and "readme" is not. Returns null when the folder is
     * missing, cannot be listed or holds no match.
     */
    private ArrayList<String> listSongFiles(String str) {
        File file = new File(str);
        if (file.exists()) {
            File[] listFiles = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String fileName = pathname.getName();
                    if (!fileName.contains(".")) {
                        return false;
                    }
                    String ex = fileName.substring(fileName.lastIndexOf("."));
                    return ex == null ? false : ex.equalsIgnoreCase(".mp3") || ex.equalsIgnoreCase(".wav");
                }
            });
            if (listFiles != null && listFiles.length != 0) {
                ArrayList<String> arrayList = new ArrayList();
                for (int i = 0; i < listFiles.length; i++) {
                    arrayList.add(listFiles[i].getAbsolutePath().substring(listFiles[i].getAbsolutePath().lastIndexOf("/") + 1));
                }
                return arrayList;
            }
        }
        return null;
    }

    public static LocalSongLoader getInstance() {
        if (mInstance == null) {
            mInstance = new LocalSongLoader();
        }
        return mInstance;
    }

    /**
     * Returns 1 when a .lrc file for the song exists in the local folder; this wins even over a
     * tag lyric. Returns 2 when there is no such file and the tag lyric is null or blank. Returns
     * 0 when only the tag lyric is usable.
     */
    private int resolveLyricSource(String songId, String lyricFromTag) {
        String lrcPath = lrcPathOf(songId);
        if (DataCacheUtil.FileOps.fileExists(lrcPath)) {
            return 1;
        }
        if (lyricFromTag == null || lyricFromTag.trim().length() <= 0) {
            return 2;
        }
        return 0;
    }

    /**
     * Returns 4 for null or empty text, 1 if any line matches the word-stamped pattern, 2 if none
     * does but some line has a line stamp, and 3 otherwise. The word-stamp pass runs over all
     * lines first, so text whose first stamped line is plain and a later line is word-stamped is
     * still rated 1.
     */
    private int detectLyricFormat(String lyricText) {
        if (lyricText == null || lyricText.length() == 0) return 4;

        String[] lines = lyricText.split("\n");
        if (lines == null) return 3;

        for (int i = 0; i < lines.length; i++) {
            if (lines[i].matches(lyricTimedPattern)) return 1;
        }
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].matches(lyricLinePattern)) return 2;
        }
        return 3;
    }

    /**
     * 获取本地歌曲列表
     *
     * @param keyword  搜索关键字（为null则返回所有本地歌曲）
     * @param songType 歌曲类型（SONG_TYPE_LOCAL 或 SONG_TYPE_HOST_IMPORT）
     * @return 本地歌曲列表
     */
    public ArrayList<SongItem2> loadSongs(String keyword, int songType) {
        Checks.checkArgument(songType == 3 || songType == -997,
                "type should be either SONG_TYPE_LOCAL or SONG_TYPE_HOST_IMPORT");

        ArrayList<SongItem2> localSongList = new ArrayList<>();

        String songDir = (-997 == songType)
                ? hostSongDir
                : localSongDir;

        ArrayList<String> songFileNameList = listSongFiles(songDir);

        if (3 == songType) {
            long songDirModLastTime = DataCacheUtil.FileOps.getFileLastModified(localSongDir);
            PrefsHelper.putLongPref("KURO_OK_UPDATE_LOCAL_SONG_File_TIME", songDirModLastTime);
        }

        if (songFileNameList != null && songFileNameList.size() != 0) {
            ID3v2 id3v2 = new ID3v2();

            for (int i = 0; i < songFileNameList.size(); i++) {
                try {
                    // Names longer than 154 UTF-8 bytes are skipped. A Chinese character takes
                    // three bytes, so 50 such characters plus ".mp3" (154 bytes) still pass, while
                    // 51 plus ".mp3" (157 bytes) do not.
                    int sl = songFileNameList.get(i).getBytes("UTF-8").length;
                    if (sl > 154) continue;
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                SongItem2 songItem = new SongItem2();
                String filePath = songDir + songFileNameList.get(i);

                // A return of 0 from open is taken as a readable tag. Any other return leaves only
                // the file name, without its extension, to fill the item.
                if (id3v2.open(filePath) == 0) {
                    String title = id3v2.getTitle();
                    if (title != null && title.trim().length() > 0) {
                        songItem.setSinger(title);
                    } else {
                        songItem.setSinger(songFileNameList.get(i).substring(0, songFileNameList.get(i).lastIndexOf(".")));
                    }

                    if (id3v2.getArtist() != null && id3v2.getArtist().trim().length() > 0) {
                        songItem.setAlbum(id3v2.getArtist());
                    }

                    songItem.setTitle(id3v2.getAlbum());
                    songItem.setCoverUrl(id3v2.getType());
                } else {
                    songItem.setSinger(songFileNameList.get(i).substring(0, songFileNameList.get(i).lastIndexOf(".")));
                }

                // With no artist from the tag, a name like "Artist - Song" is split at its first "
                // - " into album "Artist" and singer "Song". A separator at position 0 is ignored,
                // and a trailing one leaves the singer whole. Anything left unsplit gets the
                // default label.
                if (songItem.getAlbum() == null || songItem.getAlbum().isEmpty()) {
                    String album = null;

                    String singer = songItem.getSinger();
                    if (singer != null) {
                        int pos = singer.indexOf(" - ");
                        if (pos > 0) {
                            album = singer.substring(0, pos);
                            if (pos + 3 < singer.length()) {
                                songItem.setSinger(singer.substring(pos + 3));
                            }
                        }
                    }
                    if (album == null) album = "未知艺术家";
                    songItem.setAlbum(album);
                }

                songItem.setStatus(songType);
                songItem.setSongId(songFileNameList.get(i));
                // Host imports are marked 4 without reading lyrics. Local songs are probed through
                // getSongLyricFormat, which looks only in the local folder.
                songItem.setState((songType == -997) ? 4 : getSongLyricFormat(songItem.getSongId()));
                songItem.setSourceType(3);

                // The keyword match is a case-sensitive substring test on singer or album. A null
                // keyword keeps every item.
                if (keyword != null) {
                    if ((songItem.getSinger() != null && songItem.getSinger().contains(keyword))
                            || (songItem.getAlbum() != null && songItem.getAlbum().contains(keyword))) {
                        localSongList.add(songItem);
                    }
                } else {
                    localSongList.add(songItem);
                }

                // The one ID3v2 object is reused for every file, so it is closed on each pass,
                // including when open failed.
                id3v2.close();
            }
        }

        return localSongList;
    }

    /**
     * 加载歌词文本内容
     *
     * @param songId 歌曲文件名
     * @return 歌词文本内容（失败或无歌词返回null）
     */
    public String loadLyricText(String songId) {
        ID3v2 tags = new ID3v2();
        tags.open(localSongDir + songId);
        String lyricFromTag = tags.getLyric();
        String lyricsText = null;

        // Source 2 (no .lrc file and a blank tag lyric) leaves the result null.
        int source = resolveLyricSource(songId, lyricFromTag);
        if (source == 0) {
            lyricsText = lyricFromTag;
        } else if (source == 1) {
            String lrcPath = lrcPathOf(songId);
            String encoding = FileEncodingDetector.detectFileEncoding(lrcPath, 2);
            lyricsText = DataCacheUtil.FileOps.readLrcText(getInstance().lrcPathOf(songId), encoding);
        }

        tags.close();
        return lyricsText;
    }

    /**
     * 检测歌曲歌词格式
     *
     * @param songId 歌曲文件名
     * @return 歌词格式类型（1=带逐字时间, 2=逐行时间, 3=其他, 4=无歌词）
     */
    public int getSongLyricFormat(String songId) {
        ID3v2 tags = new ID3v2();
        tags.open(localSongDir + songId);
        String lyricFromTag = tags.getLyric();

        int source = resolveLyricSource(songId, lyricFromTag);
        int format = 4;

        if (source == 0) {
            format = detectLyricFormat(lyricFromTag);
        } else if (source == 1) {
            String lrcPath = lrcPathOf(songId);
            String encoding = FileEncodingDetector.detectFileEncoding(lrcPath, 2);
            String lrcText = DataCacheUtil.FileOps.readLrcText(lrcPath, encoding);
            format = detectLyricFormat(lrcText);
        }

        tags.close();
        return format;
    }

    /**
     * 检查本地歌曲目录是否有变更
     *
     * @return true=有变更, false=无变更
     */
    public boolean isLocalSongsChanged() {
        // Until a type-3 loadSongs call has stored a time, the default 0 is compared, so any
        // nonzero folder time reports a change.
        long oldModTime = PrefsHelper.getLongPref("KURO_OK_UPDATE_LOCAL_SONG_File_TIME", 0L);
        long newModTime = DataCacheUtil.FileOps.getFileLastModified(localSongDir);
        return newModTime != oldModTime;
    }

    /**
     * Swaps the extension for .lrc in the local folder, e.g. "song.mp3" becomes "song.lrc". songId
     * must contain a dot, or substring throws.
     */
    private String lrcPathOf(String songId) {
        String lrcFileName = songId.substring(0, songId.lastIndexOf(".")) + ".lrc";
        return CacheKeys.FileStorage.pathResolver.resolveLocalDir(lrcFileName);
    }

    /**
     * 检测歌词文本格式
     *
     * @param lyrics 歌词文本
     * @return 歌词格式类型
     */
    public int lyricFormatOf(String lyrics) {
        return detectLyricFormat(lyrics);
    }

    /**
     * 按关键字获取本地歌曲列表
     * @param keyword 搜索关键字
     * @return 本地歌曲列表
     */
    public ArrayList<SongItem2> loadHostSongs(String keyword) {
        // Passes type 3, so this lists the local-song folder, not the host-import one.
        return loadSongs(keyword, 3);
    }

    /**
     * Deletes the file of a host-imported song (status -997; its songId is the file name). Other
     * songs are left alone. Returns whether a file was deleted.
     */
    public boolean deleteLocalSong(SongItem2 song) {
        if (song == null || song.getStatus() != -997 || song.getSongId() == null) {
            return false;
        }
        return new File(hostSongDir + song.getSongId()).delete();
    }

    /**
     * Copies the audio at uri into the folder of songType (-997 host imports, else local songs)
     * under name. Returns whether the copy completed.
     */
    public boolean importLocalSong(String uri, String name, int songType) {
        String songDir = (-997 == songType) ? hostSongDir : localSongDir;
        // If mkdirs fails, the FileOutputStream below throws, and the catch turns that into false.
        new File(songDir).mkdirs();
        try (InputStream in = HeroApplication.getInstance().getContentResolver().openInputStream(Uri.parse(uri));
             OutputStream out = new FileOutputStream(songDir + name)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
