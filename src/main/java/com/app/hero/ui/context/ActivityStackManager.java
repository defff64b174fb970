/*
 * Keeps an ordered record of the app's live activities and offers lookups and bulk finishing over
 * it; the first one pushed sits at the bottom and the most recent at the top. Lifecycle callbacks
 * push and remove entries. The finishing helpers call finish() on an activity, and most also drop
 * it from the stack, usually scanning from the top down with exact class matches. The singleton is
 * created on first request, and its stack stays null until the first push, so readers check for
 * null first. The exit dialog's confirm path clears caches on a worker thread and then exits the
 * app from the main thread.
 */
package com.app.hero.ui.context;

import android.app.Activity;

import com.app.hero.ui.DownloadSongActivity;
import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.LeadSongListActivity;
import com.app.hero.ui.MyKuroSongActivity;
import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.SetupChatBackgroundActivity;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.album.AlbumPictureBrowserActivity;
import com.app.hero.ui.album.AlbumShareEditActivity;
import com.app.hero.ui.chat.GroupChatInfoActivity;
import com.app.hero.ui.live.ChooseBackgroundImageActivity;
import com.app.hero.ui.live.LiveGiftTypeActivity;
import com.app.hero.ui.live.LiveKFriendActivity;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.LiveRoomInfoActivity;
import com.app.hero.ui.live.LiveRoomSetupActivity;
import com.app.hero.ui.market.TalentScoutVoteActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayingListActivity;
import com.app.hero.ui.page.live.BaseBindingActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.util.Stack;

import app.ui.dialog.IosAlertDialog;
import app.download2.SongDownloadManager;
import app.overlay.DataCache;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

/**
 * Activity栈管理类
 */
public class ActivityStackManager {

	// 管理Activity的栈
	private Stack<Activity> activityStack;
	/**
	 * While true, finishActivity drops an activity from the stack without calling finish() on it.
	 */
	private boolean keepActivityAlive = false;
	private boolean exitFlag = false;

	private static ActivityStackManager instance;

	private ActivityStackManager() {
	}

	/**
	 * Finishes every tracked activity, then discards the stack and the singleton, so the next
	 * getInstance() call starts with an empty manager.
	 */
	public static void release() {
		if (null != instance) {
			instance.finishAll();
			if (null != instance.activityStack) {
				instance.activityStack.clear();
				instance.activityStack = null;
			}
			instance = null;
		}
	}

	/**
	 * 单例模式获得ActivityStackManager对象
	 */
	public static ActivityStackManager getInstance() {
		if (instance == null) {
			instance = new ActivityStackManager();
		}
		return instance;
	}

	/**
	 * 添加一个Activity对象到当前一个进程的管理栈中
	 */
	public void pushActivity(Activity activity) {

		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.push(activity);
	}

	/**
	 * 从当前进程的管理栈中移除Activity对象
	 */
	public void removeActivity(Activity activity) {

		if (null != activity) {
			if (null != activityStack) {
				// Only the first equal entry is removed. An activity that is not in the stack
				// leaves it unchanged.
				activityStack.remove(activity);
			}

		}
	}

	/**
	 * 关闭k歌模式下的PlayActivity
	 */
	public void finishPlayActivity(){
		if(null != activityStack && !activityStack.isEmpty()){
			AppLog.getInstance().logDebug("activityStack.size==== " + activityStack.size());
			// The scan runs from the top, so the most recently opened PlayActivity is checked
			// first, and it stops after closing one.
			for(int i=activityStack.size()-1; i>=0; i--){
				if (activityStack.get(i) instanceof PlayActivity) {

					PlayActivity playActivity = (PlayActivity) activityStack.get(i);
					int playMode = playActivity.getPlayMode();
					int rankState = playActivity.getRankState();
					// Only a PlayActivity that has rank state -1, is in a mode accepted by
					// AppUtils.isSpecialMode and is not already finishing gets closed. Other
					// PlayActivity entries are skipped and the scan moves on downward.
					if (rankState == -1 && AppUtils.isSpecialMode(playMode) && !playActivity.isFinishing()) {
						playActivity.finish();
						activityStack.remove(playActivity);
						AppLog.getInstance().logDebug("移除k歌模式下的playActivity=== "+i);
						break;
					}
				}
			}

		}
	}


