/*
 * Forwards CountDownTimer's tick and finish callbacks to the public listener field, dropping them
 * while it is null; the listener may be assigned or replaced at any time.
 */
package app.util2;

import android.os.CountDownTimer;

/**
 * 将倒计时回调转发给 TickListener 的计时器
 */
public class TickTimer extends CountDownTimer {

    public TickTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public TickListener listener = null;

    @Override
    public void onFinish() {
        if (listener != null) listener.onFinished();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) listener.onTicked(millisUntilFinished);
    }

}
