/*
 * Plays a locally stored voice clip through an AudioTrack on a background thread, and switches
 * output between loudspeaker and earpiece as the proximity sensor reports. play() stops any open
 * clip, then prepare() may decrypt the source into a temp file, opens the stream, builds the track
 * and registers for sensor events. A worker thread reads a four-byte header, decodes
 * length-prefixed Speex frames and writes the PCM samples to the track. The input field marks the
 * current session, so stopIfCurrent lets only that session's worker call stop(). stop() releases
 * the stream, track and temp file, restores the audio mode, resumes or drops the PlayerManager
 * state saved by play(), and releases the wake lock and sensor listener.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.PowerManager;
import android.view.Gravity;
import android.widget.Toast;

import com.app.hero.ui.live.LivePrivateChatActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.dalravik.Speex;

import java.io.FileInputStream;
import java.lang.reflect.Method;

import app.live2.LiveRoomManager;
import app.overlay.PlayerManager;
import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.DataCacheUtil;
import app.util2.AppLog;

/**
 * play(), stop() and stopIfCurrent() are synchronized on this instance, so the worker thread and
 * UI callers never tear down or replace the session at the same moment.
 */
public class AudioPlayer implements SensorEventListener {
    private AudioManager audioManager;
    public PlaybackListener listener;
    private String tempPath;
    private boolean wiredHeadset;
    private Sensor proximitySensor;
    private SensorManager sensorManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Volatile because the decode loop on the worker thread polls it while stop() clears it on
     * another thread; once cleared, the loop ends after the frame in progress.
     */
    private volatile boolean playing;
    /**
     * Whether PlayerManager was playing when play() began; stop() uses it to pick between resuming
     * that player and abandoning audio focus.
     */
    private boolean speechWasActive;
    /**
     * Non-null only while a clip is open; the reference itself is the session token that
     * stopIfCurrent compares.
     */
    private FileInputStream input;
    private Speex speex;
    private AudioTrack track;

    public AudioPlayer() {
        audioManager = null;
        listener = null;
        tempPath = null;
        powerManager = null;
        wakeLock = null;
    }

