package com.app.hero.ui.live.complement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.volume.ShareDialogFragment;
import app.bottomsheet.LiveBottomSheetDialog;
import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveHostScreensTest {

    @Test
    public void backgroundQueryTurnsTheTopBarIntoItsSearchBox() {
        LiveHostBgQueryActivity activity = Robolectric.buildActivity(LiveHostBgQueryActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.queryEditAuto).getVisibility());
        EditText query = activity.findViewById(R.id.queryEdit);
        assertEquals(View.VISIBLE, query.getVisibility());
        assertEquals("请输入作品名称", query.getHint().toString());
    }

    /** The host music editor injects itself through the Hilt component; its menu switches the song lists. */
    @Test
    public void hostMusicEditorSwitchesItsListsAndCloses() {
        ScreenTestSupport.allowNextStart();
        LiveHostEditActivity activity = Robolectric.buildActivity(LiveHostEditActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.hostBgContentPager);
        assertEquals("编辑主持音乐", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(3, pager.getAdapter().getCount());

        activity.findViewById(R.id.top_menu_wdzp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        activity.findViewById(R.id.topLeftLayout).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The room's share sheet injects itself in a Hilt screen and lists the six share channels. Its
     * home, the room's bottom sheet, reads the room's engine (as the volume sheet does), which no
     * room started past the licence check.
     */
    @Test
    public void shareSheetListsItsChannelsAndTheRoomSheetStopsWithoutTheEngine() {
        ScreenTestSupport.allowNextStart();
        LiveHostEditActivity activity = Robolectric.buildActivity(LiveHostEditActivity.class).setup().get();
        ShareDialogFragment share = new ShareDialogFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, share).commitNow();
        RecyclerView channels = share.requireView().findViewById(android.R.id.list);
        assertEquals(6, channels.getAdapter().getItemCount());

        LiveBottomSheetDialog sheet = new LiveBottomSheetDialog();
        Bundle index = new Bundle();
        index.putInt("bottom_sheet#index", 0);
        sheet.setArguments(index);
        Throwable stop = assertThrows(IllegalStateException.class,
                () -> sheet.showNow(activity.getSupportFragmentManager(), "LiveBottomSheetDialog#0"));
        assertTrue(stop.getMessage().startsWith("no OkeLive instance"));
    }
}
