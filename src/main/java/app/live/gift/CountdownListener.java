/*
 * Callback that receives the remaining seconds each time the countdown display updates.
 */
package app.live.gift;

/**
 * 倒计时回调
 */
public interface CountdownListener {
    void onTick(int leftSeconds);
}
