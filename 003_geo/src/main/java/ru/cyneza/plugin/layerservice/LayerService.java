package ru.cyneza.plugin.layerservice;

/**
 * The layer server's Hessian interface. Every call takes and gives a zipped unified XML message.
 */
public interface LayerService {

    byte[] commit(byte[] context);

    byte[] update(byte[] context);

    byte[] delete(byte[] context);

    byte[] getRight(byte[] context);

    byte[] garantRight(byte[] context);
}
