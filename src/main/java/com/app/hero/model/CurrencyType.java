/*
 * Lists the currencies; each pairs a numeric id with a drawable and a string resource, used to
 * show its icon and title.
 */
package com.app.hero.model;

import com.app.hero.ui.R;

public enum CurrencyType {
    Diamond(0, R.drawable.icon_two, R.string.diamond),
    Coin(1, R.drawable.icon_one, R.string.coin),
    WelfareDiamond(2, R.drawable.icon_three, R.string.welfareDiamond);
    
    /**
     * Set explicitly, so reordering the constants never changes it: Diamond is 0, Coin 1,
     * WelfareDiamond 2.
     */
    private final int id;
    private final int iconRes;
    private final int titleRes;

    CurrencyType(int id, int iconRes, int titleRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public final int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
