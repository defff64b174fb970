package manager;

/** Keeps whether this user's microphone is open in the live room. */
public class MicManager {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private static final MicManager INSTANCE = new MicManager();

        private Companion() {}

        public MicManager getInstance() {
            return INSTANCE;
        }
    }

    private volatile boolean micOpen;

    public void closeMic() {
        micOpen = false;
    }
}
