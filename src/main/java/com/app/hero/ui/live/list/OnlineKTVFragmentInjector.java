/*
 * Injection entry point the generated component implements for OnlineKtvFragment.
 */
package com.app.hero.ui.live.list;

/**
 * 在线 KTV 片段注解处理器使用的注入目标接口。
 */
public interface OnlineKTVFragmentInjector {
    void injectFragment(OnlineKtvFragment fragment);
}
