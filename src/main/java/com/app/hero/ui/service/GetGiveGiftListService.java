/*
 * Fetches the gift list on a worker thread for the current user and stores it under a cache key
 * chosen by the requesting source, then stops the service. The worker posts to a handler created
 * with the service, and the handler's callback calls stopSelf.
 */
package com.app.hero.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.lang.ref.WeakReference;

import api.WelfareApi;

import app.download2.AccountDbManager;
import app.util2.CacheKeys;

public class GetGiveGiftListService extends Service {
    public GetGiveGiftListService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if(intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        new Thread(){
            public void run() {

                try {

                    // Defaults to role 2. Roles 1 and 2 both read the current user id, and any
                    // other role keeps an empty id, which skips the request.
                    int nUserRole = intent.getIntExtra("INTENT_SOURCE", 2);
                    String strUserId = "";
                    if(nUserRole == 2)
                    {
                        strUserId = AccountDbManager.getInstance().getCurrentUserId();
                    }
                    else if(nUserRole == 1)
                    {
                        strUserId = AccountDbManager.getInstance().getCurrentUserId();
                    }
                    //登录用户id有效，则加载
                    if(strUserId != null && strUserId.length() > 0) {
                        String strRoomId = intent.getStringExtra("INTENT_ROOMID");
                        WelfareApi request = new WelfareApi();
                        // The reply is kept where the gift screen of this source reads its list.
                        request.getGiftList(nUserRole == 1 ? CacheKeys.AccountInfo.getChatGiftListKey()
                                : CacheKeys.AccountInfo.getGiftListKey(), nUserRole, strRoomId);
                    }
                    // Posted on success and in the catch below, so the service stops either way.
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The handler is built while the service is constructed, so its callback runs on that thread's
     * looper.
     */
    Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // stopSelf with no start id stops the service even if a thread from a later command is
            // still running.
            stopSelf();
            return false;
        }

    }).get());
}
