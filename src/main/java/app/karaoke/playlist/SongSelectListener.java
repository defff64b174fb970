package app.karaoke.playlist;

import app.model5.SongRequest;

/**
 * 选曲列表回调接口
 */
public interface SongSelectListener {
    /**
     * 歌曲变更回调
     * @param tag 歌曲标签
     * @param index 歌曲在队列中的索引位置
     */
    void onSongChanged(String tag, int index);

    /**
     * 歌曲删除回调
     * @param tag 被删除的歌曲标签
     * @param index 歌曲在队列中的索引位置
     */
    void onSongRemoved(String tag, int index);

    /**
     * 歌曲选中回调
     * @param songAction 选中的歌曲
     */
    void onItemSelected(SongRequest songAction);
}
