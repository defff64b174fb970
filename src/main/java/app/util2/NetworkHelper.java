/*
 * Describes the active network as a short string taken from ConnectivityManager. getNetworkType
 * returns the network's extra info, or "wifi" when that is null, or a string resource when no
 * network is active. When the result equals placeholderApn, it is replaced by the preferred-APN
 * row. isChinaTelecomApn is built on getNetworkType, so its fallbacks decide that answer.
 * isWifiConnected asks ConnectivityManager directly.
 */
package app.util2;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

public class NetworkHelper {
    /**
     * These are mutable public statics, and the comparisons below read their current values.
     */
    public static String apnWifi = "wifi";
    public static String apnCtWap = "ctwap";
    public static String apnCtNet = "ctnet";
    public static String apnCmWap = "cmwap";
    public static String apnCmNet = "cmnet";
    public static String apn3gWap = "3gwap";
    public static String apnUniWap = "uniwap";
    public static String apn3gNet = "3gnet";
    public static String apnUniNet = "uninet";
    public static String placeholderApn = "#777";

    /**
     * Reads the "user" column of the first preferred-APN row. Only the prefixes apnCtNet and
     * apnCtWap are recognized; any other value gives "nomatch". The finally block closes the
     * cursor on every return.
     */
    private static String readCarrierApn() {
        Cursor cursor = HeroApplication.getInstance().getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null);

        try {
            cursor.moveToFirst();
            String currentAPN = cursor.getString(cursor.getColumnIndex("user"));
            if (currentAPN.startsWith(apnCtNet))
                return apnCtNet;
            if (currentAPN.startsWith(apnCtWap))
                return apnCtWap;
            return "nomatch";
        } finally {
            cursor.close();
        }
    }

    public static void initNetwork() {
    }

    public static String getNetworkType() {
        String extraInfo = null;
        try {
            NetworkInfo networkInfo =
                    ((ConnectivityManager) HeroApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null) {
                extraInfo = networkInfo.getExtraInfo();
                // An active network with no extra info is reported as wifi.
                if (extraInfo == null) {
                    extraInfo = apnWifi;
                }
            } else {
                extraInfo = HeroApplication.getInstance().getString(R.string.apn_no_get_net);
            }
            // This runs after both branches, and only the exact placeholder value triggers the
            // provider query.
            if (placeholderApn.equals(extraInfo)) {
                extraInfo = readCarrierApn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // fall back to "wifi" when no type could be determined
        return extraInfo != null ? extraInfo : "wifi";
    }

    public static boolean isChinaTelecomApn() {
        String apn = getNetworkType();
        // Uses exact equality, unlike the prefix test in readCarrierApn.
        return apn != null && (apn.equals(apnCtNet) || apn.equals(apnCtWap));
    }

    public static boolean isWifiConnected() {
        try {
            ConnectivityManager connManager =
                    (ConnectivityManager) HeroApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connManager == null) {
                return false ;
            } else {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    return false ;
                }
                // A Wi-Fi network that is still connecting also counts. Any other state, or a
                // non-Wi-Fi network, gives false.
                if ((networkInfo.getState() == NetworkInfo.State.CONNECTED ||
                        networkInfo.getState() == NetworkInfo.State.CONNECTING) &&
                        networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
