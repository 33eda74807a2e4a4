package com.selvevio.gui;

import org.eclipse.swt.widgets.Display;

/**
 * Holds the one SWT display of the application. Every window, image and syncExec of the program
 * goes through getDisplayInstance, so images and shells created on worker threads still belong to
 * the user interface thread's display.
 */
public class GuiDisplay {

	/**
	 * Read and written only inside the two synchronized methods, under the class lock.
	 */
	private static Display display = null;

	/**
	 * Returns the application display. The first call (or the first after disposal) takes the
	 * default display, which SWT creates on the calling thread when none exists yet.
	 */
	public static synchronized Display getDisplayInstance() {
		if (display == null || display.isDisposed()) {
			display = Display.getDefault();
		}
		return display;
	}

	/**
	 * Disposes the display at shutdown. It must run on the display's thread; from any other
	 * thread the disposal is handed to that thread.
	 */
	public static synchronized void disposeDisplayInstance() {
		final Display d = display;
		// Cleared before disposing, so the next getDisplayInstance call takes a fresh default
		// display.
		display = null;
		if (d == null || d.isDisposed()) {
			return;
		}
		if (d.getThread() == Thread.currentThread()) {
			d.dispose();
		} else {
			// syncExec returns only after the display's own thread has disposed it.
			d.syncExec(new Runnable() {
				public void run() {
					d.dispose();
				}
			});
		}
	}
}
