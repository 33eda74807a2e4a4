package com.selvevio.client_server.client;

import com.selvevio.log.NmpLogManager;

import brivano.NmpV2Shutdown;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * Restarts the NMP Client when its session with the NMP Server is lost: a new client process is
 * started with the command line of this one, then this one is shut down.
 */
public class ClientRestart {

	private static ClientRestart clientRestart = null;

	/** Set by the first restart, so that later ticks of the login timer do not start more clients */
	private boolean restartInProgress = false;

	private ClientRestart() {
	}

	public static synchronized ClientRestart getClienRestarter() {
		if (clientRestart == null) {
			clientRestart = new ClientRestart();
		}
		return clientRestart;
	}

	/**
	 * Runs at most once per process: the flag is never reset.
	 */
	public synchronized void restartClient() {
		if (restartInProgress) {
			return;
		}
		// Set before the new process starts, so repeated calls start no second client even when
		// this start fails.
		restartInProgress = true;

		ProcessHandle.Info info = ProcessHandle.current().info();
		// Without a known executable no new client starts, but this one still shuts down.
		if (info.command().isPresent()) {
			List<String> command = new ArrayList<>();
			command.add(info.command().get());
			// Arguments can be absent on some platforms; the new process then starts with the
			// command alone.
			info.arguments().ifPresent(args -> command.addAll(List.of(args)));
			try {
				new ProcessBuilder(command).inheritIO().start();
			} catch (Exception e) {
				// A failed start is only logged; the shutdown below still follows.
				NmpLogManager.getLogManager().debugLog(e);
			}
		}

		// The shutdown disposes GUI resources, so it runs on the display thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				new NmpV2Shutdown().stopNmp();
			}
		});
	}
}
