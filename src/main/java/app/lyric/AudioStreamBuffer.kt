/*
 * Decouples audio producers from a consumer callback. write appends raw bytes to a shared buffer
 * under the object lock. A worker thread started by start drains whatever has built up, copies it
 * out and hands the handler a new array, adding up the seconds of audio passed through. stop
 * clears the flag and the handler so the worker exits. Calling start again replaces the worker,
 * and the old thread returns once it sees it is no longer current.
 */
package app.lyric

import java.nio.ByteBuffer
import kotlin.concurrent.thread

class AudioStreamBuffer {

    private var sampleRate = 0;
    private var channels = 0;
    private var duration = 0.0;


    /**
     * Holds pending bytes, 192000 at most; a write that would exceed this discards everything
     * still pending first.
     */
    private val inBuffer = ByteBuffer.allocate(1920 * 100);

    private val tempBuffer = ByteBuffer.allocate(1920 * 100);

    @Volatile
    private var running = false;

    @Volatile
    private var worker: Thread? = null;

    private var outHandler: ((data:ByteArray,length:Int) -> Unit)? = null;

    private fun processLoop() {
        while (true) {
            // Only the current worker clears the buffers on exit, so a replaced thread cannot wipe
            // data already written for its successor.
            if (!running || worker !== Thread.currentThread()) {
                synchronized(this) {
                    if (worker === Thread.currentThread()) {
                        inBuffer.clear();
                        tempBuffer.clear();
                    }
                }
                return;
            }
            if (inBuffer.position() == 0) {
                Thread.sleep(3);
                continue;
            }
            // The copy happens under the lock and the handler runs outside it, so write is not
            // blocked while the handler works.
            val length = synchronized(this) {
                val length = inBuffer.position();
                inBuffer.flip();
                inBuffer.get(tempBuffer.array(),0,length);
                inBuffer.clear();
                length;
            }
            if (length > 0 && (length-1) <= tempBuffer.array().size && length > 0) {
                this.handle(tempBuffer.array(), length);
            }
        }
    }

    private fun handle(data:ByteArray, length:Int) {
        if (this.sampleRate > 0){
            // Counts two bytes per sample: 1920 bytes at 2 channels and 48000 Hz adds
            // 1920/2/2/48000 = 0.01 s.
            this.duration += (((length * 1.0) / 2) / this.channels) / this.sampleRate
        }
        this.outHandler?.let {
            it.invoke(data.sliceArray(IntRange(0, length-1)), length);
        }
    }

    fun stop() {
        if (!this.running){
            return;
        }
        this.running = false;
        synchronized(this){
            this.outHandler = null;
        }
    }

    fun start(sampleRate:Int,channels: Int,outHandler :(data:ByteArray,length:Int) -> Unit) {
        synchronized(this){
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.outHandler = outHandler;
            this.duration = 0.0;
            this.running = true;
            val t = thread(start = false) {
                this.processLoop();
            }
            this.worker = t;
            t.start();
        }
    }

    fun write(data:ByteArray,size: Int) {
        if (!this.running){
           return;
        }
        synchronized(this) {
            if (this.inBuffer.position() + size > this.inBuffer.capacity()) {
                this.inBuffer.clear()
            }
            this.inBuffer.put(data, 0, size);
        }
    }

    fun getDuration() : Double {
        return this.duration
    }
}
