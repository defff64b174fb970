/*
 * Binds a MicroTaskAdapter row for an owner card count of 12 with the system font scale set to 2,
 * then checks the two ScaledTextSizeSpans on the count text. Each span's size is compared with
 * TypedValue's conversion of 18sp and 11sp under the activity's display metrics, which already
 * include the doubled font scale.
 */
package com.app.hero.ui.live.complement;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ScaledTextSizeSpan;
import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MicroTaskAdapterTest {

    /** With a larger system font, the card count's digits and unit are drawn at their sp sizes under that font scale. */
    @Test
    public void cardCountFollowsTheSystemFontScale() {
        // Set before the activity is built so that its resources pick up the scale.
        RuntimeEnvironment.setFontScale(2f);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MicroTaskAdapter adapter = new MicroTaskAdapter(activity);
        LiveRoomInfo info = new LiveRoomInfo();
        info.setOwner(new ComplementCardInfo("Cards", 12, "alert", "url", "Buy"));
        adapter.setComplement(info);
        list.setAdapter(adapter);

        // The holder is created with view type 0 and bound to position itemCount - 2, the row that
        // shows the owner's count.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, adapter.getItemCount() - 2);
        Spanned count = (Spanned) ((TextView) row.itemView.findViewById(R.id.go_complement_count)).getText();
        // The text is the count 12 followed by its unit character.
        assertEquals("12张", count.toString());
        ScaledTextSizeSpan[] sizes = count.getSpans(0, count.length(), ScaledTextSizeSpan.class);
        TextPaint paint = new TextPaint();
        // updateDrawState writes the span's size into the paint, so the paint's text size can be
        // compared directly.
        sizes[0].updateDrawState(paint);
        // Span 0 covers the digits. SP conversion multiplies by density times font scale, so the
        // expected value is 18 × density × 2 pixels, within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, activity.getResources().getDisplayMetrics()), paint.getTextSize(), 0.01f);
        // Span 1 covers the unit. It is checked through the measure path and must give 11sp, that
        // is 11 × density × 2 pixels.
        sizes[1].updateMeasureState(paint);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, activity.getResources().getDisplayMetrics()), paint.getTextSize(), 0.01f);
    }
}