    /**
     * Every exception here is swallowed, so play() learns of failure only because input is still
     * null afterwards.
     */
    private void prepare(String sounds) {
        try {
            //设置解码的时候切换文件
            tempPath = AppUtils.getChatImagePath("tmpYYAudio.tmp", "0");
            // When the source decrypts, the plaintext goes to a temp file that is played and later
            // deleted by stop(); when it returns null, tempPath is cleared so stop() leaves the
            // original file alone and the path is read as it is.
            byte[] data = DataCacheUtil.INSTANCE.readDecryptedBytes(sounds);
            if (data != null) {
                DataCacheUtil.INSTANCE.writeFile(tempPath, data, false);
                sounds = tempPath;
            } else {
                tempPath = null;
            }
            input = new FileInputStream(sounds);
            // The rate, channel and encoding arguments match the track built next, so the buffer
            // is the platform minimum for an 8000 Hz track of that format.
            int bufferSize = AudioTrack.getMinBufferSize(8000, 4, 2);
            track = new AudioTrack(0, 8000, 4, 2, bufferSize, 1);
            //音量设为最大
            track.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
            // All system services come from the top activity, so an activity must be on the stack
            // when playback is prepared.
            Activity currentActivity = ActivityStackManager.getInstance().getTopActivity();
            sensorManager = (SensorManager) currentActivity.getSystemService(Context.SENSOR_SERVICE);
            audioManager = (AudioManager) currentActivity.getSystemService(Context.AUDIO_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // Registered for each prepared clip and unregistered in stop(), so proximity routing
            // applies only while a clip is open.
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            powerManager = (PowerManager) currentActivity.getSystemService(Context.POWER_SERVICE);
            // With a wired headset the communication mode is set at once, since onSensorChanged
            // ignores the sensor while this flag is true.
            wiredHeadset = audioManager.isWiredHeadsetOn();
            if (wiredHeadset) {
                if (Build.VERSION.SDK_INT >= 21) {
                    if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    }
                } else if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Requests transient audio focus on the music stream when the flag is true and abandons it
     * when false, returning whether that request was granted. Whatever the flag, it then turns the
     * speakerphone off if a wired headset is plugged in and on otherwise. A null context returns
     * false with no change to audio.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static boolean routeAudio(Context context, boolean isRouteToCommunication) {

        if (context == null) return false;
        // The boxed Boolean is unboxed on return; it only records whether the focus call returned
        // AUDIOFOCUS_REQUEST_GRANTED.
        Boolean isSucc = false;
        AudioManager audManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (isRouteToCommunication) {
            int res = audManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) isSucc = true;
        } else {
            int res = audManager.abandonAudioFocus(null);
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) isSucc = true;
        }
        if (audManager.isWiredHeadsetOn()){

            if (audManager.isSpeakerphoneOn())	audManager.setSpeakerphoneOn(false);
        }

        else if (!audManager.isSpeakerphoneOn()){
            audManager.setSpeakerphoneOn(true);
        }


        return isSucc;
    }

    /**
     * Moves output to the earpiece by setting communication mode on API 21 and later (in-call mode
     * before that) and, on API 21 and later, by forcing routing through the hidden
     * AudioSystem.setForceUse via reflection, where any failure is only printed. Nothing happens
     * before prepare() has set audioManager.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void useEarpiece() {
        if (audioManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            try {
                Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
                Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                setForceUse.invoke(null, 1, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        // The wake lock is taken only when the speaker was on and no lock is held, so repeated
        // near readings never stack locks; it is released by useSpeaker() or stop().
        if (audioManager.isSpeakerphoneOn()){
            audioManager.setSpeakerphoneOn(false);

            try {
                if (wakeLock == null) {
                    // A proximity screen-off lock blanks the screen while the sensor reads near.
                    wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
                    wakeLock.acquire();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns to loudspeaker in normal mode; the speaker switch, wake-lock release and toast
     * happen only when the speakerphone was off, so repeated far readings show the toast once.
     */
    private void useSpeaker() {
        if (audioManager == null) {
            return;
        }

        if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (!audioManager.isSpeakerphoneOn()){
            audioManager.setSpeakerphoneOn(true);

            if (wakeLock != null && wakeLock.isHeld()) {
                // With reference counting off, one release() frees the lock however many times it
                // was acquired.
                wakeLock.setReferenceCounted(false);
                wakeLock.release();
                wakeLock = null;
            }
            Context context = ActivityStackManager.getInstance().getTopActivity();
            String tip = " 已从听筒切换回扬声器播放 ";
            Toast toast = Toast.makeText(context, tip, Toast.LENGTH_SHORT);
            // The toast sits at the top of the screen, offset by 80 units scaled through
            // ScreenAdapter.
            toast.setGravity(Gravity.TOP, 0,ScreenAdapter.scaleIntToPx(80));
            toast.show();
        }
    }

    /**
     * Records the headset state for stop() and onSensorChanged and, when a clip has set
     * audioManager, switches the speakerphone at once: off when plugged, on when unplugged.
     */
    public void setWiredHeadset(boolean plugged) {
        wiredHeadset = plugged;
        if (audioManager == null) return;
        if (plugged) {
            if (audioManager.isSpeakerphoneOn())
                audioManager.setSpeakerphoneOn(false);
        } else {
            if (!audioManager.isSpeakerphoneOn())
                audioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * Starts playback of a file and returns at once; decoding runs on a new thread. The listener
     * receives (audio, false) when playback starts and (audio, true) when it ends, fails or the
     * file has no data.
     */
    public synchronized void play(final String audio, final PlaybackListener listener) {
        this.listener = listener;
        // Closing the previous stream makes that worker's next read fail, and its stopIfCurrent
        // call then does nothing because input already refers to this new session.
        if (input != null) {
            stop();
        }
        prepare(audio);
        // Set before the null check; when prepare() failed, stop() resets it to false at once.
        playing = true;
        if (input == null) {
            stop();
        } else {
            if (listener != null) {
                listener.onPlaybackStateChanged(audio, false);
            }
            AudioPlayer.routeAudio(HeroApplication.getInstance(), true);
            // Leaves the live room through LiveRoomManager when the top activity is a
            // LivePrivateChatActivity.
            if (ActivityStackManager.getInstance().getTopActivity() instanceof LivePrivateChatActivity) {
                LiveRoomManager.getInstance().leaveKRoom();
            }
            // Read before pauseSong() so stop() knows whether to resume PlayerManager.
            speechWasActive = PlayerManager.getInstance().isPlaying();
            PlayerManager.getInstance().pauseSong();
            // Local copies keep the worker on this session's stream and track even after a later
            // play() replaces the fields.
            final FileInputStream in = input;
            final AudioTrack t = track;
            new Thread(new Runnable() {
                public void run() {
                    Speex decoder = null;
                    try {
                        // An empty file stops the session and still reports completion, so
                        // listeners always see an end event.
                        byte[] buf = new byte[4];
                        if (in.read(buf) == -1) {
                            stopIfCurrent(in);
                            if (listener != null) {
                                listener.onPlaybackStateChanged(audio, true);
                            }
                            return;
                        }
                        String header = new String(buf, "utf-8");
                        // Only a "kuro" header is decoded; any other header stops the session with
                        // no sound but still reports completion below.
                        if (header.equals("kuro")) {
                            decoder = new Speex();
                            decoder.init();
                            short frameSize = 0;

                            // Three 2-byte fields follow the header and only the second is kept;
                            // it sets the length of each frame's size prefix, so a value of 2
                            // means every frame starts with a 2-byte length.
                            buf = new byte[2];
                            in.read(buf);
                            ByteUtils.bytesToShort(buf, false);
                            buf = new byte[2];
                            in.read(buf);
                            frameSize = ByteUtils.bytesToShort(buf, false);
                            buf = new byte[2];
                            in.read(buf);
                            ByteUtils.bytesToShort(buf, false);
                            buf = new byte[(int) frameSize];
                            t.play();
                            // Each pass reads a frame's size prefix, then that many payload bytes,
                            // and decodes them into a buffer of the decoder's frame size; the loop
                            // ends at end of file or when stop() clears playing.
                            while (playing
                                    && in.read(buf) != -1) {
                                short size = ByteUtils.bytesToShort(buf, false);
                                byte data[] = new byte[(int) size];
                                in.read(data);
                                int len = decoder.getFrameSize();
                                short[] revDataTemp = new short[len];
                                // rtn is the number of decoded samples; zero or a negative value
                                // writes nothing for that frame.
                                int rtn = decoder.decode(data, revDataTemp, size);
                                if (rtn > 0) {
                                    t.write(revDataTemp, 0, rtn);
                                }
                            }
                            // The decoder is closed before stopIfCurrent so it is freed whether or
                            // not this session is still current.
                            decoder.close();
                            decoder = null;
                            stopIfCurrent(in);
                        } else {
                            stopIfCurrent(in);
                        }
                        AppLog.getInstance().logDebug("播放结束......");
                        if (listener != null) {
                            listener.onPlaybackStateChanged(audio, true);
                        }
                    } catch (Exception e) {
                        // On any read or decode error the decoder is closed, the session stopped
                        // if still current, and completion reported so the listener can reset its
                        // state.
                        if (decoder != null) {
                            decoder.close();
                            decoder = null;
                        }
                        stopIfCurrent(in);
                        if (listener != null) {
                            listener.onPlaybackStateChanged(audio, true);
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * 停止播放音频
     */
    public synchronized void stop() {
        playing = false;
        if (input != null) {
            try {
                input.close();
                input = null;
                track.stop();
                track.release();
                track = null;
                if (tempPath != null) {
                    DataCacheUtil.INSTANCE.deleteFile(tempPath);
                    tempPath = null;
                }
            } catch (Exception e) {

            }
            // Audio cleanup runs only when a clip was open, and the service is fetched again from
            // the top activity rather than reused.
            audioManager = (AudioManager) ActivityStackManager.getInstance().getTopActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
                if (wiredHeadset) {
                    if (audioManager.isSpeakerphoneOn()) audioManager.setSpeakerphoneOn(false);
                } else {
                    if (!audioManager.isSpeakerphoneOn()) audioManager.setSpeakerphoneOn(true);
                }
            }
            // Exactly one branch runs: PlayerManager playback resumes when it was active at
            // play(), otherwise the focus taken in play() is abandoned.
            if (speechWasActive) {
                //恢复倒播放前状态
                PlayerManager.getInstance().resumeOrStart();
            } else {
                AudioPlayer.routeAudio(HeroApplication.getInstance(), false);
            }
        }
        //取消传感器监听
        if (sensorManager != null) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.setReferenceCounted(false);
                wakeLock.release();
                wakeLock = null;
            }
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Lets a worker stop only its own session; after a newer play() replaced input, a superseded
     * worker's call is a no-op.
     */
    private synchronized void stopIfCurrent(FileInputStream in) {
        if (input == in) {
            stop();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Threshold is the sensor's maximum range capped at 5: with a maximum of 1, a reading of 0
     * selects the earpiece and 1 the speaker; with a maximum of 10, the threshold is 5 and a
     * reading of 3 selects the earpiece.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] its = event.values;
        if (its == null) return;
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

            // With a headset plugged in, the sensor never changes the route.
            if (wiredHeadset) return;
            float distance = proximitySensor.getMaximumRange() < 5 ? proximitySensor.getMaximumRange() : 5;

            if (its[0] >= distance) {
                //启用扬声器
                useSpeaker();
            } else {
                //启用听筒
                useEarpiece();
            }

        }
    }

    /**
     * True from the start of play() until stop() clears the flag, including during the decode
     * loop.
     */
    public boolean isPlaying() {
        return playing;
    }
}
