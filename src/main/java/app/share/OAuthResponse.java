/*
 * Parses a form-encoded OAuth reply such as "oauth_token=a&oauth_token_secret=b&user_id=7" into
 * token "a", secret "b" and user id "7". Null content, or any pair count other than 2 or 3, leaves
 * all three null. With 2 pairs the user id stays null.
 */
package app.share;

public class OAuthResponse {
	private String[] pairs = null;
	private String token = null;
	private String userId = null;
	private String tokenSecret = null;

	public OAuthResponse(String content) {
		if (content == null)
			return;
		this.pairs = content.split("&");
		if (this.pairs.length != 3 && this.pairs.length != 2)
			return;

		if (this.pairs.length == 3) {
			this.token = findValue("oauth_token");
			this.tokenSecret = findValue("oauth_token_secret");
			this.userId = findValue("user_id");
		} else {
			if (this.pairs.length == 2) {
				this.token = findValue("oauth_token");
				this.tokenSecret = findValue("oauth_token_secret");
			}
		}

	}

	private String findValue(String key) {

		// The trailing "=" keeps "oauth_token" from matching "oauth_token_secret=...". The first
		// pair with the prefix wins, and its value is trimmed.
		String currentKey = key + "=";
		String value = null;
		for (String str : pairs) {
			if (!str.startsWith(currentKey))
				continue;
			value = str.split("=")[1].trim();
			break;

		}
		return value;
	}

	public String getToken() {
		return this.token;
	}

	public String getTokenSecret() {
		return this.tokenSecret;
	}

	public String getUserId() {
		return this.userId;
	}
}
