/*
 * Builds and sends URLs signed with HMAC-SHA1 in OAuth 1.0 form. getAuthUrl takes the base URL
 * from ShareConfig. buildSignedUrl then draws a fresh nonce and timestamp, assembles the parameter
 * string, signs it with computeSignature and appends the signature. All state lives in the one
 * shared instance from getInstance, so a verifier set through setVerifier stays in effect for
 * later signings. Any exception inside getAuthUrl is printed and gives a null response.
 */
package oauth;

import android.util.Base64;
import app.share.HttpClientUtil;
import app.share.ShareConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthSigner {

	 /**
	  * Created lazily by the synchronized getInstance; every caller shares this object's fields.
	  */
	 private static OAuthSigner instance = null;
	 
	 private String baseUrl = null;
	 private String httpMethod = "GET";
	 private String signatureMethod = "HMAC-SHA1";
	 private String version = "1.0";
	 private String encoding = "utf-8";
	 /**
	  * Regenerated by buildSignedUrl before each signing, so the parameter string and the
	  * signature see the same values.
	  */
	 private String nonce = null;
	 private String timestamp = null;
	 private String signature = null;
	 private String token = null;
	 private String tokenSecret = null;
	 private String consumerKey = null;
	 private String consumerSecret = null;
	 private String verifier = null;
	 private Random random = new SecureRandom();
	 	
	 /**
	  * Appends keys in alphabetical order, which the OAuth signature base string requires, and
	  * URL-encodes each value in the configured charset.
	  */
	 private String buildParameterString() throws UnsupportedEncodingException {
		 String parameter = "";
		 String platform = ShareConfig.getInstance().getPlatform();
		 
		 // The callback is sent only while no verifier is set, and never for the wangyi platform.
		 if (this.verifier == null || this.verifier.length() == 0) { 
			 if (!platform.equals("wangyi"))
				 parameter += "oauth_callback" + "=" + URLEncoder.encode(ShareConfig.callbackUrl, encoding) + "&";
		 }
		 
		 parameter += "oauth_consumer_key" + "=" + URLEncoder.encode(this.consumerKey, encoding);
		 parameter += "&oauth_nonce" + "=" + URLEncoder.encode(this.nonce, encoding);
		 parameter += "&oauth_signature_method" + "=" + URLEncoder.encode(this.signatureMethod, encoding);
		 parameter += "&oauth_timestamp" + "=" + URLEncoder.encode(this.timestamp, encoding);
		 
		 // Token and verifier are each added only when non-null and non-empty.
		 if (this.token != null && this.token.length() > 0)
			 parameter += "&oauth_token" + "=" + URLEncoder.encode(this.token, encoding);
		 if (this.verifier!=null && this.verifier.length()>0)	
			 parameter += "&oauth_verifier" + "=" + URLEncoder.encode(this.verifier, encoding);
		 
		 parameter += "&oauth_version" + "=" + URLEncoder.encode(this.version, encoding);
		 
		 return parameter;
	}
	    
	  public static synchronized OAuthSigner getInstance() {
		    if(instance==null){
		    	instance = new OAuthSigner();
		    }
		    return instance;
	  }
	    
	 /**
	  * Signs the HTTP method, the encoded base URL and the encoded parameter string, joined by
	  * '&'. baseUrl and consumerSecret must be set first.
	  */
	 public String computeSignature(String baseString) throws Exception {
			byte[] byteHMAC = null;
			try {
			
			String encodedUrl = URLEncoder.encode(this.baseUrl, this.encoding);
			String baseStr = httpMethod+"&"+encodedUrl+"&";			
			baseStr += URLEncoder.encode(baseString, this.encoding);
			
			// The key is the encoded consumer secret plus '&', followed by the encoded token
			// secret when present. Without a token secret the key ends in a bare '&'.
			String keyStr = URLEncoder.encode(this.consumerSecret, this.encoding) + "&";
			if (this.tokenSecret != null && !this.tokenSecret.equals(""))
				keyStr += URLEncoder.encode(this.tokenSecret, this.encoding);
			
			Mac mac = Mac.getInstance("HmacSHA1");
			SecretKeySpec spec = new SecretKeySpec(keyStr.getBytes("US-ASCII"), "HmacSHA1");
			mac.init(spec);
			
			byteHMAC = mac.doFinal(baseStr.getBytes("US-ASCII"));
	        
		    } catch (InvalidKeyException e) {
		        e.printStackTrace();
		    } catch (NoSuchAlgorithmException ignore) {
		    }

	    // NO_WRAP keeps the Base64 text on one line, with no trailing newline, before it is
	    // URL-encoded into the query.
	    return Base64.encodeToString(byteHMAC, Base64.NO_WRAP);
	 }
	    
	 /**
	  * Overwrites baseUrl from ShareConfig on every call before signing, then fetches the signed
	  * URL as UTF-8 text.
	  */
	 public String getAuthUrl() {
		 
		 this.baseUrl = ShareConfig.getInstance().getBaseUrl();
		 
		 String response = null;
		 String url = null;
		 
		try {
			url = buildSignedUrl();  
			response = HttpClientUtil.fetch(url, "utf-8");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;	
	 }
	 
	 /**
	  * Order matters here. The nonce and timestamp must exist before the parameter string encodes
	  * them, and the signature must cover that exact string before it is appended as the last
	  * parameter.
	  */
	 public String buildSignedUrl() throws Exception {
		 this.nonce = generateNonce();
		 this.timestamp = generateTimestamp();
		 String paramStr = buildParameterString();
		 this.signature = computeSignature(paramStr);
		 
		 String url = this.baseUrl + "?" + paramStr + "&oauth_signature=" + 
		 URLEncoder.encode(this.signature, this.encoding);
		 
		 return url;
	 }
 
	 private String generateNonce() {
		 // nextInt yields 0 to 9876598, so the nonce ranges from 123400 to 9999998.
		 int targetInt = random.nextInt(9876599) + 123400;
		 return String.valueOf(targetInt);
	 }
	 
	 private String generateTimestamp() {
		 // Keeps the first ten digits of the millisecond clock. For a 13-digit value those digits
		 // are whole seconds, because the last three are dropped.
		 String time = String.valueOf(System.currentTimeMillis());
		 return time.substring(0, 10);
	 }

	 /**
	  * A null or empty verifier drops oauth_verifier and brings back the callback parameter on the
	  * next signing.
	  */
	 public void setVerifier(String verifier) {
		this.verifier = verifier;
	 }
}
