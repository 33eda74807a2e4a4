/*
 * Packs a single named text entry into a tar in a temporary folder and checks which release string
 * getNewFirmwareReleaseInfo extracts from it, with '-' when none is found.
 */
package com.selvevio.device.xmlG6Switches.firmwareUpdate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class G6FirmwareInfoHelperTest {

	@TempDir
	Path dir;

	private File firmware(String name, String content) throws Exception {
		File f = dir.resolve("fw.tar").toFile();
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new FileOutputStream(f))) {
			byte[] data = content.getBytes(StandardCharsets.UTF_8);
			TarArchiveEntry entry = new TarArchiveEntry(name);
			// The tar header records the entry size before its data is written, so it must equal
			// the byte count written next or closing the entry fails.
			entry.setSize(data.length);
			tar.putArchiveEntry(entry);
			tar.write(data);
			tar.closeArchiveEntry();
		}
		return f;
	}

	@Test
	void readsReleaseLineOfFirmwareVer() throws Exception {
		assertEquals("10.3.2", new G6FirmwareInfoHelper().getNewFirmwareReleaseInfo(firmware("firmware.ver", "Build: 77\nRelease: 10.3.2\n")));
	}

	@Test
	void unknownWithoutReleaseInfo() throws Exception {
		assertEquals("-", new G6FirmwareInfoHelper().getNewFirmwareReleaseInfo(firmware("other.txt", "Release: 1.0\n")));
		// A file named firmware.ver without a Release line gives the same '-' as the wrong file
		// name.
		assertEquals("-", new G6FirmwareInfoHelper().getNewFirmwareReleaseInfo(firmware("firmware.ver", "Build: 77\n")));
	}
}
