/*
 * Shows a dialog anchored to the bottom-left with four seek bars (accompaniment volume, recorded
 * voice volume, magic effect and tone), an earphone on/off option and a two-choice volume switch.
 * User changes go to a MagicDialogListener with a channel code: 1 accompaniment, 2 voice, 3
 * effect, 4 tone. The owner pushes state in through setValues and setHeadset, which redraw the
 * bars and show or hide the effect controls. Most interactions restart a six-second timer on a
 * main-looper Handler, and its message closes the dialog. The earphone choice and the switch
 * choice are each read from a stored preference.
 */
package app.dialog2;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.live.LiveMainActivity;

import app.live2.LiveRoomManager;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.PrefsHelper;

public class MagicDialog implements SeekBar.OnSeekBarChangeListener, android.view.View.OnClickListener {
	
	/**
	 * Owning activity; the earphone and switch click cases act only when it is a LiveMainActivity.
	 */
	private FragmentActivity activity = null;
	
	// Dismisses the dialog after a period without interaction
	private Handler handler = null;
	/**
	 * Message code the handler treats as close-the-dialog; removeMessages uses it so that only the
	 * pending auto-close is cancelled.
	 */
	private final int dismissWhat = 19;
	
	/**
	 * Decides whether the magic-effect bar and earphone panel are shown; changed only through
	 * setHeadset and false until then.
	 */
	private boolean headsetPlugged = false;
	
	/**
	 * Volumes are fractions: refreshProgress multiplies each by 100 to get bar progress, so 0.5
	 * becomes 50.
	 */
	private float mp3Volume;
	private float macVolume;
	private float magicVolume;
	/**
	 * Signed tone level, shown on a 0..10 bar as level + 5.
	 */
	private int toneLevel;

	private MagicDialogListener listener = null;;

	private Dialog dialog = null;
	private View rootView;
	private View panelLayout = null;
	private View mp3VolLayout = null;
	private View toneLayout = null;

	private TextView acomText = null;
	private TextView recText = null;
	private TextView magicText = null;
	private TextView toneText = null;
	
	private SeekBar mp3VolSeek = null;
	private SeekBar macVolSeek = null;
	private SeekBar magicSeek = null;
	private SeekBar toneSeek = null;
	
	private ImageView subVoiceKeyIcon = null;
	private ImageView addVoiceKeyIcon = null;
	
	private ImageView erSelect0 = null;
	private ImageView erSelect1 = null;
	private LinearLayout erOpenSet = null;
	private LinearLayout erCloseSet = null;
	private LinearLayout erSetPanel = null;
	
	private ImageView huaweiRg1Img = null;
	private ImageView huaweiRg2Img = null;
	private LinearLayout huaweiRg1 = null;
	private LinearLayout huaweiRg2 = null;
	private LinearLayout huaweiVolSwitchLayout = null;

