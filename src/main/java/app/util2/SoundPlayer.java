/*
 * Plays short interface sounds through a SoundPool, at a volume matched to the device's current
 * level on stream type 3. The constructor's playerType decides which raw sounds are loaded, each
 * under a fixed id in soundIds. Each instance can therefore play only the sounds of its own type.
 * release frees the pool and clears both fields.
 */
package app.util2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.util.HashMap;

public class SoundPlayer {
    private AudioManager audioManager = null;
    /**
     * Maps the fixed ids 1 to 5 to SoundPool sample ids; only the entries for the chosen
     * playerType exist.
     */
    private HashMap<Integer, Integer> soundIds;
    private SoundPool soundPool;

    public SoundPlayer(int playerType) {
        initSounds(playerType);
    }

    private void initSounds(int playerType) {
        // maxStreams is 1, so the pool plays at most one sound at a time.
        soundPool = new SoundPool(1, 3, 100);
        soundIds = new HashMap();
        audioManager = (AudioManager) HeroApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        try {
            loadSounds(playerType);
            // SoundPool loads samples asynchronously; this 200 ms sleep blocks the constructing
            // thread to give them time before the first play.
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSounds(int playerType) {
        // Type 1 loads ids 1 and 2, type 2 loads id 3, type 3 loads id 4, type 4 loads id 5, and
        // any other type loads nothing.
        if (playerType == 1) {
            soundIds.put(Integer.valueOf(1), Integer.valueOf(soundPool.load(HeroApplication.getInstance(), R.raw.playctrl_next_song, 1)));
            soundIds.put(Integer.valueOf(2), Integer.valueOf(soundPool.load(HeroApplication.getInstance(), R.raw.playctrl_close, 1)));
        } else if (playerType == 2) {
            soundIds.put(Integer.valueOf(3), Integer.valueOf(soundPool.load(HeroApplication.getInstance(), R.raw.vote, 1)));
        } else if (playerType == 3) {
            soundIds.put(Integer.valueOf(4), Integer.valueOf(soundPool.load(HeroApplication.getInstance(), R.raw.msg_jg, 1)));
        } else if (playerType == 4) {
            soundIds.put(Integer.valueOf(5), Integer.valueOf(soundPool.load(HeroApplication.getInstance(), R.raw.k_online_djs_a, 1)));
        }
    }

    public void playDjSound() {
        // Current over maximum volume, for example level 6 of 15 gives 0.4. The same value is used
        // for both channels, with loop 0 and rate 1.0.
        float v = ((float) audioManager.getStreamVolume(3)) / ((float) audioManager.getStreamMaxVolume(3));
        // The id 5 entry exists only when the instance was built with playerType 4; each play
        // method likewise needs its own type.
        soundPool.play(soundIds.get(Integer.valueOf(5)).intValue(), v, v, 1, 0, 1.0f);
    }

    public void playMessageSound() {
        float v = ((float) audioManager.getStreamVolume(3)) / ((float) audioManager.getStreamMaxVolume(3));
        soundPool.play(soundIds.get(Integer.valueOf(4)).intValue(), v, v, 1, 0, 1.0f);
    }

    public void playNextSound() {
        float v = ((float) audioManager.getStreamVolume(3)) / ((float) audioManager.getStreamMaxVolume(3));
        soundPool.play(soundIds.get(Integer.valueOf(1)).intValue(), v, v, 1, 0, 1.0f);
    }

    public void playCloseSound() {
        float v = ((float) audioManager.getStreamVolume(3)) / ((float) audioManager.getStreamMaxVolume(3));
        soundPool.play(soundIds.get(Integer.valueOf(2)).intValue(), v, v, 1, 0, 1.0f);
    }

    public void playVoteSound() {
        float v = ((float) audioManager.getStreamVolume(3)) / ((float) audioManager.getStreamMaxVolume(3));
        soundPool.play(soundIds.get(Integer.valueOf(3)).intValue(), v, v, 1, 0, 1.0f);
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        soundIds = null;
    }
}
