package api;

import app.download2.AccountDbManager;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.util2.DeviceInfo;

/**
 * Asks the server for the share QR code of a family (type 0), a user's space (type 1) or a song,
 * room or album (type 2). The reply is JSON with iconUrl, name and qrCodeUrl.
 */
public class QrCodeFetcher {

    /** The server's reply, or null when there is no network or the request fails. */
    public String fetch(int type, String id) {
        if (!NetworkClient.isNetworkAvailable()) {
            return null;
        }
        String url = UrlConfig.resolveUrl(ApiEndpoint.GET_CODE)
                + "?platform=" + DeviceInfo.getPlatformType()
                + "&channel_id=" + DeviceInfo.getChannelId()
                + "&user_id=" + AccountDbManager.getInstance().getCurrentUserId()
                + "&type=" + type + "&id=" + id;
        try {
            return new NetworkClient().sendGet2(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
