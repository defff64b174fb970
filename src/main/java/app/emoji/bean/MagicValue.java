package app.emoji.bean;

/**
 * One set of sound settings for a song: accompaniment and voice volume, reverb, key shift and
 * the effect ratio. The getters give the same values under the names the live room's tuner
 * uses (pitch, gain, reverb, transpose, position).
 */
public class MagicValue {
    public float valueA;
    public float valueB;
    public float valueC;
    public int count;
    public float ratio;
    public boolean fromRecord;

    public MagicValue() {
    }

    public MagicValue(float valueA, float valueB, float valueC, int count, boolean fromRecord) {
        this(valueA, valueB, valueC, count, 1f, fromRecord);
    }

    public MagicValue(float valueA, float valueB, float valueC, int count, float ratio, boolean fromRecord) {
        this.valueA = valueA;
        this.valueB = valueB;
        this.valueC = valueC;
        this.count = count;
        this.ratio = ratio;
        this.fromRecord = fromRecord;
    }

    public float getPitch() {
        return valueA;
    }

    public float getGain() {
        return valueB;
    }

    public float getReverb() {
        return valueC;
    }

    public int getTranspose() {
        return count;
    }

    public float getPosition() {
        return ratio;
    }
}
