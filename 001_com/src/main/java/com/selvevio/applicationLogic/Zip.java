package com.selvevio.applicationLogic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder's content into a zip archive and unpacks an archive into a folder (backups,
 * uploaded web pages). Entry names are relative to the packed folder.
 */
public class Zip {

	/** Packs the content of folder into zipFile; true on success. */
	public boolean zipFolder(String folder, String zipFile) {
		File root = new File(folder);
		// A missing folder or a plain file gives false before the archive file is created.
		if (!root.isDirectory())
			return false;
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			addFolder(root, "", zos);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void addFolder(File folder, String prefix, ZipOutputStream zos) throws IOException {
		File[] files = folder.listFiles();
		// listFiles gives null when a folder can't be read. Its content is then left out without
		// failing the call.
		if (files == null)
			return;
		for (File f : files) {
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				// A folder gets its own entry with a trailing slash, so empty folders survive
				// unpacking.
				zos.putNextEntry(new ZipEntry(name + "/"));
				zos.closeEntry();
				addFolder(f, name + "/", zos);
			} else {
				zos.putNextEntry(new ZipEntry(name));
				try (InputStream in = new FileInputStream(f)) {
					in.transferTo(zos);
				}
				zos.closeEntry();
			}
		}
	}

	/** Unpacks zipFile into destination (created if missing); entries that would land outside it fail the call. */
	public boolean unzipDir(String zipFile, String destination) {
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			// Canonical paths resolve ".." and links, so the check below compares real locations.
			File dest = new File(destination).getCanonicalFile();
			dest.mkdirs();
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(dest, entry.getName()).getCanonicalFile();
				// Path.startsWith compares whole name elements, so a sibling such as dest2 does
				// not pass for dest. Entries unpacked before this one stay on disk.
				if (!target.toPath().startsWith(dest.toPath()))
					return false;
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// An archive may list files without their folder entries, so the parent
					// folders are made here.
					target.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(target)) {
						zis.transferTo(out);
					}
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
