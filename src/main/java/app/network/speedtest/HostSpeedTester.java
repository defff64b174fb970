/*
 * Finds the fastest server among hosts fetched from the API and reports it. start posts a message
 * to a main-thread Handler, which resets the shared counters and lists and fetches the host list
 * on a background thread; the JSON fills a main list (valid true) and a protocol list (valid
 * false). A second message starts one SpeedTestTask thread per host, and each finished task calls
 * the synchronized checkDone. There the first error-free main result becomes fastestHost and the
 * first error-free protocol result is written to the cache and ApiUrlRouter. Each result is
 * uploaded on its own thread, and when both counters reach their list sizes onFinished clears
 * optimizing so that another start is accepted.
 */
package app.network.speedtest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download2.AccountDbManager;
import app.net.ApiEndpoint;
import app.net.ApiUrlRouter;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.TextUtil;

public class HostSpeedTester implements ResultCallback {

    interface Callback {
        void run();
    }

    /**
     * Set from the response's "time" field, given in seconds: 30 becomes 30000 ms.
     */
    public static long hostListRefreshInterval = 60 * 1000;
    /**
     * Set to the current time on each accepted start call.
     */
    public static long startTime;

    /**
     * Handler message codes: the first runs prepareAndFetchHosts, the second starts the tests once
     * the host list is loaded.
     */
    private final int startMessageWhat = 1000;
    private final int checkMessageWhat = 1002;
    /**
     * Finished results from the main list and from the protocol list, compared with the list sizes
     * to detect the end of a cycle.
     */
    private int fastTestCount = 0;
    private int slowTestCount = 0;
    /**
     * The first error-free result from each list; null until one arrives, and reset at each cycle
     * start.
     */
    private SpeedTestResult fastestHost;
    private SpeedTestResult fastestProtocolHost;
    private SpeedTestListener listener;
    private Handler handler;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * optimizing blocks overlapping cycles until onFinished runs; cancelled suppresses listener
     * calls, uploads and new tests.
     */
    private boolean optimizing;
    private boolean cancelled;

    private List<SpeedTestResult> hostList;
    private List<SpeedTestResult> protocolHostList;
    /**
     * Protocol names from the response, each mapped to the fastest protocol host.
     */
    private List<String> roomProtocolList;

