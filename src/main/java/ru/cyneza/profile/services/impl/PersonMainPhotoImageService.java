/*
 * Image service for people's main photos that supplies AbstractImageService with a folder, a
 * public URL and a set of size variants. The constructor reads the folder and URL from
 * configuration keys, and the base class fetches them through the overridden getters. A static
 * table, filled once at class load, maps the names small, medium and big to resizers built with
 * 24, 75 and 200.
 */
package ru.cyneza.profile.services.impl;

import com.googlecode.daosupport.dao.DaoManager;

import java.util.HashMap;
import java.util.Map;

import name.xibyte.jsconfiguration.Configuration;

import ru.cyneza.geo.server.PathHelper;
import ru.cyneza.geo.services.filestorage.FileStorageService;
import ru.cyneza.geo.services.imaging.ByBigSizeResizer;
import ru.cyneza.geo.services.imaging.ImageProccessor;
import ru.cyneza.geo.services.impl.AbstractImageService;

public class PersonMainPhotoImageService extends AbstractImageService {

	public String imagesDir;
	public String imagesUrl;

	private static final String NO_MAINPHOTO = "no-mainphoto";

	/**
	 * The map is public, static and mutable, so every instance shares it and any change made
	 * through this field reaches all of them.
	 */
	public static final HashMap<String, ImageProccessor> types = new HashMap<String, ImageProccessor>();

	static {
		types.put("small", new ByBigSizeResizer(24));
		types.put("medium", new ByBigSizeResizer(75));
		types.put("big", new ByBigSizeResizer(200));
	}

	public PersonMainPhotoImageService(DaoManager daoManager, PathHelper pathHelper, Configuration configuration, FileStorageService fileStorageService) {
		super(daoManager, pathHelper, configuration, fileStorageService);
		// These values are set only after super(...) returns, so a call to getImagesDir or
		// getImagesUrl made from the base constructor would see null.
		imagesDir = configuration.get(String.class, "staticContent.images.mainPhotos.folder");
		imagesUrl = configuration.get(String.class, "staticContent.images.mainPhotos.url");
	}

	@Override
	protected String getImagesDir() {
		return imagesDir;
	}

	@Override
	protected Map<String, ImageProccessor> getTypes() {
		return types;
	}

	/**
	 * Returns a fixed constant, not a configured value.
	 */
	public String getNoAvatar() {
		return NO_MAINPHOTO;
	}
	
	@Override
	protected String getImagesUrl() {
		return imagesUrl;
	}

}
