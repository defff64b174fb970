package app.gift2;

import java.io.Serializable;

/**
 * The link-mic state of a queued song: the mic's state and type and the user on it.
 */
public class MicInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int micState;
    private int micType;
    private String micUserId;
    private String micUserName;

    public void setMicState(int micState) {
        this.micState = micState;
    }

    public void setMicType(int micType) {
        this.micType = micType;
    }

    public void setMicUserId(String micUserId) {
        this.micUserId = micUserId;
    }

    public void setMicUserName(String micUserName) {
        this.micUserName = micUserName;
    }
}
