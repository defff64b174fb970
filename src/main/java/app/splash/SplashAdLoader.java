/*
 * Loads the splash-screen ad at app start and refreshes it in the background. requestAd runs
 * loadAd on a new thread, which reads the encrypted cached ad description, unpacks a cached zip ad
 * and reports its image path, or schedules a redownload. finishLoading then reports a null result
 * if nothing was ready, calls startLoading to fetch a newer ad and deletes the launch flag file.
 * fetchLoadingAd asks the server for an ad newer than lastAdId, starts its download and caches the
 * response for the next launch.
 */
package app.splash;

import android.app.Activity;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;

import app.emoji.bean.ScanProgress;

import api.TalentBangLoader;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;

/**
 * 开屏广告数据加载器
 * 提供APP启动时加载开屏广告的数据和图片
 */
public class SplashAdLoader {

    private static SplashAdLoader instance = null;

    private TalentBangLoader api = null;

    /**
     * Id of the ad whose description is cached; it is sent to the server and compared with the
     * reply so that the same ad is not fetched twice.
     */
    private int lastAdId = 0;

    private boolean adReady = false;

    /**
     * How long the splash ad stays visible, taken from the cached description's errorCode, or 3
     * when that description cannot be parsed.
     */
    public  int displaySeconds = 3;

    /**
     * Non-null while a fetch runs, so startLoading starts no second fetch until fetchLoadingAd
     * clears it on each of its return paths.
     */
    private Thread loadThread = null;

    public boolean adShown = false;

    public static SplashAdLoader getInstance(){
        if(instance == null){
            instance = new SplashAdLoader();
        }
        return instance;
    }

    /**
     * 开启一个线程来获取最新的开屏广告
     */
    public void startLoading(Activity activity){
        if (DeviceInfo.getSdkVersion() < 14) {
            return;
        }
        if(loadThread != null || activity == null) return;
        if(api == null){
            api = new TalentBangLoader();
        }
        loadThread = new Thread(() -> fetchLoadingAd(activity));
        loadThread.start();
    }

    /**
     * 获取最新的开屏广告数据
     * @param activity 上下文对象
     */
    private void fetchLoadingAd(Activity activity){
        AppLog.getInstance().logDebug("loading........开始获取新的开屏广告数据...");
        String info = api.getLoadingAdvert(lastAdId, getResolution(), DeviceInfo.getPlatformType());
        final ScanProgress progress = api.parseUserConfig(info);

        if(progress == null) {
            loadThread = null;
            return;
        }

        // Stops when the server returns the id that is already cached, has no result, or is not
        // marked done.
        if(progress.progress == lastAdId || progress.result == null || !progress.done){
            loadThread = null;
            return;
        }

        // total selects the ad type: 1 is a zip package from result.artist, 2 is a single image
        // from result.album, and any other value ends the fetch without caching.
        int adType = progress.total;
        if(adType == 1){
            final String zipPath = DataCacheUtil.INSTANCE.getLoadingInfoPath("/fullAdInfo.zip");
            // The old file is deleted first because ZipDownloader appends to its target, so a new
            // download would otherwise be added onto stale bytes.
            DataCacheUtil.INSTANCE.deleteFile(zipPath);
            // download starts its own thread, so this only hands the work off, and the description
            // below is cached without waiting for the file.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZipDownloader.getInstance().download(progress.result.artist, zipPath, null);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }else if(adType == 2){
            final String imagePath = DataCacheUtil.INSTANCE.getLoadingInfoPath("/defaultFullImg.jpg");
            // Deleted for the same reason as the zip above, since the image is also downloaded in
            // append mode.
            DataCacheUtil.INSTANCE.deleteFile(imagePath);
            activity.runOnUiThread(() -> downloadImage(progress, imagePath));
        }else{
            loadThread = null;
            return;
        }

        // The raw response is stored encrypted for loadAd to read on the next launch. lastAdId
        // moves to the new id only if the write succeeds, so after a failed write the next fetch
        // asks for the same ad again.
        final byte[] bytes = AppUtils.encryptString(info);
        if(bytes.length > 0){
            final String bakfile = DataCacheUtil.INSTANCE.getLoadingInfoPath("/loadingInfo.data");
            if(DataCacheUtil.INSTANCE.writeFile(bakfile, bytes, true)){
                lastAdId = progress.progress;
            }
        }
        loadThread = null;
    }