	public MagicDialog(FragmentActivity act, MagicDialogListener l) {
		
		this.activity = act;
		this.listener = l;
		
        // Created before buildDialog because bindViews ends in refreshHuaweiSwitch, which
        // schedules the timer on this handler; creating it later would leave the field null at
        // that point.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
            	if (message.what == dismissWhat) {
					dismissDialog();
            	}
            }
        };  
		
        this.buildDialog();
	}
	
	private void buildDialog() {
		
		int width = ScreenAdapter.screenWidth;

		// Build the dialog specifications
		
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // Inflated without a parent; the minimum width then stretches the content to the screen
        // width taken from ScreenAdapter.
        View view1 = inflater.inflate(R.layout.live_room_magic_dialog_layout, null);
        this.rootView = view1;
        this.rootView.setMinimumWidth(width);

        this.dialog = new Dialog(this.activity, R.style.ListDialogIOSStyle);
        this.dialog.setContentView(this.rootView);
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(true); // SET BOOLEAN CANCEL TO TRUE

        Window window = this.dialog.getWindow();
        // Anchored to the bottom-left corner with zero offsets, so the panel sits flush against
        // the screen edges.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;

        window.setAttributes(wl);

        // Views must be bound before refreshProgress, which dereferences the seek bars and labels;
        // the value fields are still zero here, so the tone reads 0 until setValues runs.
        this.bindViews();
        this.refreshProgress();
	}
	
	private void dismissDialog() {
		// Reached from the handler's timed message; nothing needs cancelling because that message
		// is the one being handled.
		if (this.dialog != null) this.dialog.dismiss();
	}

	private void refreshProgress() {
		
		// Each bar's maximum is 100 times a scale factor, while its progress is 100 times the
		// stored fraction. With a factor of 2 and a volume of 0.5, the max is 200, the progress 50
		// and the label 25%.
		float zoomf2 = AppUtils.zoomFactorSmall;
		int max1 = (int) (100 * zoomf2);
		this.mp3VolSeek.setMax(max1);

		float zoomf1 = AppUtils.zoomFactor;
		max1 = (int) (100 * zoomf1);
		this.macVolSeek.setMax(max1);
		
		max1 = (int) (100 * AppUtils.scaleDefault);
		this.magicSeek.setMax(max1);
		this.toneSeek.setMax(10);
		
		this.mp3VolSeek.setProgress((int) (100 * this.mp3Volume));
		this.macVolSeek.setProgress((int) (100 * this.macVolume));
		this.magicSeek.setProgress((int) (100 * this.magicVolume));
		// The tone seek bar runs 0..10 for tone levels -5..+5
		this.toneSeek.setProgress(this.toneLevel + 5);
		
        // Only positive levels get a plus sign: 3 shows +3, 0 shows 0 and -2 shows -2.
        if (this.toneLevel > 0) {
            this.toneText.setText("+" + this.toneLevel);
        } else {
            this.toneText.setText("" + this.toneLevel);
        }
		
		// Percent labels are read back from the bars after setProgress, so they reflect the
		// SeekBar's clamping of progress into 0..max.
		this.acomText.setText(((int) (((float)this.mp3VolSeek.getProgress()/(float)this.mp3VolSeek.getMax())*100)) + "%");
		this.recText.setText(((int) (((float)this.macVolSeek.getProgress()/(float)this.macVolSeek.getMax())*100)) + "%");
		this.magicText.setText(((int) (((float)this.magicSeek.getProgress()/(float)this.magicSeek.getMax())*100)) + "%");
	}

	private void bindViews() {

		this.panelLayout = this.rootView.findViewById(R.id.root_panle_layout);
		this.mp3VolLayout = this.rootView.findViewById(R.id.mp3VolLayout);
		this.toneLayout = this.rootView.findViewById(R.id.tone_layout);

		TextView tvClose = (TextView) this.rootView.findViewById(R.id.tvClose);

        this.mp3VolSeek = (SeekBar) this.rootView.findViewById(R.id.sbMp3Vol);
        this.macVolSeek = (SeekBar) this.rootView.findViewById(R.id.sbMacVol);
        this.magicSeek = (SeekBar) this.rootView.findViewById(R.id.sbMagic);
        this.toneText = (TextView) this.rootView.findViewById(R.id.tvTone);
		this.acomText = (TextView) this.rootView.findViewById(R.id.tvAcomTxt);
		this.recText = (TextView) this.rootView.findViewById(R.id.tvRecTxt);
		this.magicText = (TextView) this.rootView.findViewById(R.id.tvMagicTxt);

		this.toneSeek = (SeekBar) this.rootView.findViewById(R.id.sbToneVol);
		
		this.subVoiceKeyIcon = (ImageView) this.rootView.findViewById(R.id.sub_voice_key_iv);
		this.addVoiceKeyIcon = (ImageView) this.rootView.findViewById(R.id.add_voice_key_iv);

		// One listener object serves every control; onClick tells them apart by view id and
		// onProgressChanged by comparing the SeekBar reference.
		tvClose.setOnClickListener(this);
		this.magicSeek.setOnSeekBarChangeListener(this);
		this.macVolSeek.setOnSeekBarChangeListener(this);
		this.toneSeek.setOnSeekBarChangeListener(this);
		this.mp3VolSeek.setOnSeekBarChangeListener(this);
		this.subVoiceKeyIcon.setOnClickListener(this);
		this.addVoiceKeyIcon.setOnClickListener(this);

		// The icon and its surrounding layout map to the same tone step, so a tap on either
		// adjusts the tone by one.
		View subVoiceKeyLayout = this.rootView.findViewById(R.id.sub_voice_key_layout);
		subVoiceKeyLayout.setOnClickListener(this);
		View addVoiceKeyLayout = this.rootView.findViewById(R.id.add_voice_key_layout);
		addVoiceKeyLayout.setOnClickListener(this);

		this.erSetPanel = (LinearLayout) this.rootView.findViewById(R.id.er_set_panl_option);
		this.erSelect0 = (ImageView) this.erSetPanel.findViewById(R.id.er_select_0);
		this.erSelect1 = (ImageView) this.erSetPanel.findViewById(R.id.er_select_1);
		this.erOpenSet = (LinearLayout) this.erSetPanel.findViewById(R.id.er_open_set);
		this.erCloseSet = (LinearLayout) this.erSetPanel.findViewById(R.id.er_close_set);
		
		// The earphone panel is used only when magic can be used or the audio controller reports
		// earphone-setting support. Its two images mirror the stored preference, and the row
		// listeners are attached only in that case.
		if (this.canUseMagic() || audio.volume.AudioVolumeController.factory.getInstance().isEarphoneSetSupported()) {
			if (this.isErSetOn()) {
				this.erSelect0.setBackgroundResource(R.drawable.send_gift_select);
				this.erSelect1.setBackgroundResource(R.drawable.send_gift_unselect);
			} else {
				this.erSelect1.setBackgroundResource(R.drawable.send_gift_select);
				this.erSelect0.setBackgroundResource(R.drawable.send_gift_unselect);
			}
			
			this.erOpenSet.setOnClickListener(this);
			this.erCloseSet.setOnClickListener(this);
		} else {
			this.erSetPanel.setVisibility(View.GONE);
		}
		
		// The refresh that follows decides this switch's visibility, its selected image and its
		// click listeners.
		this.huaweiVolSwitchLayout = (LinearLayout) this.rootView.findViewById(R.id.huawei_vol_switch_layout);
		this.huaweiRg1Img = (ImageView) this.huaweiVolSwitchLayout.findViewById(R.id.huawei_vol_switchRG1_img);
		this.huaweiRg2Img = (ImageView) this.huaweiVolSwitchLayout.findViewById(R.id.huawei_vol_switchRG2_img);
		this.huaweiRg1 = (LinearLayout) this.huaweiVolSwitchLayout.findViewById(R.id.huawei_vol_switchRG1);
		this.huaweiRg2 = (LinearLayout) this.huaweiVolSwitchLayout.findViewById(R.id.huawei_vol_switchRG2);
		
		this.refreshHuaweiSwitch();
	}
	
	private void resetDismissTimer() {
		// Removing first keeps a single pending close, so each call pushes the auto-close six
		// seconds past the latest interaction.
		this.handler.removeMessages(dismissWhat);
		this.handler.sendEmptyMessageDelayed(dismissWhat, 6000);
	}
	
	private void refreshHeadsetState() {

		ImageView closeAlert = (ImageView) this.rootView.findViewById(R.id.magicCloseAlert);
		
		AppLog.getInstance().logDebug("****************isHeadset2:" + this.headsetPlugged);
		
		if (this.headsetPlugged) {
			
			closeAlert.setVisibility(View.GONE);
			this.magicSeek.setVisibility(View.VISIBLE);
			this.magicText.setVisibility(View.VISIBLE);
			

			View vv = this.rootView.findViewById(R.id.live_room_voice_magic_num_layout);
			
			vv.setVisibility(View.VISIBLE);
			
			// Uses the same gate as at binding; re-attaching the listeners and showing the panel
			// here restores what the no-headset branch hid.
			if (this.canUseMagic() || audio.volume.AudioVolumeController.factory.getInstance().isEarphoneSetSupported()) {
				if (this.isErSetOn()) {
					this.erSelect0.setBackgroundResource(R.drawable.send_gift_select);
					this.erSelect1.setBackgroundResource(R.drawable.send_gift_unselect);
				} else {
					this.erSelect1.setBackgroundResource(R.drawable.send_gift_select);
					this.erSelect0.setBackgroundResource(R.drawable.send_gift_unselect);
				}
				this.erOpenSet.setOnClickListener(this);
				this.erCloseSet.setOnClickListener(this);
				this.erSetPanel.setVisibility(View.VISIBLE);
			}
			
		} else {
			// The magic label becomes INVISIBLE and keeps its space, while the bar and earphone
			// panel become GONE.
			this.magicText.setVisibility(View.INVISIBLE);
			closeAlert.setVisibility(View.VISIBLE);
			this.magicSeek.setVisibility(View.GONE);
			this.erSetPanel.setVisibility(View.GONE);
			
			View vv = this.rootView.findViewById(R.id.live_room_voice_magic_num_layout);
			vv.setVisibility(View.INVISIBLE);
		}
		
		// Runs last so the switch state overrides the visibility set above; it also restarts the
		// timer, so the call after it reschedules a second time.
		this.refreshHuaweiSwitch();
		this.resetDismissTimer();
	}

	private void adjustTone(boolean up) {

		// Steps the bar position, not the signed level, and clamps it to 0..max; at 10 a further
		// step up stays at 10.
		int t = this.toneSeek.getProgress();

		if (up) {
			t++;
		} else {
			t--;
		}

		t = Math.max(0, Math.min(this.toneSeek.getMax(), t));

		// The listener gets the seek position clamped to 0..10, not the signed -5..+5 level.
		this.listener.onSeekChanged(t, 4);

		// Progress set from code reports fromUser as false, so onProgressChanged updates the label
		// but does not notify the listener a second time.
		this.toneSeek.setProgress(t);

        // Reads back the bar's value and subtracts 5: position 7 becomes +2 and position 3 becomes
        // -2.
        t = this.toneSeek.getProgress()-5;

        if (t > 0) {
            this.toneText.setText("+" + t);
        } else {
            this.toneText.setText("" + t);
        }

        this.resetDismissTimer();
		
		return;
	}
	
	public void dismiss() {

		// Cancels the pending auto-close before dismissing, so the handler message does not arrive
		// after the window is gone.
		if (this.dialog == null) return;
		this.handler.removeMessages(dismissWhat);

		this.dialog.dismiss();
		
		return;
	}
	
	public void refreshHuaweiSwitch() {

		// Returns early when the layout has no alert image, which also skips the timer reset.
		ImageView closeAlert = (ImageView) this.rootView.findViewById(R.id.magicCloseAlert);
		
		if (closeAlert == null) return;
		
		// When the audio controller reports support, the two-option switch is shown and the stored
		// option decides what the effect area displays.
		if (audio.volume.AudioVolumeController.factory.getInstance().isHuaweiVolumeSupported()) {
			closeAlert.setVisibility(View.VISIBLE);

			View in = this.rootView.findViewById(R.id.live_room_voice_magic_num_layout);
			
			in.setVisibility(View.INVISIBLE);

            // Listeners are detached while the images are updated and reattached at the end of
            // this branch.
            this.huaweiRg2.setOnClickListener(null);
            this.huaweiRg1.setOnClickListener(null);
            
            this.huaweiVolSwitchLayout.setVisibility(View.VISIBLE);
            
            // A stored 1, which is also the default when nothing is stored, selects the first
            // option: the effect bar stays hidden behind the alert image whatever the headset
            // state.
            if (PrefsHelper.getIntPref("KURO_HUAWEIVOL_SUPPORT",  1) == 1) {
            	this.magicText.setVisibility(View.VISIBLE);
            	this.magicSeek.setVisibility(View.GONE);
    			closeAlert.setImageResource(R.drawable.ktv_player_hwzx_no_er_alert_img);
            	this.huaweiRg1Img.setBackgroundResource(R.drawable.send_gift_select);
            	this.huaweiRg2Img.setBackgroundResource(R.drawable.send_gift_unselect);
            } else {
            	
            	// Second option: with a headset the bar and number row return and the alert hides;
            	// without one the bar stays hidden.
            	if (this.headsetPlugged) {
            		this.magicText.setVisibility(View.VISIBLE);
            		this.magicSeek.setVisibility(View.VISIBLE);
        			closeAlert.setVisibility(View.GONE);
        			in = this.rootView.findViewById(R.id.live_room_voice_magic_num_layout);
        			in.setVisibility(View.VISIBLE);
            	} else {
            		this.magicText.setVisibility(View.VISIBLE);
                	this.magicSeek.setVisibility(View.GONE);
            	}
            	
            	this.huaweiRg1Img.setBackgroundResource(R.drawable.send_gift_unselect);
            	this.huaweiRg2Img.setBackgroundResource(R.drawable.send_gift_select);
            	
    			closeAlert.setImageResource(R.drawable.ktv_player_no_er_alert_img);
            }
            
            this.huaweiRg2.setOnClickListener(this);
            this.huaweiRg1.setOnClickListener(this);
			
		} else {
            // Unsupported: the switch is removed, the alert keeps the standard image and the
            // headset refresh decides visibility.
            this.huaweiVolSwitchLayout.setVisibility(View.GONE);
            closeAlert.setImageResource(R.drawable.ktv_player_no_er_alert_img);
		}

        this.resetDismissTimer();
		
		return;
	}

	public boolean isShowing() {
		if (this.dialog != null) {
			return this.dialog.isShowing();
		}
		
		return false;
	}
	
	/**
	 * The flag is read by both refresh methods and by onProgressChanged, which undoes effect
	 * changes while it is false.
	 */
	public void setHeadset(boolean h) {
		this.headsetPlugged = h;
		this.refreshHeadsetState();
	}
	
	/**
	 * The tone fits the bar only within -5..+5, and other values are clamped by the SeekBar;
	 * refreshProgress redraws the bars without notifying the listener.
	 */
	public void setValues(float v1, float v2, float v3, int tone) {
		this.mp3Volume = v1;
		this.macVolume = v2;
		this.magicVolume = v3;
		this.toneLevel = tone;
		
		this.refreshProgress();
	}
	
	/**
	 * Starts the auto-close timer on each show, so the dialog closes after six seconds without
	 * interaction.
	 */
	public void show() {
		if (this.dialog != null) dialog.show();
		this.resetDismissTimer();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {

		// Tone steps need a listener because adjustTone calls it without a null check.
		case R.id.sub_voice_key_iv:
		case R.id.sub_voice_key_layout:
			if (this.listener != null) {
				this.resetDismissTimer();
				this.adjustTone(false);
			}
			break;
		case R.id.add_voice_key_iv:
		case R.id.add_voice_key_layout:
			if (this.listener != null) {
				this.resetDismissTimer();
				this.adjustTone(true);
			}
			break;
		// Closes the window directly; unlike dismiss(), this leaves the pending close message
		// queued.
		case R.id.tvClose:
			dialog.dismiss();
			break;
		// Writes 1 to the preference that isErSetOn reads, so the choice is restored at the next
		// binding, and then tells the listener.
		case R.id.er_open_set:
			if ((this.activity != null)
					&& (this.activity instanceof LiveMainActivity)) {
				this.resetDismissTimer();
				this.erSelect0.setBackgroundResource(R.drawable.send_gift_select);
				this.erSelect1.setBackgroundResource(R.drawable.send_gift_unselect);
				PrefsHelper.putIntPref("KURO_OK_ERPHONE_SET1", 1);
	            MagicDialogListener l = this.listener;
	            if (l != null) {
	                l.onErSetChanged(1);
	            }
			}
			break;
		case R.id.er_close_set:
			if ((this.activity != null)
					&& (this.activity instanceof LiveMainActivity)) {
				
				this.resetDismissTimer();
				
				this.erSelect1.setBackgroundResource(R.drawable.send_gift_select);
				this.erSelect0.setBackgroundResource(R.drawable.send_gift_unselect);
				
				PrefsHelper.putIntPref("KURO_OK_ERPHONE_SET1", 0);
				
	            MagicDialogListener l = this.listener;
	            if (l != null) {
	                l.onErSetChanged(0);
	            }
			}
			break;
		// Switch choices cancel the auto-close without rescheduling it, so the dialog stays open
		// until another control restarts the timer. The first option reports 1 and the second
		// reports 0; neither writes the preference the refresh reads.
		case R.id.huawei_vol_switchRG1:
			if ((this.activity != null)
					&& (this.activity instanceof LiveMainActivity)) {
				
				this.handler.removeMessages(dismissWhat);
				
				this.huaweiRg1Img.setBackgroundResource(R.drawable.send_gift_select);
				this.huaweiRg2Img.setBackgroundResource(R.drawable.send_gift_unselect);
				
	            MagicDialogListener l = this.listener;
	            if (l != null) {
	                l.onHuaweiSwitched(1);
	            }
			}
			break;
		case R.id.huawei_vol_switchRG2:
			if ((this.activity != null)
					&& (this.activity instanceof LiveMainActivity)) {
				
				this.handler.removeMessages(dismissWhat);
				
				this.huaweiRg2Img.setBackgroundResource(R.drawable.send_gift_select);
				this.huaweiRg1Img.setBackgroundResource(R.drawable.send_gift_unselect);
				
	            MagicDialogListener l = this.listener;
				
	            if (l != null) {
	                l.onHuaweiSwitched(0);
	            }
			}
			break;
		default:
			break;
		}
		
		return;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Called for drags and for progress set from code; the labels update in both cases, but
        // the listener hears only fromUser changes.
        if (seekBar == this.toneSeek) {
        	int tal1 = this.toneSeek.getProgress()-5;

			if (tal1 > 0) {
				this.toneText.setText("+" + tal1);
			} else {
				this.toneText.setText("" + tal1);
			}

			MagicDialogListener l = this.listener;

			if ((l != null) && (fromUser)) {
				l.onSeekChanged(seekBar.getProgress(), 4);
			}
        } else if (seekBar == this.macVolSeek) {
    		int tal2 = 0;

    		// The percent is progress over max, not raw progress: a max of 150 and a progress of
    		// 75 show 50%.
    		tal2 = (int) (this.macVolSeek.getProgress() * 1.0F / this.macVolSeek.getMax() * 100.0F);
    		this.recText.setText(tal2 + "%");

            MagicDialogListener l = this.listener;

            if ((l != null) && (fromUser)) {
                l.onSeekChanged(seekBar.getProgress(), 2);
            }
        } else if (seekBar == this.magicSeek) {
    		int tal2 = 0;

    		tal2 = (int) (this.magicSeek.getProgress() * 1.0F / this.magicSeek.getMax() * 100.0F);
    		this.magicText.setText(tal2 + "%");

              // Without a headset, user moves are undone and never reported; the reset's own
              // callback arrives with fromUser false.
              if (!this.headsetPlugged) {
            	  // Without a headset the magic value is reset to the current room value
            	  this.magicSeek.setProgress((int)(100 * LiveRoomManager.getInstance().getReverbVolume()));
              } else {
                  MagicDialogListener l = this.listener;

                  if ((l != null) && (fromUser)) {
                      l.onSeekChanged(seekBar.getProgress(), 3);
                  }
              }
        } else if (seekBar == this.mp3VolSeek) {
    		int tal2 = 0;

    		tal2 = (int) (this.mp3VolSeek.getProgress() * 1.0F / this.mp3VolSeek.getMax() * 100.0F);
    		this.acomText.setText(tal2 + "%");
    		
            MagicDialogListener l = this.listener;

            if ((l != null) && (fromUser)) {
                l.onSeekChanged(seekBar.getProgress(), 1);
            }
        }
        
        // Any progress change, including one set from code, restarts the auto-close timer.
        this.resetDismissTimer();
		
		return;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

        // Fires for any of the four bars, and the listener is not told which one.
        MagicDialogListener l = this.listener;

        if (l == null) return;

        l.onTrackingStop();

		return;
	}

	/**
	 * Does nothing until all four views are bound. Hiding keeps the accompaniment row's space with
	 * INVISIBLE but removes the tone row and labels. The panel height switches between two
	 * dimension resources by editing its layout params in place.
	 */
	public void setPanelVisible(boolean visible) {

        if (this.mp3VolLayout == null) return;
        if (this.acomText == null) return;
        if (this.toneLayout == null) return;
        if (this.toneText == null) return;

		if (visible) {
			this.acomText.setVisibility(View.VISIBLE);
			this.mp3VolLayout.setVisibility(View.VISIBLE);
			this.toneLayout.setVisibility(View.VISIBLE);
			this.toneText.setVisibility(View.VISIBLE);

			if (this.panelLayout != null) {
				android.view.ViewGroup.LayoutParams pr 
				= this.panelLayout.getLayoutParams();
				pr.height = AppUtils.getDimensionPixels(R.dimen.live_room_magic_dialog_height);
			}
		} else {
			this.acomText.setVisibility(View.GONE);
			this.mp3VolLayout.setVisibility(View.INVISIBLE);
			this.toneLayout.setVisibility(View.GONE);
			this.toneText.setVisibility(View.GONE);
			
			if (this.panelLayout != null) {
				android.view.ViewGroup.LayoutParams pr 
				= this.panelLayout.getLayoutParams();
				pr.height = AppUtils.getDimensionPixels(R.dimen.live_room_magic_dialog_min_height);
			}
		}

        return;
	}

	/**
	 * Reads as off when the preference has never been written.
	 */
	private boolean isErSetOn() {
		int ok = PrefsHelper.getIntPref("KURO_OK_ERPHONE_SET1",  0);
		return (ok == 1);
	}
	
	/**
	 * Requires both earphone support and the LiveRoomManager auto-reconnect flag to be true.
	 */
	private boolean canUseMagic() {
		
		boolean erok = AppUtils.isErPhoneSupported();
		if (!erok) return false;
		
		return LiveRoomManager.autoReconnectEnabled;
	}
}
