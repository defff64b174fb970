package com.app.hero.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import app.download2.AccountDbManager;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The friend pick's rows show avatar, name, id and words side by side, none over another. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FriendPickRowsReadableTest {

    /**
     * Turns a child of the row into a Rect from its window position and measured size, so views
     * with different parents inside the row are compared in one coordinate space. The id must
     * exist in the row; otherwise findViewById gives null and the position call throws.
     */
    private static Rect onScreen(View row, int id) {
        View view = row.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void rowFieldsDoNotOverlap() throws Exception {
        // The followed-list path answered below carries userId=1001, matching the account saved
        // here.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // Only this path with page=1 is answered, and its reply holds a single entry, so the list
        // gets exactly one row whose title is expected to read that entry's i2 field.
        ServerStandIn.answerByPath(server, new CopyOnWriteArrayList<>(), "/api/v3/GetUserAttentionList3?userId=1001&page=1",
                "{\"o\":0,\"n\":0,\"i\":[{\"i2\":\"Amy\",\"i3\":\"2001\",\"i5\":\"hi there\",\"i8\":\"71\"}]}");
        try {
            ScreenTestSupport.allowNextStart();
            ChatFriendPickAcitivity activity = Robolectric.buildActivity(ChatFriendPickAcitivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChatFriendPickAcitivity.class).putExtra("INTENT_KEY_MSG_TYPE", 2)).setup().get();
            ListView list = activity.findViewById(R.id.myAttentionListView);
            // The row appears only after the reply has been parsed, so the test waits for it, then
            // idles the main looper so pending layout passes run before any view is measured.
            ScreenTestSupport.until(() -> list.findViewById(R.id.songLayout) != null);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewById(R.id.songLayout);
            assertEquals("Amy", ((TextView) row.findViewById(R.id.title)).getText().toString());
            int[] ids = {R.id.songIcon, R.id.title, R.id.singer, R.id.idNum};
            // Each unordered pair is checked once because j starts after i, which gives six
            // comparisons for four views. Rect.intersects is strict, so two views that only share
            // an edge still pass.
            for (int i = 0; i < ids.length; i++) {
                for (int j = i + 1; j < ids.length; j++) {
                    assertFalse(Rect.intersects(onScreen(row, ids[i]), onScreen(row, ids[j])));
                }
            }
        } finally {
            // Cleanup runs even when an assertion fails: the server stops, no user is left current
            // and the saved account is removed.
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }
}