	/**
	 * 关闭OnlinePlayerActivity
	 */
	public void finishOnlinePlayerActivity() {
		if (null == activityStack || activityStack.isEmpty()) {
			return;
		}
		for (int i = activityStack.size() - 1; i >= 0; --i) {
			Activity activity = activityStack.get(i);
			Class cls = activity.getClass();
			// The class comparison is exact, so subclasses do not match. Only the topmost instance
			// is finished, and this method does not remove its entry.
			if (cls.equals(OnlinePlayerActivity.class)) {
				if (activity.isFinishing() == false) {
					activity.finish();
				}
				break;
			}
		}
	}

	
	/**
	 * 关闭群聊相关聊背景
	 */
	public void finishChatBackgroundActivities() {
		if (null == activityStack || activityStack.isEmpty()) {
			return;
		}
		// Holds the topmost matching activity, which is finished last and keeps its exit
		// animation. The lower matches close with their exit animation disabled.
		BaseFragmentActivity lastFinishActivity = null;
		for (int i = activityStack.size() - 1; i >= 0; --i) {
			Activity activity = activityStack.get(i);
			if (activity instanceof GroupChatInfoActivity || activity instanceof SetupChatBackgroundActivity || activity instanceof ChooseBackgroundImageActivity ) {
				if (lastFinishActivity == null) {
					lastFinishActivity = (BaseFragmentActivity)activity;
				} else {
					BaseFragmentActivity finishActivity = (BaseFragmentActivity) activity;
					finishActivity.setExitAnimationEnabled(false);
					// Removing index i while walking downward is fine, because only entries above
					// i shift and the loop reads i - 1 next.
					activityStack.remove(finishActivity);
					finishActivity.finish();
				}
			}
		}
		
		if (lastFinishActivity != null) {
			activityStack.remove(lastFinishActivity);
			lastFinishActivity.finish();
		}
		
	}

