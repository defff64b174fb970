/*
 * Refreshes K song info on a worker thread for each start command, whether or not the intent is
 * null. When the refresh returns, the worker posts to a handler created with the service, and the
 * handler stops the service.
 */
package com.app.hero.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.lang.ref.WeakReference;

import api.SongRepository;

/**
 * 后台刷新K歌信息的服务，完成后自行停止
 */
public class KsongItemService extends Service {
    /**
     * 构造函数
     */
    public KsongItemService() {}

    /**
     * 绑定
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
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
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(){
            public void run() {
                new SongRepository().refreshKsongInfo();
                // Posted only after refreshKsongInfo returns normally.
                handler.sendEmptyMessage(0);
            }
        }.start();
        return super.onStartCommand(intent, flags, startId);
    }
    Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Stops the service without a start id, even if another command's refresh is still
            // running.
            stopSelf();
            return false;
        }

    }).get());
}
