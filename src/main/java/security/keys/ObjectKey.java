package security.keys;

import common.util.Preconditions;

import core.key.Key;

import java.security.MessageDigest;

public final class ObjectKey implements Key {
    public final Object object;

    /**
     * Creates a new key using object's implementation of <code>Object#equals()</code>, <code>Object#hashcode()</code>
     * and <code>Object#toString()</code> to generate the key.
     *
     * @param object Any non-null key.
     */
    public ObjectKey(Object object) {
        // Null is rejected here so equals, hashCode and updateDigest can dereference object
        // without checks.
        this.object = Preconditions.checkNotNull(object);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // The digest comes from toString, so equal objects must render identical strings or their
        // digests will differ.
        messageDigest.update(object.toString().getBytes(Key.CHARSET));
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
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + object + '}';
    }
}
