package app.karaoke.award;

import java.util.Map;

/**
 * 结果回调接口
 */
public interface AwardCallback {
    /**
     * 回调方法，传递操作结果
     * 
     * @param result 包含操作结果的Map
     */
    void onResult(Map<String, String> result);
}
