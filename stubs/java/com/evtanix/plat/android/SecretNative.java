/*
 * Stand-in for the JNI key holder of the native security library, which is not available here.
 * It hands out the one cipher that ResourceCodecUtil and AppConfigStore use to scramble local
 * data in place (trade log, stored account); its key is a fixed local one, the same in every run,
 * so data written in one run reads back in the next.
 */
package com.evtanix.plat.android;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.AesCipher;

public class SecretNative {

    private static volatile SecretNative instance;

    private final AesCipher keyHolder;

    private SecretNative() {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest("local-storage-key".getBytes(StandardCharsets.UTF_8));
            keyHolder = new AesCipher(key);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SecretNative getInstance() {
        if (instance == null) {
            synchronized (SecretNative.class) {
                if (instance == null) {
                    instance = new SecretNative();
                }
            }
        }
        return instance;
    }

    public AesCipher getKeyHolder() {
        return keyHolder;
    }
}
