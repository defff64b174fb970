package app.util2;

/**
 * The text that closes a profile upload packet: the client's platform, channel, version and
 * device, and the user whose profile it is, in the query form of the other account requests.
 */
public final class ProfileInfoTail {

    private ProfileInfoTail() {
    }

    public static String build(String userId) {
        return "platform=" + DeviceInfo.getPlatformType()
                + "&channel_id=" + DeviceInfo.getChannelId()
                + "&version=" + DeviceInfo.getAppVersionName()
                + "&device_id=" + DeviceInfo.loadDeviceId()
                + "&user_id=" + (userId == null ? "" : userId);
    }
}
