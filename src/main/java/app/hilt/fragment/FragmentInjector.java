/*
 * Declares the member injection call that HiltFragment makes on its generated component.
 */
package app.hilt.fragment;

import com.app.hero.ui.page.live.singContent.AbstractLiveSingFragment;

public interface FragmentInjector {
  void inject(AbstractLiveSingFragment fragment);
}
