/*
 * Singleton that reads 16 kHz stereo 16-bit microphone audio in 30 ms chunks on a background
 * thread. It hands a mono mix of each chunk to the PcmListener sink and batches the raw stereo
 * chunks into a RecordFileWriter through a handler thread, so writes run in posting order. Silent
 * chunks keep the written timeline level with a playback position or a skipped stretch. Call order
 * matters: setFilePath() before prepare(), which opens the file and builds the AudioRecord, then
 * reset() or syncToPosition() to start reading; data is kept only after writeAlignedPadding() or
 * enableWriting().
 */
package app.karaoke.player;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.core.content.ContextCompat;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.recfile.RecordFileWriter;

import app.pitch.OnTickListener;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

public class VoiceRecorder {
    /**
     * Chunk length in ms: at 16000 Hz stereo one ms is 32 shorts, so a chunk is SAMPLE_TICK * 32 =
     * 960 shorts, or 480 mono samples after mixing.
     */
    public final static int SAMPLE_TICK = 30;
    private static VoiceRecorder instance = null;
    private static final byte[] lock = new byte[0];
    private AudioRecord audioRecord;
    /*是否在录音标识*/
    private boolean recording = false;
    private short[] pcmBuffer = null;
    private short[] mixBuffer = null;

    private String filePath = null;
    private PcmListener sink = null;
    private short[] recordedData = null;
    private short[] pendingData = null;
    private int pendingCount = 0;

