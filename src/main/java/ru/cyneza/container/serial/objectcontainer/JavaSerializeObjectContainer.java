/*
 * Reads or writes one object with Java serialization through the base class's streams. It holds
 * the outermost open stream until close, because load and save leave it open.
 */
package ru.cyneza.container.serial.objectcontainer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;

/**
 * Object container in Java serialization.
 */
public class JavaSerializeObjectContainer extends AbstractObjectContainer {

    private Closeable stream;

    @Override
    public Object load() {
        try {
            stream = openInput();
            ObjectInputStream in = new ObjectInputStream((InputStream) stream);
            // The object stream replaces the file stream, so close shuts the whole chain. If
            // reading the stream header fails, the file stream stays held and close still shuts
            // it.
            stream = in;
            return in.readObject();
        } catch (IOException | ClassNotFoundException | GeneralSecurityException e) {
            throw new IllegalStateException("Can`t read " + getFileName(), e);
        }
    }

    @Override
    public void save(Serializable object) {
        try {
            stream = openOutput();
            ObjectOutputStream out = new ObjectOutputStream((OutputStream) stream);
            stream = out;
            // Written data may wait in the object stream's buffer until close flushes it, so save
            // must be followed by close.
            out.writeObject(object);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Can`t write " + getFileName(), e);
        }
    }

    @Override
    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                throw new IllegalStateException("Can`t close " + getFileName(), e);
            } finally {
                // Cleared even when closing fails, so a second close does nothing.
                stream = null;
            }
        }
    }
}
