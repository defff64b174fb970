/*
 * Holds a province, city and district as strings, each null until set. SongRequest.toAddress fills
 * them from its cover path, cover URL and label.
 */
package app.model5;

public class Address {

    private String province = null;
    private String city = null;
    private String district = null;

    public String getDistrict() {
        return district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
