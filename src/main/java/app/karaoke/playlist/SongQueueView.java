package app.karaoke.playlist;

import android.app.Activity;

import java.util.List;

import app.model5.SongRequest;

/**
 * 歌曲选曲控制接口
 */
public interface SongQueueView {
    /**
     * 根据关键词搜索歌曲
     * @param activity 当前Activity
     * @param keyword 搜索关键词
     */
    void search(Activity activity, String keyword);

    /**
     * 从队列中移除指定歌曲
     * @param tag 歌曲标签
     */
    void removeSong(String tag);

    /**
     * 获取当前歌曲对象
     * @return 当前歌曲
     */
    SongRequest getCurrent();

    /**
     * 获取播放队列中的歌曲
     * @return 歌曲列表
     */
    List<SongRequest> getAllSongs();

    /**
     * 设置播放队列的模式
     * @param mode 队列模式
     */
    void setMode(int mode);

    /**
     * 绑定歌曲项
     * @param activity 当前Activity
     * @param item 歌曲项
     */
    void bindItem(Activity activity, SongRequest item);

    /**
     * 清空当前播放队列
     */
    void clear();

    /**
     * 获取当前队列模式
     * @return 队列模式
     */
    int getMode();

    /**
     * 显示当前队列视图
     * @param activity 当前Activity实例
     */
    void show(Activity activity);

    /**
     * 通知视图更新显示
     */
    void refresh();

    /**
     * 队列是否启用
     * @return 队列是否启用
     */
    boolean isEnabled();

    /**
     * 设置播放控制器
     */
    void setController(PlaybackController controller);

    /**
     * 随机洗牌播放列表
     */
    void shuffle();

    /**
     * 获取队列中的歌曲数量
     * @return 歌曲数量
     */
    int getCount();
}
