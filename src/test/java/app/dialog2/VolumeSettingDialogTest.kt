/*
 * Four tests run in Robolectric activities. They cover the gift volume row of VolumeSettingDialog,
 * LiveSoundVolumeDb reading a table from before the youtube column, RoomUpgradeDialog's offer
 * slots and pick callback, and VolumeDialog for the linked mic. The seek bar tests set progress in
 * code and then call the bar's onStopTrackingTouch through its shadow, because changing progress
 * in code does not end a drag.
 */
package app.dialog2

import android.app.Activity
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import app.emoji.bean.SongDetail
import app.listener.LoadCallback
import app.live.honor.LiveSoundVolumeDb
import app.util2.PrefsHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
        // Progress 40 is saved as gift volume 0.4, progress divided by 100, and shown as "40"; a
        // new LiveSoundVolumeDb reads it back from storage.
        bar.progress = 40
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals("40", gift.findViewById<TextView>(R.id.volume_item_value).text.toString())
        assertEquals(0.4f, LiveSoundVolumeDb().loadVolumes().giftVolume, 0.001f)
    }

    /** A stored volume table from before the youtube column keeps its volumes when first read. */
    @Test
    fun anOlderVolumeTableKeepsItsStoredVolumesWhenTheYoutubeColumnIsAdded() {
        // The test rebuilds liveDB's LiveSoundVolume table with only the sing, gift and reward
        // columns and one row of volumes.
        val db = HeroApplication.getInstance().openOrCreateDatabase("liveDB", 0, null)
        db.execSQL("DROP TABLE IF EXISTS LiveSoundVolume")
        db.execSQL("CREATE TABLE LiveSoundVolume (ID INTEGER PRIMARY KEY AUTOINCREMENT,sing_volume float,gift_volume float,reward_volume float)")
        db.execSQL("INSERT INTO LiveSoundVolume(sing_volume,gift_volume,reward_volume) VALUES(0.8,0.3,0.6)")
        // The user version is set to 7 and the file is closed, so LiveSoundVolumeDb opens this
        // older table as an existing database.
        db.version = 7
        db.close()

        val volumes = LiveSoundVolumeDb().loadVolumes()
        assertEquals(0.3f, volumes.giftVolume, 0.001f)
        // The youtube volume, which has no stored value, reads as 0.5.
        assertEquals(0.5f, volumes.youtubeVolume, 0.001f)
    }

    /** The room panel's upgrade list: two offers fill the last two of four slots; a pick reports the offer and closes. */
    @Test
    fun roomUpgradeShowsItsOffersInTheLastSlotsAndReportsThePickedOne() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val info = SongDetail().apply { extra = "包厢 9" }
        // Offer i has songId "r" plus i, its text in coverUrl and path i followed by 00, so r1 has
        // path 100 and r2 has path 200.
        for (i in 1..2) info.children.add(SongDetail().apply { songId = "r$i"; coverUrl = "房间 $i"; path = "${i}00" })
        val picked = ArrayList<String>()
        val callback = object : LoadCallback {
            override fun onLoadStart() {}
            override fun onLoadSuccess(url: String, path: String, filename: String) {}
            // The pick arrives through onLoadFailed, which records its three arguments in order.
            override fun onLoadFailed(url: String, path: String, filename: String) { picked += listOf(url, path, filename) }
            override fun onLoadCancelled(url: String, path: String, filename: String) {}
            override fun onRetry() {}
            override fun onLoadFinish() {}
        }
        val dialog = RoomUpgradeDialog(activity)
        dialog.setData(info, 1, callback, "box9")
        dialog.show()

        assertEquals("房间升级", dialog.findViewById<TextView>(R.id.tv_titile).text.toString())
        assertEquals("包厢 9", dialog.findViewById<TextView>(R.id.tv_detail).text.toString())
        // With two offers in four slots, offer i lands in slot 2 + i. Slot 2 stays hidden, r1's
        // text fills slot 3 and r2's path 200 shows in slot 4.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.rl_layout2).visibility)
        assertEquals("房间 1", dialog.findViewById<TextView>(R.id.tv_detail3).text.toString())
        assertEquals("200", dialog.findViewById<TextView>(R.id.tv_num4).text.toString())
        dialog.findViewById<View>(R.id.rl_layout3).performClick()
        // Picking slot 3 reports r1's songId, the room id passed to setData and r1's path, then
        // dismisses the dialog.
        assertEquals(listOf("r1", "box9", "100"), picked)
        assertFalse(dialog.isShowing)
    }

    /** The linked mic's volume dialog hides the music row and applies the volumes when a drag ends. */
    @Test
    fun micVolumeDialogHidesTheMusicRowAndAppliesTheVolumesWhenADragEnds() {
        HeroApplication.getInstance().servicesEnabled = true
        // The preference is cleared first, so the not-null check below proves that the drag wrote
        // it.
        PrefsHelper.removePref("KURO_OK_MAGIC_VALUE_V2")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        VolumeDialog(activity, false).show()
        // VolumeDialog is read back as the latest dialog Robolectric saw shown.
        val shown = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, shown.findViewById<View>(R.id.live_game_player_mic_set_music).visibility)

        val voice = shown.findViewById<SeekBar>(R.id.live_game_player_mic_set_rsVol)
        voice.progress = 50
        shadowOf(voice).onSeekBarChangeListener.onStopTrackingTouch(voice)
        assertNotNull(PrefsHelper.getStringPref("KURO_OK_MAGIC_VALUE_V2", null))
        shown.findViewById<View>(R.id.live_game_player_mic_set_cancel).performClick()
        assertFalse(shown.isShowing)
    }
}
