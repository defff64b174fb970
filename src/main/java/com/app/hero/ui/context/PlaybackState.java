package com.app.hero.ui.context;

/**
 * The app-wide playback state of the online player: which record it was last pointed at is
 * counted, so a screen that kept an older count knows that the record changed since.
 */
public class PlaybackState {

	private static final PlaybackState instance = new PlaybackState();

	private int recordVersion = 0;

	private PlaybackState() {
	}

	public static PlaybackState getInstance() {
		return instance;
	}

	/** Called once the player has been pointed at another record. */
	public synchronized void notifyRecordChanged() {
		recordVersion++;
	}

	/** Returns the current count, for a screen to keep and compare later. */
	public synchronized int getRecordVersion() {
		return recordVersion;
	}
}
