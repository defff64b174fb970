/*
 * Checks that MaskTransformation instances are equal when their mask colours are equal, and that
 * different colours feed different bytes into a disk cache key.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class MaskTransformationTest {

	/**
	 * Runs the transformation's cache key through SHA-256, so two transformations give the same
	 * array only when they write the same key bytes.
	 */
	private static byte[] digest(MaskTransformation transformation) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		transformation.updateDiskCacheKey(md);
		return md.digest();
	}

	@Test
	public void eachMaskColourIsCachedApart() throws Exception {
		// Two separate instances with one colour must be equal, so a cache lookup can match one
		// against the other.
		assertEquals(new MaskTransformation(0x80000000), new MaskTransformation(0x80000000));
		assertNotEquals(new MaskTransformation(0x80000000), new MaskTransformation(0x40000000));
		// Colours 1 and 2 differ only in the lowest bit, yet their digests must still differ.
		assertFalse(Arrays.equals(digest(new MaskTransformation(1)), digest(new MaskTransformation(2))));
	}
}
