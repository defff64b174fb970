package app.dialog2

import android.app.Activity
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import app.live.honor.LiveSoundVolumeDb
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VolumeSettingDialogTest {
    @Test
    fun showsTheStoredGiftVolumeAndADraggedValueIsSavedWhenTheDragEnds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = VolumeSettingDialog(activity)
        dialog.show()
        val gift = dialog.findViewById<View>(R.id.gift_sound_Constraint)
        assertEquals("送礼音效", gift.findViewById<TextView>(R.id.volume_item_title).text.toString())

        val bar = gift.findViewById<SeekBar>(R.id.volume_item_seekbar)
        bar.progress = 40
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals("40", gift.findViewById<TextView>(R.id.volume_item_value).text.toString())
        assertEquals(0.4f, LiveSoundVolumeDb().loadVolumes().giftVolume, 0.001f)
    }
}
