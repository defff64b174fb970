/*
 * Queues room members whose profile needs showing, and a single background thread takes one entry
 * every 100 ms. Entries with an avatar frame are rebroadcast as they are; the others are filled
 * from LiveRoomManager's room cache or fetched through RoomApi on a five-thread pool, and each
 * result is announced under "liveUserInfoKey". Callers and the worker share pendingList under
 * queueLock; pause, resume and setLoadLimit decide which entries are taken and fetched, and
 * shutdown stops everything.
 */
package app.util2;

import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import api.NotifyManager;
import api.RoomApi;
import app.gift2.ItemState;
import app.gift2.UserInfo2;
import app.live2.LiveRoomManager;

public class UserInfoLoader {
    private final int poolSize = 5;
    public final int MODE_ALL = 0;
    public final int MODE_PAUSED = 1;
    public final int MODE_LIMITED = 2;
    private final Object lock = new Object();
    /**
     * MODE_ALL fetches every entry, MODE_PAUSED stops the worker taking entries, and MODE_LIMITED
     * fetches only entries whose count lies within loadMin..loadMax.
     */
    private int mode = MODE_ALL;
    private int loadMin = 0;
    private int loadMax = 0;
    private ExecutorService executor = null;
    private RoomApi api = null;

    private ReentrantLock queueLock = new ReentrantLock();
    private ArrayList<ItemState> pendingList = new ArrayList<>();

    /**
     * Cleared by shutdown; this ends the worker loop and stops ensureExecutor from building a new
     * pool.
     */
    private boolean running = true;

    /**
     * The worker thread starts here, so a new loader begins polling at once.
     */
    public UserInfoLoader() {
        api = new RoomApi();
        startWorker();
    }

    private synchronized void ensureExecutor() {
        if (executor == null && running) {
            executor = Executors.newFixedThreadPool(poolSize);
        }
    }

    private class UserInfoTask implements Runnable {
        private String userId = null;
        private ItemState info;
        /**
         * The count captured when the task is created; it is compared against the limits only when
         * the task runs.
         */
        private int level = 0;

        public UserInfoTask(ItemState info) {
            this.userId = info.getInfo().getUserId();
            this.info = info;
            this.level = info.getCount();
        }

        private void publishUpdate() {
            AppLog.logKlog("更新资料3 ");
            NotifyManager.getInstance().notifyKey("liveUserInfoKey", info);
        }

        @Override
        public void run() {
            // Entries skipped here, e.g. when the loader was paused in the meantime, are not
            // requeued, because the worker already removed them.
            if (mode == MODE_ALL || (mode == MODE_LIMITED && level <= loadMax && level >= loadMin)) {
                UserInfo2 userInfo = fetchUserInfo(userId);
                if (userInfo != null) {
                    info.setInfo(userInfo);
                    HeroApplication.postToMainThread(this::publishUpdate);
                }
            }
        }
    }

