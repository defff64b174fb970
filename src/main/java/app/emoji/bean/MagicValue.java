package app.emoji.bean;

import java.io.Serializable;

/**
 * One set of live sound settings: accompaniment, mic and reverb volumes, the key shift and the
 * singer (monitor) volume, with the headset flag and the stored adjust step.
 */
public class MagicValue implements Serializable {
    public float accompanyVolume;
    public float micVolume;
    public float reverbVolume;
    public int keyShift;
    public float singerVolume;
    public boolean headSet;
    public int adjust;

    public MagicValue() {
    }

    public MagicValue(float accompanyVolume, float micVolume, float reverbVolume, int keyShift, boolean headSet) {
        this.accompanyVolume = accompanyVolume;
        this.micVolume = micVolume;
        this.reverbVolume = reverbVolume;
        this.keyShift = keyShift;
        this.headSet = headSet;
    }

    public MagicValue(float accompanyVolume, float micVolume, float reverbVolume, int keyShift, float singerVolume, boolean headSet) {
        this(accompanyVolume, micVolume, reverbVolume, keyShift, headSet);
        this.singerVolume = singerVolume;
    }
}
