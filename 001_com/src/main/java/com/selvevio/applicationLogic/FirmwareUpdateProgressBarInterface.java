package com.selvevio.applicationLogic;

/**
 * A switch's row of a firmware update window, whose progress bar the update procedure moves.
 */
public interface FirmwareUpdateProgressBarInterface {

	/** selection: the progress in percent. */
	void updateProgressBar(int selection);
}
