/*
 * Records 8 kHz mono 16-bit microphone audio on a background thread and encodes it frame by frame
 * with Speex. The frames go to a file after a ten-byte header, each one preceded by its two-byte
 * length. startRecording pauses the player, builds the AudioRecord and starts the worker. The
 * worker loops for as long as the recorder reports the recording state, so stopRecording and
 * discardRecording, which stop and null it, end the loop from another thread. These share
 * recordTime: start time in milliseconds while recording, whole seconds after stopRecording, -1
 * after a discard.
 */
package app.chat;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.dalravik.Speex;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.overlay.PlayerManager;
import app.util2.AppLog;
import app.util2.ByteUtils;
import app.util2.DataCacheUtil;

public class SpeexRecorder {
    private AudioRecord audioRecord;
    private Speex encoder;
    private DataOutputStream outputStream;
    private File outputFile;
    private Thread recordThread = null;
    /**
     * Holds the start time in milliseconds during recording; stopRecording turns it into elapsed
     * seconds and discardRecording into -1, and onFinished receives whatever it holds when the
     * worker finishes.
     */
    private long recordTime = 0;
    private long maxDuration = 60; // 最大60秒录制
    /**
     * Last loudness in decibels sent to onVolumeChanged; a new value is reported only when it
     * differs from this one.
     */
    private double volume = 30;
    /**
     * Whether the player was playing when recording began, so stop and discard resume it only in
     * that case.
     */
    private boolean musicPaused;
    public RecordListener listener = null;

    /**
     * Builds an 8 kHz mono 16-bit recorder with the smallest buffer the platform allows; if
     * construction throws, onError is called and audioRecord is not reassigned.
     */
    private void initRecorder(String path) {
        outputFile = new File(path);
        int bufferSize;
        try {
            bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(1, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError("初始化语音录制失败");
            }
        }

    }

    /**
     * Writes ten bytes: four ASCII bytes, then the shorts 1, 2 and 10, each converted by
     * ByteUtils.shortToBytes with the same flag the frame lengths use.
     */
    private void writeHeader(DataOutputStream output) throws IOException {
        output.write("kuro".getBytes());
        output.write(ByteUtils.shortToBytes((short) 1, false));
        output.write(ByteUtils.shortToBytes((short) 2, false));
        output.write(ByteUtils.shortToBytes((short) 10, false));
    }

    private boolean isRecording() {
        // Reads the field once, so a stop on another thread that nulls it between the null check
        // and the state call can't cause a NullPointerException.
        AudioRecord rec = audioRecord;
        return rec != null && rec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    //取消录制
    public void discardRecording() {
        // audioRecord有可能为空，所以要先判断
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            // -1 marks the take as cancelled: the worker's time-limit check needs a positive
            // value, and after the loop onFinished gets -1 and the file is removed. It is set
            // before stop() so the worker already sees it when its loop ends.
            recordTime = -1;
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            if (musicPaused) {//半路取消就恢复
                PlayerManager.getInstance().resumeOrStart();
            }
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
        }
    }

    public boolean isStopped() {
        // Both are created by the worker and nulled only after it closes them, so this is true
        // before the first start and again once the worker has finished or failed, and false while
        // a take is being written.
        if (outputStream == null && encoder == null) {
            return true;
        } else {
            AppLog.getInstance().logDebug("录音未结束。。。。。。");
        }
        return false;
    }

