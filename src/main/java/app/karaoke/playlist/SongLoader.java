package app.karaoke.playlist;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.error.DataFetchException;
import app.error.NetworkException;
import app.model5.SongRequest;

/**
 * 歌曲加载接口
 */
public interface SongLoader {

    /**
     * 加载指定页的歌曲数据
     * @param page 加载的页码
     * @param size 每页加载的歌曲数量
     * @return 歌曲列表
     * @throws NetworkException 网络异常
     * @throws DataFetchException 数据获取异常
     */
    ArrayList<SongRequest> loadPage(int page, int size) throws NetworkException, DataFetchException;

    /**
     * 设置播放控制器
     * @param controller 播放控制器接口
     */
    void setController(PlaybackController controller);

    /**
     * Shows the given songs in the activity. The signature matches SongBrowser.showItems.
     */
    void showItems(Activity activity, List<SongRequest> items);

    /**
     * Binds one song item to the activity. The signature matches SongBrowser.bindItem.
     */
    void bindItem(Activity activity, SongRequest itemAction);
}
