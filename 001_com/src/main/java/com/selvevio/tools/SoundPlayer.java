/*
 * Plays alarm and error sounds on a background thread, using a WAV path from the application
 * config or, when that is empty or names no existing file, a file bundled under /sounds/. The two
 * static entry points share one lazily created SoundPlayer, whose playing flag makes it ignore any
 * request that arrives while a sound is still playing. playDefault and playFile only choose the
 * source and start playThread. playThread opens the audio stream, applies panning, streams the
 * audio to a SourceDataLine and clears the flag when done or on failure.
 */
package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays a sound
 */
public class SoundPlayer {
	/**
	 * Stereo placement; NORMAL leaves the line's pan control untouched, and the shared instance
	 * always uses NORMAL.
	 */
	enum Position { LEFT, RIGHT, NORMAL };

	private static SoundPlayer player = null;
	private Position curPosition;

	/**
	 * Size of each chunk read from the audio stream and written to the line.
	 */
	private final int    EXTERNAL_BUFFER_SIZE = 524288 ;// 512 KB

	/**
	 * Set while the worker runs and cleared on each exit path after it sets it, so a request made
	 * during playback is dropped, not queued.
	 */
	private boolean playing = false;
	/**
	 * Name of the bundled resource, used only while soundFile is null.
	 */
	private String sound = "alarm.wav";
	private File soundFile = null;

	private SoundPlayer() {
		curPosition = Position.NORMAL;
	}

	private SoundPlayer(Position p) {
		curPosition = p;
	}

	/**
	 * Play a sound on error
	 */
	public static void playError() {

		if(player==null) {
			player = new SoundPlayer();
		}
		// An empty soundErrorPath, or one that names no existing file, falls back to the bundled
		// error.wav.
		if(!ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("soundErrorPath").equals("")) {
			File f = new File(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("soundErrorPath"));
			if(f.exists()) {
				player.playFile(f);
			}
			else {
				player.playDefault("error.wav");
			}
		} else {
			player.playDefault("error.wav");
		}
	}

	/**
	 * Play a sound on alarm
	 */
	public static void playAlarm() {
		if(player==null) {
			player = new SoundPlayer();
		}
		if(!ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("soundAlarmPath").equals("")) {
			File f = new File(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("soundAlarmPath"));
			if(f.exists()) {
				player.playFile(f);
			}
			else {
				player.playDefault("alarm.wav");
			}
		} else {
			player.playDefault("alarm.wav");
		}
	}

	private void playDefault(String sound) {
		if(!playing) {
			this.sound = sound;
			// Clearing soundFile makes the worker load the bundled resource instead of a file
			// chosen earlier.
			soundFile = null;
			player.playThread();
		}
	}

	private void playFile(File f) {
		if(!playing) {
			soundFile = f;
			player.playThread();
		}
	}

	private void playThread() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				playing = true;
				InputStream	is = null;
				InputStream bufferedIn = null;
				AudioInputStream audioInputStream = null;
				try {
					if(soundFile == null) {
						is = getClass().getResourceAsStream( "/sounds/" + sound );
					}
					else {
						is = new FileInputStream(soundFile);
					}

					// getResourceAsStream returns null when no such resource exists, and then
					// nothing plays.
					if(is==null) {
						playing = false;
						return;
					}

					bufferedIn = new BufferedInputStream(is);

					audioInputStream = AudioSystem.getAudioInputStream( bufferedIn );
				}
				catch (UnsupportedAudioFileException e)
				{
					NmpLogManager.getLogManager().debugLog(e);
					playing = false;
					return;
				}
				catch (IOException e)
				{
					NmpLogManager.getLogManager().debugLog(e);
					playing = false;
					return;
				}

				AudioFormat			audioFormat = audioInputStream.getFormat();
				SourceDataLine		auline = null;
				DataLine.Info		info = new DataLine.Info(SourceDataLine.class,
						audioFormat);
				try
				{
					auline = (SourceDataLine) AudioSystem.getLine(info);
					auline.open(audioFormat);
				}
				catch (LineUnavailableException e)
				{
					NmpLogManager.getLogManager().debugLog(e);
					playing = false;
					return;
				}
				catch (Exception e)
				{
					NmpLogManager.getLogManager().debugLog(e);
					playing = false;
					return;
				}


				// Not every line offers a PAN control, and without one the sound plays unpanned.
				if (auline.isControlSupported(FloatControl.Type.PAN)) {
					FloatControl pan = (FloatControl) auline.getControl(FloatControl.Type.PAN);
					if (curPosition == Position.RIGHT){
						pan.setValue(1.0f);
					}
					else if (curPosition == Position.LEFT) {
						pan.setValue(-1.0f);
					}
				}

				auline.start();
				int				nBytesRead = 0;
				byte[]			abData = new byte[EXTERNAL_BUFFER_SIZE];

				try {
					// read returns -1 at the end of the stream, which ends the loop.
					while (nBytesRead != -1) {
						nBytesRead = audioInputStream.read(abData, 0, abData.length);
						if (nBytesRead >= 0) {
							auline.write(abData, 0, nBytesRead);
						}
					}
				}
				catch (IOException e)
				{
					NmpLogManager.getLogManager().debugLog(e);
					return;
				}
				finally 
				{
					// drain waits until the line has played all written data, so the thread lives
					// as long as the sound; playing is reset here even when reading failed.
					auline.drain();
					auline.close();
					try {
						is.close();
					} catch(IOException e) {

					}
					try {
						bufferedIn.close();
					} catch(IOException e) {

					}
					playing = false;
				}
			}
		} );

		// A fixed name makes playback threads easy to spot in thread dumps.
		t.setName("SoundPlayerThread");
		t.start();
	}

}
