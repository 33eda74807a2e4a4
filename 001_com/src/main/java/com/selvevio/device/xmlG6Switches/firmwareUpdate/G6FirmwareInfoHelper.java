package com.selvevio.device.xmlG6Switches.firmwareUpdate;

import com.selvevio.log.NmpLogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;

/**
 * Reads information out of a G6 firmware file (a tar archive).
 */
public class G6FirmwareInfoHelper {

	/**
	 * Returns the release version from "firmware.ver" inside the firmware tar: the first line
	 * starting with "Release:", without the prefix and spaces ("Release: 1.2.3" gives "1.2.3").
	 * Returns "-" if there is no such entry or line, or the file cannot be read.
	 */
	public String getNewFirmwareReleaseInfo(File firmware) {
		String releaseVersion = "-";
		if (firmware != null) {
			try (TarArchiveInputStream tarIn = new TarArchiveInputStream(new FileInputStream(firmware))) {
				TarArchiveEntry entry;
				while ((entry = tarIn.getNextTarEntry()) != null) {
					// Only an entry named exactly "firmware.ver" matches; "./firmware.ver" or a
					// path inside a folder does not.
					if (entry.isDirectory() || !entry.getName().equals("firmware.ver")) {
						continue;
					}
					// tarIn yields only the current entry's bytes here. They are decoded with the
					// platform's default charset.
					BufferedReader reader = new BufferedReader(new StringReader(new String(IOUtils.toByteArray(tarIn))));
					String t;
					while ((t = reader.readLine()) != null) {
						if (t.startsWith("Release:")) {
							// Every space is removed, so "Release: 1.2 beta" gives "1.2beta".
							releaseVersion = t.replace("Release:", "").replace(" ", "");
							break;
						}
					}
					// The search stops at the first firmware.ver, even when it has no Release
					// line.
					break;
				}
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		return releaseVersion;
	}
}
