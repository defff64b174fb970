/*
 * Base for plain, non-fragment activities. It forwards lifecycle callbacks to an
 * ActivityLifecycleHandler so the activity is tracked on the shared activity stack, and it can
 * show one loading dialog at a time. The handler is created on demand in most callbacks.
 */
package com.app.hero.ui.context;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.ui.dialog.LoadingProgressDialog;

public class BaseActivity extends Activity {
	/**
	 * Becomes true once onDestroy has called super.onDestroy().
	 */
	public boolean destroyed = false;
	private ActivityLifecycleHandler lifecycleHandler = null;
	private LoadingProgressDialog progressDialog = null;

	public void dismissProgressDialog(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	public void showProgressDialog(LoadingProgressDialog.CancelCallback cancelCallback){
		// Any dialog already shown is dismissed first, so a new call replaces it instead of
		// stacking a second one.
		dismissProgressDialog();
		progressDialog = new LoadingProgressDialog(this);
		progressDialog.setCancelCallback(cancelCallback);
		progressDialog.show();
	}

	@Override
	public void finish() {

		super.finish();
		// Before onCreate or any other callback has created the handler, it is still null and
		// finish() skips stack removal.
		if (lifecycleHandler != null) {
			lifecycleHandler.onActivityFinish(this);
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		if (lifecycleHandler == null) {
			lifecycleHandler = new ActivityLifecycleHandler();
		}
		lifecycleHandler.onActivityBackPressed(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (lifecycleHandler == null) {
			lifecycleHandler = new ActivityLifecycleHandler();
		}
		lifecycleHandler.onActivityCreate(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy(), so it closes while the activity's
		// window still exists.
		dismissProgressDialog();
		super.onDestroy();
		destroyed = true;
		if (lifecycleHandler == null) {
			lifecycleHandler = new ActivityLifecycleHandler();
		}
		lifecycleHandler.onActivityDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (lifecycleHandler == null) {
			lifecycleHandler = new ActivityLifecycleHandler();
		}
		// Moves this activity to the top of the shared stack.
		lifecycleHandler.onActivityNewIntent(intent, this);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (lifecycleHandler == null) {
			lifecycleHandler = new ActivityLifecycleHandler();
		}
		lifecycleHandler.onActivityResume(this);
	}

	@Override
	protected void onStop() {

		super.onStop();
		if (lifecycleHandler == null) {
			lifecycleHandler = new ActivityLifecycleHandler();
		}
		lifecycleHandler.onActivityStop(this);
	}
}
