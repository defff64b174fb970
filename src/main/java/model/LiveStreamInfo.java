package model;

import java.io.Serializable;

/**
 * The live stream a room song is played from. liveState 1 means the stream is on air now;
 * sourceType 1 is a stream whose position the room does not follow.
 */
public class LiveStreamInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String streamUrl;
    public int sourceType;
    public int liveState;

    /** True while the stream is on air. */
    public boolean isLiving() {
        return liveState == 1;
    }

    /** A stream is usable once it has an address. */
    public boolean isValid() {
        return streamUrl != null && streamUrl.trim().length() > 0;
    }
}