    //开始录音
    public void startRecording(final String path, RecordListener record) {
        this.listener = record;
        // Read before pauseSong so the earlier playing state is kept.
        musicPaused = PlayerManager.getInstance().isPlaying();
        PlayerManager.getInstance().pauseSong();//录制暂停播放

        // Must run before the thread starts, since the worker uses audioRecord and outputFile
        // straight away.
        this.initRecorder(path);
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    audioRecord.startRecording();
                    // The file is opened only after recording has started, and the header goes
                    // first so every frame follows it.
                    outputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
                    writeHeader(outputStream);
                    encoder = new Speex();
                    encoder.init();

                    // Both buffers hold one encoder frame; speexBuffer is sized in bytes from the
                    // same frame size.
                    int size = encoder.getFrameSize();
                    short[] buffer = new short[size];
                    byte[] speexBuffer = new byte[encoder.getFrameSize()];
                    recordTime = System.currentTimeMillis();
                    //循环读取声音数据
                    while (isRecording()) {
                        AudioRecord rec = audioRecord;
                        if (rec != null) {
                            // readSize can be less than a frame, yet the whole frame buffer is
                            // still copied and encoded, so samples left from the previous read can
                            // be included.
                            int readSize = rec.read(buffer, 0, size);
                            short[] objbuf = new short[speexBuffer.length];
                            System.arraycopy(buffer, 0, objbuf, 0, size);
                            if (encoder != null) {
                                // encode returns the number of bytes produced; a frame with no
                                // output is not written.
                                int speexLen = encoder.encode(objbuf, 0, speexBuffer, size);
                                if (speexLen > 0 && outputStream != null) {
                                    // Each frame is stored as its length, a two-byte short,
                                    // followed by that many bytes.
                                    outputStream.write(ByteUtils.shortToBytes((short) speexLen, false));
                                    outputStream.write(speexBuffer, 0, speexLen);
                                }
                            }

                            // Squares every sample of the frame and divides by readSize to get
                            // mean power; for example, samples all at 100 give 10000 each, so
                            // value is 10000 and volume_db is 10 × log10(10000) = 40. Silence
                            // gives value 0 and volume_db negative infinity.
                            long v = 0;
                            // 将 buffer 内容取出，进行平方和运算
                            for (int i = 0; i < size; i++) {
                                v += buffer[i] * buffer[i];
                            }
                            // 平方和除以数据总长度，得到音量大小。
                            float value = (float) v / (float) readSize;

                            if (listener != null) {
                                double volume_db = 10 * Math.log10(value);
                                if (volume != volume_db) {
                                    volume = volume_db;
                                    listener.onVolumeChanged(((float) volume));
                                }
                            }
                        }
                        if (audioRecord != null) {
                            long endTime = System.currentTimeMillis();
                            // Whole seconds since start; with maxDuration 60, a start at 0 ms and
                            // a check at 60000 ms gives 60 and ends the take. The recordTime > 0
                            // test skips a take already marked -1 by a discard.
                            if (Math.abs(endTime - recordTime) / 1000 >= maxDuration && recordTime > 0) {
                                if (listener != null) {
                                    listener.onMaxDurationReached();
                                }
                                // stopRecording converts recordTime to seconds and nulls the
                                // recorder before break leaves the loop.
                                stopRecording();
                                break;
                            }
                        }
                    }

                    // Encoder and stream are closed and nulled in this order; only once both are
                    // null does isStopped return true.
                    if (encoder != null) {
                        encoder.close();
                        encoder = null;
                    }
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                        outputStream = null;
                    }
                    // The finished file is read back through DataCacheUtil and, when that yields
                    // bytes, written to the same path again.
                    if (outputFile.exists()) {
                        byte[] data = DataCacheUtil.INSTANCE.readDecryptedBytes(path);
                        if (data != null) {
                            DataCacheUtil.INSTANCE.writeFile(path, data, true);
                        }
                    }
                    if (listener != null) {
                        // stopRecording clamps a converted value to maxDuration, so a larger one
                        // is still a millisecond timestamp, meaning the loop ended without
                        // stopRecording; it is reported as -1.
                        if (recordTime > maxDuration) {
                            recordTime = -1;//超过最大限制
                        }
                        AppLog.getInstance().logDebug("完成回调的recTime "+recordTime);
                        listener.onFinished(outputFile.getAbsolutePath(), (int) (recordTime));
                        // Takes reported as 0 or -1 seconds are deleted after the callback; for
                        // example, a stop after 800 ms gives 800 / 1000 = 0.
                        if (recordTime <= 0 && outputFile != null && outputFile.exists()) {
                            outputFile.delete();//取消了录音，删除文件
                        }
                    }
                } catch (Exception R) {
                    // On any failure the stream and encoder are closed with errors ignored, the
                    // take is discarded, a recorder that was not recording is released, and
                    // onError fires.
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                            outputStream = null;
                        } catch (Exception e) {
                        }
                    }
                    if (encoder != null) {
                        encoder.close();
                        encoder = null;
                    }
                    AppLog.getInstance().logDebug("语音压缩写入异常了。。。。。。......." + R.getMessage());
                    discardRecording();
                    // discardRecording acts only on a recorder in the recording state, so one that
                    // was created but never started is released here.
                    AudioRecord failedRec = audioRecord;
                    if (failedRec != null) {
                        failedRec.release();
                        audioRecord = null;
                    }
                    if (listener != null) {
                        listener.onError("语音录制失败");
                    }
                }
            }
        });
        recordThread.start();
    }

    //停止录音
    public void stopRecording() {
        // audioRecord有可能为空，所以要先判断
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            AppLog.getInstance().logDebug("停止计算前recTime "+recordTime+" curr.."+System.currentTimeMillis());
             // Turns the start time into whole elapsed seconds capped at maxDuration; for example,
             // a start at 1000 ms and a stop at 12500 ms give 11. A -1 from a discard is left as
             // it is.
             if(recordTime>0) { //计算录制时长(秒)
                 recordTime = (Math.abs(System.currentTimeMillis() - recordTime) / 1000);
                 if (recordTime > maxDuration) {//防止超出限制
                     recordTime = maxDuration;
                 }
             }
            AppLog.getInstance().logDebug("停止计算后recTime "+recordTime);
            // stop() can throw IllegalStateException; it is ignored so release still runs.
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
            }
            audioRecord.release();
            // Nulling the recorder ends the worker's loop, and a second call finds it null and
            // does nothing.
            audioRecord = null;
            AppLog.getInstance().logDebug("停止录音");
            if (musicPaused) {
                PlayerManager.getInstance().resumeOrStart();//继续播放
            }
        }
    }
}
