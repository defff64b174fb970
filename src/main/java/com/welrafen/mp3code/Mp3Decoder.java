/*
 * Wraps a native MP3 decoder and turns its progress, failure and completion reports into calls on
 * an Mp3DecoderObs. The three private callback methods have no Java callers in this class, so they
 * are reached only from outside Java code, which is why the unused warnings are suppressed.
 * Progress is reduced to whole percents and only reported when that percent changes.
 */
package com.welrafen.mp3code;

import com.welrafen.kaudio.KAudio;

public class Mp3Decoder {
    static {
        KAudio.loadLibrary();
    }

    public Mp3Decoder(Mp3DecoderObs listener) {
        obs = listener;
    }

    /**
     * 解码到pcm缓冲区
     */
    public native int decode(short[] origin, int size, boolean write);

    /**
     * 解码mp3文件，生成pcm格式的wav文件
     *
     * @param mp3FilePath  mp3文件路径
     * @param wavFilePath  wav文件保存路径
     * @param fromMil      从mp3文件的哪一毫秒开始解
     * @param durationMill 要解的时间
     * @return 错误代码
     */
    public native int decode(String mp3FilePath, String wavFilePath, int fromMil, int durationMill);

    /**
     * Opens a file by path; the second open overload also takes a sample rate and channel count,
     * and both return a native int code.
     */
    public native int open(String mp3FilePath);

    public native void close();

    public native void seek(int posMill);

    /**
     * 获取mp3文件的时间长度
     */
    public native long getDuration();

    /**
     * 获取采样率
     */
    public native int getSampleRate();

    /**
     * 获取声道数
     */
    public native int getChannelCount();

    public native int open(String inputFilename, int sampleRate, int numChannels);

    /**
     * Last percent sent to the listener; it starts at 0, so a first report of 0 percent is never
     * forwarded.
     */
    private int                curProgress;
    private Mp3DecoderObs obs;

    /**
     * Each callback reads obs when it fires, so a new listener takes effect at the next report,
     * and null silences all of them.
     */
    public void setObs(Mp3DecoderObs listener) {
        obs = listener;
    }

    @SuppressWarnings("unused")
    private void onProgress(int now, int max) {
        // The product is taken in double, so large now values cannot overflow int; for example
        // now=1, max=3 gives 33.33 and truncates to 33. With max=0 the division yields Infinity or
        // NaN, which the cast turns into Integer.MAX_VALUE or 0.
        int progress = (int) ((double) now * 100 / max);
        // Skipping unchanged percents keeps the listener from being called for every native
        // progress step.
        if (progress != curProgress) {
            curProgress = progress;
            if (obs != null) {
                obs.onDecodeProgress(progress);
            }
        }
    }

    @SuppressWarnings("unused")
    private void onFailed(int error) {
        if (obs != null) {
            obs.onDecodeFailed(error);
        }
    }

    @SuppressWarnings("unused")
    private void onComplete() {
        if (obs != null) {
            obs.onDecodeComplete();
        }
    }
}
