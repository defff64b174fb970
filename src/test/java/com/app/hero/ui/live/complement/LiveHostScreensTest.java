/*
 * Checks several host-side screens: the background search screen, the host music editor with its
 * three-page pager, and the share and bottom sheets. The editor tests answer the song-list and
 * record-list paths from a MockWebServer and switch tabs through the top menu. They read each
 * page's rows through songs(), which binds every adapter position into a fresh view holder. One
 * editor test re-creates the screen first and finds the hot-songs page by the pager's fragment
 * tag. The last test shows the share sheet inside the editor and expects the room bottom sheet to
 * stop with an IllegalStateException.
 */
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

        // Only the plain query box shows; the auto-complete box is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.queryEditAuto).getVisibility());
        EditText query = activity.findViewById(R.id.queryEdit);
        assertEquals(View.VISIBLE, query.getVisibility());
        assertEquals("请输入作品名称", query.getHint().toString());
    }

    /** The host music editor injects itself through the Hilt component; its menu switches to the hot songs and to the user's own works of the replies. */
    @Test
    public void hostMusicEditorListsTheHotAndOwnSongsOfTheRepliesAndCloses() throws Exception {
        ScreenTestSupport.allowNextStart();
        // The account is saved before the screen is built, and signOut in the finally block
        // removes it again.
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        // The dispatcher answers by path, so the order of page loads does not matter; any other
        // path gets an empty body.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                String path = request.getPath();
                // The first song names its singer under a4 and the second under a3, and the
                // expected rows show both singers.
                return new okhttp3.mockwebserver.MockResponse().setBody(path.equals("/GetHostMicSongList")
                        ? "{\"o\":0,\"np\":0,\"a\":[{\"a1\":11,\"a2\":\"Rain Song\",\"a4\":\"Amy\"},{\"a1\":12,\"a2\":\"Sun Song\",\"a3\":\"Bob\"}]}"
                        : path.equals("/api/v3/GetMyRecordList3")
                        ? "{\"o\":0,\"n\":\"Tester\",\"p\":[{\"p1\":\"r1\",\"p2\":\"My First\"},{\"p1\":\"r2\",\"p2\":\"My Second\"}]}" : "");
            }
        });
        try {
            LiveHostEditActivity activity = Robolectric.buildActivity(LiveHostEditActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager pager = activity.findViewById(R.id.hostBgContentPager);
            assertEquals("编辑主持音乐", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
            // Three pages: the hot songs are at index 1 and the own works at index 2, matching the
            // indexes used below.
            assertEquals(3, pager.getAdapter().getCount());
            // The activity's private fragments list gives direct access to each page's fragment.
            java.util.List<androidx.fragment.app.Fragment> pages = org.robolectric.util.ReflectionHelpers.getField(activity, "fragments");

            activity.findViewById(R.id.top_menu_rmtj).performClick();
            // songs() waits for the reply to fill the page, so no idle is needed after the tap.
            assertEquals(java.util.Arrays.asList("Rain Song Amy", "Sun Song Bob"), songs(pages.get(1)));

            activity.findViewById(R.id.top_menu_wdzp).performClick();
            // Idles so the pager's page change has been applied before getCurrentItem is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, pager.getCurrentItem());
            // Each own-work row pairs the work's title with the name Tester.
            assertEquals(java.util.Arrays.asList("My First Tester", "My Second Tester"), songs(pages.get(2)));

            activity.findViewById(R.id.topLeftLayout).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /** After a rotation the hot songs' tab loads the page the pager shows, the one it re-created. */
    @Test
    public void hostMusicEditorListsTheHotSongsOfTheReplyAfterTheScreenIsRecreated() throws Exception {
        ScreenTestSupport.allowNextStart();
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        com.app.hero.ui.ServerStandIn.answerByPath(server, new java.util.concurrent.CopyOnWriteArrayList<>(), "/GetHostMicSongList",
                "{\"o\":0,\"np\":0,\"a\":[{\"a1\":11,\"a2\":\"Rain Song\",\"a4\":\"Amy\"},{\"a1\":12,\"a2\":\"Sun Song\",\"a3\":\"Bob\"}]}");
        try {
            org.robolectric.android.controller.ActivityController<LiveHostEditActivity> screen = Robolectric.buildActivity(LiveHostEditActivity.class).setup();
            // recreate() replaces the activity with a new instance, and screen.get() returns that
            // new instance afterwards.
            screen.recreate();
            shadowOf(Looper.getMainLooper()).idle();

            screen.get().findViewById(R.id.top_menu_rmtj).performClick();
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
            // this finds the fragment the pager holds at position 1.
            androidx.fragment.app.Fragment shown = screen.get().getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.hostBgContentPager + ":1");
            assertEquals(java.util.Arrays.asList("Rain Song Amy", "Sun Song Bob"), songs(shown));
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }

    /** The song name and singer of each row of a song list page, once its reply has filled it. */
    private static java.util.List<String> songs(androidx.fragment.app.Fragment page) {
        // swipe_target is the song list inside each page.
        RecyclerView list = page.requireView().findViewById(R.id.swipe_target);
        // Waits for at least two rows, since each reply here holds two songs.
        ScreenTestSupport.until(() -> list.getAdapter().getItemCount() > 1);
        java.util.List<String> songs = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are created and bound straight from the adapter, not read from the laid-out
            // list, so every position is read even if it is off screen.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(row, i);
            // Each entry is the song name and the singer joined by one space, for example "Rain
            // Song Amy".
            songs.add(((TextView) row.itemView.findViewById(R.id.songNameTxt)).getText() + " "
                    + ((TextView) row.itemView.findViewById(R.id.singerTxt)).getText());
        }
        return songs;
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
        // The share sheet is added into the content view as a plain fragment with commitNow, so
        // its view exists once the call returns.
        ShareDialogFragment share = new ShareDialogFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, share).commitNow();
        RecyclerView channels = share.requireView().findViewById(android.R.id.list);
        // Six items, one for each share channel.
        assertEquals(6, channels.getAdapter().getItemCount());

        LiveBottomSheetDialog sheet = new LiveBottomSheetDialog();
        Bundle index = new Bundle();
        // The sheet is given 0 under the "bottom_sheet#index" argument key.
        index.putInt("bottom_sheet#index", 0);
        sheet.setArguments(index);
        // showNow commits at once, so the exception thrown while the sheet starts reaches
        // assertThrows.
        Throwable stop = assertThrows(IllegalStateException.class,
                () -> sheet.showNow(activity.getSupportFragmentManager(), "LiveBottomSheetDialog#0"));
        // Only the start of the message is compared.
        assertTrue(stop.getMessage().startsWith("no OkeLive instance"));
    }
}
