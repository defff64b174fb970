package app.report;

/**
 * How far a song was played, as the player log reports it: the song id, the percentage played
 * (sent as the play time), the singer and the song's place in its list (sent as the sub id).
 * Songs played through the player are never ring tones.
 */
public class PlayProgressReport {
    private final String id;
    private final int percentage;
    private final String singerName;
    private final int sortIndex;

    public PlayProgressReport(String id, int percentage, String singerName, int sortIndex) {
        this.id = id;
        this.percentage = percentage;
        this.singerName = singerName;
        this.sortIndex = sortIndex;
    }

    public String getId() {
        return id;
    }

    public int getSubId() {
        return sortIndex;
    }

    public String getPlayTime() {
        return String.valueOf(percentage);
    }

    public int getRingTone() {
        return 0;
    }
}
