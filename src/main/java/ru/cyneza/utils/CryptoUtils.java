/*
 * Encrypts and decrypts whole byte arrays in one call, using a JCE Cipher built from the algorithm
 * name and the raw key bytes.
 */
package ru.cyneza.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption with a raw key, e.g. "DES" with an 8-byte key.
 */
public class CryptoUtils {

    public static byte[] encrypt(byte[] data, byte[] key, String algorithm) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, key, algorithm).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, byte[] key, String algorithm) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, key, algorithm).doFinal(data);
    }

    private static Cipher cipher(int mode, byte[] key, String algorithm) throws GeneralSecurityException {
        // Only the algorithm name is given, so the provider's default mode and padding apply.
        // Decrypting needs the same name and key.
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(mode, new SecretKeySpec(key, algorithm));
        // A new Cipher is built per call, as a Cipher instance holds state and is not shared
        // between threads.
        return cipher;
    }
}
