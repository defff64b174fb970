/*
 * Shows an honor gift with its description, a count and a progress bar. Its give button reports
 * the gift to the ProxyListener with "1" and closes. Progress numbers come from the UserEnjoyInfo
 * when one is given, and otherwise from the GiftItem itself. When the bottom gift view reports
 * enabled, the button is always active, and a zero count first shows an opening tip whose result
 * decides the send; otherwise the button is active only for a positive count. setData must run
 * before show, because updateViews reads honorInfo without a null check.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;

import app.gift.ui.LiveRoomBottomGiftView;
import app.gift2.UserEnjoyInfo;
import app.gift3.GiftSender;
import app.model3.GiftItem;
import app.room.callback.ProxyListener;
import app.ui.dialog.CustomDialog;
import app.util2.AppUtils;
import app.util2.RichTextBuilder;

public class GiveHonorDialog extends CustomDialog implements  View.OnClickListener {
	private ProxyListener listener= null;
	/**
	 * Set only by the three-argument constructor; chooses the small layout anchored to the
	 * bottom-left.
	 */
	private boolean smallLayout = false; //小对话框
	private GiftItem honorInfo = null;
	private UserEnjoyInfo honorProgress = null;

	public GiveHonorDialog(Context context, ProxyListener listener) {
		super(context, R.style.myDialogTheme);
		this.listener = listener;
	}

	/**
	* 绑定返回按钮
	*/
	private void bindBackButton() {
		ImageView backBtn = findViewById(R.id.backIv);
		backBtn.setOnClickListener(this);
	}

	/**
	* 更新界面
	*/
	private void updateViews() {
		TextView tvName = findViewById(R.id.tvName);// 名字
		TextView detailTv = findViewById(R.id.detailedTv);
		TextView detailTv2 = findViewById(R.id.detailedTv2);
		tvName.setText(honorInfo.getToken());

		if (honorInfo.getApiKey() != null && honorInfo.getApiKey().trim().length() > 0) {
			detailTv.setText(honorInfo.getApiKey());
		}

		RichTextBuilder builder = new RichTextBuilder();
		if (honorInfo.getCookie() != null && honorInfo.getCookie().trim().length() > 0) {
			// The "#count#" placeholder becomes getPollInterval(); e.g. a text "need #count#" with
			// 5 gives "need 5".
			String msg = honorInfo.getCookie().replace("#count#", "" + honorInfo.getPollInterval());
			CharSequence span = builder.highlightKeywords(msg);
			detailTv2.setText(span);
		} else detailTv2.setText(builder.highlightKeywords(AppUtils.getStringRes(R.string.honor_info_tip1)));

		TextView giveBtn = findViewById(R.id.giveBtn);// 送礼按钮

		TextView countTv = findViewById(R.id.countView);
		ProgressBar progressBar = findViewById(R.id.honorProgressBar);
		TextView progressTv = findViewById(R.id.honorProgressView);
		// With a progress record, getRow() is the count and getColumn() out of getDepth() the
		// progress; without one, getPort() is the count and getTimeoutMs() out of
		// getPollInterval().
		if (honorProgress != null) {
			countTv.setText("x" + honorProgress.getRow());
			progressBar.setMax(honorProgress.getDepth());
			progressBar.setProgress(honorProgress.getColumn());
			progressTv.setText(honorProgress.getColumn() + "/" + honorProgress.getDepth());
			if (LiveRoomBottomGiftView.Companion.isEnabled()) {
				giveBtn.setBackgroundResource(R.drawable.honor_btn_bg);
				giveBtn.setOnClickListener(this);
			} else {
				if (honorProgress.getRow() > 0) {
					giveBtn.setBackgroundResource(R.drawable.honor_btn_bg);
					giveBtn.setOnClickListener(this);
				} else {
					// No listener is attached here, so a zero count leaves the button inert.
					giveBtn.setBackgroundResource(R.drawable.live_room_give_honor_gift_unbale_btn_shap);
				}
			}
		} else {
			countTv.setText("x" + honorInfo.getPort());
			progressBar.setMax(honorInfo.getPollInterval());
			progressBar.setProgress(honorInfo.getTimeoutMs());
			progressTv.setText(honorInfo.getTimeoutMs() + "/" + honorInfo.getPollInterval());
			if (LiveRoomBottomGiftView.Companion.isEnabled()) {
				giveBtn.setBackgroundResource(R.drawable.honor_btn_bg);
				giveBtn.setOnClickListener(this);
			} else {
				if (honorInfo.getPort() > 0) {
					giveBtn.setBackgroundResource(R.drawable.honor_btn_bg);
					giveBtn.setOnClickListener(this);
				} else {
					giveBtn.setBackgroundResource(R.drawable.live_room_give_honor_gift_unbale_btn_shap);
				}
			}
		}
	}

	private void onGiveResult(int result) {
		// Only a result of 1 sends the gift; any other result leaves the dialog open.
		if (result == 1) {
			listener.onLoad(honorInfo, "1");
			dismiss();
		}
	}

	private void applyWindowSize() {
		getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);

		WindowManager.LayoutParams params =
			getWindow().getAttributes();
		params.width = ScreenAdapter.screenWidth;
		// Full screen width and a fixed height from dimensions, placed at the bottom-left corner.
		params.height = AppUtils.getDimensionPixels(R.dimen.gift_list_dialog_large_height);
		getWindow().setAttributes(params);
	}

	/**
	* 设置荣耀信息
	*/
	public void setData(GiftItem honorInfo, UserEnjoyInfo honorProgress) {
		this.honorInfo = honorInfo;
		this.honorProgress = honorProgress;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backIv: {
				dismiss();
			}
			break;

			case R.id.giveBtn: {
				if (LiveRoomBottomGiftView.Companion.isEnabled()) {
					// Count taken the same way as in updateViews, progress record first.
					int count = 0;
					if (honorProgress != null) {
						count = honorProgress.getRow();
					} else if (honorInfo != null) {
						count = honorInfo.getPort();
					}
					if (count > 0) {
						listener.onLoad(honorInfo, "1");
						dismiss();
					} else {
						Activity activity = ActivityStackManager.getInstance().getTopActivity();
						GiftSender.GiftTips.showOpenHonorTip(honorInfo, activity, result -> {
							onGiveResult(result);
						}); //提示赠送
					}
				} else {
					// Reached only when the button got a listener, which without the feature means
					// a positive count.
					listener.onLoad(honorInfo, "1");
					dismiss();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (smallLayout) {
			setContentView(R.layout.honor_gift_dialog_layout_small);
			applyWindowSize();
		} else {
			// The title feature must be requested before setContentView; the small layout skips it
			// and sizes the window instead.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.honor_gift_dialog_layout);
		}
		setCanceledOnTouchOutside(true);
		bindBackButton();
	}

	public GiveHonorDialog(Context context, ProxyListener listener, boolean smallLayout) {
		super(context, R.style.ListDialogWhiteBgStyle);
		this.listener = listener;
		this.smallLayout = smallLayout;
	}

	/**
	* 显示对话框
	*/
	@Override
	public void show() {
		super.show();
		updateViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
