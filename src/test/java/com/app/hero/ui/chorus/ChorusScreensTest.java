package com.app.hero.ui.chorus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download2.AccountDbManager;
import app.model.RankedItem;

@RunWith(RobolectricTestRunner.class)
public class ChorusScreensTest {

    @Test
    public void ownChorusDetailsOfferEditing() {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChorusDetailsActivity.class)
                .putExtra("record_id", "r1").putExtra("song_name", "Duet").putExtra("usr_id", "1001");
        ChorusDetailsActivity activity = Robolectric.buildActivity(ChorusDetailsActivity.class, intent).setup().get();
        TextView edit = activity.findViewById(R.id.topRightTV);

        assertEquals("Duet", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("编辑", edit.getText().toString());
    }

    @Test
    public void partakeShowsThePairOfADuetWithoutLoading() {
        RankedItem one = new RankedItem();
        RankedItem two = new RankedItem();
        two.setRank(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChorusPartakeActivity.class)
                .putExtra("INTENT_KEY_RECID", "r1").putExtra("INTENT_KEY_CHORUSE_ONE", one).putExtra("INTENT_KEY_CHORUSE_TWO", two);
        ChorusPartakeActivity activity = Robolectric.buildActivity(ChorusPartakeActivity.class, intent).setup().get();

        GridView grid = activity.findViewById(R.id.gvChorusPartake);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
    }
}
