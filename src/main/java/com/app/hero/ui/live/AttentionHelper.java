/*
 * Follows or unfollows a user against targetId through UserSpaceService, then reports the outcome
 * with a toast and an AttentionCallback. attend and cancelAttend check the id and turn the loading
 * dialog on. attendTask and cancelAttendTask let the caller choose the dialog through refreshFlag.
 * Each task runs checkAttention or doCancelAttention as its async step, which turns the server
 * reply into an internal code: 10 success, 11 fail, 12 already followed, 13 limit, 14 no-operation
 * message, 15 network error. The done callback passes that code to showAttentionResult or
 * showCancelResult.
 */
package com.app.hero.ui.live;

import android.app.Activity;

import com.app.hero.ui.R;

import app.emoji.bean.RawResponse;

import app.http.UserSpaceService;

import app.download2.LoginManager;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import app.task.WeakAsyncTask;

public class AttentionHelper
{
	/**
	 * Host for the loading dialog shown before a task starts.
	 */
	private Activity activity=null;
	private AttentionCallback callback=null;
	/**
	 * Sent as the first argument of both queryAttention and cancelAttention, next to the user id
	 * being followed.
	 */
	private String targetId=null;
	private String userId=null;
	private UserSpaceService httpClient=null;
	/**
	 * Holds the value given to the last task; when false, no loading dialog is shown for that
	 * task.
	 */
	private boolean  refreshFlag=true;
	public interface AttentionCallback {
		/*关注成功*/public void onAttentionSuccess(String id);
		/*取消关注成功*/public void onCancelAttentionSuccess(String id);
	}
	
	public AttentionHelper(Activity activity, AttentionCallback callback, String targetId) {
		this.activity = activity;
		this.callback = callback;
		this.targetId = targetId;
		httpClient = new UserSpaceService();
	}
	
	public void attend(String userId) {
		if(userId==null || userId.trim().length()<=0){
			return;
	 	}
		refreshFlag=true;
		this.userId = userId;
		attendTask(userId,refreshFlag);
	}
	public void attendTask(String userId,boolean refreshFlag) {
		if(userId==null || userId.trim().length()<=0){
			return;
	 	}
		this.userId = userId;
		this.refreshFlag=refreshFlag;
		// The task is built around this helper, and the lambdas get it back as attention, which
		// the done callback casts to reach its callback.
		WeakAsyncTask.AsyncBuilder asyncBuilder = WeakAsyncTask.factory.create(AttentionHelper.this);
		// The loading dialog is shown only when refreshFlag is true, and cancelling it cancels
		// the task.
		if(this.refreshFlag){
			asyncBuilder.setPreExecute(attention -> {
				ToastDialogHelper.showLoadingDialog(activity, () -> {asyncBuilder.cancel();});
			});
		}
		asyncBuilder.setAsyncExec(attention -> {
			// Uses the captured userId parameter, not the field, so a later call that overwrites
			// the field does not change this task.
			return checkAttention(userId);
		}).setDoneCallback((attention, result) -> {
			showAttentionResult((AttentionHelper) attention, (Integer) result, userId);
		}).start();
	}
	public void cancelAttend(String userId) {
		if(userId==null || userId.trim().length()<=0){
			return;
	 	}
		refreshFlag=true;
		this.userId = userId;
		cancelAttendTask(userId,refreshFlag);
	}
	public void cancelAttendTask(String userId,boolean refreshFlag) {
		if(userId==null || userId.trim().length()<=0){
			return;
	 	}
		this.userId = userId;
		this.refreshFlag=refreshFlag;
		WeakAsyncTask.AsyncBuilder asyncBuilder = WeakAsyncTask.factory.create(AttentionHelper.this);
		if(this.refreshFlag){
			asyncBuilder.setPreExecute(attention -> {
				ToastDialogHelper.showLoadingDialog(activity, () -> {asyncBuilder.cancel();});
			});
		}
		asyncBuilder.setAsyncExec(attention -> {
			return doCancelAttention(userId);
		}).setDoneCallback((attention, result) -> {
			showCancelResult((AttentionHelper) attention, (Integer) result, userId);
		}).start();
	}

	private Integer checkAttention(String userId) {
		// 11 is the default, so a null reply, a reply LoginManager handles, or an unlisted error
		// code all end as a failure toast.
		int result = 11;
		if (httpClient == null) {
			httpClient = new UserSpaceService();
		}
		RawResponse respData = httpClient.queryAttention(targetId, userId);
		if (respData != null) {
			int errorCode = respData.code;
			if (errorCode == 0) {
				result = 10;
			} else if(!LoginManager.getInstance().handleRequest(respData)){
				if (errorCode == -1) {
					result = 15;
				}
				else if (errorCode == 1) {
					result = 11;
				} else if (errorCode == 2) {
					result = 12;
				} else if (errorCode == 3) {
					result = 13;
				} else if (errorCode == 4) {
					result = 14;
				}
			}
		}
		return Integer.valueOf(result);
	}
	private void showAttentionResult(AttentionHelper attention, Integer result, String userId){

		// Called even when refreshFlag was false and no dialog was shown.
		ToastDialogHelper.dismissProgressDialog();
		switch (result.intValue()) {
			case 15:
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
				break;
			case 10:
				ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.dia_attent_succ));
				if (attention.callback != null) {
					attention.callback.onAttentionSuccess(userId);
				}
				break;
			case 12:
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.already_attent));
				if (attention.callback != null) {
					// An already-followed reply counts as success for the caller; for example,
					// code 2 becomes 12, which shows a warning toast and still calls
					// onAttentionSuccess.
					attention.callback.onAttentionSuccess(userId);
				}
				break;
			case 14:
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.you_no_operation));
				break;
			case 11:
				ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.attent_fail));
				break;
			case 13:
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.attent_limit));
				break;
		}
	}
	private Integer doCancelAttention(String userId) {
		int result = 11;
		// The reply is a string parsed as an int; a non-numeric reply throws NumberFormatException
		// in the async step.
		int realResult = Integer.parseInt(httpClient.cancelAttention(targetId, userId,
				userId));
		// Only -1, 0 and 1 are mapped; any other value stays 11.
		switch (realResult) {
			case -1:
				result = 15;
				break;
			case 0:
				result = 10;
				break;
			case 1:
				result = 11;
				break;
		}
		return result;
	}


	private void showCancelResult(AttentionHelper attention, Integer result, String userId){
		ToastDialogHelper.dismissProgressDialog();
		// Only 15, 10 and 11 can come from doCancelAttention, so no other case is needed.
		switch (result.intValue()) {
			case 15:
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
				break;
			case 10:
				ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.cancel_attent_succ));
				if (attention.callback != null) {
					attention.callback.onCancelAttentionSuccess(userId);
				}
				break;
			case 11:
				ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.cancel_attent_fail));
				break;
		}

	}
}
