package app.report;

/**
 * One play-progress report of the online player: the song id, the percentage played, the play
 * time text and the ring-tone flag, in the order the player log payload writes them.
 */
public class PlayProgressReport {
    private final String id;
    private final int subId;
    private final String playTime;
    private final int ringTone;

    public PlayProgressReport(String id, int subId, String playTime, int ringTone) {
        this.id = id;
        this.subId = subId;
        this.playTime = playTime;
        this.ringTone = ringTone;
    }

    public String getId() {
        return id;
    }

    public int getSubId() {
        return subId;
    }

    public String getPlayTime() {
        return playTime;
    }

    public int getRingTone() {
        return ringTone;
    }
}
