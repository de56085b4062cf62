/*
 * Stores one serialized object per file, leaving load, save and close to subclasses, which get
 * their streams from openInput and openOutput. Before opening, a caller sets the file name and the
 * state: openInput works only in READ and openOutput only in WRITE_CREATE_NEW, and any other state
 * makes checkState throw IllegalStateException. With a password set, both directions use the same
 * 32-byte header, 16 bytes of salt then 16 of IV, so a file must be read with the password it was
 * written with. Without a password the stream is the plain file.
 */
package ru.cyneza.container.serial.objectcontainer;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A file that holds one object. It is opened for reading or for writing a new file, as its state
 * says; with a password the file is AES-encrypted under a key made from it and a random salt,
 * which the file starts with, followed by the random IV. Failures are thrown as
 * IllegalStateException.
 */
public abstract class AbstractObjectContainer {

    public enum State {
        READ,
        WRITE_CREATE_NEW
    }

    private String fileName;
    /**
     * READ by default, so a new container refuses openOutput until setState(WRITE_CREATE_NEW) is
     * called.
     */
    private State state = State.READ;
    private String password;

    public abstract Object load();

    public abstract void save(Serializable object);

    public abstract void close();

    protected InputStream openInput() throws IOException, GeneralSecurityException {
        checkState(State.READ);
        InputStream in = new FileInputStream(fileName);
        if (password == null) {
            return in;
        }
        byte[] saltAndIv = new byte[32];
        // DataInputStream adds no buffering, so after readFully the file stands exactly at the
        // ciphertext. A file shorter than 32 bytes ends in EOFException.
        new DataInputStream(in).readFully(saltAndIv);
        return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, saltAndIv));
    }

    protected OutputStream openOutput() throws IOException, GeneralSecurityException {
        checkState(State.WRITE_CREATE_NEW);
        // FileOutputStream replaces any existing file of that name.
        OutputStream out = new FileOutputStream(fileName);
        if (password == null) {
            return out;
        }
        byte[] saltAndIv = new byte[32];
        // Each write gets a new salt and IV, so the same object and password give different files.
        new SecureRandom().nextBytes(saltAndIv);
        out.write(saltAndIv);
        // CipherOutputStream writes the last padded block only on close, so the caller must close
        // this stream or the file cannot be decrypted.
        return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, saltAndIv));
    }

    private void checkState(State expected) {
        if (state != expected) {
            throw new IllegalStateException("Container " + fileName + " is opened for " + state);
        }
    }

    private Cipher cipher(int mode, byte[] saltAndIv) throws GeneralSecurityException {
        // The first 16 header bytes are the salt. 65536 PBKDF2 rounds yield a 128-bit key, so the
        // cipher is AES-128, and bytes 16 to 31 become the CBC IV.
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), Arrays.copyOf(saltAndIv, 16), 65536, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(keySpec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOfRange(saltAndIv, 16, 32)));
        return cipher;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