	public void showExitDialog(){
		// The dialog is attached to the current top activity, and its result index is passed to
		// onExitDialogResult.
		IosAlertDialog dialog = new IosAlertDialog(getTopActivity(),  (resultIndex) -> onExitDialogResult(resultIndex));
		dialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str),HeroApplication.getInstance().getResources().getString(R.string.dia_cancel_str));
		dialog.setTitle(AppUtils.getStringRes(R.string.exit_soft_str));
		dialog.setMessage(AppUtils.getStringRes(R.string.sure_exit_kuro_ok));
		dialog.show();
	}

	public Activity getTopActivity() {
		if (null == activityStack) {
			return null;
		}
		if (!activityStack.empty()) {
			Activity topActivity = activityStack.lastElement();
			return topActivity;

		} else {
			return null;
		}

	}

	public Activity getPreviousActivity() {
		if (null == activityStack || activityStack.isEmpty()) {
			return getTopActivity();
		}
		// Returns the entry just below the top; with three entries that is index 1. With zero or
		// one entry it falls back to getTopActivity(), which gives null or the only entry.
		int previousIndex = activityStack.size() - 2;
		if (previousIndex < 0) {
			return getTopActivity();
		}
		return activityStack.get(previousIndex);
	}

	/**
	 * 结束当前进程的所有的Activity对象
	 */
	public void finishAll() {

		// Each pass finishes the bottom entry and finishActivity removes it, so the stack shrinks
		// until getBottomActivity() returns null.
		while (true) {

			Activity activity = getBottomActivity();
			if (activity == null) {
				return;
			}
			finishActivity(activity);
		}
	}

	public Activity findActivity(Class<?> clz) {
		Activity targetActivity = null;
		if (null != activityStack && !activityStack.isEmpty()) {
			// The match is overwritten on every hit while walking down, so the result is the
			// lowest, earliest-pushed instance of clz, not the topmost.
			for (int i = (activityStack.size() - 1); i >= 0; --i) {
				Activity activity = activityStack.get(i);
				Class cls = activity.getClass();
				if (cls.equals(clz)) {

					targetActivity = activity;

				}
			}
		}
		return targetActivity;
	}

	public Activity getBottomActivity() {
		if (null == activityStack) {
			return null;
		}
		if (!activityStack.empty()) {
			Activity bottomActivity = activityStack.firstElement();
			return bottomActivity;

		} else {
			return null;
		}
	}

	public HomeActivity getHomeActivity() {
		if (null == activityStack) {
			return null;
		}
		HomeActivity activity = null;
		// The bottom entry is checked first. Otherwise the stack is scanned from the bottom, and
		// the first HomeActivity or subclass instance found is returned.
		if (!activityStack.empty()) {
			Activity bottomActivity = activityStack.firstElement();
			if (bottomActivity instanceof HomeActivity) {
				activity = (HomeActivity) bottomActivity;
			}else{
				for(int i=0; i<activityStack.size(); i++){
					Activity a =activityStack.get(i);
					if(a != null && a instanceof HomeActivity){
						return  (HomeActivity) a;
					}
				}
			}
		}
		return activity;
	}

	public LiveMainActivity getLiveMainActivity() {
		if (null != activityStack && !activityStack.isEmpty()) {
			for (int i = (activityStack.size() - 1); i >= 0; --i) {
				Activity activity = activityStack.get(i);
				Class cls = activity.getClass();
				if (cls.equals(LiveMainActivity.class)) {
					return (LiveMainActivity) activityStack.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the same entry as getBottomActivity().
	 */
	public Activity getRootActivity() {
		if (null == activityStack) {
			return null;
		}
		if (!activityStack.empty()) {
			Activity rootActivity = activityStack.firstElement();
			return rootActivity;
		} else {
			return null;
		}
	}

	public WebViewOfBrowseActivity getWebBrowseActivity() {
		if (null != activityStack && !activityStack.isEmpty()) {
			for (int i = (activityStack.size() - 1); i >= 0; --i) {
				Activity activity = activityStack.get(i);
				Class cls = activity.getClass();
				if (cls.equals(WebViewOfBrowseActivity.class)) {
					return (WebViewOfBrowseActivity) activityStack.get(i);
				}
			}
		}
		return null;
	}

	public void restartApp() {
		Activity topActivity = getTopActivity();
		// The loading dialog stays on the current top activity until exitApp dismisses it.
		ToastDialogHelper.showLoadingDialog(topActivity, null);
		PrefsHelper.putBooleanPref("showAd", true);
		// The download retry, cache pause and temp cleanup run on a separate thread. The final
		// step is posted back to the main thread because dismissing the dialog and exiting touch
		// the UI.
		new Thread() {
			@Override
			public void run() {
				SongDownloadManager.getInstance().retryCurrentTask();
				DataCache.getInstance().pauseCurrentTask();
				DataCacheUtil.INSTANCE.clearLocalTemp();
				HeroApplication.postToMainThread(() -> exitApp());
			}

			private static void exitApp() {
				ToastDialogHelper.dismissProgressDialog();
				HeroApplication.getInstance().exitApp();
			}
		}.start();
	}

	public boolean isOnSongListPage(){
		Activity activity = getTopActivity();
		if (null == activity) {
			return false;
		}
		else if(activity.getClass().equals(MyKuroSongActivity.class) || activity.getClass().equals(DownloadSongActivity.class)){
			return true;
		}
		return false;
	}

	public boolean isOnHomePage(){
		Activity activity = getTopActivity();
		if (null == activity) {
			return false;
		}
		else if(activity.getClass().equals(HomeActivity.class)){
			return true;
		}
		return false;
	}

	public boolean isOnPlayPage(){
		Activity activity = getTopActivity();
		if (null == activity) {
			return false;
		}
		else if(activity.getClass().equals(PlayActivity.class)){
			return true;
		}
		return false;
	}

	public boolean isOnOnlinePlayerPage(){
		Activity activity = getTopActivity();
		if (null == activity) {
			return false;
		}
		else if(activity.getClass().equals(OnlinePlayerActivity.class)){
			return true;
		}
		return false;
	}

	public boolean hasLiveActivity(){
		if (null != activityStack && !activityStack.isEmpty()) {
			for (int i = (activityStack.size() - 1); i >= 0; --i) {
				Activity activity = activityStack.get(i);
				if(activity == null){
					continue;
				}
				// Searches the whole stack, not just the top. BaseBindingActivity matches through
				// any subclass, while the other live screens need an exact class match.
				// LiveGiftTypeActivity does not count here, unlike in isOnLivePage.
				if(activity.getClass().equals(LiveMainActivity.class) || BaseBindingActivity.class.isAssignableFrom(activity.getClass()) || activity.getClass().equals(LiveKFriendActivity.class) || activity.getClass().equals(LiveRoomInfoActivity.class) || activity.getClass().equals(LiveRoomSetupActivity.class)){
					AppLog.getInstance().logDebug("888888888888888888888888888activity:"+activity);
					return true;
				}
			}
		}
		return false;
	}


	public boolean isOnPlayerRelatedPage(){
		// True when the top activity is one of the listed player, album, vote, list or login
		// screens, or any screen that isOnLivePage() accepts.
		Activity activity = getTopActivity();
		if (null == activity) {
			return false;
		}
		else if(activity.getClass().equals(PlayActivity.class) || activity.getClass().equals(OnlinePlayerActivity.class) || activity.getClass().equals(AlbumPictureBrowserActivity.class) || activity.getClass().equals(AlbumShareEditActivity.class) || activity.getClass().equals(TalentScoutVoteActivity.class)|| isOnLivePage()
				|| activity.getClass().equals(LeadSongListActivity.class) || activity.getClass().equals(OnlinePlayingListActivity.class) || activity.getClass().equals(LoginShowDialogActivity.class)){
			return true;
		}
		return false;
	}

	public boolean isOnPlayerOrVotePage(){
		Activity activity = getTopActivity();
		if (null == activity) {
			return false;
		}
		else if(activity.getClass().equals(OnlinePlayerActivity.class) || activity.getClass().equals(TalentScoutVoteActivity.class)){
			return true;
		}
		return false;
	}

	public boolean isOnLivePage(){
		Activity activity = getTopActivity();
		if (null == activity) {
			return false;
		}
		// Only the top activity is checked. BaseBindingActivity subclasses match, and every other
		// class needs an exact match.
		if(activity.getClass().equals(LiveKFriendActivity.class) || activity.getClass().equals(LiveMainActivity.class) || BaseBindingActivity.class.isAssignableFrom(activity.getClass()) || activity.getClass().equals(LiveRoomInfoActivity.class) || activity.getClass().equals(LiveRoomSetupActivity.class)|| activity.getClass().equals(LiveGiftTypeActivity.class)){
			return true;
		}
		return false;
	}

	/**
	 * 结束Activity对象
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// An activity that is already finishing is not finished again but is still removed.
			// The same holds for every activity while keepActivityAlive is set.
			if(!activity.isFinishing() && !keepActivityAlive) {
				activity.finish();
			}
			if(null != activityStack) {
				activityStack.remove(activity);
			}
		}
	}

	public void finishActivityByClass(Class<?> clz) {
		if (null == activityStack || activityStack.isEmpty()) {
			return;
		}
		// Only the topmost exact-class instance is finished and removed, and the scan stops there.
		for (int i = (activityStack.size() - 1); i >= 0; --i) {
			Activity activity = activityStack.get(i);
			Class cls = activity.getClass();
			if (cls.equals(clz)) {
				if (activity.isFinishing() == false) {
					activity.finish();
					int currsize = activityStack.size();
				}
				activityStack.remove(activity);
				break;
			}
		}

	}

	/**
	 * 结束指定类以上的Activity
	 */
	public void finishActivitiesUntil(Class<?> clz, boolean containSelf) {
		if (null == activityStack || activityStack.isEmpty()) {
			return;
		}
		// The first pass only checks that an instance of clz exists. Without it, the second pass
		// would remove and finish every activity on the stack.
		int targetIdx = -1;
		for (int i = (activityStack.size() - 1); i >= 0; --i) {
			Activity activity = activityStack.get(i);
			Class cls = activity.getClass();
			if (cls.equals(clz)) {
				targetIdx = i;
				break;
			}
		}
		if (targetIdx == -1) {
			return;
		}

		// Example: with Home, A, B, C and clz A, the walk removes and finishes C, then B, and
		// stops at A, leaving Home, A. With containSelf, A is finished and removed too. Entries
		// that are already finishing are only removed, and the walk continues one lower.
		for (int i = (activityStack.size() - 1); i >= 0; --i) {
			Activity activity = activityStack.get(i);
			Class cls = activity.getClass();
			if (cls.equals(clz)) {
				if (containSelf) {
					if (activity.isFinishing() == false) {
						activity.finish();
					}
					activityStack.remove(activity);
				}
				break;
			} else {
				activityStack.remove(activity);
				if (activity.isFinishing() == false) {
					activity.finish();
					// finish() may change the stack, so scan again from the top
					i = activityStack.size();
				}
			}
		}
	}

	public void finishActivitiesUntilWithTransition(Class clz, boolean containSelf) {
		// With containSelf set, this delegates with containSelf true. The clz instance is finished
		// too, and no transition override is applied.
		if (containSelf) {
			finishActivitiesUntil(clz, true);
			return;
		}

		if (null == activityStack || activityStack.isEmpty()) {
			return;
		}
		int targetIdx = -1;
		for (int i = (activityStack.size() - 1); i >= 0; --i) {
			Activity activity = activityStack.get(i);
			Class cls = activity.getClass();
			if (cls.equals(clz)) {
				targetIdx = i;
				break;
			}
		}
		if (targetIdx == -1) {
			return;
		}

		// Same walk as finishActivitiesUntil without containSelf, except that each finish gets an
		// empty transition, so the screens close without animation. The clz instance stays in this
		// path.
		for (int i = (activityStack.size() - 1); i >= 0; --i) {
			Activity activity = activityStack.get(i);
			Class cls = activity.getClass();
			if (cls.equals(clz)) {
				break;
			} else {
				activityStack.remove(activity);
				if (activity.isFinishing() == false) {
					activity.finish();
					activity.overridePendingTransition(0, 0);
					// finish() may change the stack, so scan again from the top
					i = activityStack.size();
				}
			}
		}
	}

	/**
	 * 退出app OK时的回调方法
	 */
	private void onExitDialogResult(int result){

		// Only result index 1 runs restartApp; any other index does nothing here.
		if(result == 1){

			restartApp();
		}
	}

	/**
	 * 设置退出标记
	 */
	public void setExitFlag(boolean flag){
		exitFlag = flag;
	}

	public boolean getExitFlag(){
		return exitFlag;
	}

}