    private UserInfo2 fetchUserInfo(String userId) {
        UserInfo2 userInfo = null;
        try {
            // If the call throws, the cache refresh is skipped and null is returned; a null answer
            // is still passed to refreshUserCache.
            userInfo = api.getRoomMemberInfo(userId, LiveRoomManager.getInstance().getCurrentSingerId());
            LiveRoomManager.getInstance().refreshUserCache(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public void enqueue(ItemState state) {
        queueLock.lock();
        if (pendingList == null) {
            pendingList = new ArrayList<>();
        }
        queueLock.unlock();
        // Null entries and entries without info are dropped, as is one whose user id is already
        // pending; entries with a null user id are never treated as duplicates.
        if (state != null && state.getInfo() != null) {
            if (!containsItem(state)) {
                queueLock.lock();
                pendingList.add(state);
                queueLock.unlock();
            }
        }
    }

    private boolean containsItem(ItemState state) {
        boolean contains = false;
        if (state.getInfo().getUserId() != null) {
            queueLock.lock();
            for (ItemState existing : pendingList) {
                if (state.getInfo().getUserId().equals(existing.getInfo().getUserId())) {
                    contains = true;
                    break;
                }
            }
            queueLock.unlock();
        }
        return contains;
    }

    private void startWorker() {
        new Thread(this::processQueue).start();
    }

    private void processQueue() {
        while (running) {
            try {
                if (mode != MODE_PAUSED) {
                    queueLock.lock();
                    ArrayList<ItemState> local = pendingList;
                    // Peeks at the head under the lock, then releases it so enqueue is not blocked
                    // while the entry is handled.
                    ItemState head = local != null && local.size() > 0 ? local.get(0) : null;
                    queueLock.unlock();
                    if (head != null) {
                        ItemState item = head;
                        if (item != null) {
                            if (item.getInfo() != null) {
                                // With a non-blank avatar frame the entry is broadcast as it is;
                                // otherwise the room cache is consulted, and only a miss leads to
                                // a network fetch.
                                if (item.getInfo().getAvatarFrame() != null && item.getInfo().getAvatarFrame().trim().length() > 0) {
                                    AppLog.logKlog("更新资料1 ");
                                    HeroApplication.postToMainThread(() -> broadcastUserInfo(item));
                                } else if (item.getInfo().getAvatarFrame() == null || item.getInfo().getAvatarFrame().trim().length() <= 0) {
                                    UserInfo2 cached = LiveRoomManager.getInstance().findRoomUser(item.getInfo().getUserId(), null);
                                    if (cached == null) {
                                        ensureExecutor();
                                        ExecutorService pool = executor;
                                        if (pool != null) {
                                            pool.submit(new UserInfoTask(item));
                                        }
                                    } else {
                                        AppLog.logKlog("使用缓存更新资料2 ");
                                        item.setInfo(cached);
                                        HeroApplication.postToMainThread(() -> broadcastCachedUserInfo(item));
                                    }
                                }
                            }
                            queueLock.lock();
                            // The entry is removed whichever path ran, even when a fetch was only
                            // submitted, so the same user can be enqueued again right away.
                            local.remove(item);
                            queueLock.unlock();
                        }
                    }
                }
                // The sleep limits the worker to about ten entries per second; exceptions,
                // including an interrupt here, are printed and the loop carries on.
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void broadcastUserInfo(ItemState state) {
        NotifyManager.getInstance().notifyKey("liveUserInfoKey", state);
    }

    private static void broadcastCachedUserInfo(ItemState state) {
        NotifyManager.getInstance().notifyKey("liveUserInfoKey", state);
    }

    public void pause() {
        mode = MODE_PAUSED;
    }

    public void resume() {
        // Switches to LIMITED, not MODE_ALL, so afterwards only entries inside the load limits are
        // fetched.
        mode = MODE_LIMITED;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void removeOutOfRange() {
        queueLock.lock();
        // Drops null entries and those outside the limits: after setLoadLimit(5, 15), an entry
        // with count 20 is removed.
        Iterator<ItemState> iterator = pendingList.iterator();
        while (iterator.hasNext()) {
            ItemState state = iterator.next();
            if (state == null) {
                iterator.remove();
                continue;
            }
            int value = state.getCount();
            if (value > loadMax || value < loadMin) {
                iterator.remove();
            }
        }
        queueLock.unlock();
    }

    public void setLoadLimit(int min, int max) {
        AppLog.logKlog("setLoadLimit : " + min + " " + max);
        // Inverted limits are logged but otherwise ignored.
        if (min > max) return;
        loadMin = min;
        loadMax = max;
        removeOutOfRange();
    }

    /**
     * Interrupts running fetches, empties the queue and ends the worker after its current pass;
     * running is cleared last, after the pool is gone.
     */
    public synchronized void shutdown() {
        ExecutorService pool = executor;
        if (pool != null) {
            pool.shutdownNow();
            executor = null;
        }
        queueLock.lock();
        if (pendingList != null) {
            pendingList.clear();
        }
        queueLock.unlock();
        running = false;
    }
}
