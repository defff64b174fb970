package com.app.hero.ui.live.complement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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
}
