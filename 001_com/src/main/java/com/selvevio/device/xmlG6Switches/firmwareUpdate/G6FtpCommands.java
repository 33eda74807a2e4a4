package com.selvevio.device.xmlG6Switches.firmwareUpdate;

import com.selvevio.deviceOperationLogic.firmwareUpdate.SwitchUpdateInfo;

/**
 * The steps of a G6 switch firmware update in which the switch pulls its firmware from an FTP
 * server: each command is sent to the switch at ipAddress and reports on switchUpdateInfo; the
 * check commands poll, attempt counting the tries.
 */
public interface G6FtpCommands {

	boolean command_Init(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String firmwareName);

	void command_Reboot(SwitchUpdateInfo switchUpdateInfo, String ipAddress);

	boolean command_CheckIfAvailable(SwitchUpdateInfo switchUpdateInfo, String ipAddress, int attempt);

	boolean command_PullFirmware(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String actionString);

	boolean command_CheckFirmwarePull(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String fileName, int attempt, boolean updateTotalProgress);

	boolean command_InstallFirmware(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String fileName);

	boolean command_CheckIfInstalled(SwitchUpdateInfo switchUpdateInfo, String ipAddress, int attempt);

	boolean command_CheckFirmwareInstallStatus(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String fileName, boolean deleteFwFile, int attempt);
}
