/*
 * Supplies a singleton Glide Key that adds no bytes to the disk cache digest, for callers that
 * need a key with no effect.
 */
package app.glide.signature;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

/** Represents a safe no-op signature. */
public final class EmptyKey implements Key {
    /**
     * The private constructor keeps this the only instance.
     */
    private static final EmptyKey instance = new EmptyKey();

    private EmptyKey() {
    }

    public static EmptyKey getInstance() {
        return instance;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
