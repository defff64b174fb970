/*
 * Counts down whole seconds on a background thread and shows each value in the anchor layout's
 * countdown text. The worker sleeps one second, then holds the lock while it posts the remaining
 * seconds to a handler. The handler formats the value as hours, minutes and seconds and forwards
 * it to the listener. stop() drops the handler under the same lock, so the worker finds it null
 * and exits. reset() only clears the flags and the thread reference, which leaves the handler in
 * place for a later start().
 */
package app.live.gift;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 推广倒计时 工具类
 */
public class CountdownTimer {
	private Handler handler ;
	private CountdownListener listener  = null;
	private int remainingSeconds;//剩余秒数
	private boolean running; //是否在运行
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Identity of the current worker; a worker that no longer matches this field leaves its loop
	 * at its next tick.
	 */
	private volatile Thread timerThread;
	public CountdownTimer(final LinearLayout anchor_layout) {
		if(anchor_layout != null){
			final TextView countDownText = (TextView)anchor_layout.findViewById(R.id.countDownTxt);
			// The no-argument Handler binds to the looper of the thread running this constructor,
			// so text updates and onTick run there; a null anchor leaves the handler null and the
			// worker stops at its first tick.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							int seconds = msg.arg1;
							countDownText.setText(TimeFormatter.format(seconds));
							if(listener != null){
								listener.onTick(seconds);
							}
							break;
					}
				}
			};
		}
	}

	static class TimeFormatter{
		public static String format(int seconds){
			// Zero or negative input shows all zeros rather than negative fields.
			if(seconds<=0){
				return "推广倒计时" + "  " +"00:00:00";
			}else{
				int h = 0;
				int m= 0;
				// Example: 3725 gives h = 1, leaving 125, then m = 2 and 5 seconds, formatted as
				// 01:02:05; more than 99 hours prints three or more hour digits.
				if(seconds>=3600){
					h = seconds/3600;
					seconds = seconds-h*3600;
				}
				if(seconds>=60){
					m = seconds/60;
					seconds = seconds-m*60;
				}
				String hour = h>=10?h+"":"0"+h;
				String minute = m>=10?m+"":"0"+m;
				String second = seconds>=10?seconds+"":"0"+seconds;
				return "推广倒计时" + "  " +hour + ":" + minute +":"+second;
			}
		}
	}

	/**
	 * 停止计时
	 */
    public void stop(){
		this.running = false;
		if(this.listener !=null){
			this.listener = null;
		}
		if(this.timerThread != null){
			this.timerThread = null;
		}
		try{
			// Holding the lock here means the worker cannot be between its handler null check and
			// sendMessage when the handler is removed.
			lock.lock();
			if(this.handler!=null){
				this.handler.removeCallbacksAndMessages(null);
				this.handler = null;
			}
		}finally{
			lock.unlock();
		}
	}

	/**
	 * 开始计时
	 * @param seconds  秒数
	 */
	public void start(int seconds,CountdownListener listener){
		this.listener = listener;
		this.remainingSeconds = seconds;
		this.running = true;
		// A worker that is still registered is reused and picks up the new remainingSeconds on its
		// next pass instead of a second thread being started.
		if(this.timerThread ==null){
			timerThread = new Thread() {
				public void run() {
					// Sleep comes before each send, so start(3) posts 3, 2, 1 and 0 one second
					// apart, and the loop ends when the count reaches -1.
					while (running && remainingSeconds >= 0) {
						try {
							Thread.sleep(1000);
							Message message = Message.obtain();
							message.what = 1;
							message.arg1 = remainingSeconds;
							try{
								lock.lock();
								//判断handler不为空才能发消息
								if(handler!=null && timerThread == this){
									handler.sendMessage(message);
									remainingSeconds--;
								}else{
									break;
								}
							}finally{
								lock.unlock();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			timerThread.start();
		}
	}

	/**
	 * 取消计时
	 */
	public void reset(){
		// Unlike stop(), the handler is kept; a still-sleeping worker exits on its next tick
		// because timerThread no longer points to it.
		this.running = false;
		if(this.listener !=null){
			this.listener = null;
		}
		if(this.timerThread != null){
			this.timerThread = null;
		}
	}

}
