/*
 * Extracts every entry of a zip archive into a target folder. Directory entries become folders and
 * file entries are copied through write, which closes both streams. Entries whose canonical path
 * falls outside the folder are skipped. An IOException is logged instead of thrown, so a failed
 * extraction can leave partial output.
 */
package ru.cyneza.geo.services.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.services.ZipService;
import ru.cyneza.utils.IO;

public class ZipServiceImpl implements ZipService {

	private static final Logger LOGGER = LoggerFactory.getLogger(ZipServiceImpl.class);

	/**
	 * Copies in chunks of 1024 bytes until read returns a negative count, then closes both
	 * streams, so callers must not reuse either one.
	 */
	private void write(InputStream in, OutputStream out)
			throws IOException {
		int len;
		byte[] buffer = new byte[1024];
		while ((len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
	}

	@Override
	public void unZipToFolder(String archiveFileName, String outFolder) {

		Enumeration entries = null;
		ZipFile zip = null;
		try {
			zip = new ZipFile(archiveFileName);

			entries = zip.entries();

			// create the target folder if needed
			File folder = new File(outFolder);
			if (!folder.exists()) {
				// mkdir creates only the last path element, so the parent of outFolder must
				// already exist.
				folder.mkdir();
			}
			// The trailing separator keeps the prefix check from accepting a sibling folder; for
			// example, "/data/out2/x" does not start with "/data/out/".
			String folderPath = folder.getCanonicalPath() + File.separator;

			// entries ending with "/" are directories, the rest are files
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				File f = new File(IO.combineAll(new String[] {outFolder, entry.getName()}));

				// skip entries that would land outside the target folder
				if (!f.getCanonicalPath().startsWith(folderPath)) {
					continue;
				}

				// A name whose last character is "/" is treated as a directory entry.
				if ("/".equals(entry
						.getName()
						.substring(entry.getName().length() - 1, entry.getName().length()))) {
					f.mkdir();
					continue;
				}
				// Parent folders are created for each file, because an archive need not list
				// directory entries before their files.
				f.getParentFile().mkdirs();
				ZipServiceImpl
						.this
						.write(zip.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(f)));
			}

			zip.close();
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}

	}

}