    private RecordFileWriter fileWriter = null;
    private Handler handler = null;
    public OnTickListener listener = null;
    /**
     * This is volatile because control threads replace or clear it while the record loop compares
     * it with itself to decide whether to keep running.
     */
    private volatile RecordThread recordThread = null;
    private boolean hasData = false;
    private boolean writing = false;//是否开始写入数据
    private float scale = 1.0f;
    /**
     * Advances by SAMPLE_TICK per kept or padded chunk, so it counts milliseconds of audio
     * written, which is what syncToPosition compares against.
     */
    private int writtenFrames = 0;
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            fileWriter.write(pendingData);
        }
    };

    private class RecordThread extends Thread {
        public void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                // If prepare() created no AudioRecord because RECORD_AUDIO was not granted, this
                // throws, and the catch below marks recording as stopped.
                audioRecord.startRecording();
                int size = SAMPLE_TICK * 16;
                while (recording && recordThread == this) {
                    if (!recording)
                        return;
                    // Blocks until a chunk is read; if this thread has been replaced in the
                    // meantime, it then exits.
                    audioRecord.read(pcmBuffer, 0, SAMPLE_TICK * 32);
                    if (recordThread != this)
                        return;
                    hasData = true;
                    if (!writing) {
                        continue;
                    }
                    writtenFrames += SAMPLE_TICK;
                    //缩小一半
                    for (int i = 0; i < size; i++) {
                        // Averages each left/right pair, applies AppUtils.scaleLarge and clamps to
                        // the short range; only this mono copy is scaled, while the stereo chunk
                        // is stored raw.
                        int val = (pcmBuffer[i * 2] + pcmBuffer[2 * i + 1]) / 2;
                        val = (int) ((float) (val) * AppUtils.scaleLarge);
                        if (val > 32767) {
                            val = 32767;
                        } else if (val < -32768) {
                            val = -32768;
                        }
                        mixBuffer[i] = (short) (val);
                    }

                    sink.onPcmData(mixBuffer);
                    appendData(pcmBuffer);
                }
            } catch (Exception e) {
                AppLog.getInstance().logDebug("录音线程异常退出: " + e);
                synchronized (lock) {
                    if (recordThread == this) {
                        recording = false;
                        recordThread = null;
                    }
                }
            }
        }
    }

    /**
     * 释放录音占用的资源
     */
    private void release() {
        recording = false;
        pcmBuffer = null;
        recordedData = null;
        pendingData = null;
        pendingCount = 0;
        if (audioRecord != null) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Writes run on the handler thread in posting order, and each posted array is a fresh copy, so
     * recordedData can be refilled meanwhile.
     */
    private void postWrite(final short[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fileWriter.write(data);
            }
        });
    }

    private void startThread() {
        recording = true;
        if (recordThread == null) {
            recordThread = new RecordThread();
            recordThread.start();
        }
    }

    /**
     * Dropping the reference lets the loop see that it was replaced and exit. The AudioRecord is
     * stopped only if it is recording, and released only in that case and when releaseRecord is
     * true.
     */
    private void stopRecording(boolean releaseRecord) {
        recording = false;
        if (recordThread != null) {
            recordThread.interrupt();
            recordThread = null;
        }
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
            if (releaseRecord) {
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    private void openFile() {
        if (filePath != null) {
            fileWriter.open(filePath);
        }
    }

    /**
     * Each zero chunk is sent to the sink and counted, and count shrinks by 30 minus that call's
     * duration; a call taking 20 ms or more ends the loop and counts the rest at once. With time
     * 90 and instant calls, count goes 120, 90, 60, 30, giving three chunks of zeros, which are
     * posted after any buffered audio.
     */
    private void writePadding(int time) {
        //填补
        short[] pading = new short[SAMPLE_TICK * 32];
        int count = time * SAMPLE_TICK / SAMPLE_TICK + SAMPLE_TICK;
        long lastNano = 0, deltaNano = 0;
        int framePassed = 0;
        while (count > SAMPLE_TICK) {
            lastNano = System.currentTimeMillis();
            sink.onPcmData(pading);
            deltaNano = System.currentTimeMillis() - lastNano;
            if (deltaNano >= SAMPLE_TICK * 2 / 3) {
                framePassed += ((count - SAMPLE_TICK) / SAMPLE_TICK);
                break;
            } else {
                count -= SAMPLE_TICK - deltaNano;
                framePassed++;
            }
        }
        writtenFrames += framePassed * SAMPLE_TICK;
        pading = new short[framePassed * SAMPLE_TICK * 32];
        flushRemaining();
        postWrite(pading);
    }

    public static VoiceRecorder getInstance() {
        if (instance == null)
            instance = new VoiceRecorder();
        return instance;
    }

    private VoiceRecorder() {
        initHandler();
    }

    private void initHandler() {
        HandlerThread handlerThread = new HandlerThread("myThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    private void notifyListener(final long lastStart, final int skipedTime) {
        synchronized (lock) {
            if (listener != null) {
                listener.onTick(lastStart, skipedTime);
            }
        }
    }

    /**
     * Runs on its own thread and sends time/SAMPLE_TICK zero chunks through the same mix, sink and
     * append path as the record loop, counting them only once writing is enabled. It then flushes
     * and reports lastStart and skipedTime to the listener via the top activity's runOnUiThread.
     * recording is set true so appendData accepts the chunks, and both the loop and the report
     * need mixBuffer from prepare().
     */
    private void writeSkipPadding(int time, final long lastStart, final int skipedTime) {
        recording = true;
        AppLog.getInstance().logDebug("开始写入跳过伴奏数据，需要补" + time + "毫秒数据");
        int size;
        int count = time / SAMPLE_TICK;
        while (count > 0 && mixBuffer != null) {
            count--;
            pcmBuffer = new short[SAMPLE_TICK * 32];
            hasData = true;
            if (!writing) {
                continue;
            }
            writtenFrames += SAMPLE_TICK;
            size = SAMPLE_TICK * 16;
            for (int i = 0; i < size; i++) {
                if (mixBuffer == null) {
                    break;
                }
                int val = (pcmBuffer[i * 2] + pcmBuffer[2 * i + 1]) / 2;
                if (val > 32767) {
                    val = 32767;
                } else if (val < -32768) {
                    val = -32768;
                }
                mixBuffer[i] = (short) (val);
            }

            if (sink != null) {
                sink.onPcmData(mixBuffer);
            }
            appendData(pcmBuffer);
        }
        flushRemaining();
        AppLog.getInstance().logDebug("结束写入跳过伴奏数据");
        recording = false;
        if (mixBuffer != null) {
            ActivityStackManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyListener(lastStart, skipedTime);
                }
            });
        }
    }

    /**
     * Stores a 30 ms stereo chunk at slot pendingCount. At 70 slots (67200 shorts, or 2.1 s), the
     * slots are copied into a fresh batch and posted, which stays within the 204800-short buffer.
     */
    private void appendData(short[] sourceData) {
        if (!recording) {
            return;
        }
        System.arraycopy(sourceData, 0, recordedData, pendingCount * (SAMPLE_TICK * 32), SAMPLE_TICK * 32);
        pendingCount++;
        if (pendingCount >= 70) {
            short[] batch = new short[pendingCount * (SAMPLE_TICK * 32)];
            System.arraycopy(recordedData, 0, batch, 0, batch.length);
            pendingData = batch;
            pendingCount = 0;

            postWrite(batch);
        }
    }

    /**
     * Writes the buffered slots directly on the calling thread rather than via the handler, and
     * resets pendingCount even when there is no buffer.
     */
    private void flushPending() {
        pendingData = new short[pendingCount * (SAMPLE_TICK * 32)];
        pendingCount = 0;
        if (recordedData != null) {
            System.arraycopy(recordedData, 0, pendingData, 0, pendingData.length);
            fileWriter.write(pendingData);
        }
    }

    private void flushRemaining() {
        if (pendingCount != 0 && recordedData != null && handler != null && flushTask != null) {
            short[] batch = new short[pendingCount * (SAMPLE_TICK * 32)];
            System.arraycopy(recordedData, 0, batch, 0, batch.length);
            pendingData = batch;
            pendingCount = 0;
            postWrite(batch);
        }
    }

    /**
     * The gap minus 3000 ms is padded: start 10000 and end 25000 give 12000 ms, or 400 chunks. A
     * gap under 3000 ms gives no chunks but still flushes and notifies. stop() first ends the live
     * reading thread.
     */
    public void startSkipPadding(long start, long end, int currentLine) {
        int skipTime = (int) (end - start - (long) (3000));
        stop();
        Runnable runnable = new Runnable() {
            public void run() {
                writeSkipPadding(skipTime, end, currentLine);
            }
        };
        new Thread(runnable).start();
    }

    public void setFilePath(String filePath) {
        DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
        cacheUtil.createFileDir(filePath);
        this.filePath = filePath;
    }

    /**
     * Starts counting again from zero and starts reading with writing off, so chunks are dropped
     * until writeAlignedPadding() or enableWriting() is called.
     */
    public void reset() {
        synchronized (lock) {
            writtenFrames = 0;
            hasData = false;
            writing = false;
            startThread();
        }
    }

    /**
     * Pads and enables writing only once a chunk has been read, and false means nothing happened.
     * The position first loses 128 * scale ms, so 1000 with scale 1.5 pads about 808 ms.
     */
    public boolean writeAlignedPadding(int position) {
        position = (int) (position - (128.0f * scale));
        if (hasData) {
            writePadding(position);
            writing = true;
        }
        return hasData;
    }

    public void stopAndSave() {
        synchronized (lock) {
            if (!recording) {
                return;
            }
            flushPending();
            stopRecording(true);
        }
    }

    public void clear() {
        pcmBuffer = null;
        pendingData = null;
        if (audioRecord != null) {
            audioRecord.release();
        }
        audioRecord = null;
        recordedData = null;
        listener = null;
    }

    public void prepare() {
        synchronized (lock) {
            release();
            if (fileWriter == null) {
                fileWriter = new RecordFileWriter();
            }
            pcmBuffer = new short[SAMPLE_TICK * 32];
            recordedData = new short[204800];
            mixBuffer = new short[SAMPLE_TICK * 16];

            // scale depends on the minimum buffer: 1024 bytes gives 2.0, 1280 gives 1.5, and any
            // other size gives 1.0. The AudioRecord buffer is sixteen times that minimum.
            int minBuff = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minBuff == 1024) {
                scale = 2.0f;
            } else if (minBuff == 1280) {
                scale = 1.5f;
            } else {
                scale = 1.0f;
            }
            int permission = ContextCompat.checkSelfPermission(HeroApplication.getInstance(), Manifest.permission.RECORD_AUDIO);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, minBuff * 16);
            }
            openFile();
        }
    }

    public void stop() {
        synchronized (lock) {
            stopRecording(false);
        }
    }

    /**
     * If the position is ahead of the written time, silence is padded first; for example, position
     * 5000 with 4700 written pads about 300 ms. The reading thread is then started if none is
     * running.
     */
    public void syncToPosition(int currentPosition) {
        synchronized (lock) {
            int diff = currentPosition - writtenFrames;
            if (diff > 0) {
                writePadding(diff);
            }
            startThread();
        }
    }

    public void enableWriting() {
        writing = true;
    }

    public void setSink(PcmListener sink) {
        this.sink = sink;
    }


    public void close() {
        fileWriter.close();
    }
}
