/*
 * Mutable holder whose setters fill the fields one at a time and whose getters read them back
 * under other names, so each setter pairs with the getter in the same position of the list below.
 */
package app.emoji.bean;

/**
 * One recommended app as the app list XML describes it; every field stays null until set.
 */
public class App {
    private String name = null;
    private String icon = null;
    private String corporationName = null;
    private String intro = null;
    private String url = null;

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCorporationName(String corporationName) {
        this.corporationName = corporationName;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppName() {
        return name;
    }

    public String getIconUrl() {
        return icon;
    }

    public String getCorporationName() {
        return corporationName;
    }

    /**
     * Returns the text stored by setIntro.
     */
    public String getAppInfo() {
        return intro;
    }

    /**
     * Returns the value stored by setUrl.
     */
    public String getDownloadUrl() {
        return url;
    }
}
