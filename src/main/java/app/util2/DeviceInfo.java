/*
 * Gathers device, build, package and screen facts for the app and caches most of them in static
 * fields that start out null, -1 or 0 and are filled on first call. Callers pass an Activity to
 * postScreenInit so that ScreenAdapter's screen and surface sizes are filled on the UI thread, and
 * getScreenResolution reads those sizes back. The synchronized static getters and getMemoryMb's
 * synchronized block all lock DeviceInfo.class. getDeviceId and getEncryptedDeviceId both go
 * through loadDeviceId. getChannelId also fills cpuAbi the first time it computes a channel.
 */
package app.util2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.welrafen.kcrypt.KCryptor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import app.download2.AccountDbManager;

public class DeviceInfo {
	/**
	 * Set only by loadDeviceId's remote-flag branch; getDeviceId keeps calling loadDeviceId while
	 * this is null.
	 */
	private static String cachedDeviceId;
	/**
	 * Last id chosen by loadDeviceId, including the fixed fallback used when the remote flag is
	 * unset.
	 */
	private static String deviceId;
	// 手机型号
	private static String handsetModel;
	// 手机Android系统版本,如:2.3.1
	private static String osVersion;
	// 手机Android SDK版本号,如:7,9...
	private static int sdkVersion = -1;
	
	/**
	 * 0 means not yet computed; getChannelId sets it once and reuses it afterwards.
	 */
	private static int channelId;
	
	/**
	 * -1 means not yet read; it stays -1 when the package lookup fails, so the next call retries.
	 */
	private static int versionCode = -1;
	
	private static String versionName;
	
	private static String buildDisplay;
	
	/**
	 * Starts empty rather than null; only setExtraData changes it.
	 */
	private static String extraData = "";
	
	public static int getPlatformType(){
		return 2 ; 
	}
	public static String getExtraData() {
		return extraData;
	}
	public static void setExtraData(String extraData) {
		DeviceInfo.extraData = extraData;
	}

	// 得到当前CPU的架构
	public static String cpuAbi;
	
	/**
	 * Reports a navigation bar by scanning the decor view's direct children for one whose resource
	 * entry name is navigationBarBackground; returns false for a null activity or when no child
	 * matches.
	 */
	public static boolean hasNavigationBar(Activity activity) {
		if(activity == null){
			return false;
		}
		boolean hasNavigationBar = false;
	    ViewGroup decorView = (ViewGroup)(activity).getWindow().getDecorView();
	    if(decorView != null){
	    	for (int i = 0; i < decorView.getChildCount(); i++) {
			    decorView.getChildAt(i).getContext().getPackageName();
			    // Children without an id (-1) are skipped because getResourceEntryName would throw
			    // for them.
			    if(decorView.getChildAt(i).getId() != -1){
				    if ("navigationBarBackground".equals(activity.getResources().getResourceEntryName(decorView.getChildAt(i).getId()))) {
				        hasNavigationBar = true;
				        break;
				    }
			    }
			}
	    }
	    return hasNavigationBar;
	}
	
	/**
	 * Fills ScreenAdapter from the default display's metrics; openRawResource is used only so that
	 * value receives the density of the bucket the ball drawable resolved from, which becomes
	 * rawDensity.
	 */
	private static void initScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		TypedValue value = new TypedValue();
		activity.getResources().openRawResource(R.drawable.ball, value);
		
