package entrance;

import model.TitleInfo;

/**
 * What a user's room entrance shows: their title, car picture and name, the room's enter tip and
 * the user's name. Car fields are null when the car is not shown.
 */
public class EntranceEffect {

    private final TitleInfo title;
    private final String carImage;
    private final String carName;
    private final String enterTip;
    private final String userName;

    public EntranceEffect(TitleInfo title, String carImage, String carName, String enterTip, String userName) {
        this.title = title;
        this.carImage = carImage;
        this.carName = carName;
        this.enterTip = enterTip;
        this.userName = userName;
    }

    public TitleInfo getTitle() {
        return title;
    }

    public String getCarImage() {
        return carImage;
    }

    public String getCarName() {
        return carName;
    }

    public String getEnterTip() {
        return enterTip;
    }

    public String getUserName() {
        return userName;
    }

    public boolean hasCar() {
        return carImage != null && carImage.length() > 0;
    }
}
