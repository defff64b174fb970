/*
 * HiltBaseActivity casts its generated component to this interface to inject a HomeActivity.
 */
package com.app.hero.ui;

public interface HomeInjector
{
	void inject(HomeActivity activity);
}
