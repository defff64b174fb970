package com.app.hero.model;

import app.res.icons.IconIds;

import app.res.icons.StringRes;

public enum CurrencyType {
    /**
     * The ids 0, 1 and 2 match the declaration order here. Reordering the constants changes their
     * ordinals but not getId.
     */
    Diamond(0, IconIds.iconTwo, StringRes.diamond),
    Coin(1, IconIds.iconOne, StringRes.coin),
    WelfareDiamond(2, IconIds.iconThree, StringRes.welfareDiamond);
    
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
