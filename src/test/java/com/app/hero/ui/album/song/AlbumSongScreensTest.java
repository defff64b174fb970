package com.app.hero.ui.album.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.download2.AccountDbManager;
import app.emoji.bean.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class AlbumSongScreensTest {

    @Test
    public void albumDetailOpensTheCommentInputForASignedInUser() {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                .putExtra("albumId", "a1").putExtra("userId", "2002");
        AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();

        activity.findViewById(R.id.comment_layout).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.editRootLayout).getVisibility());
        // the bar's back button is the screen's own, not a copy in the list's header, and leaves
        View back = activity.findViewById(R.id.back_layout);
        assertEquals(activity.findViewById(R.id.album_detail_listview).getParent(), back.getParent());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chooseAlbumRefusesToConfirmWithoutAnAlbum() {
        ChooseAlbumActivity activity = Robolectric.buildActivity(ChooseAlbumActivity.class).setup().get();

        activity.findViewById(R.id.topRightLayout).performClick();

        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg);
        assertEquals("请选择要加入的专辑！", tip.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void makeAlbumFillsTheFormOfTheAlbumBeingEdited() {
        UserProfile detail = new UserProfile();
        detail.setNickname("Summer songs");
        detail.setEmail("About summer");
        detail.setFriends(new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeAlbumActivity.class)
                .putExtra("isModifyAlbum", true).putExtra("albumDetailResInfo", detail);
        MakeAlbumActivity activity = Robolectric.buildActivity(MakeAlbumActivity.class, intent).setup().get();

        assertEquals("Summer songs", ((EditText) activity.findViewById(R.id.album_name_et)).getText().toString());
        assertEquals("About summer", ((EditText) activity.findViewById(R.id.album_describe_et)).getText().toString());
    }
}
