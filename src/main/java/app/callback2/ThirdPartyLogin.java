/*
 * Delivers third-party login outcomes to an AuthCallback on the main thread by posting Messages to
 * a Handler bound to the main looper. Any platform other than FB gets an immediate error carrying
 * a fixed "invalid login" text, while for FB login posts nothing.
 */
package app.callback2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.live.model.UserProfile;

public class ThirdPartyLogin implements Handler.Callback
{
    /**
     * 登录平台
     */
    public static enum LoginPlatform
    {
        /**
         * QQ登录
         */
        QQ,
        /**
         * 微信登录
         */
        WeChat,
        /**
         * Facebook 登录
         */
        FB
    }
    
    /**
     * Replaced on every login call, so a message still queued from an earlier call reaches the
     * latest listener.
     */
    private AuthCallback listener = null;
    private Handler handler;

    public ThirdPartyLogin()
    {
        // Binding to the main looper runs each callback on the UI thread, whatever thread called
        // login.
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    public static void init(final Context context)
    {
    }

    /**
     * 登录，除 Facebook 外的渠道均回调错误
     * 
     * @param platform
     * @param listener
     */
    public void login(LoginPlatform platform, AuthCallback listener)
    {
        this.listener = listener;
        if (platform != LoginPlatform.FB)
        { // 其他登录渠道
            Message message = new Message();
            // 2 equals CALLBACK_ERROR, so this reaches onError with the text.
            message.what = 2;
            message.obj = "无效的登录";
            handler.sendMessage(message);
        }
    }

    private final static int CALLBACK_ERROR = 2;
    private final static int CALLBACK_CANCEL = 1;
    private final static int CALLBACK_SUCCESS = 3;

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case CALLBACK_SUCCESS: // 成功回调
                if (listener != null)
                {
                    if (msg.obj != null && msg.obj instanceof UserProfile)
                    {
                        listener.onSuccess((UserProfile) msg.obj);
                    }
                    else
                    {
                        listener.onSuccess(null);
                    }
                }
                break;
            case CALLBACK_CANCEL:
            // Cancel and error share one path: both call onError with the String payload or null.
            case CALLBACK_ERROR:
                if (listener != null)
                {
                    if (msg.obj != null && msg.obj instanceof String)
                    {
                        listener.onError((String) msg.obj);
                    }
                    else
                    {
                        listener.onError(null);
                    }
                }
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Reports the result as handled without inspecting it.
        return true;
    }

}
