/*
 * Asks for the unread message count at most once every 30 seconds, on a worker thread, and sends
 * the status_new_msg broadcast when the counts qualify. A static timestamp shared by all instances
 * enforces the interval. An instance flag ignores commands while a refresh is running, and the
 * main-thread handler clears that flag before stopping the service.
 */
package com.app.hero.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.lang.ref.WeakReference;

import app.download2.AccountDbManager;

import app.model4.CountStats;

import app.util2.AppLog;

import app.message2.MessageManager;

/**
 * 未读消息列表查询服务
 */
public class GetNewMsgCountService extends Service {
    /**
     * 最后的刷新时间
     */
    private static long lastRequestTime = 0;
    /**
     * 正在刷新
     */
    private boolean isRefreshing = false;
    /**
     * 构造函数

     */
    public GetNewMsgCountService() {}
    /**
     * 绑定

     */
        @Override
    public IBinder onBind(Intent intent) {
        return null;
    }  /**
     * 创建
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 销毁

     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * 开始命令
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flag is set and cleared only on the main thread. It drops commands that arrive while
        // a worker is still running.
        if(isRefreshing) {
            return super.onStartCommand(intent, flags, startId);
        }
        isRefreshing = true;
        //开启后台线程更新未读消息数
        new Thread(){
            public void run() {
                //如果超过30秒，则刷新一次
                if(System.currentTimeMillis() - lastRequestTime > 30000) {
                    AppLog.getInstance().logDebug("消息数 刷新");
                    //如果已经登录，则刷新
                    if(AccountDbManager.getInstance().hasLoginUser()) {
                        //更新最后访问时间
                        lastRequestTime = System.currentTimeMillis();
                        //请求未读消息数
                        CountStats newMsgCount = MessageManager.getInstance().fetchNewMsgCount();
                        // The broadcast is sent only when the read count and the chapter count are
                        // both above zero.
                        if(newMsgCount != null && newMsgCount.getReadCount() > 0
                                && newMsgCount.getChapterCount() > 0) {
                            Intent intent = new Intent("com.welrafen.status_new_msg");
                            sendBroadcast(intent);
                        }
                    }
                } else {
                    AppLog.getInstance().logDebug("消息数 访问太频繁了");
                }
                //刷新完毕，发送消息
                handler.sendEmptyMessage(0);
            }
        }.start();

        return super.onStartCommand(intent, flags, startId);
    }

    Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Clearing the flag here lets the next command start a new refresh.
            isRefreshing = false;
            stopSelf();
            return false;
        }
    }).get());


}
