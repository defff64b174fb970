/*
 * Receives broadcasts without acting on them, since onReceive has an empty body.
 */
package com.app.hero.ui.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WebViewBroadcastAsUser extends BroadcastReceiver {
  public WebViewBroadcastAsUser() {
    super();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
