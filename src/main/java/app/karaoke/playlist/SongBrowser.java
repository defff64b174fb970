package app.karaoke.playlist;

import android.app.Activity;

import java.util.List;

import app.model5.SongRequest;

/**
 * 歌曲选择表接口类
 */
public interface SongBrowser {
    /**
     * 显示歌曲列表
     * @param activity 当前Activity
     * @param items 歌曲列表
     */
    void showItems(Activity activity, List<SongRequest> items);

    /**
     * 设置播放控制器
     * @param controller 播放控制器
     */
    void setController(PlaybackController controller);

    /**
     * 绑定单个歌曲项
     * @param activity 当前Activity
     * @param action 歌曲项
     */
    void bindItem(Activity activity, SongRequest action);

    /**
     * 获取当前选择的歌曲
     * @return 当前歌曲请求
     */
    SongRequest getCurrent();

    /**
     * 刷新歌曲列表
     * @param activity 当前Activity
     */
    void refresh(Activity activity);

    /**
     * 根据关键词搜索歌曲
     * @param keyword 搜索关键词
     * @return 歌曲请求列表
     */
    List<SongRequest> searchSongs(String keyword);

    /**
     * 获取所有歌曲请求
     * @return 歌曲请求列表
     */
    List<SongRequest> getAllSongs();

    /**
     * 选择指定标签的歌曲
     * @param tag 歌曲标签
     */
    void select(String tag);

    /**
     * 清空歌曲列表
     */
    void clear();
}
