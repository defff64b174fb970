/*
 * Shows a reward amount as a rendered digit image with a claim button. Pressing the button passes
 * the amount to the RewardClickListener. Because show() re-renders the number on every call,
 * setRewardCount takes effect on the next show.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.app.hero.ui.R;

import app.util2.ImageUtils;

public class RewardDialog extends Dialog implements View.OnClickListener {
	private int rewardCount = 0;
	private ImageView goldIconView = null;
	private ImageView getRewardButton = null;
	private RewardClickListener listener;
	private Activity activity;

	public RewardDialog(Activity context, RewardClickListener _listener) {
		super(context, R.style.myDialogTheme);
		activity = context;
		listener = _listener;
	}
	
	private void findViews() {
		goldIconView = (ImageView) findViewById(R.id.ivGoldNum);
		getRewardButton = (ImageView) findViewById(R.id.ivGetReward);
		getRewardButton.setOnClickListener(this);
	}

	private void updateNumImage() {
		if (goldIconView != null)
			goldIconView.setImageDrawable(ImageUtils.renderDigitsDrawable(
					R.drawable.diamond_num, "" + rewardCount));
	}

	@Override
	public void onClick(View view) {
		// Only the claim button notifies, and only when a listener exists; every click dismisses
		// afterwards.
		if ((view == getRewardButton) && (listener != null))
			listener.onRewardClick(rewardCount);
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reward_dialog);
		setupViews();
	}
	
	@Override
	public void show() {
		super.show();
		// After super.show(), onCreate has run on the first show, so goldIconView is set.
		updateNumImage();
	}

	private void setupViews() {
		findViews();
	}
	
	public void setRewardCount(int count) {
		rewardCount = count;
	}
	
	public interface RewardClickListener {
		public abstract void onRewardClick(int count);
	}
}
