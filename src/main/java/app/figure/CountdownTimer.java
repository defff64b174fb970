/*
 * Counts down whole seconds on a background thread and shows each value in a TextView through
 * TimeFormatter. On each tick the thread sleeps one second, then posts the remaining count to a
 * Handler, which writes the formatted text and passes the count to the listener. Calling start
 * again while the count is running reuses the live thread and only swaps the count and the
 * listener. Without a TextView no Handler exists, and the thread returns at its first tick without
 * posting.
 */
package app.figure;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import app.live.gift.CountdownListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 免费倒计时
 */
public class CountdownTimer {

    private volatile int remaining;
    private volatile boolean running;
    private Thread timerThread;

    private ReentrantLock lock = new ReentrantLock();
    private CountdownListener listener = null;
    private Handler handler;

    public CountdownTimer(final TextView textView) {

        if (textView != null) {

            // The Handler binds to the Looper of the thread that constructs the timer, so
            // handleMessage and its setText run on that thread; build the timer on the UI thread.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    if (msg.what == 1) {

                        int time = msg.arg1;

                        textView.setText(TimeFormatter.format(time));

                        if (listener != null) listener.onTick(time);
                    }
                }
            };
        }
    }

    /**
     * 按秒倒计时
     */
    public void start(int second, CountdownListener listener) {

        this.listener = listener;
        this.remaining = second;
        this.running = true;

        // A call starts a thread only when none is alive. Other calls only reset the listener and
        // the remaining and running fields that the loop reads.
        if (timerThread == null || !timerThread.isAlive()) {

            timerThread = new Thread() {

                @Override
                public void run() {

                    // Ticks count down to 0 inclusive: start(3) posts 3, 2, 1 and 0 one second
                    // apart, then the loop ends.
                    while (running && remaining >= 0) {

                        try {
                            timerThread.sleep(1000);

                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.arg1 = remaining;

                            lock.lock();
                            if (handler != null) {
                                handler.sendMessage(msg);
                                // The count drops only after its value is posted, so the first
                                // message carries the full count passed to start.
                                remaining--;
                            }
                            else return;
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();

                        } finally {
                            lock.unlock();
                        }
                    }
                }
            };
            timerThread.start();
        }
    }

    static class TimeFormatter {

        /**
         * 将秒转换为时间格式 00:00:00
         * @param second 秒数
         * @return 字符串
         */
        public static String format(int second) {

            int hour = 0;
            int min = 0;
            int sec = 0;

            // Zero or negative seconds skip the split into parts and yield an all-zero label.
            if (second <= 0) return "00:00:00后免费";

            hour = second / 3600;

            // Example: 3725 gives hour 1 and leaves 125, then min 2 and sec 5, which produces
            // 01:02:05 plus the suffix.
            if (hour > 0) second = second - (3600 * hour);

            min = second / 60;

            if (min > 0) second = second - (60 * min);

            sec = second;

            StringBuilder sBuilder = new StringBuilder();
            // Values under 10 get a leading zero; hours of 100 or more print all their digits.
            sBuilder.append(hour >= 10 ? hour + "" : ("0" + hour)).append(":")
                    .append(min >= 10 ? min + "" : ("0" + min)).append(":")
                    .append(sec >= 10 ? sec + "" : ("0" + sec)).append("后免费");
            return sBuilder.toString();
        }
    }
}
