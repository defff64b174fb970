/*
 * Reads and writes a five-part MagicValue either as a shared preference string or as a per-song
 * record in RecordStore, falling back to AppUtils defaults when neither source has one. Saving
 * always updates the preference string and, given a song id, inserts or updates that song's
 * record.
 */
package app.live2;

import app.download2.RecordStore;
import app.emoji.bean.MagicValue;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.PrefsHelper;

public class MagicValueStore {


    /**
     * fromStore picks the preference copy; otherwise the song record is used, and a null songId or
     * a missing record leads to the defaults with count 0 and ratio 1.
     */
    public static MagicValue resolve(boolean fromStore, String songId) {
        MagicValue cachedMagic = null;
        if (fromStore) {
            cachedMagic = readStored();
        } else {
            cachedMagic = fetchMagicValue(songId);
        }

        if (cachedMagic == null) {
            cachedMagic = new MagicValue(AppUtils.speedFactorZ, AppUtils.speedFactorMax, AppUtils.speedFactorStep, 0, 1f, false);
        }

        // Same pipe-joined layout that storeMagicValue writes, logged for debugging.
        String str = cachedMagic.valueA + "|" + cachedMagic.valueB + "|" + cachedMagic.valueC + "|" + cachedMagic.count + "|" + cachedMagic.ratio;
        AppLog.getInstance().logDebug("*******getMagicValue*********str:" + str);
        return cachedMagic;
    }

    private static MagicValue readStored() {
        MagicValue magicValue = null;
        String str = PrefsHelper.getStringPref("KURO_OK_MAGIC_VALUE_V2", null);
        AppLog.logKlog("************getMagicValue****str:" + str);
        if (str != null && str.trim().length() > 0) {
            // Format is valueA|valueB|valueC|count|ratio, e.g. 1.0|2.0|0.5|3|1.0. Four parts use
            // the constructor without ratio, and fewer give null. A non-numeric part makes the
            // parse methods throw NumberFormatException, which is not caught here.
            String[] parts = str.split("\\|");
            if (parts != null && parts.length >= 4) {
                if (parts.length >= 5) {
                    magicValue = new MagicValue(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]),
                            Float.valueOf(parts[2]).floatValue(), Integer.parseInt(parts[3]),
                            Float.parseFloat(parts[4]), false);
                } else {
                    magicValue = new MagicValue(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]),
                            Float.valueOf(parts[2]).floatValue(), Integer.parseInt(parts[3]), false);
                }
            }
        }
        return magicValue;
    }

    public static void storeMagicValue(MagicValue magicValue, String suId) {
        String str = magicValue.valueA + "|" + magicValue.valueB + "|" + magicValue.valueC + "|" + magicValue.count + "|" + magicValue.ratio;
        AppLog.getInstance().logDebug("*******setMagicValue*********str:" + str);
        PrefsHelper.putStringPref("KURO_OK_MAGIC_VALUE_V2", str);

        if (suId != null) {
            if (RecordStore.getInstance().hasMusicMagic(suId)) {
                // The song record gets only the first four values; ratio is kept in the preference
                // string alone.
                RecordStore.getInstance().updateMusicMagic(suId, magicValue.valueA, magicValue.valueB, magicValue.valueC, magicValue.count);
            } else {
                RecordStore.getInstance().insertMusicMagic(suId, magicValue.valueA, magicValue.valueB, magicValue.valueC, magicValue.count);
            }
        }

    }


    private static MagicValue fetchMagicValue(String id) {
        MagicValue magicValue = null;

        if (id != null) {
            magicValue = RecordStore.getInstance().queryMusicMagic(id);
            if (magicValue != null) {
                return magicValue;
            }
        }

        return null;
    }

    public static void saveMagicParams(String songId, float valueA, float valueB, float valueC,
                                       int score, float ratio) {
        // Bundles the raw parameters into a MagicValue so both the preference string and the song
        // record are written in one step.
        storeMagicValue(new MagicValue(valueA, valueB, valueC, score, ratio, false), songId);
    }


}
