/*
 * Base fragment that keeps its own lifecycle in two public flags, reports page start, end, pause
 * and resume to StatTracker, and logs each lifecycle step. It also owns one loading dialog,
 * created lazily, that subclasses show and hide through showLoading and dismissLoading. The same
 * dialog instance is reused for every later call.
 */
package com.app.hero.ui.context;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.ui.dialog.LoadingProgressDialog;

import app.report.StatTracker;

import app.util2.AppLog;

public class BaseFragment extends Fragment {

    /**
     * Set true in onDestroy and false again in onCreate, so callers can check it before touching
     * the fragment after teardown.
     */
    public boolean destroyed = false;
    public boolean resumed = false;

    public void resetState() {

    }

    public void dismissLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Does nothing when activity is null. Otherwise the dialog is built on first use only, so a
     * later call with another activity reuses the first dialog and replaces just its cancel
     * callback.
     */
    public void showLoading(Activity activity, LoadingProgressDialog.CancelCallback callback) {
        if (activity != null) {
            if (loadingDialog == null)
                loadingDialog = new LoadingProgressDialog(activity);
            loadingDialog.setCancelCallback(callback);
            loadingDialog.show();
        }
    }

    private LoadingProgressDialog loadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        AppLog.getInstance().logDebug("*********Fragem " + getClass().getName() + "********onCreate");
    }


    @Override
    public void onDestroy() {
        // Raised before the tracker call and super.onDestroy, so any check made during teardown
        // already sees it.
        destroyed = true;
        //页面结束
        StatTracker.getInstance().trackPageEnd(getContext(), this.getClass().getName());
        AppLog.logKlog("**********Fragment*******onDestroy:" + this.getClass().toString());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatTracker.getInstance().trackPause(getActivity());
        resumed = false;
        AppLog.getInstance().logDebug("**********Fragem " + getClass().getName() + "*******onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        StatTracker.getInstance().trackResume(getActivity());
        resumed = true;
        AppLog.getInstance().logDebug("*********Fragem " + getClass().getName() + "********onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        StatTracker.getInstance().trackPageStart(getContext(), this.getClass().getName());
    }
}
