/*
 * Receives figure item actions: detail by profile, or equip or exchange by code and type.
 */
package app.ui.adapter;

import app.emoji.bean.AccountProfile;

public interface FigureActionListener {
    void onShowDetail(AccountProfile item);
    void onEquipItem(int code, int type);
    void onExchangeItem(int code, int type);
}
