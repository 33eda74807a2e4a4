/*
 * Exposes the license manager singleton over REST: a summary of the license state, the installed
 * license entries and their records, the license agreement text, and installation of an uploaded
 * license file. Each handler calls Nmpv2LicenseManager.getLicenseManager() directly and holds no
 * state of its own; uploaded files are checked by the manager before they are installed.
 */
package com.selvevio.client_server.server.restApi.controller.nmp;

import com.selvevio.ReleaseInfo;
import com.selvevio.client_server.server.restApi.model.licence.LicenceInfo;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions;
import com.selvevio.licenseManager.v2.licenseContainer.LicenseEntry;
import com.selvevio.licenseManager.v2.licenseContainer.RecordEntry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import resources.Localization;

@RestController
@RequestMapping("/server/v1.0")
public class LicenceController {

	@GetMapping("/licence_info")
	public LicenceInfo getLicenceInfo() {
		LicenceInfo licInfo = new LicenceInfo();
		// The release's software class is converted through SOFTWARE_CLASS.valueOf and reported by
		// its constant name.
		licInfo.setSoftwareClass(Definitions.SOFTWARE_CLASS.valueOf(ReleaseInfo.getReleaseInfo().getSoftwareClass()).name());
		// SBM releases always report "SBM", whatever their software variant is.
		licInfo.setSoftwareVariant(ReleaseInfo.getReleaseInfo().isSBM() ? "SBM" : Definitions.SOFTWARE_VARIANT.valueOf(ReleaseInfo.getReleaseInfo().getSoftwareVariant()).name());
		licInfo.setIsSoftwareUpdatePossible(Nmpv2LicenseManager.getLicenseManager().isSoftwareInMaintenancePeriod());
		licInfo.setEndOfSoftwareMaintenance(Nmpv2LicenseManager.getLicenseManager().getEndOfSoftwareMaintenanceDate());
		licInfo.setMaxPossibleNumberOfManagedDevices(Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices());
		licInfo.setMaxDevicesForMaintenance(Nmpv2LicenseManager.getLicenseManager().getMaxDevicesForMaintenance());
		licInfo.setCurrentNumberOfManagedDevices(Nmpv2LicenseManager.getLicenseManager().getCurrentNumberOfManagedDevices());
		licInfo.setMaxPossibleNumberOfManagedDatapoints(Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDatapoints());
		licInfo.setMaxDatapointsForMaintenance(Nmpv2LicenseManager.getLicenseManager().getMaxDatapointsForMaintenance());
		licInfo.setCurrentNumberOfManagedDatapoints(Nmpv2LicenseManager.getLicenseManager().getCurrentNumberOfManagedDatapoints());
		// Without a USB key, one of two localized texts is chosen by whether any license needs
		// USB-key activation. With a key, its number is shown, followed by a bracketed localized
		// note when no license needs that activation.
		licInfo.setUsbKeyId(!Nmpv2LicenseManager.getLicenseManager().isUsbKeyPresent() ? (Nmpv2LicenseManager.getLicenseManager().isAnyLicenseWithUsbKeyActivation() ? Localization.LicenseManagerGUI_60 : Localization.Nmpv2LicenseManager_84) : (Integer.toString(Nmpv2LicenseManager.getLicenseManager().getUsedUsbKey(false)) + (Nmpv2LicenseManager.getLicenseManager().isAnyLicenseWithUsbKeyActivation() ? "" : (" (" + Localization.Nmpv2LicenseManager_84 + ")"))));
		// A null system key is replaced by a localized text so the field is never null.
		licInfo.setSystemKeyId(Nmpv2LicenseManager.getLicenseManager().getUsedSystemKey() == null ? Localization.LicenseManagerGUI_60 : Nmpv2LicenseManager.getLicenseManager().getUsedSystemKey());		
		return licInfo;
	}

	@GetMapping("/licences_files")
	public List<LicenseEntry> getLicencesFiles() {
		return Nmpv2LicenseManager.getLicenseManager().getLicenseEntries();
	}

	@DeleteMapping("/licences_files/{licence_file_name}")
	public boolean deleteLicenceFile(@PathVariable String licence_file_name) {
		// The manager's boolean is returned as the response body.
		return Nmpv2LicenseManager.getLicenseManager().deleteLicenseFile(licence_file_name);
	}

	@GetMapping("/licences_records")
	public List<RecordEntry> getLicencesRecords() {
		return Nmpv2LicenseManager.getLicenseManager().getLicenseRecords();
	}

	@GetMapping("/licence_records/{licence_file_name}")
	public List<RecordEntry> getLicenceRecords(@PathVariable String licence_file_name) {
		// Takes the first entry whose file name matches exactly; an unknown name gives an empty
		// list rather than an error.
		LicenseEntry licence = Nmpv2LicenseManager.getLicenseManager().getLicenseEntries().stream()
				.filter(lic -> lic.getFile_name().equals(licence_file_name)).findFirst().orElse(null);
		
		if (licence == null) {
			return new ArrayList<>();
		}
		
		// Records are matched to the license by RecordEntry.isRecordOf, drawn from the manager's
		// full record list.
		List<RecordEntry> recordsOfLicence = Nmpv2LicenseManager.getLicenseManager().getLicenseRecords().stream()
				.filter(record -> record.isRecordOf(licence))
				.collect(Collectors.toList());
		
		return recordsOfLicence;
	}

	@GetMapping("/licence_agreement")
	@ResponseBody
	public byte[] getLicenceAgreement() {
		byte[] license = null;
		try {
			// Resolved against the process working directory, not dataDir.
			license = Files.readAllBytes(Paths.get("./license/LICENSE.TXT"));
		} catch (Exception e) {
			// Any read failure falls back to a localized message, encoded with the platform
			// default charset.
			license = Localization.LicenseManagerGUI_120.getBytes();
		}
		
		return license;
	}

	@PostMapping("/licence")
	public Definitions.LICENSE_FILE_STATUS addNewLicence(@RequestBody MultipartFile multipartFile) throws IllegalStateException, IOException {
		// Splits off the last four characters as the suffix, so "site.lic" gives prefix "site" and
		// suffix ".lic"; a name shorter than four characters makes substring throw.
		String prefix = multipartFile.getOriginalFilename().substring(0, multipartFile.getOriginalFilename().length() - 4);
		String suffix = multipartFile.getOriginalFilename().substring(multipartFile.getOriginalFilename().length() - 4);
		// The upload is copied to a temporary file so the manager can check it before installing.
		File file = File.createTempFile(prefix, suffix);
		multipartFile.transferTo(file);
		
		// The second argument, false, is passed to the check as it stands.
		Definitions.LICENSE_FILE_STATUS license_file_status = Nmpv2LicenseManager.getLicenseManager().checkLicenseFile(file, false);

		// Only a FILE_OK result is installed; any other status is still returned to the caller
		// unchanged.
		if (license_file_status == Definitions.LICENSE_FILE_STATUS.FILE_OK) {
			Path path = Paths.get(file.getAbsolutePath());
			Nmpv2LicenseManager.getLicenseManager().installLicenseFile(path);
		}

		return license_file_status;
	}

}
