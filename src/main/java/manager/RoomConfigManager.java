package manager;

/** The live room's display settings. The room tip is on unless switched off. */
public class RoomConfigManager {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private static final RoomConfigManager INSTANCE = new RoomConfigManager();

        private Companion() {}

        public RoomConfigManager getInstance() {
            return INSTANCE;
        }
    }

    private volatile boolean roomTipEnabled = true;

    public boolean isRoomTipEnabled() {
        return roomTipEnabled;
    }
}
