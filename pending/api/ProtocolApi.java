package api;

import app.error.NetworkException;

import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;

public class ProtocolApi {

	private NetworkClient client = null;
	
	/**
	 * Returns "" when the request throws, rather than null.
	 */
	private String requestProtocol(String userId, int version, int type) throws NetworkException {
		if (!NetworkClient.isNetworkAvailable()) throw new NetworkException();
		String msg = "";
		try {
			if (client == null) client = new NetworkClient();
			String reqUrl = UrlConfig.resolveUrl(ApiEndpoint.COMFIRM_USER_PROTOCOL) + "?user_id=" + userId +"&version=" + version + "&type=" + type;
			msg = client.sendGet2(reqUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	public String getUserProtocol(String userId, int version)throws NetworkException {
		// type 1 requests the user protocol; getPrivacyProtocol passes 0.
		return requestProtocol(userId, version, 1);
	}
	
	public String getPrivacyProtocol(String userId, int version)throws NetworkException {
		return requestProtocol(userId, version, 0);
	}
}
