/*
 * Delivers a splash ad request's outcome as a done flag plus optional data.
 */
package app.splash;

/**
 * 开屏广告数据加载回调接口
 * 用于通知加载结果
 */
public interface LoadCallback {

    void onResult(boolean done, Object data);
}
