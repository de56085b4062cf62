/*
 * Turns a login and a password into the stored key. The SHA-1 of the login's UTF-8 bytes becomes
 * the salt. A second SHA-1 then runs over the password bytes followed by that salt, and the Base64
 * text of that digest is returned as characters.
 */
package ru.cyneza.authentication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Password hashes in the form the user table keeps: the salt is the SHA-1 digest of the login,
 * the hash the Base64 text of SHA-1 over the password followed by that salt.
 */
public class SeamKeyGenerator {

    private static final String ALGORITHM = "SHA-1";

    public char[] hashPassword(String saltPhrase, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
            byte[] salt = digest.digest(saltPhrase.getBytes(StandardCharsets.UTF_8));
            digest.reset();
            digest.update(password.getBytes(StandardCharsets.UTF_8));
            digest.update(salt);
            // The result is always 28 characters: a 20-byte SHA-1 digest fills 7 Base64 groups of
            // 4, the last ending in one padding sign.
            return Base64.getEncoder().encodeToString(digest.digest()).toCharArray();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
