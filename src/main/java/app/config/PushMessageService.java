/*
 * Runs one background loop that asks ChatMessageSync to push messages for the current user every
 * five seconds while the static running flag is set. Each call passes the status MessageStore
 * reports for that user. Static start creates the single instance and its thread. stop and destroy
 * both clear the flag and drop the thread; stop also resets the client. destroy instead stops the
 * client and, after a second, restarts the loop if a chat list or live private chat screen is on
 * top.
 */
package app.config;

import android.app.Activity;

import app.message2.MessageStore;
import api.ChatMessageSync;
import app.download2.AccountDbManager;
import app.util2.AppLog;

import com.app.hero.ui.chat.ChatListActivity;
import com.app.hero.ui.live.LivePrivateChatActivity;
import com.app.hero.ui.context.ActivityStackManager;

public class PushMessageService {

    private ChatMessageSync pushClient = null;
    private MessageStore messageFetcher = null;
    private Thread pollThread = null;
    /**
     * Static so the loop, start, stop and destroy all share one switch.
     */
    public static boolean running = false;

    private static PushMessageService instance;

    public PushMessageService() {
        super();
    }

    Runnable pollTask = () -> pollMessages();

    private void pollMessages() {
        while (running) {
            Thread current = Thread.currentThread();
            // stopPollThread nulls pollThread, so a thread left over from an earlier start sees it
            // is no longer current and exits, leaving one poller.
            if (pollThread != current) {
                return;
            }

            if (pushClient == null) {
                pushClient = new ChatMessageSync();
            }

            if (messageFetcher == null) {
                messageFetcher = new MessageStore();
            }

            final String accountId = AccountDbManager.getInstance().getCurrentUserId();
            // The client and the store are created lazily on the polling thread and reused on
            // later rounds.
            pushClient.startPushing(accountId, messageFetcher.getStatusOf(accountId));

            // Checked again after the push call, so a stop during that call ends the loop without
            // another sleep.
            if (!running) {
                return;
            }

            try {
                // stopPollThread interrupts this sleep; the exception is ignored and the loop
                // rechecks running and its thread.
                Thread.sleep(5000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A second start while a thread still exists only sets the flag and leaves that thread
     * running.
     */
    public static void start() {
        if (instance == null) {
            instance = new PushMessageService();
        }
        running = true;
        AppLog.getInstance().logDebug(
                "********************* onCreate pushMsgService");
        instance.startPollThread();
    }

    private void startPollThread() {
        if (pollThread == null) {
            pollThread = new Thread(pollTask);
            pollThread.start();
        }
    }


    public static void stop() {
        running = false;
        if (instance != null) {
            instance.stopPollThread();
            if (instance.pushClient != null) {
                instance.pushClient.resetAsync();
            }
            AppLog.getInstance().logDebug("*********************MsgPushService  destroy");
        }
    }

    private void stopPollThread() {
        if (pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
    }

    public static void destroy() {
        running = false;
        if (instance != null) {
            instance.stopPollThread();
            AppLog.getInstance().logDebug("*********************MsgPushService  destroy");
            // Stopping the client and any restart run on a new thread, with the one-second wait
            // before deciding whether to restart.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (instance.pushClient != null) {
                            instance.pushClient.stopPushing();
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Activity mActivity = ActivityStackManager.getInstance().getTopActivity();
                    if (mActivity == null) {
                        return;
                    }
                    if (mActivity instanceof ChatListActivity || mActivity instanceof LivePrivateChatActivity) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                start();
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
