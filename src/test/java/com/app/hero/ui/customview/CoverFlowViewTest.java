/*
 * Checks the cover flow view under Robolectric with a three-item adapter whose rows are TextViews
 * reading "cover N". The first test feeds out-of-range selections and records each position and
 * view reported as on top. The second dispatches a down and an up touch and records the touch
 * listener's calls in order.
 */
package com.app.hero.ui.customview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoverFlowViewTest {

    /**
     * A fixed count of 3 gives valid positions 0 to 2, which the clamping assertions depend on.
     */
    private static class Covers extends CustomAdapter<CustomAdapter.CustomViewHolder> {
        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CustomViewHolder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            ((TextView) holder.getItemView()).setText("cover " + position);
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }

    @Test
    public void selectionIsClampedToTheCoversAndReportsTheTopView() {
        CoverFlowView flow = new CoverFlowView(RuntimeEnvironment.getApplication());
        flow.setAdapter(new Covers());
        List<Integer> tops = new ArrayList<>();
        List<View> views = new ArrayList<>();
        flow.setOnViewOnTopListener((position, view) -> {
            tops.add(position);
            views.add(view);
        });

        // 7 lies past the last index and -2 before the first. With 3 items they are expected back
        // as 2 and 0, each reported to the listener once, in that order.
        flow.setSelection(7, false);
        flow.setSelection(-2, false);

        // One child per cover, so all three are laid out as views.
        assertEquals(3, flow.getChildCount());
        assertEquals(2, (int) tops.get(0));
        assertEquals(0, (int) tops.get(1));
        assertEquals("cover 0", ((TextView) views.get(1)).getText().toString());
        // The cover on top is expected at full size, with a horizontal scale of 1.
        assertEquals(1f, views.get(1).getScaleX(), 0.001f);
    }

    @Test
    public void touchListenerHearsStartAndEndOfEveryGesture() {
        CoverFlowView flow = new CoverFlowView(RuntimeEnvironment.getApplication());
        flow.setAdapter(new Covers());
        List<String> events = new ArrayList<>();
        flow.setOnViewTouchedListener(new CoverFlowView.OnViewTouchedListener() {
            @Override
            public void onTouchStart() {
                events.add("start");
            }

            @Override
            public void onTouchEnd() {
                events.add("end");
            }
        });

        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. A down at
        // time 0 and an up at time 10 at the same point make one complete gesture.
        flow.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        flow.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 10, 10, 0));

        assertEquals("[start, end]", events.toString());
    }
}
