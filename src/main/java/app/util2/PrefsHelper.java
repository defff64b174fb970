/*
 * Wraps one private SharedPreferences file in typed get, put and remove helpers, plus a few named
 * settings built on them. Each of these helpers first checks the application's servicesEnabled
 * flag. When the flag is off, getters return the caller's default and writers do nothing. Writes
 * use commit, so each put waits until the value is written. The agreement flag is kept in
 * ConfigStore rather than in this file, and its two accessors skip the servicesEnabled check.
 */
package app.util2;

import android.content.Context;

import com.app.hero.ui.context.HeroApplication;

import app.download2.AccountDbManager;

public class PrefsHelper {
    /**
     * Computed once, when the class is first loaded, from the user id at that moment; a later
     * change of user does not update it.
     */
    public static String sendGiftKey = new StringBuilder(String.valueOf("SEND_GIFT_ID_")).append(AccountDbManager.getInstance().getCurrentUserId()).toString();

    /**
     * Gated twice, here and inside getBooleanPref, and both gates give false when services are
     * off.
     */
    public static boolean getTryUserState() {
        if (HeroApplication.getInstance().servicesEnabled) {
            return getBooleanPref("KURO_TRY_USER_STATE", false);
        }
        return false;
    }

    /**
     * 获取boolean
     *
     * @param name
     *            key
     * @param default_value
     *            默认值
     */
    public static boolean getBooleanPref(String name, boolean default_value) {
        // All accessors use the same file name.
        if (HeroApplication.getInstance().servicesEnabled)
            return HeroApplication.getInstance().getSharedPreferences("com_welrafen_kurook", Context.MODE_PRIVATE).getBoolean(name, default_value);
	    // Reached when services are disabled: the default comes back without touching storage.
	    return default_value;
    }

    /**
     * 获取float
     *
     * @param name
     *            key
     * @param default_value
     *            默认值
     */
    public static float getFloatPref(String name, float default_value) {
        if (HeroApplication.getInstance().servicesEnabled)
            return HeroApplication.getInstance().getSharedPreferences("com_welrafen_kurook", Context.MODE_PRIVATE).getFloat(name, default_value);
	    return default_value;
    }

    /**
     * 获取int
     *
     * @param name
     *            key
     * @param default_value
     *            默认值
     */
    public static int getIntPref(String name, int default_value) {
        if (HeroApplication.getInstance().servicesEnabled)
            return HeroApplication.getInstance().getSharedPreferences("com_welrafen_kurook", Context.MODE_PRIVATE).getInt(name, default_value);
        return default_value;
    }

    /**
     * 获取long
     *
     * @param name
     *            key
     * @param default_value
     *            默认值
     */
    public static long getLongPref(String name, long default_value) {
        if (HeroApplication.getInstance().servicesEnabled)
            return HeroApplication.getInstance().getSharedPreferences("com_welrafen_kurook", Context.MODE_PRIVATE).getLong(name, default_value);
        return default_value;
    }

    /**
     * 获取String
     *
     * @param name
     *            key
     * @param default_value
     *            默认值
     */
    public static String getStringPref(String name, String default_value) {
        if (HeroApplication.getInstance().servicesEnabled)
            return HeroApplication.getInstance().getSharedPreferences("com_welrafen_kurook", Context.MODE_PRIVATE).getString(name, default_value);
        return default_value;
    }

    public static void putBooleanPref(String name, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is discarded;
        // the other put and remove helpers behave the same way.
        if (HeroApplication.getInstance().servicesEnabled)
            HeroApplication.getInstance().getSharedPreferences("com_welrafen_kurook", Context.MODE_PRIVATE).edit().putBoolean(name, value).commit();
    }

    public static void putFloatPref(String name, float value) {
        if (HeroApplication.getInstance().servicesEnabled)
            HeroApplication.getInstance().getSharedPreferences("com_welrafen_kurook", Context.MODE_PRIVATE).edit().putFloat(name, value).commit();
    }

    public static void putIntPref(String name, int value) {
        if (HeroApplication.getInstance().servicesEnabled)
            HeroApplication.getInstance().getSharedPreferences("com_welrafen_kurook", Context.MODE_PRIVATE).edit().putInt(name, value).commit();
    }

    public static void putLongPref(String name, long value) {
        if (HeroApplication.getInstance().servicesEnabled)
            HeroApplication.getInstance().getSharedPreferences("com_welrafen_kurook", Context.MODE_PRIVATE).edit().putLong(name, value).commit();
    }

    public static void putStringPref(String name, String value) {
        if (HeroApplication.getInstance().servicesEnabled)
            HeroApplication.getInstance().getSharedPreferences("com_welrafen_kurook", Context.MODE_PRIVATE).edit().putString(name, value).commit();
    }

    public static void removePref(String name) {
        if (HeroApplication.getInstance().servicesEnabled)
            HeroApplication.getInstance().getSharedPreferences("com_welrafen_kurook", Context.MODE_PRIVATE).edit().remove(name).commit();
    }

    /**
     * Shares its key with getLastGuideVersion, which reads 0 when nothing is stored.
     */
    public static void setLastGuideVersion(int version) {
        putIntPref("KURO_OK_LAST_GUIDE_VERSION", version);
    }

    /**
     * Stored through ConfigStore, not in this preferences file, and without the servicesEnabled
     * gate.
     */
    public static void applyRemoteFlag(boolean flag) {
        ConfigStore.INSTANCE.setUserAgreement(HeroApplication.getInstance(), flag);
    }

    /**
     * Pairs with getTryUserState, which also returns false whenever services are disabled.
     */
    public static void setTryUserState(boolean value) {
        putBooleanPref("KURO_TRY_USER_STATE", value);
    }

    public static boolean isRemoteFlagSet() {
        return ConfigStore.INSTANCE.isUserAgreed();
    }

    /**
     * Defaults to 600 when nothing is stored or services are disabled; setUserInfoCacheDuration
     * writes the same key.
     */
    public static int getUserInfoCacheDuration() {
        return getIntPref("KTV_ROOM_USERINFO_CACHE_DURATION", 600);
    }

    public static int getLastGuideVersion() {
        return getIntPref("KURO_OK_LAST_GUIDE_VERSION", 0);
    }

    public static void setUserInfoCacheDuration(int ttlSeconds) {
        putIntPref("KTV_ROOM_USERINFO_CACHE_DURATION", ttlSeconds);
    }
}
