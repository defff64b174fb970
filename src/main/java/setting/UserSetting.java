package setting;

/** The user's display settings for live rooms. */
public class UserSetting {

    /** 1 shows entering users' cars, 0 hides them. */
    private final int showCar;

    public UserSetting(int showCar) {
        this.showCar = showCar;
    }

    public int getShowCar() {
        return showCar;
    }
}
