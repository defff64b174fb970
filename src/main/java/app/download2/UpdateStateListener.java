package app.download2;

/**
 * RecordStore's share queue: a share run for a record starts, a run ends (no record, queue empty,
 * failure or stop), and the record list changed. Implementers must provide all three.
 */
public interface UpdateStateListener {
	
	void onShareRunEnded();
	void onRecordsChanged();
	void onShareRunStarted();
}
