package app.message2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import api.WelfareApi;

import app.account.binding.LoginLauncher;
import app.cache.PrivateStore;
import app.chat.ChatManager;
import app.download2.AccountDbManager;
import app.model3.Account;
import app.model3.Header;
import app.model3.UserBalance;
import app.model4.CountStats;
import app.net.ApiEndpoint;
import app.net.UrlConfig;
import app.report.ReportManager;
import app.ui.dialog.RecordDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;

import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Process-wide holder for message counts, bottom-tab badges and the purchase entry points. Badge
 * calls pass 0 to show a tag and 8 to hide it, which are the View.VISIBLE and View.GONE values.
 */
public class MessageManager {

    private PrivateStore cache = null;
    private WelfareApi apiClient = null;
    private static MessageManager instance;
    private MessageStore store = null;
    private RecordDialog dialog = null;

    /**
     * Held weakly so a screen can be collected without unregistering; once it is cleared, count
     * updates are dropped silently.
     */
    private WeakReference<MessageCountListener> countListener = null;

    /**
     * saveFetchedInfo sends the literal 5, so this value and that one must stay equal or listeners
     * stop getting updates.
     */
    private final int refreshWhat = 5;

    /**
     * Bound to the main looper, so onCountChanged always runs on the UI thread, even though counts
     * are fetched on a background thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat && countListener != null) {
                MessageCountListener tmp = countListener.get();
                if (tmp != null) {
                    tmp.onCountChanged(msg.arg1);
                }
            }
        }
    };

    private MessageManager(){
        this.cache = new PrivateStore();
        this.apiClient = new WelfareApi();
    }

    /**
     * If needsActivation is false for the current user, the login flow starts instead of the shop.
     * Otherwise the web shop opens.
     */
    public static void openDiamondPurchase(Activity activity, String userId) {
        String selectedUserId = AccountDbManager.getInstance().getCurrentUserId();
        if (!AccountDbManager.getInstance().needsActivation(selectedUserId)) {
            // Skipped when the login dialog is already on top, so repeated taps do not stack it.
            if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                LoginLauncher bindManager = new LoginLauncher(activity);
                bindManager.start(false);
            }
        } else {
            Intent intent = new Intent(activity, WebViewOfBrowseActivity.class);
            // The version string is appended directly to the resolved endpoint, so that endpoint
            // must end in a query parameter awaiting its value.
            String webUrl = UrlConfig.resolveUrl(ApiEndpoint.WEB_BUY_DIAMOND)
                    + DeviceInfo.getAppVersionName() + "&channelId=" + DeviceInfo.getChannelId()
                    + "&userId=" + userId;
            intent.putExtra("key_url", webUrl);
            intent.putExtra("key_ui_type", 0);
            activity.startActivity(intent);
        }
    }

    /**
     * Same flow as openDiamondPurchase, except it opens the login dialog activity directly and
     * sends no channelId.
     */
    public static void openCoinPurchase(Activity activity, String userId) {
        String selectedUserId = AccountDbManager.getInstance().getCurrentUserId();
        if (!AccountDbManager.getInstance().needsActivation(selectedUserId)) {
            if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                activity.startActivity(new Intent(activity, LoginShowDialogActivity.class));
            }
        } else {
            Intent intent = new Intent(activity, WebViewOfBrowseActivity.class);
            String webUrl = UrlConfig.resolveUrl(ApiEndpoint.WEB_BUY_COIN)
                    + DeviceInfo.getAppVersionName()
                    + "&userId=" + userId;
            intent.putExtra("key_url", webUrl);
            intent.putExtra("key_ui_type", 0);
            activity.startActivity(intent);
        }
    }

    public static MessageManager getInstance() {
        if(instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * Any exception leaves the default CountStats in place, so callers see zero counts rather than
     * null. The result is null only when fetchMsgCount itself returns null.
     */
    private CountStats fetchMessageInfo(String userId){
        if (this.store == null){
            this.store = new MessageStore();
        }
        MessageStore mStore = this.store;
        CountStats cs = new CountStats();
        try {
            String selectedUserId = AccountDbManager.getInstance().getCurrentUserId();
            String idsLastCommentId = AppUtils.getSavedValueFor(userId + "TALENT_SPACE_MY_HOMEPAGE_COMMENTS_LASTID_V2", userId);
            // The system-message id is sent as "0" when it was never saved.
            String idsLastSysMsgId = PrefsHelper.getStringPref("KURO_OK_FAMILY_LAST_MSG_ID", "0");
            String idsDownloadMissionId = mStore.getMessageText(selectedUserId);
            String idsLastStatus = AppUtils.getSavedValueFor(userId + "TALENT_SPACE_MY_HOMEPAGE_STATUS_LASTID", userId);
            String idsLastDynamic = mStore.getStatusOf(selectedUserId);
            cs = this.apiClient.getMsgCount(idsLastCommentId, idsDownloadMissionId, idsLastDynamic, idsLastStatus, idsLastSysMsgId);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return cs;
    }

    /**
     * Tab 3 is shown when the stored account's age is above 0, and the phone is cached under the
     * nickname key. The community tag is refreshed even when no account is stored.
     */
    private void updateLocalBadge(MessageStore mStore, String userId) {
        Account sModel = mStore.loadMessage(userId);
        if (sModel != null) {
            if (sModel.getAge() > 0) {
                AppUtils.postBottomTagUpdate(3, 0);
            }
            PrefsHelper.putStringPref(AppUtils.nickNameKey, sModel.getPhone());
        }
        updateCommunityTag();
    }

    /**
     * A null result changes nothing. The listener receives read plus chapter counts, for example 2
     * + 3 gives 5.
     */
    private void saveFetchedInfo(CountStats cs, MessageStore mStore, String userId) {
        if (cs != null) {
            CountStats countStats = cs;
            if (countStats.getPendingCount() > 0) {
                AppUtils.postBottomTagUpdate(3, 0);
                mStore.setCount(userId, countStats.getPendingCount());
                ChatManager.getInstance().saveGreetCount(countStats.getErrorCount());
                PrefsHelper.putStringPref("KURO_OK_NEW_MAIL_NUM", userId + "|" + countStats.getDownloadCount());
            }
            ChatManager.getInstance().saveChatCount(countStats.getFinishedCount());
            // Runs when either count is positive, but only the chapter count is stored, which may
            // be 0.
            if (countStats.getChapterCount() > 0 || countStats.getReadCount() > 0) {
                AppUtils.saveCommentCount(countStats.getChapterCount());
            }
            // Written whether or not anything is pending, as "userId|count", for example "u1|7".
            PrefsHelper.putStringPref("KURO_OK_NEW_MAIL_NUM", userId + "|" + countStats.getDownloadCount());
            saveNewFamilyMsgNum(countStats.getQueueCount());
            AppUtils.saveTaggedValue("KURO_OK_NEW_STATUS_NUM", userId, "" + countStats.getReadCount());
            Message msg = Message.obtain();
            msg.what = 5;
            msg.arg1 = countStats.getReadCount() + countStats.getChapterCount();
            this.handler.sendMessage(msg);
        }
    }


    /**
     * A null id is ignored. Both the account DB and the cache are updated, and logout clears both.
     */
    public void switchAccount(String userId) {
        if (userId != null) {
            AccountDbManager.getInstance().setCurrentUserId(userId);
            this.cache.saveUserId(userId);
        }
    }

    /**
     * The community tag (6) is hidden only when all three chat counts are zero or below.
     */
    public void updateCommunityTag() {
        if (ChatManager.getInstance().getGreetCount() <= 0 && ChatManager.getInstance().getStoredGreetCount() <= 0 && ChatManager.getInstance().getChatCount() <= 0) {
            AppLog.logKlog("showOrCloseCommunityNewTag GONE");
            AppUtils.postBottomTagUpdate(6, 8);
        } else {
            AppLog.logKlog("showOrCloseCommunityNewTag visible");
            AppUtils.postBottomTagUpdate(6, 0);
        }
    }

    /**
     * Tab 3 is left unchanged when no account is stored for the current user.
     */
    public void updateFamilyTag() {
        if (this.store == null) {
            this.store = new MessageStore();
        }
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        Account account = this.store.loadMessage(userId);
        if (account != null) {
            if (account.getAge() <= 0) {
                AppUtils.postBottomTagUpdate(3, 8);
            } else {
                AppUtils.postBottomTagUpdate(3, 0);
            }
        }
    }

    public void setCountListener(MessageCountListener listener) {
        countListener = new WeakReference<>(listener);
    }

    /**
     * The dialog is built once and reused while it is open. Its listener captures activity, userId
     * and diamondNum from the call that built it, so later calls reuse those values until it
     * closes. A null or empty msg builds the dialog without showing it.
     */
    public void showConfirmDialog(String msg, Activity activity, String userId, int diamondNum) {
        if (dialog == null){
            dialog = new RecordDialog(activity, new RecordDialog.RecordDialogListener(){

                @Override
                public void onConfirm() {
                    if (dialog != null) {
                        dialog.dismiss();
                        MessageManager.openDiamondPurchase(activity, userId);
                        // Cleared after use so the next call builds a dialog with fresh arguments.
                        dialog = null;

                        // Reported only for a positive diamond amount.
                        if (diamondNum > 0) {
                            // report the dialog result
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String version = DeviceInfo.getAppVersionName();
                                String datetime = URLEncoder.encode(format.format(new Date()), "UTF-8");
                                String appVersion = URLEncoder.encode(version, "UTF-8");
                                // Pipe-separated record; the sixth field is 1 for confirm and 0
                                // for cancel. The date is URL-encoded, so the space becomes + and
                                // each colon becomes %3A.
                                String record = 1 + "|" + 1 + "|" + datetime + "|" + userId + "|" + diamondNum + "|" + 1 + "|" + appVersion;
                                ReportManager.getInstance().uploadRecordAsync(record, 1);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onCancel(boolean agreementClicked) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    if (diamondNum > 0) {
                        // report the dialog result
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String version = DeviceInfo.getAppVersionName();
                            String datetime = URLEncoder.encode(format.format(new Date()), "UTF-8");
                            String appVersion = URLEncoder.encode(version, "UTF-8");
                            String record = 1 + "|" + 1 + "|" + datetime + "|" + userId + "|" + diamondNum + "|" + 0 + "|" + appVersion;
                            ReportManager.getInstance().uploadRecordAsync(record, 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            }, 1);
        }
        if (msg != null && msg.length() > 0) {
            dialog.setTipText(msg);
            dialog.setEnsureText("确定");
            dialog.show();
        }
    }

    /**
     * 1 clears the new flag, 2 zeroes the stored count, 3 and 6 reset their visited prefs and 5
     * zeroes the greet count. Any other value only refreshes tab 3, which always happens.
     */
    public void markTypeRead(int type) {
        if (this.store == null) {
            this.store = new MessageStore();
        }
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 5) {
                        if (type == 6) {
                            PrefsHelper.putBooleanPref("KURO_OK_HAD_INTO_FAMILY", false);
                        }
                    } else {
                        ChatManager.getInstance().saveGreetCount(0);
                    }
                } else {
                    PrefsHelper.putBooleanPref("KURO_OK_HAD_INTO_STARSONG", false);
                }
            } else {
                this.store.setCount(userId, 0);
            }
        } else {
            this.store.setFlag(userId, false);
        }
        updateFamilyTag();
    }

    public void logout() {
        // The selected id goes first: a blank current id is read back from it meanwhile.
        this.cache.clearSelectedId();
        AccountDbManager.getInstance().setCurrentUserId(null);
    }

    /**
     * Falls back to 15 when the stored value is zero or negative.
     */
    public int getPollInterval() {
        int tmp = this.cache.getFourthSlot();
        if (tmp <= 0) {
            return 15;
        }
        return this.cache.getFourthSlot();
    }

    /**
     * Must be called off the main thread: on the main looper it does nothing and returns null.
     * With no current user it hides tags 5, 6 and 3 and returns null.
     */
    public CountStats fetchNewMsgCount() {
        String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        if (currentUserId == null || currentUserId.trim().length() == 0) {
            AppUtils.postBottomTagUpdate(5, 8);
            AppUtils.postBottomTagUpdate(6, 8);
            AppUtils.postBottomTagUpdate(3, 8);
            return null;
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            // A fresh store per call, separate from the shared store field.
            MessageStore mStore = new MessageStore();
            updateLocalBadge(mStore, currentUserId);
            CountStats result = fetchMessageInfo(currentUserId);
            saveFetchedInfo(result, mStore, currentUserId);
            // The note tag (5) is shown only when the server result has names; a null result hides
            // it.
            if (result != null && result.hasNames()) {
                AppLog.logKlog("getNewMsgCount hasNoteTag:true");
                AppUtils.postBottomTagUpdate(5, 0);
            } else {
                AppLog.logKlog("getNewMsgCount hasNoteTag:false");
                AppUtils.postBottomTagUpdate(5, 8);
            }
            return result;
        }
        return null;
    }

    /**
     * The stored value divided by 3, but never below 1: 15 gives 5, while 2 gives 0 and is raised
     * to 1. ListenTaskController uses it as minutes between vote polls.
     */
    public int getPageCount() {
        int page = 1;
        if (this.cache.getFourthSlot() > 0) {
            page = this.cache.getFourthSlot() / 3;
        }
        return page >= 1 ? page : 1;
    }

    public static int getNewFamilyMsgNum() {
        return PrefsHelper.getIntPref("KURO_OK_NEW_FAMILY_MSG_NUM_V1", 0);
    }

    /**
     * Overwritten on every successful count fetch.
     */
    public static void saveNewFamilyMsgNum(int num) {
        PrefsHelper.putIntPref("KURO_OK_NEW_FAMILY_MSG_NUM_V1", num);
    }

    public interface MessageCountListener{
        public void onCountChanged(int count);
    }

    public void putCounts(String key, HashMap<String,Integer> map){
        this.cache.saveMap(key, map);
    }
    
    public HashMap<String,Integer> getCounts(String key){
        return this.cache.readMap(key);
    }

    public void setMsgCount(String id, int count){
        this.cache.saveSecondCount(id, count);
    }

    public int getCount(String id){
        return this.cache.getSecondCount(id);
    }

    public void setStatus(String id, int status){
        this.cache.saveFirstCount(id, status);

    }

    public int getStatus(String id){
        return this.cache.getFirstCount(id);

    }

    public void setLastId(String id, int lastid){
        this.cache.saveThirteenthCount(id, lastid);

    }

    public int getLastId(String id){
        return this.cache.getThirteenthCount(id);
    }

    public void setLastTime(String id, String lasttime){
        this.cache.decrementEntry(id, lasttime);

    }

    public void setNote(String id, String text, int time){
        this.cache.setEntry(id, text, time);

    }

    public void setTag(String id, int tag){
        this.cache.saveThirdCount(id, tag);
    }

    public int getTag(String id){
        return this.cache.getThirdCount(id);
    }

    public String getCurrentUserId(){
        return this.cache.getSelectedId();
    }

    public void setFlag(String id, int flag){
        this.cache.saveFourteenthCount(id, flag);
    }

    /** Room-entry flags kept for this run of the app only, by user; they override the saved ones. */
    private final HashMap<String, Integer> timedRoomFlags = new HashMap<>();

    /** Saves a user's room-entry flags until they are next changed. */
    public void saveRoomFlags(String userId, int flags){
        synchronized (timedRoomFlags) {
            timedRoomFlags.remove(userId);
        }
        PrefsHelper.putIntPref("ROOM_FLAGS_" + userId, flags);
    }

    /** Keeps a user's room-entry flags that hold for a time only, so they are not saved. */
    public void saveTimedRoomFlags(String userId, int flags){
        synchronized (timedRoomFlags) {
            timedRoomFlags.put(userId, flags);
        }
    }

    /** A user's room-entry flags: the timed ones while kept, else the saved ones, else 0. */
    public int getRoomFlags(String userId){
        synchronized (timedRoomFlags) {
            Integer timed = timedRoomFlags.get(userId);
            if (timed != null) {
                return timed;
            }
        }
        return PrefsHelper.getIntPref("ROOM_FLAGS_" + userId, 0);
    }

    public int getFlag(String id){
        return this.cache.getFourteenthCount(id);
    }

    public void saveRecord(String what, int arg1, int arg2){
        this.cache.saveFirstAndSecond(what, arg1, arg2);
    }

    public void recordEvent(String what, int arg1, int arg2){
        this.cache.saveSecondAndFirst(what, arg1, arg2);
    }

    public UserBalance getEntry(String from){
        return this.cache.getRecord(from);
    }

    public void addItem(Header log){
        this.cache.saveTriple(log);
    }

    /**
     * Rounds up to pages of 10: 25 gives 3, 30 gives 3 and 0 gives 0.
     */
    public int toPageCount(int backendAddItemSize){
        int add = 0;
        if (backendAddItemSize % 10 != 0){
            add = 1;
        }
        return (backendAddItemSize / 10) + add;
    }
}
