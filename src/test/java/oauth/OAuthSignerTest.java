/*
 * Checks that computeSignature produces the expected HMAC-SHA1 value, written as one Base64 line
 * with no line break, for a fixed URL, fixed secrets and a fixed parameter string.
 */
package oauth;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthSignerTest {

    /**
     * Writes a private field by name through reflection. A misspelt name makes getDeclaredField
     * throw NoSuchFieldException, which fails the test.
     */
    private static void set(OAuthSigner signer, String name, String value) throws Exception {
        Field f = OAuthSigner.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(signer, value);
    }

    @Test
    public void signatureIsHmacSha1OfMethodUrlAndParamsInOneBase64Line() throws Exception {
        // The signer's URL and both secrets are written straight into its fields before it signs.
        OAuthSigner signer = new OAuthSigner();
        set(signer, "baseUrl", "http://example.com/token");
        set(signer, "consumerSecret", "cs");
        set(signer, "tokenSecret", "ts");

        // Key "cs&ts" over "GET&http%3A%2F%2Fexample.com%2Ftoken&a%3Db%26c%3Dd+e".
        assertEquals("8UJxizJq1/TbIFROVr9mbbxGMMI=", signer.computeSignature("a=b&c=d e"));
    }
}
