package app.share;

/**
 * The sharing account's OAuth settings: which platform is being linked, the address that hands
 * out its access token, and where the platform sends the user back after authorising.
 */
public final class ShareConfig {

	/** The address the platform redirects to with the verifier after the user authorises. */
	public static String callbackUrl = "";

	private static ShareConfig instance;

	private String platform = "sina";
	private String baseUrl = "";

	public static synchronized ShareConfig getInstance() {
		if (instance == null) {
			instance = new ShareConfig();
		}
		return instance;
	}

	public String getPlatform() {
		return platform;
	}

	public String getBaseUrl() {
		return baseUrl;
	}
}
