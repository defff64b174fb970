/*
 * Welcome screen that shows a scaling background image and a single enter button. The isstart
 * extra chooses between two flows. In start mode, which is also the default when the extra is
 * missing, the button records the guide version and opens HomeActivity, and the back key is
 * swallowed. Otherwise the button just closes the screen. The activity is added to
 * ActivityStackManager in onCreate and removed in onDestroy, with open and close animations turned
 * off.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;

import app.util2.DeviceInfo;
import app.util2.ImageUtils;
import app.util2.AppUtils;
import app.util2.PrefsHelper;

public class WelcomeActivity extends Activity implements OnClickListener
{
	private boolean isStart = false;

	public static void startWelcome(Activity activity, boolean isStart)
	{
		Intent intent = new Intent(activity, WelcomeActivity.class);
		// The key must match the one read in onCreate.
		intent.putExtra("isstart", isStart);
		activity.startActivity(intent);
	}
	
	private void playEnterAnimation()
	{
		Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_scale);
		ImageView bgImage = (ImageView) findViewById(R.id.bgImage);
		bgImage.clearAnimation();
		bgImage.startAnimation(scaleAnimation);
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Turns off the closing transition as well as the opening one.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.enterBtn)
		{
			if (isStart)
			{
				// Stores the current app version code as the last guide version seen.
				PrefsHelper.setLastGuideVersion(DeviceInfo.getAppVersionCode());
				Intent intent = new Intent(this, HomeActivity.class);
				HomeActivity.startHomeActivity(this, intent);
			}
			else
			{
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().pushActivity(this);
		overridePendingTransition(0, 0);
		setContentView(R.layout.welcome_layout);
		// A missing extra counts as start mode.
		isStart = getIntent().getBooleanExtra("isstart", true);
		ImageView enterBtn = (ImageView) findViewById(R.id.enterBtn);
		// Copied from the button's current params so its size carries over.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(enterBtn.getLayoutParams());
		// Centres the button at 6/7 of the screen height: a 1400 px screen and a 100 px drawable
		// give 1200 - 50 = 1150.
		lp.topMargin = 6 * ScreenAdapter.screenHeight / 7 - ImageUtils.getResourceHeight(R.drawable.wel_btn) / 2;
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		enterBtn.setLayoutParams(lp);
		enterBtn.setOnClickListener(this);
		playEnterAnimation();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Views are unbound before the activity leaves the stack manager.
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		ActivityStackManager.getInstance().finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is swallowed only in start mode, so that flow leaves only through the enter button.
		if (keyCode == KeyEvent.KEYCODE_BACK && isStart)
		{
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
