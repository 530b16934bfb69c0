/*
 * A Key that contributes no bytes to any digest, shared as one static instance that getInstance
 * returns.
 */
package security.keys;

import core.key.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {

    public static final EmptySignature instance = new EmptySignature();

    /** Returns an empty signature. */
    public static EmptySignature getInstance() {
        return instance;
    }

    /**
     * Leaves the digest untouched, so hashing with this key adds nothing.
     */
    @Override public void updateDigest(MessageDigest digest) {
        // do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
