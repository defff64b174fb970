/*
 * Reports a share count for the given id on a new thread. The caller never waits, and any error is
 * printed rather than thrown.
 */
package app.overlay;

import api.SocialApi;

import app.util2.AppUtils;

public class AsyncSender {
    public static void send(final String data){
        new Thread() {
            @Override
            public void run() {
                try {
                    SocialApi.getInstance().addShareNum( AppUtils.toNumericId(data) );
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
