/*
 * Checks RecordPopupDialog and MagicEditPlayDialog through their buttons. Each callback appends a
 * name to a shared list, so the assertions check both which callbacks ran and in what order. For
 * the record popup, setState picks the labels and end closes the dialog while re-record leaves it
 * open. For the effect preview, recordings that can't be played report a stop at 0 of 0 before
 * cancel closes the dialog.
 */
package app.karaoke.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordPopupDialogTest {

	/**
	 * JUnit 4 creates a new test object for each test, so each test gets its own activity and an
	 * empty calls list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> calls = new ArrayList<>();
	private final RecordPopupActions actions = new RecordPopupActions() {
		@Override public void onTunerClicked() { calls.add("tuner"); }
		@Override public void onReRecord() { calls.add("reRecord"); }
		@Override public void onEndRecord() { calls.add("end"); }
		@Override public void onDismiss() { calls.add("dismiss"); }
	};

	@Test
	public void pausedDialogEndsTheRecordingAndCloses() {
		RecordPopupDialog dialog = new RecordPopupDialog(activity, 0, actions);
		// With the first flag true, the end-recording label and button are the ones checked below.
		dialog.setState(true, 5, 2);
		dialog.show();
		assertEquals("结束编辑", ((TextView) dialog.findViewById(R.id.end_recording_tv)).getText().toString());
		dialog.findViewById(R.id.end_recording_btn).performClick();
		// Ending closes the dialog as well as reporting "end" as the first recorded call.
		assertFalse(dialog.isShowing());
		assertEquals("end", calls.get(0));
	}

	@Test
	public void reRecordLeavesTheDialogOpen() {
		RecordPopupDialog dialog = new RecordPopupDialog(activity, 0, actions);
		// With the first flag false, the record label reads as re-record.
		dialog.setState(false, 5, 1);
		dialog.show();
		assertEquals("重新录音", ((TextView) dialog.findViewById(R.id.record_tv)).getText().toString());
		dialog.findViewById(R.id.re_record_btn).performClick();
		// Unlike ending, re-recording keeps the dialog on screen.
		assertTrue(dialog.isShowing());
		assertEquals("reRecord", calls.get(0));
	}

	/** The effect preview whose recording can't be played reports playback stopped at 0 of 0; cancel closes it and tells the editor. */
	@Test
	public void magicEditPreviewOfAMissingRecordingStopsAndCancelCloses() {
		MagicEditPlayDialog dialog = new MagicEditPlayDialog(activity, new MagicEditListener() {
			@Override public void onCancel() { calls.add("cancel"); }
			@Override public void onConfirm() { calls.add("confirm"); }
			@Override public void onDurationReady(float duration) { calls.add("duration"); }
			@Override public void onPlaybackStopped(float duration, float time) { calls.add("stopped " + duration + " " + time); }
		});
		dialog.show();
		// Neither file exists, so playback can't start.
		dialog.prepare(0, "missing-acc.mp3", "missing-vocal.pcm");
		// Runs the work posted to the main looper, so the failed start has been reported before
		// anything is checked.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		// The play button's background is the one created from lead_play, so the preview has
		// dropped back to its stopped look.
		assertEquals(R.drawable.lead_play, org.robolectric.Shadows.shadowOf(dialog.findViewById(R.id.playStateBtn).getBackground()).getCreatedFromResId());

		dialog.findViewById(R.id.cancelbtn).performClick();
		assertFalse(dialog.isShowing());
		// The exact list shows the stop report came before cancel, and that neither
		// onDurationReady nor onConfirm ran.
		assertEquals(java.util.Arrays.asList("stopped 0.0 0.0", "cancel"), calls);
	}
}
