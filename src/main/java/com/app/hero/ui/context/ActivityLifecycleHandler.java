/*
 * Turns activity lifecycle events into updates on the shared ActivityStackManager stack and into
 * app-wide side effects. Creation pushes the activity, finish, back and destroy remove it, and a
 * new intent moves it to the top. Create, pause and resume also retry screen measurement while any
 * ScreenAdapter dimension is still zero, and resume and stop drive the shared PlayerManager.
 */
package com.app.hero.ui.context;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;

import app.overlay.PlayerManager;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DeviceInfo;

public class ActivityLifecycleHandler {

	public void onActivityBackPressed(Activity activity) {
		AppLog.getInstance().logDebug("************************activity onBackPressed");
		// finishActivity calls finish() only when the activity is not already finishing, and then
		// removes it. An entry that is already gone leaves the stack unchanged.
		ActivityStackManager.getInstance().finishActivity(activity);
	}

	public void onActivityFinish(Activity activity) {
		AppLog.getInstance().logDebug("************************activity finish");
		ActivityStackManager.getInstance().removeActivity(activity);
	}

	public void onActivityCreate(Activity activity) {
		AppLog.getInstance().logDebug("************************activity onCreate");
		ActivityStackManager.getInstance().pushActivity(activity);
		// A zero in any one of the four dimensions counts as unmeasured, so the post repeats on
		// each later create, pause or resume until all four are set.
		if ( ScreenAdapter.screenWidth == 0 || ScreenAdapter.surfaceWidth == 0 || ScreenAdapter.screenHeight == 0 || ScreenAdapter.surfaceHeight== 0) {
			DeviceInfo.postScreenInit(activity);
		}
		// The hardware volume keys adjust the music stream while this activity is in front.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public void onActivityDestroy(Activity activity) {
		AppLog.getInstance().logDebug("************************activity onDestroy");
		ActivityStackManager.getInstance().finishActivity(activity);
	}

	public void onActivityNewIntent(Intent intent, Activity activity) {

		// Removing and then pushing moves the activity to the top. For example, a stack of A, B, C
		// that gets a new intent for A becomes B, C, A.
		ActivityStackManager.getInstance().removeActivity(activity);
		ActivityStackManager.getInstance().pushActivity(activity);
	}

	public void onActivityPause(Activity activity) {
		AppLog.getInstance().logDebug("************************activity onPause");
		if ( ScreenAdapter.screenWidth == 0 || ScreenAdapter.surfaceWidth == 0 || ScreenAdapter.screenHeight == 0 || ScreenAdapter.surfaceHeight== 0) {
			DeviceInfo.postScreenInit(activity);
		}
	}

	public void onActivityResume(Activity activity) {
		AppLog.getInstance().logDebug("************************activity onResume");
		if ( ScreenAdapter.screenWidth == 0 || ScreenAdapter.surfaceWidth == 0 || ScreenAdapter.screenHeight == 0 || ScreenAdapter.surfaceHeight== 0) {
			DeviceInfo.postScreenInit(activity);
		}
		PlayerManager.getInstance().onActivityResume(activity);
	}

	public void onActivityStop(Activity activity) {
		AppLog.getInstance().logDebug("************************activity onStop");
		// Playback is suspended and audio focus released only when AppUtils.isAppForeground
		// reports false for this activity.
		if(!AppUtils.isAppForeground(activity)){
			PlayerManager.getInstance().setSuspended(true);
			PlayerManager.getInstance().releaseAudioFocus();
			AppLog.getInstance().logDebug("************************activity onStop1");
		}
	}
}
