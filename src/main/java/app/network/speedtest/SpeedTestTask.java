/*
 * Times one HTTP request to a host's url on its own thread and reports the outcome. run stamps the
 * start, opens the connection, records the up time once the response code is in, and reads the
 * whole body. Its finally block stamps the end, derives the down time, stores any error text and
 * calls checkDone, so each task reports once whether it succeeded or failed.
 */
package app.network.speedtest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.apache.http.util.ByteArrayBuffer;

import app.net.NetworkClient;
import app.util2.AppLog;

public class SpeedTestTask implements Runnable {
    private SpeedTestResult result;
    private ResultCallback callback;

    public SpeedTestTask(SpeedTestResult result, ResultCallback callback) {
        this.result = result;
        this.callback = callback;
    }

    public void run() {
        InputStream is = null;
        String msg = null;
        try {
            // A null result still reaches the finally block, which skips the timing but still
            // passes null to the callback.
            if (result == null) throw new Exception("测速数据为空!");
            result.setStartTime(System.currentTimeMillis());

            // A blank url fails before any connection is made, so its total time is close to zero.
            if (this.result.getUrl() == null || this.result.getUrl()
                    .trim()
                    .length() <= 0) {
                throw new Exception("url is null!");
            }
            if (!NetworkClient.isNetworkAvailable()) {
                throw new Exception("当前网络不可用!");
            }
            String tempUrl = NetworkClient.normalizeUrl(this.result.getUrl());
            HttpURLConnection conn = NetworkClient.openConnection2(tempUrl, true);
            // getResponseCode blocks until the response status arrives, so upTime covers
            // connecting plus waiting for the response.
            AppLog.getInstance().logDebug("tempUrl=" + tempUrl + " check code == " + conn.getResponseCode());
            this.result.setUpTime(System.currentTimeMillis() - this.result.getStartTime());
            is = conn.getInputStream();
            // 读取数据大小
            ByteArrayBuffer baf = new ByteArrayBuffer(Math.max(conn.getContentLength(), 0));
            // The body is read in 4 KB chunks only to time the download. The buffer is sized from
            // Content-Length, or 0 when it is unknown (-1), and grows as data is appended.
            byte[] buffer = new byte[1024 * 4];
            int readLen = 0;
            while ((readLen = is.read(buffer)) != -1) {
                baf.append(buffer, 0, readLen);
            }
            byte[] data = null;
            // An empty body leaves data null, so the stored length is 0.
            if (baf.length() > 0) {
                data = baf.toByteArray();
            }
            this.result.setContentLength(data == null ? 0 : data.length);
        } catch (MalformedURLException e) {
            // All failures are recorded the same way, as the exception's toString.
            msg = e.toString();
        } catch (IOException e) {
            msg = e.toString();
        } catch (Exception e) {
            msg = e.toString();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                }
            }
            if (this.result != null) {
                // The end is stamped on failure too, and downTime is the remainder after upTime.
                // Example: start 1000, response code at 1200, end 1500 give up 200 and down 300; a
                // failure before the response code leaves up 0, so down is the whole time.
                this.result.setEndTime(System.currentTimeMillis());
                this.result.setDownTime(this.result.getAllTime() - this.result.getUpTime());
                // A null message means success. HostSpeedTester picks only hosts whose message
                // is null.
                this.result.setErrorMessage(msg);
            }
            if (this.callback != null) {
                // Called for failures as well, so the tester can count every host as finished.
                this.callback.checkDone(this.result);
            }
        }
    }
}
