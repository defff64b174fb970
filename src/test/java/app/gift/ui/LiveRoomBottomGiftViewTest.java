/*
 * Checks that showing a LiveRoomBottomGiftView in a container replaces a bar that an earlier
 * instance showed there. Showing the same bar twice does not add it twice, so the newest bar is
 * left as the container's only child.
 */
package app.gift.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gift.GiftPanelListener;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomBottomGiftViewTest {

    @Test
    public void aNewerBarReplacesTheEarlierOneInItsContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        // The listener overrides nothing, so the interface's defaults serve.
        GiftPanelListener listener = new GiftPanelListener() {
        };
        new LiveRoomBottomGiftView(activity, listener, container, "7", "singer").show();
        LiveRoomBottomGiftView second = new LiveRoomBottomGiftView(activity, listener, container, "7", "singer");
        second.show();
        second.show();
        assertEquals(1, container.getChildCount());
        assertSame(second, container.getChildAt(0));
    }
}