    public HostSpeedTester() {
        // Bound to the main looper, so every message and posted runnable, including each listener
        // call, runs on the main thread.
        this.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case startMessageWhat:
                        prepareAndFetchHosts();
                        break;
                    case checkMessageWhat:
                        // Tests start only if the main list is non-empty; otherwise the protocol
                        // hosts are not tested either, and the listener gets the empty-list
                        // message.
                        if (!cancelled && hostList != null && hostList.size() > 0) {
                            startTests();
                        } else if (!cancelled && listener != null) {
                            listener.onHostListEmpty("测试主机列表为空！");
                        }
                        break;
                }
            }
        };
    }

    private void startTests() {
        // One thread per host in both lists; each task reports back through checkDone on its own
        // thread, so the lists must not change while tests run.
        for (SpeedTestResult h : hostList) {
            SpeedTestTask task = new SpeedTestTask(h, this);
            Thread thread = new Thread(task);
            thread.start();
        }
        for (SpeedTestResult h : protocolHostList) {
            SpeedTestTask task = new SpeedTestTask(h, this);
            Thread thread = new Thread(task);
            thread.start();
        }
    }

    private void prepareAndFetchHosts() {
        // A second start message during a cycle is ignored.
        if (this.optimizing) return;
        this.optimizing = true;
        this.fastestHost = null;
        this.fastestProtocolHost = null;
        this.fastTestCount = 0;
        this.slowTestCount = 0;
        // Lists are emptied in place or created, so the sizes checkDone compares against begin at
        // zero.
        if (this.hostList != null && this.hostList.size() > 0) {
            this.hostList.clear();
        } else {
            this.hostList = new ArrayList<>();
        }
        if (this.protocolHostList != null && this.protocolHostList.size() > 0) {
            this.protocolHostList.clear();
        } else {
            this.protocolHostList = new ArrayList<>();
        }
        if (roomProtocolList != null && roomProtocolList.size() > 0) {
            roomProtocolList.clear();
        } else {
            roomProtocolList = new ArrayList<>();
        }
        // The request runs off the main thread, because Android does not allow network I/O on the
        // main thread.
        new Thread(() -> fetchHostList()).start();
    }

    private void fetchHostList() {
        // Number of entries in "list"; it stays 0 on any early exit, which makes the code below
        // report a null fastest host.
        int listCount = 0;
        // An unusable response skips the parsing but still reports the result below
        fetch:
        try {
            NetworkClient client = new NetworkClient();
            String url = UrlConfig.resolveUrl(ApiEndpoint.GET_OPTIMISED_DATA);
            AppLog.logChunked("url", "getHostList()\n" + url);
            String responseText = client.sendGet2(url);
            if (responseText == null || responseText.length() <= 0) {
                break fetch;
            }

            AppLog.logChunked("url", responseText);

            JSONObject jsonResponse = new JSONObject(responseText);
            // A usable response needs the status field "o" to be 0.
            if (jsonResponse.isNull("o")) {
                break fetch;
            }

            int statusCode = jsonResponse.getInt("o");
            if (statusCode != 0) {
                break fetch;
            }

            if (!jsonResponse.isNull("time")) {
                int seconds = jsonResponse.getInt("time");
                hostListRefreshInterval = seconds * 1000;
            }

            // Each entry maps a1 to lineId, a2 to url and a3 to host; a missing key leaves that
            // field null, and a null url makes that host's test fail.
            if (!jsonResponse.isNull("list")) {
                JSONArray hostListJson = jsonResponse.getJSONArray("list");
                listCount = hostListJson.length();
                for (int i = 0; i < hostListJson.length(); ++i) {
                    JSONObject hostJson = hostListJson.getJSONObject(i);
                    SpeedTestResult host = new SpeedTestResult();
                    if (!hostJson.isNull("a1")) {
                        host.setLineId(hostJson.getString("a1"));
                    }
                    if (!hostJson.isNull("a2")) {
                        host.setUrl(hostJson.getString("a2"));
                    }
                    if (!hostJson.isNull("a3")) {
                        host.setHost(hostJson.getString("a3"));
                    }
                    // true selects the main-list counter and branch in checkDone.
                    host.setValid(true);
                    this.hostList.add(host);
                }
            }

            if (!jsonResponse.isNull("roomProtocolServerList")) {
                JSONArray protocolHostListJson = jsonResponse.getJSONArray("roomProtocolServerList");
                for (int i = 0; i < protocolHostListJson.length(); ++i) {
                    JSONObject hostJson = protocolHostListJson.getJSONObject(i);
                    SpeedTestResult host = new SpeedTestResult();
                    if (!hostJson.isNull("a1")) {
                        host.setLineId(hostJson.getString("a1"));
                    }
                    if (!hostJson.isNull("a2")) {
                        host.setUrl(hostJson.getString("a2"));
                    }
                    if (!hostJson.isNull("a3")) {
                        host.setHost(hostJson.getString("a3"));
                    }
                    // false routes the result to the protocol counter and to writeProtocolHost2.
                    host.setValid(false);
                    this.protocolHostList.add(host);
                }
            }

            // Only the a1 names are kept; they become the keys written by writeProtocolHost2.
            if (!jsonResponse.isNull("roomProtocolList")) {
                JSONArray protocolList = jsonResponse.getJSONArray("roomProtocolList");
                for (int i = 0; i < protocolList.length(); ++i) {
                    JSONObject protocolJson = protocolList.getJSONObject(i);
                    if (!protocolJson.isNull("a1")) {
                        roomProtocolList.add(protocolJson.getString("a1"));
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure empties the main list so the check step reports an empty list, while
            // protocol entries already added remain. listCount may already be non-zero here, and
            // then no null fastest host is posted.
            this.hostList.clear();
        }

        // A cancelled cycle still posts onFinished so that optimizing is cleared, and it never
        // sends the check message.
        if (cancelled) {
            handler.post(() -> onFinished());
            return;
        }
        // Example: an empty "list" array posts a null fastest host, and the check step then sends
        // the empty-list message.
        if (listCount <= 0) {
            postFastHost(null);
        }
        // Sent after parsing, so the size check and startTests read the filled lists on the main
        // thread.
        handler.sendEmptyMessage(checkMessageWhat);
    }

    /**
     * Runs on the main thread via postFastHost; host is null when no error-free main host was
     * found.
     */
    private void notifyFastHostUrl(String host) {
        if (listener != null) {
            AppLog.logKlog("####### notifyFastHostUrl getHostUrl " + host);
            listener.onFastestHost(host);
        }
    }

    private void onFinished() {
        // Cleared even when cancelled, so a later start is accepted.
        optimizing = false;
        if (cancelled) return;
        if (listener != null) listener.onAllTestsFinished();
    }

    // Called from each SpeedTestTask thread when its test has finished
    @Override
    public synchronized void checkDone(SpeedTestResult result) {
        // synchronized serialises the updates that test threads make to the counters and the
        // fastest fields.
        if (!cancelled) {
            if (result.isValid()) {
                AppLog.logKlog("####### checkDone getHostUrl " + result.getHost());
                fastTestCount++;
                if (fastTestCount <= hostList.size()) {
                    int dbResult = 0;
                    // The first main result with no error wins and is uploaded with fastest=1, and
                    // later ones with 0. Example: with three hosts, if the second finishes first
                    // without error it becomes fastestHost.
                    if (fastestHost == null && result.getErrorMessage() == null) {
                        fastestHost = result;
                        dbResult = 1;
                    }
                    int finalDbResult = dbResult;
                    // The listener hears of the winner only after its upload attempt ends, since
                    // uploadResult runs the callback in finally whether or not the upload
                    // succeeded.
                    uploadResultAsync(result, dbResult, () -> onFastestDone(finalDbResult));
                }
            } else {
                slowTestCount++;
                int dbResult = 0;
                // The first error-free protocol result is applied at once, on the test thread, and
                // uploaded with fastest=1.
                if (fastestProtocolHost == null && result.getErrorMessage() == null) {
                    this.fastestProtocolHost = result;
                    this.writeProtocolHost2(result);
                    dbResult = 1;
                }
                uploadResultAsync(result, dbResult, () -> doNothing());
            }
        } else if (result.isValid()) {
            fastTestCount++;
        } else {
            slowTestCount++;
        }

        // When the last main result arrives and none was error-free, a null host is reported; for
        // example, two hosts that both fail trigger this on the second call.
        if (result.isValid() && fastTestCount == hostList.size() && fastestHost == null) {
            postFastHost(null);
        }

        // When both lists have finished, the end of the cycle is posted to the main thread, though
        // uploads may still be running.
        if (fastTestCount == hostList.size() && slowTestCount == protocolHostList.size()) {
            handler.post(() -> onFinished());
        }
    }

    private void onFastestDone(int dbResult) {
        // Only the winning upload, marked by dbResult 1, triggers the report; the host is read
        // from fastestHost on the upload thread.
        if (dbResult == 1) {
            postFastHost(fastestHost.getHost());
        }
    }

    /**
     * Callback for protocol uploads, which report nothing to the listener.
     */
    private static void doNothing() {
    }

    private void postFastHost(String host) {
        // Moves the listener call onto the main thread, because callers run on worker threads.
        handler.post(() -> notifyFastHostUrl(host));
    }

    private void uploadResultAsync(SpeedTestResult result, int dbResult, Callback callback) {
        // Each upload gets its own thread, so checkDone does not hold its lock during the network
        // call.
        new Thread(() -> uploadResult(result, dbResult, callback)).start();
    }

    private static void uploadResult(SpeedTestResult result, int dbResult, Callback callback) {
        try {
            String userId = AccountDbManager.getInstance().getCurrentUserId();
            // A missing or empty user id is sent as "0".
            if (userId == null || userId.length() <= 0) userId = "0";
            String url = UrlConfig.resolveUrl(ApiEndpoint.UPLOAD_OPTIMISED_DATA);
            // type is 1 for a main-list result and 2 for a protocol result; fastest carries
            // dbResult.
            String params = TextUtil.concat(
                    "lineId=", result.getLineId(),
                    "&userId=", userId,
                    "&startTime=", result.getStartTime(),
                    "&endTime=", result.getEndTime(),
                    "&upTime=", result.getUpTime(),
                    "&downTime=", result.getDownTime(),
                    "&allTime=", result.getAllTime(),
                    "&fastest=", dbResult,
                    "&type=", result.isValid() ? 1 : 2
            );
            AppLog.logKlog("优化结果:" + params);

            // The query string is encrypted with AppUtils.encryptString and posted as the request
            // body.
            byte[] encryptedParams = AppUtils.encryptString(params);
            NetworkClient client = new NetworkClient();
            String responseText = client.sendPostForString(url, encryptedParams);
            if (responseText == null || responseText.length() <= 0) {
                return;
            }

            JSONObject jsonResponse = new JSONObject(responseText);
            if (jsonResponse.isNull("o")) {
                return;
            }

            int statusCode = jsonResponse.getInt("o");
            if (statusCode != 0) {
                return;
            }

        } catch (Exception e) {
        } finally {
            // Runs on the upload thread for every outcome: success, a bad status, an empty
            // response or an exception.
            if (callback != null) {
                callback.run();
            }
        }
    }

    private void writeProtocolHost2(SpeedTestResult result) {
        AppLog.logChunked("url", "writeProtocolHost() url:" + result.getUrl() + ",host:" + result.getHost());
        String path = CacheKeys.AccountInfo.getProtocolHostPath();

        // Needs at least one protocol name and a non-blank host; otherwise the cached file is
        // deleted and the router's optimised URLs are cleared.
        if (roomProtocolList.size() >= 1 && TextUtil.isNotBlank(result.getHost())) {
            // Every protocol name maps to the same fastest host, and duplicate names collapse into
            // one key. Example: names x and y with host h give two entries, x to h and y to h.
            Map<String, String> protocolMap = new HashMap();
            for (String p : this.roomProtocolList) {
                protocolMap.put(p, result.getHost());
            }
            try {
                // Saved as {"list":[{"p":name,"u":host},...]}, skipping blank names.
                JSONObject json = new JSONObject();
                JSONArray arr = new JSONArray();
                for (String p : protocolMap.keySet()) {
                    String host = protocolMap.get(p);

                    if (TextUtil.isNotBlank(p) && TextUtil.isNotBlank(host)) {
                        JSONObject js = new JSONObject();
                        js.put("p", p);
                        js.put("u", host);
                        arr.put(js);
                    }
                }
                json.put("list", arr);

                AppLog.logChunked("url", "writeProtocolHost()\n" + json.toString());

                DataCacheUtil.INSTANCE.saveText(path, json.toString());
            } catch (Exception exception) {
            }

            // The router is updated even if saving the file threw, since the catch above swallows
            // that error.
            ApiUrlRouter.getInstance().setOptimisedUrls(protocolMap);
        } else {
            if (DataCacheUtil.INSTANCE.fileExists(path)) DataCacheUtil.INSTANCE.deleteFile(path);
            ApiUrlRouter.getInstance().setOptimisedUrls(null);
        }
    }

    public void cancel() {
        // Tests already running still finish and are counted by checkDone, but nothing more
        // reaches a listener.
        cancelled = true;
        this.listener = null;
    }

    public void start(SpeedTestListener listener) {
        AppLog.logKlog("###### 开始网络优化");
        // Ignored while a cycle runs; a cancelled cycle must reach onFinished before a new start
        // is accepted.
        if (optimizing) return;
        startTime = System.currentTimeMillis();
        this.listener = listener;
        cancelled = false;
        optimizing = false;
        // The work begins on the main thread when the handler processes this message.
        handler.sendEmptyMessage(startMessageWhat);
    }

    public void clearListener() {
        // Drops the callbacks without cancelling, so tests and uploads continue.
        listener = null;
    }

}
