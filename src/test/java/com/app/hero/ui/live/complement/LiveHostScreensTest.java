package com.app.hero.ui.live.complement;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.app.hero.ui.R;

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
}
