/*
 * Injection entry point through which a component fills a GiftPanel.
 */
package app.audio.volume;

import com.app.hero.ui.page.live.components.GiftPanel;

public interface GiftPanelInjector {
   void inject(GiftPanel panel);
}
