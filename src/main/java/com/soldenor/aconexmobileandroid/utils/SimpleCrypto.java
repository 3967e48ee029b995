package com.soldenor.aconexmobileandroid.utils;

/**
 * Static form of SimpleCryptoAndroidPie, which does the encryption. Callers pass
 * SimpleCryptoAndroidPie.ENCRYPTION_KEY.
 */
public class SimpleCrypto {

    public static String encrypt(String seed, String clearText) throws Exception {
        return new SimpleCryptoAndroidPie().encrypt(seed, clearText);
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        return new SimpleCryptoAndroidPie().decrypt(seed, encrypted);
    }
}
