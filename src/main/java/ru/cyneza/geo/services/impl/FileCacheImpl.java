/*
 * The FileCache implementation; its body declares no members.
 */
package ru.cyneza.geo.services.impl;

import ru.cyneza.geo.services.FileCache;

public class FileCacheImpl implements FileCache {
}
