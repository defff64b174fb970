package app.karaoke.playlist;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.model5.SongRequest;

/**
 * 曲目列表视图
 */
public interface SongListView {
    /**
     * 添加选曲
     * @param item 歌曲标识
     */
    void addSong(String item);

    /**
     * 按标签移除选曲
     * @param tag 歌曲标签
     */
    void removeSong(String tag);

    /**
     * 清空选曲列表
     */
    void clear();

    /**
     * 获取当前选曲列表
     * @return 歌曲列表的列表
     */
    List<List<SongRequest>> getAllSongs();

    /**
     * 显示选曲列表视图
     * @param activity 当前活动上下文
     */
    void show(Activity activity);

    /**
     * 根据关键词搜索歌曲
     * @param keyword 搜索关键词
     * @return 匹配的歌曲列表
     */
    List<List<SongRequest>> searchSongs(String keyword);

    /**
     * 绑定列表项
     * @param activity 当前活动上下文
     * @param itemAction 歌曲项
     */
    void bindItem(Activity activity, SongRequest itemAction);

    /**
     * 选中指定歌曲
     * @param tag 歌曲标签
     */
    void select(String tag);

    /**
     * 获取列表中当前歌曲
     * @return 当前歌曲
     */
    SongRequest getCurrent();

    /**
     * 设置选曲回调
     * @param controller 选曲回调
     */
    void setCallback(SongSelectListener controller);

    /**
     * 显示歌曲列表视图
     * @param activity 当前活动上下文
     * @param songs 歌曲列表
     */
    void showList(Activity activity, ArrayList<SongRequest> songs);
}
