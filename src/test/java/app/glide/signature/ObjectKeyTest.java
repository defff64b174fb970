/*
 * Checks that ObjectKey is equal for equal wrapped objects and unequal otherwise. It also checks
 * that two equal keys feed the same bytes into a SHA-256 digest through Glide's
 * updateDiskCacheKey.
 */
package app.glide.signature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.security.MessageDigest;

import org.junit.Test;

public class ObjectKeyTest {

	private static byte[] digest(com.bumptech.glide.load.Key key) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		key.updateDiskCacheKey(md);
		return md.digest();
	}

	@Test
	public void keysOfEqualObjectsAreEqualAndDigestAlike() throws Exception {
		assertEquals(new ObjectKey("v1"), new ObjectKey("v1"));
		assertNotEquals(new ObjectKey("v1"), new ObjectKey("v2"));
		assertArrayEquals(digest(new ObjectKey("v1")), digest(new ObjectKey("v1")));
	}
}
