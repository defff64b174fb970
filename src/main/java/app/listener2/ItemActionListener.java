/*
 * Callback contract that receives a BannerConfig when an item is played or removed.
 */
package app.listener2;

import app.gift2.BannerConfig;

public interface ItemActionListener {
    void onItemPlay(BannerConfig config);

    void onItemRemove(BannerConfig config);
}
