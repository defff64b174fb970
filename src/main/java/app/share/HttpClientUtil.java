/*
 * Performs HTTP GETs through one DefaultHttpClient, created in the static initializer and shared
 * by all callers. It returns the response body as text decoded with a caller-named encoding
 * through StreamUtil.
 */
package app.share;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientUtil {
	static DefaultHttpClient httpClient;
	static {
		httpClient = new DefaultHttpClient();
	}

	public static String fetch(String url, String encoding) throws Exception {
		HttpGet get = new HttpGet(url);
		// Blocks the calling thread until the response arrives. Any exception from the request or
		// the decoding propagates.
		HttpResponse resp = httpClient.execute(get);
		return readResponse(resp, encoding);
	}

	public static String readResponse(HttpResponse resp, String encoding)
			throws Exception {
		HttpEntity entity = resp.getEntity();

		String value;
		try {
			InputStream ins = entity.getContent();
			value = StreamUtil.readTextWithEncoding(ins, encoding);
		} finally {
			// The entity is consumed once reading ends, whether or not it succeeded.
			entity.consumeContent();
		}
		return value;
	}

}
