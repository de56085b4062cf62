/*
 * Base of single-object file containers. Subclasses call openInput or openOutput, which first
 * check the state and then, when a password is set, wrap the file stream in an AES cipher stream.
 * The state defaults to READ, so writing needs setState(WRITE_CREATE_NEW) first. The file name and
 * any password must be set before opening.
 */
package ru.cyneza.container.serial.objectcontainer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * A file that holds one object. It is opened for reading or for writing a new file, as its state
 * says; with a password the file is AES-encrypted under a key made from it. Failures are thrown
 * as IllegalStateException.
 */
public abstract class AbstractObjectContainer {

    public enum State {
        READ,
        WRITE_CREATE_NEW
    }

    private String fileName;
    /**
     * Reading is the default, so openOutput throws until the state is switched.
     */
    private State state = State.READ;
    private String password;

    public abstract Object load();

    public abstract void save(Serializable object);

    public abstract void close();

    protected InputStream openInput() throws FileNotFoundException, GeneralSecurityException {
        checkState(State.READ);
        InputStream in = new FileInputStream(fileName);
        // Without a password the raw file stream is returned. A file written with a password can
        // only be read back with the same one.
        return password == null ? in : new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE));
    }

    protected OutputStream openOutput() throws FileNotFoundException, GeneralSecurityException {
        checkState(State.WRITE_CREATE_NEW);
        // FileOutputStream replaces any existing file of that name, in line with WRITE_CREATE_NEW.
        OutputStream out = new FileOutputStream(fileName);
        return password == null ? out : new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE));
    }

    private void checkState(State expected) {
        if (state != expected) {
            // The message names the current state, not the one expected.
            throw new IllegalStateException("Container " + fileName + " is opened for " + state);
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        // The key is the first 16 bytes of the SHA-256 of the password's UTF-8 bytes, which is an
        // AES-128 key; the same password always gives the same key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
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