    private static void downloadImage(ScanProgress progress, String imagePath) {
        try {
            ZipDownloader.getInstance().download(progress.result.album, imagePath, null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 请求开屏广告数据
     */
    public void requestAd(Activity activity, LoadCallback callback){
        // Below API 14 the callback gets done=false at once on the calling thread, and no thread
        // is started.
        if (DeviceInfo.getSdkVersion() < 14) {
            if(callback != null){
                callback.onResult(false, null);
            }
            return;
        }
        new Thread(() -> loadAd(callback, activity)).start();
    }

    /**
     * 加载开屏广告
     */
    private void loadAd(LoadCallback callback, Activity activity){
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        // Reset so that finishLoading reports a null result unless a zip image is found below.
        adReady = false;
        if(api == null){
            api = new TalentBangLoader();
        }

        final String adFile = DataCacheUtil.INSTANCE.getLoadingInfoPath("/loadingInfo.data");
        final String launchFlag = DataCacheUtil.INSTANCE.getLoadingInfoPath("/loadingOtherInfo");

        // 标志文件已存在时删除缓存的广告数据，否则写入标志文件（写入失败时同样删除广告数据）
        if(DataCacheUtil.INSTANCE.fileExists(launchFlag)){
            // finishLoading deletes this flag, so finding it here means an earlier start never
            // reached that point, and the ad cached then is discarded.
            DataCacheUtil.INSTANCE.deleteFile(adFile);
        }else{
            try {
                DataCacheUtil.INSTANCE.writeFile(launchFlag, "启动APP".getBytes("utf-8"), true);
                if(!DataCacheUtil.INSTANCE.fileExists(launchFlag)){
                    DataCacheUtil.INSTANCE.deleteFile(adFile);
                }
            }catch (Exception ex){}
        }
        if(DataCacheUtil.INSTANCE.fileExists(adFile)){
            String info = AppUtils.decryptToString(DataCacheUtil.INSTANCE.readDecryptedBytes(adFile));
            final ScanProgress progress = api.parseUserConfig(info);
            if(progress != null){
                // lastAdId is restored from the cache so that the background fetch asks only for a
                // newer ad.
                lastAdId = progress.progress;
                displaySeconds = progress.errorCode;
            }else{
                //3秒后就要消失
                displaySeconds = 3;
            }

            if(progress != null && progress.done && progress.result != null) {
                // Only zip ads are prepared here; an image ad leaves adReady false, and the caller
                // then gets a null result from finishLoading.
                if (progress.total == 1) {
                    final String zipPath = DataCacheUtil.INSTANCE.getLoadingInfoPath("/fullAdInfo.zip");
                    String zipDir = DataCacheUtil.INSTANCE.getLoadingInfoPath("/ad_zip");

                    // The extraction directory is emptied and recreated, so only files from this
                    // package are present when the image is looked up.
                    DataCacheUtil.INSTANCE.clearDirectory(zipDir, true);

                    // If the zip file is missing, this stays true and the package is downloaded
                    // again for a later launch.
                    boolean errorFlag = true;

                    DataCacheUtil.INSTANCE.createFileWithDirs(zipDir);// 创建解压目录

                    if(DataCacheUtil.INSTANCE.fileExists(zipPath)){
                        DataCacheUtil.INSTANCE.unzipFile(zipPath, zipDir, progress.result.cover);
                        // For zip ads, the image url (album) is used as a file name inside the
                        // extracted package.
                        final String imageFile = zipDir + "/" + progress.result.album;
                        if(DataCacheUtil.INSTANCE.fileExists(imageFile)){
                            adReady = true;
                            errorFlag = false;
                            if(callback != null){
                                // The image path is delivered on the top activity's UI thread, and
                                // because adReady is now true, finishLoading skips its own null
                                // callback.
                                ActivityStackManager
                                        .getInstance()
                                        .getTopActivity()
                                        .runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onResult(true, imageFile);
                                            }
                                        });
                            }
                        }else{
                            errorFlag = true;
                        }
                    }

                    if(errorFlag) {
                        DataCacheUtil.INSTANCE.deleteFile(zipPath); // 删掉后重新下载
                        // The new download only helps a later launch; this request still gets a
                        // null result through finishLoading.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ZipDownloader.getInstance().download(progress.result.artist, zipPath, null);
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }
                }
            }
        }

        // Posted after every branch, whether or not an ad was found.
        activity.runOnUiThread(() -> finishLoading(callback, activity));
    }

    /**
     * 完成加载
     */
    private void finishLoading(LoadCallback callback, Activity activity){
        if(!adReady && callback != null) {
            callback.onResult(true, null);
        }
        // This runs only after loadAd has finished with the cached zip, which matters because a
        // new zip fetch deletes fullAdInfo.zip.
        startLoading(activity);
        // Removing the launch flag marks this start as complete, so the next loadAd keeps the
        // cached ad.
        DataCacheUtil.INSTANCE.deleteFile(DataCacheUtil.INSTANCE.getLoadingInfoPath("/loadingOtherInfo"));
    }

    /**
     * 设备分辨率
     */
    private String getResolution(){
        // Maps the screen to one of four sizes. For example, width 1000 with height 1920 gives
        // 720x1280, and width 1000 with height 1200 gives 720x1080.
        int width = ScreenAdapter.screenWidth;
        if(width < 720){
            return "480x800";
        }else if(width < 1080){
            if(ScreenAdapter.screenHeight < 1280) {
                return "720x1080";
            }else{
                return "720x1280";
            }
        }else{
            return "1080x1920";
        }
    }

}
