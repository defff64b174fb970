package app.glide.signature;

import support.NullChecks;

import java.security.MessageDigest;

import cache.CacheKey;

/**
 * A {@link CacheKey} that wraps a single object and compares by its equality.
 */
public final class ObjectKey implements CacheKey {
    private final Object object;

    public ObjectKey(Object object) {
        // The wrapped object must not be null, because equals, hashCode and updateDigest call it
        // directly.
        this.object = NullChecks.checkNotNull(object);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // The digest uses toString while equals uses equals. Unequal objects with the same
        // toString would share a digest.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{object=" + object + "}";
    }
}