		ScreenAdapter.screenWidth = dm.widthPixels;
		ScreenAdapter.screenHeight = dm.heightPixels;
		ScreenAdapter.scaleFactor = dm.density;
		ScreenAdapter.rawDensity = value.density;
		// Surface sizes left at 0 default to the full width and to the height minus the status
		// bar, e.g. 1080x1920 with a 72 px bar gives 1080x1848.
		if(ScreenAdapter.surfaceWidth == 0){
			ScreenAdapter.surfaceWidth = ScreenAdapter.screenWidth;
		}
		if(ScreenAdapter.surfaceHeight == 0){
			int stateHeight = getStatusBarHeight(activity);
				ScreenAdapter.surfaceHeight = ScreenAdapter.screenHeight - stateHeight;
		}
		ScreenAdapter.initScale();
		// loadCanvasSize runs after initScale and may replace the surface size with a stored one.
		loadCanvasSize(activity);
		AppLog.getInstance().logDebug("SCREEN_WIDTH:" + ScreenAdapter.screenWidth + ", SCREEN_HEIGHT:" + ScreenAdapter.screenHeight);
	}
	
	private static void loadCanvasSize(Activity activity) {
		// The stored value has the form width&height, e.g. "720&1280" sets the surface to
		// 720x1280; any other part count leaves the sizes as they are.
		String wh = PrefsHelper.getStringPref("KURO_OK_SURFACEVIEW_WIDTH_HEIGHT_V3", null);
		if(wh != null && wh.trim().length() > 0){
			String[] arr = wh.split("&");
			if(arr != null && arr.length == 2){
				ScreenAdapter.surfaceWidth = Integer.parseInt(arr[0]);
				ScreenAdapter.surfaceHeight = Integer.parseInt(arr[1]);
			}
		}
		// If either dimension is still 0, both are reset to the screen-derived default.
		if(ScreenAdapter.surfaceWidth == 0 || ScreenAdapter.surfaceHeight == 0){
			ScreenAdapter.surfaceWidth = ScreenAdapter.screenWidth;
			ScreenAdapter.surfaceHeight = ScreenAdapter.screenHeight - getStatusBarHeight(activity);
		}
		AppLog.getInstance().logDebug("SCREEN_CANVAS_WIDTH:" + ScreenAdapter.surfaceWidth + ", SCREEN_CANVAS_HEIGHT:" + ScreenAdapter.surfaceHeight);
	}
	
	/**
	 * Returns the charge percentage from BatteryManager, or -1 when the service is missing, the
	 * SDK is below 21 or the call throws.
	 */
	public static int getBatteryLevel(){
		int level = -1;
		try {
			// 电池管理器
			BatteryManager batteryManager = (BatteryManager)HeroApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
			if(batteryManager != null && Build.VERSION.SDK_INT >= 21){
				// 电池电量
				 level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return level;
	}
	
	/**
	 * Runs getprop once and buckets the reported ABI. Anything containing x86 (x86_64 too) becomes
	 * x86, and arm64-v8a and armeabi-v7a both become armeabi-v7a. Everything else becomes armeabi,
	 * including a failed command or no output.
	 */
	private static void initCpuAbi(){
		if(cpuAbi == null){
			try {
				Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
				String name = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
				if(!name.contains("x86")){//判断是否是x86的
					if(name.contains("armeabi-v7a") || name.contains("arm64-v8a")){
						cpuAbi = "armeabi-v7a";
					}
					else{
						cpuAbi = "armeabi";
					}
				}else{
					cpuAbi = "x86";
				}
			} catch (Exception e) {
				cpuAbi = "armeabi";
			}
		}
	}
	
	/*
	 * 获取当前渠道ID，渠道名从应用meta-data中的herooke_channel读取
	 */
	public static int getChannelId(){
		// The channel string is read from the meta-data of the package named here, not from
		// getPackageName. An unknown string, a missing key or any exception all end at the same
		// default id as the web branch.
		if(channelId == 0){
			try {
				PackageManager pm = HeroApplication.getInstance().getPackageManager();
				ApplicationInfo info = pm.getApplicationInfo("com.app.hero.ui", PackageManager.GET_META_DATA);
				String currChannel = info.metaData.getString("herooke_channel");
				AppLog.logKlog("currChannel:"+currChannel);
				if(currChannel.equals("google")){
					channelId = 109140;
				}else if(currChannel.equals("baidu")){
					channelId = 109164;
				}else if(currChannel.equals("huawei")){
					channelId = 109145;
				}else if(currChannel.equals("xiaomi")){
					channelId = 109177;
				}else if(currChannel.equals("c360")){
					channelId = 109158;
				}else if(currChannel.equals("tncent")){
					channelId = 109157;
				}else if(currChannel.equals("web")){
					channelId = 109155;
				}else if(currChannel.equals("other")){
					channelId = 109144;
				}else{
					channelId = 109155;
				}
				
				System.out.println("herooke_channel = " + currChannel);
			} catch (Exception e) {
				e.printStackTrace();
				channelId = 109155;
			}
			// cpuAbi is filled here as a side effect, only on a call that computes the channel.
			initCpuAbi();
			System.out.println("当前CPU架构:" + cpuAbi);
			AppLog.logKlog("currChannelId:"+channelId);
		}
		return channelId;
	}
	
	// 可用与总内存(MB)
	public static double[] getMemoryMb() {
		// Locks the class object, the same monitor that the synchronized static getters use.
		synchronized (DeviceInfo.class) {
			double[] mems = new double[2];
			double memoryNum = 0;
			double memoryTotal = 0;
			try {
				ActivityManager activityManager = (ActivityManager)HeroApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(mi);
				
				AppLog.logKlog("mi.availMem:"+Formatter.formatFileSize(HeroApplication.getInstance(), mi.availMem)+" mi.totalMem:"+Formatter.formatFileSize(HeroApplication.getInstance(), mi.totalMem)+" largeMemoryClass:"+activityManager.getLargeMemoryClass());

				// Byte counts become MiB, e.g. 3221225472 / 1024 / 1024 = 3072.0; the array stays
				// [0, 0] if the lookup throws.
				memoryNum = mi.availMem/(double)1024/1024;
				memoryTotal = mi.totalMem/(double)1024/1024;
				mems[0] = memoryNum;
				mems[1] = memoryTotal;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mems;
		}
	}
	
	/**
	 * Returns cachedDeviceId, calling loadDeviceId while it is null. When the remote flag is unset
	 * that field is never set, so this returns null and retries on each call.
	 */
	public synchronized static String getDeviceId(){//返回手机唯一标识
		if(cachedDeviceId == null ) {	   		
			loadDeviceId();
		}
		return cachedDeviceId;
	}
	
	/**
	 * Encrypts the current user id with KCryptor and returns it as hex; "0" is used when there is
	 * no user. The id is encoded with the platform default charset.
	 */
	public static String getEncryptedUserId(){
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		if(userId == null || userId.length() <= 0){
			userId = "0";
		}
		byte[] data = userId.getBytes();
		data = KCryptor.encrypt(data);
		String hex = ByteUtils.toHexString(data);
		return hex;
	}
	
	/**
	 * Caches Build.VERSION.RELEASE on first call, or "0" if reading it throws; every call logs the
	 * value.
	 */
	public synchronized static String getOsVersion(){//返回手机android系统的版本
		if(osVersion == null) {
			try{
				osVersion = Build.VERSION.RELEASE;
			}
			catch(Exception e){
				e.printStackTrace();
				osVersion = "0";
			}
		}
		AppLog.logChunked("deviceInfo", "getPhoneSDKVersionChar:" + osVersion);
		return osVersion;
	}
	
	/**
	 * Same lazy pattern, with -1 as the unread marker and 0 on failure.
	 */
	public synchronized static int getSdkVersion() {//返回android系统SDK的版本
		if(sdkVersion == -1) {
			try{
				sdkVersion = Build.VERSION.SDK_INT;
			}
			catch(Exception e){
				e.printStackTrace();
				sdkVersion = 0;
			}
		}
		AppLog.logChunked("deviceInfo", "getPhoneSdkVersion:" + sdkVersion);
		return sdkVersion;
	}
	
	/**
	 * With the remote flag set, uses ANDROID_ID, else a stored random id, and a blank or failed
	 * lookup gives the fixed fallback. Without the flag only deviceId gets the fallback, so the
	 * guard stays open and the method reruns on every call.
	 */
	public synchronized static String loadDeviceId() {
		if(deviceId == null || cachedDeviceId == null){
			AppLog.logChunked("getDeviceEmulatorInfo", "getSignature init");
			String realDeviceId = null;
			if(PrefsHelper.isRemoteFlagSet()){
				try {
					realDeviceId = Settings.System.getString(HeroApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
					if(realDeviceId == null){
						// The default, an MD5 of a fresh random UUID, is computed on every call,
						// but once saved under RUUID the stored value wins on later runs.
						realDeviceId = PrefsHelper.getStringPref("RUUID", Md5Util.stringMd5(UUID.randomUUID().toString()));
						PrefsHelper.putStringPref("RUUID", realDeviceId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(realDeviceId == null || realDeviceId.trim().isEmpty()) {
					deviceId = "000000000000000";
				} else {
					deviceId = realDeviceId;
				}
				cachedDeviceId = deviceId;
			}else{
				deviceId = "000000000000000";
			}
		}
		return deviceId;
	}
	
	/**
	 * Reads a key from this app's own meta-data. Non-String values go through String.valueOf, so a
	 * missing key yields the text "null", while a failed lookup or an absent meta-data bundle
	 * yields a real null.
	 */
	public static String getMetaDataString(String key) {
		String value = null;
        try {
            ApplicationInfo appInfo = HeroApplication.getInstance().getPackageManager()
                    .getApplicationInfo(HeroApplication.getInstance().getPackageName(),
                    PackageManager.GET_META_DATA);
            Object object = appInfo.metaData.get(key);
            if (object instanceof String) {
            	value = (String) object;
            }else{
            	value = String.valueOf(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
	
	/**
	 * 判断当前的APN类型，分成五类
	 */
	 public static int getChannelGroup() {
		 // Maps the network type to a group: null or Wi-Fi gives 1, the apnCm pair 2, the four
		 // 3g/Uni types 3, the apnCt pair 4, and anything else 5.
		 String apnType = NetworkHelper.getNetworkType();
		 if(apnType == null){
			 return 1;
		 }
		 else{
			 if(apnType.equals(NetworkHelper.apnWifi)){
				 return 1;
			 }
			 else if(apnType.equals(NetworkHelper.apnCmWap)||apnType.equals(NetworkHelper.apnCmNet)){
				 return 2;
			 }
			 else if(apnType.equals(NetworkHelper.apn3gWap)||apnType.equals(NetworkHelper.apnUniWap)||apnType.equals(NetworkHelper.apn3gNet)||apnType.equals(NetworkHelper.apnUniNet)){
				 return 3;
			 }
			 else if(apnType.equals(NetworkHelper.apnCtWap)||apnType.equals(NetworkHelper.apnCtNet)){
				 return 4;
			 }
			 else{
				 return 5;
			 }
		 }
	 }
	 
	 /**
	 * 获取状态栏高度
	 */
	public static int getStatusBarHeight(Activity activity) {
		if(activity == null){
			return 0;
		}
		// First looks up the resource id through the internal dimen class by reflection. Any
		// failure leaves result at 0 and falls through to the public getIdentifier lookup, and 0
		// is returned if both fail.
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			result = activity.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			//Ignored Exception
		}
		//反射取不到时再从系统资源中查找statusbar高度
		if(result == 0){
			int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = activity.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return result;
	}
	
	 /**
	 * 获取手机型号
	 */
	public static String getHandsetModel() {
		// Cached after the first call; a null or blank Build.MODEL becomes "unknown".
		if (handsetModel == null) {
			handsetModel = Build.MODEL;
			if(handsetModel == null || handsetModel.trim().isEmpty()) {
				handsetModel = "unknown";
			}
		}
		AppLog.logChunked("deviceInfo", "getHandsetType:" + handsetModel);
		return handsetModel;
	}
	
	/**
	 * 获取手机系统版本(还是内部版本号?)
	 */
	public synchronized static String getBuildDisplay() {
		// Lowercased before the blank check, so the cached value is either lowercase or "unknown".
		if (buildDisplay == null) {
			buildDisplay = Build.DISPLAY;
			if(buildDisplay != null){
				buildDisplay = buildDisplay.toLowerCase();
			}
			if(buildDisplay == null || buildDisplay.trim().isEmpty()) {
				buildDisplay = "unknown";
			}
		}
		AppLog.logChunked("deviceInfo", "getSystemDisplay:" + buildDisplay);
		return buildDisplay;
	}
    
    /**
     * Calls the hidden SystemProperties.get(String) by reflection. It is static, so the Class
     * object passed to invoke is ignored as the receiver. Any reflection failure propagates to the
     * caller.
     */
    private static String getSystemProperty(String propName) throws Exception{
		    Class SystemProperties = Class.forName("android.os.SystemProperties");
		    //Parameters Types
		    @SuppressWarnings("rawtypes")
			Class[] paramTypes = { String.class };
		    Method get = SystemProperties.getMethod("get", paramTypes);
		    //Parameters
		    Object[] params = { propName };
		    return (String)get.invoke(SystemProperties, params);
	}
	
	/**
	 * 获取应用版本名
	 */
	public static synchronized String getAppVersionName() {
		// A failed lookup returns "1.0" without caching it, so the next call tries again; a null
		// versionName is cached as "1.0".
		if (versionName == null) {
			PackageManager pkManager = HeroApplication.getInstance().getPackageManager();
			PackageInfo pkInfo = null;
			try {
				pkInfo = pkManager.getPackageInfo(HeroApplication.getInstance().getPackageName(), 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			if(pkInfo == null) {
				return "1.0";
			}
			versionName = pkInfo.versionName;
			if(versionName == null) {
				versionName = "1.0";
			}
		}
		return versionName;
	}
	
	/**
	 * 获取应用版本号
	 */
	public static synchronized int getAppVersionCode() {
		// A failed lookup returns 1 without caching it, leaving the -1 marker in place.
		if (versionCode == -1) {
			PackageManager pkManager = HeroApplication.getInstance().getPackageManager();
			PackageInfo pkInfo = null;
			try {
				pkInfo = pkManager.getPackageInfo(HeroApplication.getInstance().getPackageName(), 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			if(pkInfo == null) {
				return 1;
			}
			versionCode = pkInfo.versionCode;
		}
		return versionCode;
	}
	
	public static String detectEmulator() {
		try {
			// Any exception from these property lookups sends the method to its null return.
			boolean isGoldfish = getSystemProperty("ro.hardware").contains("goldfish");
			boolean isQemu = getSystemProperty("ro.kernel.qemu").length() > 0;
			boolean isSdk = getSystemProperty("ro.product.model").equals("sdk");
			String baseband = getSystemProperty("gsm.version.baseband");
			// The baseband counts as bad when it is null, empty or contains either fixed marker
			// string.
			boolean badBaseband = (baseband == null) || (baseband.length() == 0) || (baseband.contains("1.0.0.0")) || (baseband.contains("xxLyyx"));
			if(isQemu || isGoldfish || isSdk || badBaseband){
				// The text reports only three of the four flags: a device flagged only for its
				// baseband returns goldfish(false),emu(false),sdk(false).
				return "goldfish(" + isGoldfish + "),emu(" + isQemu + "),sdk(" + isSdk + ")";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static boolean isGoogleChannel(){
		return getChannelId() == 109140;
	}
	
	public static boolean isSpecialChannel(){
		return getChannelId() == 109211;
	}
	
	public static void postScreenInit(final Activity activity){
		//初始化屏幕自适应转换比率
		if(activity == null){
			return;
		}
		// runOnUiThread runs initScreenSize at once when already on the UI thread, otherwise
		// later, so the sizes may not be set when this returns.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DeviceInfo.initScreenSize(activity);
			}
		});
	}
	
	public static String getEncryptedDeviceId() {
		// Uses loadDeviceId rather than getDeviceId, so when the remote flag is unset it encrypts
		// the fallback id instead of getting null.
		byte[] data = loadDeviceId().getBytes();
		data = KCryptor.encrypt(data);
		String hex = ByteUtils.toHexString(data);
		return hex;
	}
	
	/**
	 * 获取屏幕分辨率
	 */
	public static String getScreenResolution() {
		// Reflects whatever ScreenAdapter holds, as filled by initScreenSize, e.g. 1080X1920.
		return ScreenAdapter.screenWidth + "X" + ScreenAdapter.screenHeight;
	}
}
