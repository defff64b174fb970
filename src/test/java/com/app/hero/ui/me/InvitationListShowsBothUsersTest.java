/*
 * Serves the followed-users reply with two entries and a 400 by 400 PNG avatar, then opens the
 * invitation picker on a fixed 360x640dp xxhdpi screen with native graphics, so bitmaps really
 * decode. It waits until both rows are bound with their avatars loaded, then checks each row's
 * name text and checks that its name and invite button are shown and end inside the list's bottom
 * edge. The account, server and activity are torn down in the finally block.
 */
package com.app.hero.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import app.download2.AccountDbManager;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The invitation pick lists both followed users, avatars loaded, as rows the height of what they hold. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class InvitationListShowsBothUsersTest {

    /**
     * Returns true only once the row's image view holds a bitmap 400 px wide, the size of the
     * served PNG, so a placeholder drawable does not count as loaded.
     */
    private static boolean avatarShown(View row) {
        android.graphics.drawable.Drawable avatar = ((android.widget.ImageView) row.findViewById(R.id.iconView)).getDrawable();
        return avatar instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) avatar).getBitmap().getWidth() == 400;
    }

    @Test
    public void bothFollowedUsersShowOnScreen() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        okio.Buffer avatar = new okio.Buffer();
        // A blank 400 by 400 image is compressed to PNG into an okio buffer once, before the
        // server answers anything.
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, avatar.outputStream());
        String avatarUrl = server.url("/a.png").toString();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A prefix match, so further query parameters after page=1 still get the two-user
                // reply; both entries point their avatar at the same local URL.
                if (request.getPath().startsWith("/api/v3/GetUserAttentionList3?userId=1001&page=1")) {
                    return new MockResponse().setBody("{\"o\":0,\"n\":0,\"i\":[{\"i1\":\"" + avatarUrl + "\",\"i2\":\"Amy\",\"i3\":\"2001\",\"i8\":\"71\"},"
                            + "{\"i1\":\"" + avatarUrl + "\",\"i2\":\"Bob\",\"i3\":\"2002\",\"i8\":\"72\"}]}");
                }
                if (request.getPath().equals("/a.png")) {
                    // Each answer gets a clone, because sending a Buffer body drains it, and the
                    // second avatar request would otherwise get an empty body.
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(avatar.clone());
                }
                // Any other path is answered 404, so no stray request gets list or image data.
                return new MockResponse().setResponseCode(404);
            }
        });
        ActivityController<SelInvitationUserActivity> screen = null;
        try {
            ScreenTestSupport.allowNextStart();
            screen = Robolectric.buildActivity(SelInvitationUserActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SelInvitationUserActivity.class).putExtra("haveCardCount", 3)).setup();
            RecyclerView list = screen.get().findViewById(R.id.contentPageView).findViewById(R.id.swipe_target);
            // Two children with both avatars decoded means loading and binding have finished
            // before any position is measured.
            ScreenTestSupport.until(() -> list.getChildCount() == 2 && avatarShown(list.getChildAt(0)) && avatarShown(list.getChildAt(1)));
            int[] at = new int[2];
            list.getLocationOnScreen(at);
            // This is the list's bottom edge in screen coordinates; a row's name and invite button
            // must end at or above it to count as wholly on screen.
            int listBottom = at[1] + list.getHeight();
            String[] names = {"Amy", "Bob"};
            for (int i = 0; i < 2; i++) {
                View row = list.getChildAt(i);
                TextView name = row.findViewById(R.id.nameTxt);
                assertEquals(names[i], name.getText().toString());
                name.getLocationOnScreen(at);
                // A name with zero height would pass the bottom check trivially, so its height
                // must also be positive.
                assertTrue(name.isShown() && name.getHeight() > 0 && at[1] + name.getHeight() <= listBottom);
                View invite = row.findViewById(R.id.invitationBtn);
                invite.getLocationOnScreen(at);
                assertTrue(invite.isShown() && at[1] + invite.getHeight() <= listBottom);
            }
        } finally {
            // screen stays null if setup throws, which is why it is checked before destroying.
            if (screen != null) screen.destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }
}
