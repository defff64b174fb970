/*
 * Privacy screen with one toggle, whose on/off state is stored as the alpha value (1 for on) of a
 * settings object from AppUtils. A tap starts a task chain. Its pre-execute step shows a
 * cancellable loading dialog, and its worker step sends the toggled value to the server. Its done
 * step closes the dialog and handles the result code. Only after the server accepts is the local
 * setting flipped, the button redrawn and the setting saved.
 */
package com.app.hero.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import api.ChatMessageSync;

import app.async.function.Consumer;

import app.download2.AccountDbManager;

import app.emoji.entity.LayoutParams;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.task.WeakAsyncTask;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

/**
 * VIP隐私设置
 */
public class VipSetupActivity extends SwipeBackActivity implements OnClickListener
{
	/**
	 * Result codes carried in Message.what; the starting value -1000 matches none of them and
	 * falls to the default branch.
	 */
	private final int failCode = 1;
	private final int successCode = 2;
	private final int errorCode = 3;
	
	private LayoutParams setting = null;
	private ChatMessageSync apiClient = null;

	/**
	 * Runs on the worker step. It sends a toggled copy, so the held setting changes only on
	 * success: with alpha 1 the server is sent 0, and setting becomes 0 only when setPushSetting
	 * returns true.
	 */
	private Message updateSetting()
	{
		Message message = Message.obtain();
		message.what = -1000;
		if (apiClient == null)
		{
			apiClient = new ChatMessageSync();
		}
		
		if (setting == null)
		{
			setting = AppUtils.getNotificationSettings(); 
		}
		
		try
		{
			if (apiClient.setPushSetting(AccountDbManager.getInstance().getCurrentUserId(), toggleSetting(setting.copy())))
			{
				setting = toggleSetting(setting);
				message.what = successCode;
			}
			else
			{
				message.what = failCode;
			}
		}
		catch (NetworkException e)
		{
			message.what = errorCode;
		}
		catch (DataFetchException e)
		{
			message.what = failCode;
		}
		
		return message;
	}
	
	private LayoutParams toggleSetting(LayoutParams settings)
	{
		// Mutates and returns its argument; any alpha other than 1 turns into 1.
		if (settings.getAlpha() == 1)
		{
			settings.setAlpha(0);
		}
		else
		{
			settings.setAlpha(1);
		}
		
		return settings;
	}
	
	private void handleResult(Message message)
	{
		if (message == null)
		{
			return;
		}
		
		// destroyed is inherited state and stops work on a destroyed screen.
		if (destroyed)
		{
			return;
		}
		
		switch (message.what)
		{
		case failCode:
			ToastDialogHelper.showFailToast(getResources().getString(R.string.notify_msg_set_fail));
			break;
		case successCode:
			// The button is redrawn from the already-flipped setting, which is then saved.
			refreshVipButton();
			AppUtils.saveNotificationSettings(setting);
			break;
		case errorCode:
			ToastDialogHelper.showFailToast(getResources().getString(R.string.get_data_fail));
			break;
		default:
			break;
		}
	}
	
	private void refreshVipButton()
	{
		final ImageView button = (ImageView) findViewById(R.id.showVIPBtn);
		
		// Alpha 1 draws the on image, anything else the off image.
		if (setting.getAlpha() == 1)
		{
			button.setBackgroundResource(R.drawable.online_player_on);
		}
		else
		{
			button.setBackgroundResource(R.drawable.online_player_off);
		}
		button.setOnClickListener(this);
	}
	
	private void initTitleBar()
	{
		((TextView) findViewById(R.id.titleTV)).setText("VIP隐私设置");
		View view = findViewById(R.id.topLeftLayout);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * These helpers take the activity the task chain hands them and do not use this.
	 */
	private static Message requestUpdate(VipSetupActivity activity)
	{
		return activity.updateSetting();
	}
	
	private static void startUpdate(WeakAsyncTask.AsyncBuilder builder, VipSetupActivity activity)
	{
		// Cancelling the loading dialog cancels the request.
		activity.showLoadingDialog(() -> builder.cancel());
	}
	
	private static void handleUpdate(VipSetupActivity activity, Message message)
	{
		// The dialog is dismissed and the result applied only while the screen is still alive.
		if (!activity.isFinishing() && !activity.destroyed)
		{
			activity.dismissLoadingDialog();
			activity.handleResult(message);
		}
	}
	
	/* 点击事件 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.showVIPBtn:
			// Each tap builds a new chain bound to this activity.
			WeakAsyncTask.AsyncBuilder<VipSetupActivity, Message> builder = WeakAsyncTask.TaskChain.create(this);
			builder.setPreExecute((Consumer<VipSetupActivity>) activity -> startUpdate(builder, activity))
			.setAsyncExec(activity -> requestUpdate(activity))
			.setDoneCallback((activity, message) -> handleUpdate(activity, message))
			.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_privacy_setup_layout);
		// Loaded before refreshVipButton, which reads setting's alpha.
		setting = AppUtils.getNotificationSettings();
		initTitleBar();
		refreshVipButton();
	}
}
