/*
 * Plays one looping background track through a single shared MediaPlayer, which play creates
 * lazily and only while the enabled flag is set. setEnabled(true) starts playback and
 * setEnabled(false) stops and frees the player. pause keeps the player, so a later play resumes
 * it. release, a failed creation and a playback error each leave the field null, so the next play
 * builds a fresh player.
 */
package app.figure;

import android.content.Context;
import android.media.MediaPlayer;

import com.app.hero.ui.R;

public class BgmPlayer {

    private MediaPlayer player;
    private static BgmPlayer instance;
    private boolean enabled;

    private void initPlayer(Context context) {

        try {
            // create() returns the player already prepared, so start() can follow directly. If
            // create() returns null, setLooping throws and the catch leaves player null.
            player = MediaPlayer.create(context, R.raw.fashion_show_bgm);
            player.setLooping(true);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    try {
                        mp.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The field is cleared only if it still points at the failed player, so a
                    // newer player created since then is kept.
                    if (player == mp) player = null;
                    // Returning false reports the error as unhandled, so MediaPlayer then calls
                    // its completion listener, and none is set here.
                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            player = null;
        }
    }

    public static BgmPlayer getInstance() {

        if (instance == null) instance = new BgmPlayer();
        return instance;
    }

    public void release() {

        if (player != null) {
            try {
                player.stop();
                player.release();
                player = null;
            } catch (Exception ex) {

                ex.printStackTrace();
                player = null;
            }
        }
    }

    public void pause() {

        if (player != null) {

            if (player.isPlaying()) player.pause();
        }
    }

    public void play(Context context) {

        // enabled starts false, so play does nothing until setEnabled(true) has been called.
        if (!enabled) return;

        if (player == null) initPlayer(context);

        if (player != null && !player.isPlaying()) player.start();
    }

    public void setEnabled(boolean enabled, Context context) {

        this.enabled = enabled;

        if (enabled) play(context);

        else release();
    }
}
