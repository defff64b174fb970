package com.app.hero.ui.live;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.live.databinding.DialogTitleBinding;
import app.live.databinding.FourButtonsBinding;
import app.live.databinding.LiveDrawerBinding;
import app.live.databinding.LiveDrawerChatBinding;
import app.live.databinding.LiveSingContentSongBinding;
import app.live.databinding.LiveSingContentYoutubeBinding;
import app.live.databinding.SongBarBinding;

/** The room's sing panels, drawer and public chat bind as their fragments bind them. */
@RunWith(RobolectricTestRunner.class)
public class LiveBindingsFitLayoutsTest {

    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Live_Theme));

    @Test
    public void singPanelsDrawerAndChatBindTheirViews() {
        // SingContentFragment and PlayerSingContentFragment bind the buttons and the song bar on their panel's root
        for (View root : new View[] {
                LiveSingContentSongBinding.inflate(inflater, new FrameLayout(inflater.getContext()), false).getRoot(),
                LiveSingContentYoutubeBinding.inflate(inflater, new FrameLayout(inflater.getContext()), false).getRoot()}) {
            assertNotNull(FourButtonsBinding.bind(root).fourthButton);
            assertNotNull(SongBarBinding.bind(root).songWave);
        }
        // LiveDrawerFragment binds the drawer's title bar
        LiveDrawerBinding drawer = LiveDrawerBinding.inflate(inflater, new FrameLayout(inflater.getContext()), false);
        assertNotNull(DialogTitleBinding.bind(drawer.getRoot()).closeButton);
        // PublicChatFragment's normal style inflates the option bar and routes its children's taps
        LiveDrawerChatBinding chat = LiveDrawerChatBinding.inflate(inflater, new FrameLayout(inflater.getContext()), false);
        View bar = chat.bottomAppBar.inflate();
        assertNotNull(bar.findViewById(R.id.inputButton));
    }
}
