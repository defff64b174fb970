/*
 * Static holder of screen metrics, plus a helper that maps coordinates from a 480x800 design space
 * onto the real screen. screenWidth and screenHeight must be filled in before initScale runs. It
 * then picks one uniform scale and a centring offset, which scaleX, scaleY, scaleToPx and
 * scaleIntToPx apply afterwards.
 */
package com.app.hero.ui.context;

import android.content.Context;

import app.util2.AppLog;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;

public class ScreenAdapter {
    public static float density = 1.5f;
    /** The density (dpi) of the resource bucket that the app's drawables load from. */
    public static int rawDensity;
    public static int rawWidth, rawHeight;
    public static int surfaceWidth, surfaceHeight;
    public static int navigationBarHeight;
    public static float scaleFactor;
    public static int screenWidth, screenHeight;
    public static int designWidth = 480, designHeight = 800;

    public static int getContentHeight()
    {
        AppLog.getInstance().logDebug("屏幕高度"+surfaceHeight+","+(screenHeight-DeviceInfo.getStatusBarHeight(ActivityStackManager.getInstance().getTopActivity())));
        return screenHeight-DeviceInfo.getStatusBarHeight(ActivityStackManager.getInstance().getTopActivity());
    }

    /**
     * Reads the system status_bar_height dimension; returns 0 when the platform defines no such
     * resource.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void initScale(){
        int targetW = designWidth;
        int targetH = designHeight;

        int oriWidth=screenWidth;
        int oriHeight=screenHeight;

        float oriRatio = oriWidth * 1.0f/oriHeight;
        float targetRatio = targetW *1.0f / targetH;

        // The axis that would overflow sets the scale. For 1080x1920 the screen ratio 0.5625 is
        // below 0.6, so scale = 1080/480 = 2.25 and yOffSet = (1920 - 1800)/2 = 60. For a wider
        // 1080x1600 the ratio 0.675 is above it, so scale = 1600/800 = 2.0 and xOffSet = (1080 -
        // 960)/2 = 60.
        if(oriRatio >targetRatio){
            scale = oriHeight * 1.0f / targetH;
            if(scale == 1.0f){
                xOffSet = (oriWidth - targetW) / 2;
            }else {
                xOffSet = (int)(oriWidth - scale * targetW) / 2;
            }
        }else {
            scale = oriWidth * 1.0f / targetW;
            if(scale == 1.0f){
                yOffSet = (oriHeight - targetH) / 2;
            }else {
                yOffSet = (int)(oriHeight - scale * targetH) / 2;
            }
        }
        AppLog.getInstance().logDebug("**************ScreenSupport scale:"+scale+",xOffSet:"+xOffSet+",yOffset:"+yOffSet);
        // The surface size is stored as "width&height", for example "1080&1920".
        PrefsHelper.putStringPref("KURO_OK_SURFACEVIEW_WIDTH_HEIGHT_V3",surfaceWidth+"&"+surfaceHeight);
    }

    public static boolean isSmallScreen(){
        return screenHeight<1900;
    }

    public static float getScale() {
        return scale;
    }

    private static float scale = 1.0f;

    public static int getXOffset(){
        return xOffSet;
    }
    private static int xOffSet=0;
    private static int yOffSet=0;

    public static int scaleToPx(float dp){
        return (int) (dp*scale);
    }
    public static int scaleIntToPx(int dp){
        return (int) (dp*scale);
    }
    /**
     * The offset is added after scaling, so design x 100 at scale 2.0 with offset 60 maps to 260.
     */
    public static int scaleX(int px){
        return (int) (px*scale+xOffSet);
    }
    public static int scaleY(int px){
        return (int) (px*scale + yOffSet);
    }
}
