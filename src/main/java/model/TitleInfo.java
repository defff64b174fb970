package model;

import java.io.Serializable;

/**
 * A title a user holds in live rooms; a title above level 0 gets its own entrance effect.
 */
public class TitleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String titleId;
    private final String name;
    private final int level;

    public TitleInfo(String titleId, String name, int level) {
        this.titleId = titleId;
        this.name = name;
        this.level = level;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }
}
