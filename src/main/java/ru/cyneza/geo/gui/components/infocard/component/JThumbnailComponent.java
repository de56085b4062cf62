/*
 * Delays the photo fetch until the label is first made visible. setVisible then starts a
 * SwingWorker that calls PhotoManager.loadPhoto off the event thread. Its done step runs back on
 * the event thread and shows either a placeholder text or the scaled icon. The loader field
 * records that a load has begun, so later show calls never start another; dispose cancels the
 * worker, and done then does nothing.
 */
package ru.cyneza.geo.gui.components.infocard.component;

import java.awt.Image;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.app.http.PhotoManager;
import ru.cyneza.geo.gui.style.Style;
import ru.cyneza.geo.managers.SettingsManager;

/**
 * The object's photo, scaled to the thumbnail size of the settings. It is loaded in the
 * background the first time the component is shown; dispose stops a load still running.
 */
public class JThumbnailComponent extends JLabel implements DisposibleComponent {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(JThumbnailComponent.class);

    private final Long id;
    private final PhotoManager photoManager;
    /**
     * Target width in pixels from the setting, 120 when unset; a value that is not a number makes
     * the constructor throw NumberFormatException.
     */
    private final int size;
    private SwingWorker<Image, Void> loader;

    public JThumbnailComponent(Long id, Float mapX, Float mapY, Style style, PhotoManager photoManager,
            SettingsManager settingsManager) {
        this.id = id;
        this.photoManager = photoManager;
        this.size = Integer.parseInt(settingsManager.get("thumbnail.size", "120"));
        setFont(style.getTextFont());
        // Hidden at first so that no load starts until the card shows it.
        setVisible(false);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // loader is set only in load, so hiding and showing again keeps the first result.
        if (visible && loader == null) {
            load();
        }
    }

    private void load() {
        setText("Загрузка фото...");
        loader = new SwingWorker<Image, Void>() {
            @Override
            protected Image doInBackground() throws Exception {
                return photoManager.loadPhoto(id);
            }

            @Override
            protected void done() {
                if (isCancelled()) {
                    return;
                }
                try {
                    Image photo = get();
                    if (photo == null) {
                        setText("Нет фото");
                    } else {
                        setText(null);
                        // The width is fixed and a height of -1 keeps the aspect ratio: a 600x400
                        // photo at size 120 becomes 120x80.
                        setIcon(new ImageIcon(photo.getScaledInstance(size, -1, Image.SCALE_SMOOTH)));
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that was cleared when get threw.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    logger.error(e.getMessage(), e);
                    setText("Нет фото");
                }
                // Lets the card lay out again around the new text or icon size.
                revalidate();
            }
        };
        loader.execute();
    }

    @Override
    public void dispose() {
        if (loader != null) {
            loader.cancel(true);
        }
    }
}
