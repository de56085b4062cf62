/*
 * Header contract for a close control: show or hide it, and register listeners that are told which
 * tab closed.
 */
package ru.cyneza.geo.gui.carcase.tabbedpane.abstracts;

/**
 * A tab header with a close button. Its listeners hear when the user closes it.
 */
public interface ClosableTab {

    void addCloseListner(CloseListener closeListner);

    void setCloseVisible(boolean visible);

    interface CloseListener {

        void close(ClosableTab tab);
    }
}
