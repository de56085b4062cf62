/*
 * Copies image files into per-name folders under the application's real path and finds them again
 * by name. saveImage places each file at <app path>/<images dir>/<name>/<name><extension>, keeping
 * the source extension. getImageByName lists that same folder for a file whose name, minus its
 * last extension, equals the requested name.
 */
package ru.cyneza.geo.services.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.server.PathHelper;
import ru.cyneza.geo.services.SimpleImageManager;
import ru.cyneza.utils.IO;

public abstract class  AbstractSimpleImageManager implements SimpleImageManager {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSimpleImageManager.class);
    
    protected abstract String getImagesDir();
    
    private PathHelper pathHelper;

    public AbstractSimpleImageManager(PathHelper pathHelper) {
        this.pathHelper = pathHelper;
    }
    
    @Override
    public void saveImage(File image, String fileName) {
        // For name logo and source a.png the target is .../logo/logo.png; a source without a dot
        // appends its whole name instead of an extension.
        File destination = new File(IO.combineAll(new String[] { pathHelper.getAppRealPath(), getImagesDir(), fileName, fileName + getFileExtension(image) }));
        if (!destination.getParentFile().exists()) {
            destination.getParentFile().mkdirs();
        }
        try {
            FileInputStream in = new FileInputStream(image);
            FileOutputStream out = new FileOutputStream(destination);
            FileChannel inputChannel = in.getChannel();
            FileChannel outputChannel = out.getChannel();
            // Copy failures and a missing source file are only logged at debug level, so callers
            // are not told that a save failed.
            try {
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                outputChannel.close();
                inputChannel.close();
            } catch (IOException e) {
                LOGGER.debug(e.getMessage(), e);
            }
        } catch (FileNotFoundException e) {
            LOGGER.debug(e.getMessage(), e);
        }
    }

    @Override
    public File getImageByName(String fileName) {
        // Returns null when the folder does not exist or holds no matching regular file; e.g.
        // logo.png matches logo, but logo.old.png does not.
        String startPath = IO.combineAll(new String[] { pathHelper.getAppRealPath(), getImagesDir(), fileName });
        File topDirectory = new File(startPath);
        if (topDirectory.exists()) {
            File[] list = topDirectory.listFiles();
            for (int i = 0; i < list.length; i++) {
                if (!list[i].isDirectory() && fileName.equals(getFileName(list[i]))) {
                    return list[i];
                }
            }
        }
        return null;
    }
    
    private String getFileName(File file) {
        String fileName = file.getName();
        // Strips only from the last dot: a.b.c gives a.b, and a name without a dot comes back
        // unchanged.
        int i = fileName.lastIndexOf('.');
        if (i != -1) {
            fileName = fileName.substring(0, i);
        }
        return fileName;
    }
    
    private String getFileExtension(File file) {
        String fileExtension = file.getName();
        int i = fileExtension.lastIndexOf('.');
        if (i != -1) {
            fileExtension = fileExtension.substring(i, fileExtension.length());
        }
        return fileExtension;
    }
}
