package entrance;

import model.TitleInfo;

/** Builds the entrance a user gets in a room. */
public final class EntranceFactory {

    public static final EntranceFactory INSTANCE = new EntranceFactory();

    private EntranceFactory() {
    }

    public EntranceEffect create(TitleInfo title, String carImage, String carName, String enterTip, String userName) {
        return new EntranceEffect(title, carImage, carName, enterTip, userName);
    }
}
