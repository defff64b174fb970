/*
 * Builds a dialog of four seek bars with percentage and tone labels, an ear-return radio group and
 * a switch group, and sends the user's changes to a MagicDialogListener with a channel code: 1
 * mp3VolBar, 2 macVolBar, 3 magicBar, 4 toneBar. Bar positions come in through setVolumes. Headset
 * state comes in through setHeadsetPlugged and screen layout through setScreenMode. Each of these
 * calls, and most interactions, restart a 6-second main-thread timer that dismisses the dialog.
 * Construction registers a volume-change broadcast receiver on the activity, which only dispose
 * unregisters.
 */
package app.pitch;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.dialog2.MagicDialogListener;
import app.live2.LiveRoomManager;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.PrefsHelper;
import audio.volume.AudioVolumeController;

public class VolumeAdjustDialog implements SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private Dialog dialog = null;

	private FragmentActivity activity = null;
	private MagicDialogListener listener = null;

	private View dialogView;

	/**
	 * Fractions derived as bar progress over bar max; volVolume and magicVolume feed the turn-down
	 * tip thresholds.
	 */
	private float accVolume;
	private float volVolume;
	private float magicVolume;
	/**
	 * Offset that toneBar stores shifted by 5, so -5..+5 maps to progress 0..10.
	 */
	private int toneLevel;
	/**
	 * -1 until setScreenMode, which keeps updateWindowLayout on plain centered placement.
	 */
	private int screenMode = -1, screenSubMode;

	private TextView accTipText = null;
	private TextView recTipText = null;
	private TextView magicTipText = null;
	private TextView toneText = null;
	private SeekBar mp3VolBar = null;
	private SeekBar macVolBar = null;
	private SeekBar magicBar = null;
	private SeekBar toneBar = null;

	private RelativeLayout turnDownMicTip = null;

	private RelativeLayout banzouVolLayout = null;
	private RelativeLayout toneLayout = null;

	private RadioGroup erBackGroup = null;
	private RelativeLayout erBackLayout = null;

	/**
	 * Mirrors the KURO_OK_ERPHONE_SET1 preference: 1 when erBackRG1 is checked, 0 otherwise.
	 */
	private int erBackMode = 0;
	/**
	 * 0 turns off the turn-down tip; read from RECORD_HELP_TIP_SET with default 1.
	 */
	private int helpTipSetting = 0;
	private boolean headsetPlugged;
	private AudioManager audioManager = null;

	private final int hideMessage = 19;

	/**
	 * Bound to the main looper so the delayed dismissal runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == hideMessage) {
				dismissDialog();
			}
		}

	};

	private void showTurnDownTip() {
		// The tip applies only when ear return is on and the help-tip preference allows it.
		if(erBackMode == 0 || helpTipSetting == 0) {
			return;
		}

		float volume = 0;
		// Without an AudioManager the volume stays 0, so the tip never shows.
		if(audioManager != null) {
			float maxMusicVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float musicVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			volume = musicVolume / maxMusicVolume;
		}

		// All three must be high, e.g. stream 13 of 15 (0.87), mic 0.9 and magic 0.4 shows it; a
		// magic value of 0.35 or less does not.
		if(volume > 0.8 && volVolume > 0.8 && magicVolume > 0.35) {
			turnDownMicTip.setAlpha(1.0f);
			// Fully visible for 3 s, then faded over 0.5 s.
			final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setStartOffset(3000);
			alphaAnimation.setDuration(500);
			turnDownMicTip.startAnimation(alphaAnimation);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// A view animation does not change the view's own alpha, so without this the
					// tip would return to full opacity when the fade ends.
					turnDownMicTip.setAlpha(0);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	private void dismissDialog() {
		if(dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Re-evaluates the turn-down tip on every system volume change while registered.
	 */
	BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			showTurnDownTip();
		}
	};

	public VolumeAdjustDialog(FragmentActivity activity, MagicDialogListener listener) {
		this.activity = activity;
		this.listener = listener;
		inflateDialog();
	};

	private void inflateDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);
		dialogView = inflater.inflate(R.layout.record_adjust_vol_dialog_layout, null);

        dialog = new Dialog(activity, R.style.PlayerDialogStyle);
		dialog.setContentView(dialogView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		// bindViews must run first because updateValues writes into the bars it looks up.
		bindViews();
		updateValues();
	}

	private void updateValues() {
		// Bar maxima scale 100 by AppUtils factors, while progress is volume times 100.
		mp3VolBar.setMax((int) (AppUtils.zoomFactorSmall * 100));
		macVolBar.setMax((int) (AppUtils.zoomFactor * 100));
		magicBar.setMax((int) (AppUtils.scaleDefault * 100));
		toneBar.setMax(10);

		mp3VolBar.setProgress((int) (accVolume * 100));
		macVolBar.setProgress((int) (volVolume * 100));
		magicBar.setProgress((int) (magicVolume * 100));
		toneBar.setProgress(toneLevel + 5);

		if(toneLevel > 0) {
			toneText.setText("+" + toneLevel);
		} else {
			toneText.setText(toneLevel + "");
		}

		// Percent is relative to the bar maximum: progress 60 on max 120 shows 50%.
		int progress = (int) (mp3VolBar.getProgress() * 1.0f / mp3VolBar.getMax() * 100);
		accTipText.setText(progress + "%");

		progress = (int) (macVolBar.getProgress() * 1.0f / macVolBar.getMax() * 100);
		recTipText.setText(progress + "%");

		progress = (int) (magicBar.getProgress() * 1.0f / magicBar.getMax() * 100);
		magicTipText.setText(progress + "%");

		AppLog.getInstance().logDebug("*******accV:" + accVolume + ",volV:" + volVolume + ",magicV:" + magicVolume + ",key:" + toneLevel);
	}

	/**
	 * SeekBar.setProgress clamps to 0..max, so the label is built from the stored progress; 7
	 * shows "+2", 5 shows "0" and 3 shows "-2".
	 */
	private void setTonePosition(int progress) {
		toneBar.setProgress(progress);
		int key = toneBar.getProgress() - 5;
		if(key > 0) {
			toneText.setText("+" + key);
		} else {
			toneText.setText(key + "");
		}
		scheduleAutoHide();
	}

	private void bindViews() {
		mp3VolBar = (SeekBar) dialogView.findViewById(R.id.sbMp3Vol);
		macVolBar = (SeekBar) dialogView.findViewById(R.id.sbMacVol);
		magicBar = (SeekBar) dialogView.findViewById(R.id.sbMagic);
		toneBar = (SeekBar) dialogView.findViewById(R.id.sbToneVol);

		accTipText = (TextView) dialogView.findViewById(R.id.tvAcomTxt);
		recTipText = (TextView) dialogView.findViewById(R.id.tvRecTxt);
		magicTipText = (TextView) dialogView.findViewById(R.id.tvMagicTxt);
		toneText = (TextView) dialogView.findViewById(R.id.tvTone);

		banzouVolLayout = (RelativeLayout) dialogView.findViewById(R.id.banzou_vol_layout);
		toneLayout = (RelativeLayout) dialogView.findViewById(R.id.tone_layout);
		erBackGroup = (RadioGroup) dialogView.findViewById(R.id.erBackRG);
		erBackLayout = (RelativeLayout) dialogView.findViewById(R.id.erBack_layout);

		huaweiLayout = (RelativeLayout) dialogView.findViewById(R.id.huawei_vol_switch_layout);
		huaweiGroup = (RadioGroup) huaweiLayout.findViewById(R.id.huawei_vol_switchRG);

		// With the controller enabled and a headset, the magic bar is pinned at 58 and gets no
		// listener. During construction headsetPlugged is still false, so this takes the else
		// branch there.
		if(AudioVolumeController.factory.getInstance().isEnabled() && headsetPlugged) {
			//开启了美声模式且插入了耳机，进度固定为58
			magicBar.setProgress(58);
		} else {
			//未开启美声模式或没有插入耳机，可调节美声
			magicBar.setOnSeekBarChangeListener(this);
		}

		macVolBar.setOnSeekBarChangeListener(this);
		toneBar.setOnSeekBarChangeListener(this);

		mp3VolBar.setOnSeekBarChangeListener(this);

		dialogView.findViewById(R.id.sub_key_layout).setOnClickListener(this);
		dialogView.findViewById(R.id.add_key_layout).setOnClickListener(this);


		turnDownMicTip = (RelativeLayout) dialogView.findViewById(R.id.turn_down_mic_vol_tip);
		// The tip stays in the layout but invisible until showTurnDownTip fades it in.
		turnDownMicTip.setAlpha(0.0f);
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Registered during construction; dispose is the matching unregister.
		registerVolumeReceiver();

		// Same headset caveat as above: at construction only isErPhoneSupported can select this
		// branch.
		if(AppUtils.isErPhoneSupported() || (AudioVolumeController.factory.getInstance().isEnabled() && headsetPlugged)) {
			erBackMode = PrefsHelper.getIntPref("KURO_OK_ERPHONE_SET1", 0);
			if(erBackMode == 1) {
				turnDownMicTip.setVisibility(View.VISIBLE);
				erBackGroup.check(R.id.erBackRG1);
			} else {
				turnDownMicTip.setVisibility(View.GONE);
				erBackGroup.check(R.id.erBackRG2);
			}

			erBackGroup.setOnCheckedChangeListener(this);
		} else {
			turnDownMicTip.setVisibility(View.GONE);
			erBackLayout.setVisibility(View.GONE);
			huaweiLayout.setVisibility(View.GONE);
		}

		updateHuaweiState();
		// Read last; showTurnDownTip treats 0 as disabled.
		helpTipSetting = PrefsHelper.getIntPref("RECORD_HELP_TIP_SET", 1);
	}

	private void scheduleAutoHide() {
		// Removing the pending message first makes each call restart the 6 s countdown instead of
		// stacking dismissals.
		handler.removeMessages(hideMessage);
		handler.sendEmptyMessageDelayed(hideMessage, 6000);
	}

	private void registerVolumeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		activity.registerReceiver(volumeReceiver, filter);
	}

	private void updateWindowLayout() {
		if(dialog == null)
			return;
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams params = win.getAttributes();
		// Width is the screen width minus 50 scaled units in every mode.
		params.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleIntToPx(50);

		if(screenMode == 3
				|| screenMode == 6
				|| screenMode == 7) {

			// Only these sub-modes of screen modes 3, 6 and 7 pin the dialog near the top; others
			// stay centered.
			if(screenSubMode == 0
					|| screenSubMode == 1
					|| screenSubMode == 6) {
				win.setGravity(Gravity.TOP | Gravity.CENTER);
				int height = dialogView.getHeight();
				height = AppUtils.dpToPxDisplay(activity, dialogView.getHeight());// 实际高度
				// The dialog is centered inside a band of 42.6% of the surface height below the
				// top inset.
				int winHeight = (int) (ScreenAdapter.surfaceHeight * 0.426f);

				params.x = 0;
				//根据麦克风模式调整位置

				int realHeight = 0;
				// Expected content height is 270 dp with a headset when the controller is enabled
				// or the ear phone is supported, 236 dp with a headset otherwise, and 214 dp
				// without one.
				if(AudioVolumeController.factory.getInstance().isEnabled()) {
					if(headsetPlugged) {
						realHeight = AppUtils.dpToPxWithContext(activity, 270);
					} else {
						realHeight = AppUtils.dpToPxWithContext(activity, 214);
					}
				} else {
					if(AppUtils.isErPhoneSupported()) {
						if(headsetPlugged) {
							realHeight = AppUtils.dpToPxWithContext(activity, 270);
						} else {
							realHeight = AppUtils.dpToPxWithContext(activity, 214);
						}
					} else {
						if(headsetPlugged) {
							realHeight = AppUtils.dpToPxWithContext(activity, 236);
						} else {
							realHeight = AppUtils.dpToPxWithContext(activity, 214);
						}
					}
				}

				// Example: surfaceHeight 1000 gives winHeight 426; 270 dp at density 2 is 540, so
				// gap is -57 and y becomes the top inset minus 57.
				int gap = (winHeight - realHeight) / 2;
				int top = AppUtils.getDimensionPixels(R.dimen.dimens_size_54);
				params.y = top + gap;
			}
		}

		win.setAttributes(params);
	}

	private void updateHeadsetState() {
		TextView warmingTXTV = dialogView.findViewById(R.id.warmingTX);
		AppLog.getInstance().logDebug("****************isHeadset2:" + headsetPlugged);
		// Plugged in, the magic controls show and the ear-return group is re-synced from
		// preferences; unplugged, the warning shows and both are hidden.
		if(headsetPlugged) {
			warmingTXTV.setVisibility(View.GONE);

			magicBar.setVisibility(View.VISIBLE);
			magicTipText.setVisibility(View.VISIBLE);

			if(AppUtils.isErPhoneSupported() || AudioVolumeController.factory.getInstance().isEnabled()) {
				erBackLayout.setVisibility(View.VISIBLE);
				erBackMode = PrefsHelper.getIntPref("KURO_OK_ERPHONE_SET1", 0);
				if(erBackMode == 1) {
					turnDownMicTip.setVisibility(View.VISIBLE);
					erBackGroup.check(R.id.erBackRG1);
				} else {
					turnDownMicTip.setVisibility(View.GONE);
					erBackGroup.check(R.id.erBackRG2);
				}

				erBackGroup.setOnCheckedChangeListener(this);
			}
		} else {
			warmingTXTV.setVisibility(View.VISIBLE);

			magicTipText.setVisibility(View.GONE);
			magicBar.setVisibility(View.GONE);
			erBackLayout.setVisibility(View.GONE);
		}

		// Runs after the headset branch so the switch state can again hide the magic bar and
		// change the warning text.
		updateHuaweiState();
		// Content height depends on headset state, so the window offset is recomputed.
		updateWindowLayout();
		scheduleAutoHide();
	}

	public void dispose() {
		// Cancels a pending dismissal so the handler does not fire after disposal.
		handler.removeMessages(hideMessage);

		if(activity != null && volumeReceiver != null) {
			// Call once: a second unregisterReceiver for the same receiver throws
			// IllegalArgumentException.
			activity.unregisterReceiver(volumeReceiver);
		}

		if(dialog != null) {
			dialog.dismiss();
		}
	}

	private RelativeLayout huaweiLayout;
	private RadioGroup huaweiGroup;

	public void updateHuaweiState() {

		TextView warmingTXTV = dialogView.findViewById(R.id.warmingTX);
		if(null == warmingTXTV) {
			return;
		}

		if(AudioVolumeController.factory.getInstance().isSupported()) {

			warmingTXTV.setVisibility(View.VISIBLE);

			// Detaching the listener keeps the programmatic setChecked calls below from reaching
			// onCheckedChanged and the listener.
			huaweiGroup.setOnCheckedChangeListener(null);
			huaweiLayout.setVisibility(View.VISIBLE);

			// Preference default 1 means on; while on, the magic controls are hidden whether or
			// not a headset is plugged.
			if(PrefsHelper.getIntPref("KURO_HUAWEIVOL_SUPPORT", 1) == 1) {
				magicTipText.setVisibility(View.GONE);
				magicBar.setVisibility(View.GONE);
				warmingTXTV.setText("华为专享演唱模式开启中，不支持美声调整");
				((RadioButton) huaweiGroup.findViewById(R.id.huawei_vol_switchRG1)).setChecked(true);
				((RadioButton) huaweiGroup.findViewById(R.id.huawei_vol_switchRG2)).setChecked(false);
			} else {
				if(headsetPlugged) {
					magicTipText.setVisibility(View.VISIBLE);
					magicBar.setVisibility(View.VISIBLE);
					warmingTXTV.setVisibility(View.GONE);
				} else {
					magicTipText.setVisibility(View.GONE);
					magicBar.setVisibility(View.GONE);
				}
				((RadioButton) huaweiGroup.findViewById(R.id.huawei_vol_switchRG1)).setChecked(false);
				((RadioButton) huaweiGroup.findViewById(R.id.huawei_vol_switchRG2)).setChecked(true);
				warmingTXTV.setText("美音已关闭，如需开启，请插入耳机");
			}

			huaweiGroup.setOnCheckedChangeListener(this);
		} else {
			huaweiLayout.setVisibility(View.GONE);
			warmingTXTV.setText("美音已关闭，如需开启，请插入耳机");
		}

		scheduleAutoHide();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ear-return changes are saved to preferences and reported to the listener as 1 or 0.
		if(group.getId() == R.id.erBackRG) {
			if(checkedId == R.id.erBackRG1) {
				erBackMode = 1;
			} else if(checkedId == R.id.erBackRG2) {
				erBackMode = 0;
			}

			PrefsHelper.putIntPref("KURO_OK_ERPHONE_SET1", erBackMode);
			if(listener != null) {
				if(erBackMode == 1) {
					listener.onErSetChanged(1);
				} else {
					listener.onErSetChanged(0);
				}
			}
		} else if(group.getId() == R.id.huawei_vol_switchRG) {
			// Switch changes cancel the auto-hide, and with a listener present the early return
			// skips rescheduling, so the dialog stays open until the next interaction.
			handler.removeMessages(hideMessage);

			if(listener != null) {
				if(checkedId == R.id.huawei_vol_switchRG1) {
					listener.onHuaweiSwitched(1);
				} else if(checkedId == R.id.huawei_vol_switchRG2) {
					listener.onHuaweiSwitched(0);
				}
				return;
			}
		}

		scheduleAutoHide();
	}

	@Override
	public void onClick(View v) {
		if(listener == null)
			return;

		// The listener gets the stepped value clamped to the bar's 0..max, as setTonePosition shows
		// it.
		int leval = toneBar.getProgress();
		// Any other view id leaves the level unchanged but still reports it.
		int id = v.getId();
		if(id == R.id.sub_key_layout) {
			leval--;
		} else if(id == R.id.add_key_layout) {
			leval++;
		}
		leval = Math.max(0, Math.min(toneBar.getMax(), leval));
		listener.onSeekChanged(leval, 4);
		setTonePosition(leval);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Runs for programmatic changes too; the listener is called only when fromUser, so
		// setVolumes and the snap-back below do not echo values to it.
		if(seekBar == toneBar) {
			int key = toneBar.getProgress() - 5;
			if(key > 0) {
				toneText.setText("+" + key);
			} else {
				toneText.setText(key + "");
			}

			if(listener != null && fromUser) {
				listener.onSeekChanged(seekBar.getProgress(), 4);
			}
		} else if(seekBar == macVolBar) {
			volVolume = macVolBar.getProgress() * 1.0f / macVolBar.getMax();
			int volPercent = (int) (volVolume * 100);
			recTipText.setText(volPercent + "%");

			if(listener != null && fromUser) {
				listener.onSeekChanged(seekBar.getProgress(), 2);
			}
		} else if(seekBar == magicBar) {
			magicVolume = magicBar.getProgress() * 1.0f / magicBar.getMax();
			int volPercent = (int) (magicVolume * 100);
			magicTipText.setText(volPercent + "%");

			// Without a headset the bar snaps back to 100 times the reverb volume; that
			// setProgress re-enters here with fromUser false.
			if(!headsetPlugged) {
				magicBar.setProgress((int) (100 * LiveRoomManager.getInstance().getReverbVolume()));
			} else {
				if(listener != null && fromUser) {
					listener.onSeekChanged(seekBar.getProgress(), 3);
				}
			}
		} else if(seekBar == mp3VolBar) {
			accVolume = mp3VolBar.getProgress() * 1.0f / mp3VolBar.getMax();
			int volPercent = (int) (accVolume * 100);
			accTipText.setText(volPercent + "%");

			if(listener != null && fromUser) {
				listener.onSeekChanged(seekBar.getProgress(), 1);
			}
		}
		// Any progress change, user or programmatic, restarts the auto-hide timer.
		scheduleAutoHide();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Places the tip below the layout of the bar being dragged.
		if(seekBar == magicBar) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) turnDownMicTip.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.meisheng_vol_layout);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) turnDownMicTip.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.mic_vol_layout);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(listener != null) {
			listener.onTrackingStop();
		}

		// The tip is checked on release, after the new mic or magic value is stored.
		showTurnDownTip();
	}

	public void setHeadsetPlugged(boolean isHeadset) {
		// Stored before updateHeadsetState, which reads it.
		headsetPlugged = isHeadset;
		updateHeadsetState();
		AppLog.getInstance().logDebug("****************isHeadset2:" + headsetPlugged + ",state:" + isHeadset);
	}

	public void setScreenMode(int screenMode, int sudMode, boolean showTone) {
		this.screenMode = screenMode;
		screenSubMode = sudMode;

		// true hides the tone row and false shows it.
		toneLayout.setVisibility(showTone ? View.GONE : View.VISIBLE);

		updateWindowLayout();
		scheduleAutoHide();
	}

	public void setVolumes(float accVolume, float volVolume, float magicVolume, int toneLevel) {
		this.accVolume = accVolume;
		this.volVolume = volVolume;
		this.magicVolume = magicVolume;
		this.toneLevel = toneLevel;
		// toneLevel should lie in -5..5 to fit toneBar's 0..10 range after the shift by 5.
		updateValues();
	}

	public void show() {
		if(dialog != null) {
			dialog.show();
			if(turnDownMicTip != null) {
				// Each show starts with the tip hidden, even if a previous fade was cut off.
				turnDownMicTip.setAlpha(0.0f);
			}
		}
		scheduleAutoHide();
	}

	public void setBanzouVolumeVisible(boolean b) {
		banzouVolLayout.setVisibility(b ? View.VISIBLE : View.GONE);
	}

}
