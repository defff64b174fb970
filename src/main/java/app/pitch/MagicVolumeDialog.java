/*
 * Shows a centered dialog with five seek bars: accompaniment volume, recording volume, magic, key,
 * and a renshen adjustment. setValues pushes stored values onto the bars and labels. User changes
 * go to the SliderCallback when a drag ends or a +/- button is clicked, and each such change sets
 * the changed flag, which the caller reads with isChanged and resets with clearChanged. keyEnabled
 * decides whether the key bar or the renshen bar can be adjusted. The other bar is faded, its
 * touches are swallowed, and its buttons lose their click listener. All views are inflated and
 * bound in the constructor, so every setter can touch them straight away.
 */
package app.pitch;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.karaoke.player.SliderCallback;

import app.util2.AppLog;
import app.util2.AppUtils;

public class MagicVolumeDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

	/**
	 * keyValue is shown on the key bar as progress 5 + keyValue, so -5..5 fills 0..10.
	 * renshenValue is shown as 20 + renshenValue, so -20..20 fills 0..40.
	 */
	private int keyValue;
	private int renshenValue;
	/**
	 * The three volumes are fractions that are multiplied by 100 to give a bar's progress.
	 */
	private float accVolume;
	private float recVolume;
	private float magicVolume;
	private Activity activity = null;
	private Dialog dialog = null;
	private View rootView = null;
	private TextView accomTxt = null;
	private TextView recTxt = null;
	private TextView magicTxt = null;
	private TextView toneTxt = null;
	private TextView adjustVolTxt = null;
	private LinearLayout subKeyLayout = null;
	private LinearLayout addKeyLayout = null;
	private SeekBar mp3VolBar = null; // 伴奏音量
	private SeekBar macVolBar = null; // 录音音量
	private SeekBar magicBar = null;
	private SeekBar toneBar = null;
	private SeekBar renshenBar = null;

	private SliderCallback listener = null;
	private boolean keyEnabled = false;
	/**
	 * changed is set by every user change that is handed to the listener, or by a button click,
	 * and it is never set by setValues.
	 */
	private boolean changed = false;
	private boolean renshenVisible = false;

	public MagicVolumeDialog(Activity act) {
		this.activity = act;
		setupDialog();
	}

	/**
	 * bindViews must run before refreshValues, because refreshValues uses the bar and text fields
	 * it fills.
	 */
	private void setupDialog() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.record_magic_vol_dialog_layout, null);
		dialog = new Dialog(activity, R.style.PlayerDialogStyle);
		dialog.setContentView(rootView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams ll = win.getAttributes();
		// The dialog spans the screen width minus 50 scaled units and is centered.
		ll.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleIntToPx(50);
		win.setAttributes(ll);

		bindViews();
		refreshValues();
	}

	/**
	 * The renshen row and the two spacer views are shown alternately, so the layout keeps its
	 * height whichever one is visible.
	 */
	private void updateRenshenVisibility() {
		if (renshenVisible) {
			rootView.findViewById(R.id.tone_renshen_root_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.space_view1).setVisibility(View.GONE);
			rootView.findViewById(R.id.space_view2).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.tone_renshen_root_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.space_view1).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.space_view2).setVisibility(View.VISIBLE);
		}
	}

	private void refreshValues() {
		// The bar maxima are 100 times each zoom factor. The percentage labels are computed
		// against these maxima, not against 1.0.
		mp3VolBar.setMax((int) (100.0f * AppUtils.zoomFactorSmall));
		macVolBar.setMax((int) (100.0f * AppUtils.zoomFactor));
		magicBar.setMax((int) (100.0f * AppUtils.scaleDefault));
		toneBar.setMax(10);
		renshenBar.setMax(40);

		mp3VolBar.setProgress((int) (100.0f * this.accVolume));
		macVolBar.setProgress((int) (100.0f * this.recVolume));
		magicBar.setProgress((int) (100.0f * this.magicVolume));
		// SeekBar clamps progress to 0..max, so a key outside -5..5 shows as the nearest end.
		toneBar.setProgress(5 + this.keyValue); // tone seekbar
		renshenBar.setProgress(20 + this.renshenValue);

		// tone text
		if (this.keyValue > 0)
			toneTxt.setText("+" + this.keyValue);
		else
			toneTxt.setText("" + this.keyValue);

		// For example, with zoomFactor 2 the max is 200, and a recVolume of 0.8 sets progress 80,
		// so the label reads "40%".
		accomTxt.setText((int) (1.0f * mp3VolBar.getProgress() / mp3VolBar.getMax() * 100) + "%");
		recTxt.setText((int) (1.0f * macVolBar.getProgress() / macVolBar.getMax() * 100) + "%");
		magicTxt.setText((int) (1.0f * magicBar.getProgress() / magicBar.getMax() * 100) + "%");

		int renshenVal = renshenBar.getProgress() - 20;
		adjustVolTxt.setText("" + renshenVal);

		AppLog.getInstance().logDebug("*******accV:" + this.accVolume + ",volV:" + this.recVolume + ",magicV:" + this.magicVolume
				+ ",key:" + this.keyValue);
	}

	/**
	 * The faded bar is set to alpha 0.5. Its +/- buttons get a null click listener, and onTouch
	 * swallows drags on it.
	 */
	private void updateKeyControls() {
		if (this.keyEnabled) {
			toneBar.setAlpha(1.0f);
			renshenBar.setAlpha(0.5f);
			// only the key buttons respond to clicks
			rootView.findViewById(R.id.sub_renshen_layout).setOnClickListener(null);
			rootView.findViewById(R.id.add_renshen_layout).setOnClickListener(null);
			subKeyLayout.setOnClickListener(this);
			addKeyLayout.setOnClickListener(this);

		} else {
			toneBar.setAlpha(0.5f);
			renshenBar.setAlpha(1.0f);
			// only the renshen buttons respond to clicks
			rootView.findViewById(R.id.sub_renshen_layout).setOnClickListener(this);
			rootView.findViewById(R.id.add_renshen_layout).setOnClickListener(this);
			subKeyLayout.setOnClickListener(null);
			addKeyLayout.setOnClickListener(null);
		}
	}

	private void setKeyProgress(int progress) {
		toneBar.setProgress(progress);
		// The progress is read back after setProgress, so the label shows the clamped value. At
		// progress 10, pressing add requests 11, the bar stays at 10 and the label shows "+5".
		int offset = toneBar.getProgress() - 5;
		if (offset > 0)
			toneTxt.setText("+" + offset);
		else
			toneTxt.setText("" + offset);
	}

	private void bindViews() {
		mp3VolBar = (SeekBar) rootView.findViewById(R.id.sbMp3Vol);
		macVolBar = (SeekBar) rootView.findViewById(R.id.sbMacVol);
		magicBar = (SeekBar) rootView.findViewById(R.id.sbMagic);
		toneBar = (SeekBar) rootView.findViewById(R.id.sbToneVol);
		renshenBar = (SeekBar) rootView.findViewById(R.id.sbRenshenVol);
		accomTxt = (TextView) rootView.findViewById(R.id.tvAcomTxt);
		recTxt = (TextView) rootView.findViewById(R.id.tvRecTxt);
		magicTxt = (TextView) rootView.findViewById(R.id.tvMagicTxt);
		toneTxt = (TextView) rootView.findViewById(R.id.tvTone);
		adjustVolTxt = (TextView) rootView.findViewById(R.id.adjust_vol_tv);
		subKeyLayout = (LinearLayout) rootView.findViewById(R.id.sub_key_layout);
		addKeyLayout = (LinearLayout) rootView.findViewById(R.id.add_key_layout);

		mp3VolBar.setOnSeekBarChangeListener(this);
		macVolBar.setOnSeekBarChangeListener(this);
		magicBar.setOnSeekBarChangeListener(this);
		toneBar.setOnSeekBarChangeListener(this);
		renshenBar.setOnSeekBarChangeListener(this);
		toneBar.setOnTouchListener(this);
		renshenBar.setOnTouchListener(this);
		subKeyLayout.setOnClickListener(this);
		addKeyLayout.setOnClickListener(this);
		rootView.findViewById(R.id.sub_renshen_layout).setOnClickListener(this);
		rootView.findViewById(R.id.add_renshen_layout).setOnClickListener(this);

		// This rewires the click listeners set just above to match keyEnabled. Because keyEnabled
		// starts false, only the renshen buttons respond at first.
		updateKeyControls();
	}

	public void setRenshenVisible(boolean visible) {
		this.renshenVisible = visible;
		updateRenshenVisibility();
	}

	public void setKeyEnabled(boolean v) {
		this.keyEnabled = v;
		updateKeyControls();
	}

	public void setValues(float accV, float vocalV, float magicV, int key, int renshen) {
		this.accVolume = accV;
		this.recVolume = vocalV;
		this.magicVolume = magicV;
		this.keyValue = key;
		this.renshenValue = renshen;
		refreshValues();
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.sub_renshen_layout) {
			// The bounds checks keep renshen progress within 0..40, and the listener receives the
			// offset -20..20.
			if (renshenBar.getProgress() > 0) {
				this.changed = true;

				renshenBar.setProgress(renshenBar.getProgress() - 1);
				int adjustVol = renshenBar.getProgress() - 20;
				this.setAdjustText(adjustVol);

				if (this.listener != null) {
					this.listener.onStop(adjustVol);
				}
			}
		} 
		else if (view.getId() == R.id.add_renshen_layout) {
			if (renshenBar.getProgress() < 40) {
				this.changed = true;

				renshenBar.setProgress(renshenBar.getProgress() + 1);
				int adjustVol = renshenBar.getProgress() - 20;
				this.setAdjustText(adjustVol);

				if (this.listener != null) {
					this.listener.onStop(adjustVol);
				}
			}
		} 
		else if (view.getId() == R.id.sub_key_layout) {
			this.changed = true;
			// The key branches call the listener directly with the raw progress 0..10, so a
			// listener must be set before the key buttons are clicked.
			int newKey = toneBar.getProgress() - 1;
			this.setKeyProgress(newKey);
			this.listener.onStart(toneBar.getProgress());
		} 
		else if (view.getId() == R.id.add_key_layout) {
			this.changed = true;
			int newKey = toneBar.getProgress() + 1;
			this.setKeyProgress(newKey);
			this.listener.onStart(toneBar.getProgress());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// SeekBar also calls this for changes made by setProgress, so labels follow button clicks
		// and setValues as well as drags.
		if (seekBar == toneBar) {
			int key = toneBar.getProgress() - 5;
			if (key > 0)
				toneTxt.setText("+" + key);
			else
				toneTxt.setText("" + key);
		} else if (seekBar == macVolBar) {
			recTxt.setText((int) (1.0f * macVolBar.getProgress() / macVolBar.getMax() * 100) + "%");
		} else if (seekBar == magicBar) {
			magicTxt.setText((int) (1.0f * magicBar.getProgress() / magicBar.getMax() * 100) + "%");
		} else if (seekBar == mp3VolBar) {
			accomTxt.setText((int) (1.0f * mp3VolBar.getProgress() / mp3VolBar.getMax() * 100) + "%");
		} else if (seekBar == renshenBar) {
			int adjustVol = renshenBar.getProgress() - 20;
			adjustVolTxt.setText("" + adjustVol);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Each bar reports to a different callback: accompaniment to onScroll, recording to
		// onDrag, magic to onFling, key to onStart with raw progress, and renshen to onStop with
		// the -20..20 offset. Nothing is reported, and changed stays unset, while no listener is
		// set.
		if (this.listener != null) {
			if (seekBar == mp3VolBar) {
				this.changed = true;
				this.listener.onScroll(seekBar.getProgress());
			} else if (seekBar == macVolBar) {
				this.changed = true;
				this.listener.onDrag(seekBar.getProgress());
			} else if (seekBar == magicBar) {
				this.changed = true;
				this.listener.onFling(seekBar.getProgress());
			} else if (seekBar == toneBar) {
				this.changed = true;
				this.listener.onStart(seekBar.getProgress());
			} else if (seekBar == renshenBar) {
				this.changed = true;
				this.listener.onStop(seekBar.getProgress() - 20);
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// intercept key drag SeekBar when key modification is not allowed
		if (view == toneBar) {
			if (!this.keyEnabled) {
				return true;
			} else
				return false;
		} else if (view == renshenBar) {
			if (this.keyEnabled) {
				return true;
			} else
				return false;
		}
		return false;
	}

	private void setAdjustText(int adjustVol) {
		adjustVolTxt.setText("" + adjustVol);
	}

	public boolean isChanged() {
		return changed;
	}

	public void clearChanged() {
		changed = false;
	}

	public void setListener(SliderCallback listener) {
		this.listener = listener;
	}

}
