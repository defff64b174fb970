/*
 * Defines the contract for a pipeline that is started with a sink, a queue, a start offset and a
 * stats object, configured through setters, then stopped and released. PipelineStats is a mutable
 * holder of counters and times. addCount routes an increment to one counter by a type code, reset
 * saves the run total into lastCount before zeroing the per-run counters, and copyFrom copies
 * counters and times from another instance.
 */
package app.media.pipeline;

import app.media.model.PipelineQueue;
import app.media.model.PipelineSource;
import app.media.model.PipelineData;
import app.media.model.PipelineSink;
import app.media.model.PipelineBuffer;

public interface Pipeline {
  public interface OutputListener {
    void onOutput(PipelineData buffer);
  }
  public static class PipelineStats {
    public long elapsed;
    public long startTime;
    public long lastTime;
    public long endTime;
    public int lastCount;
    public int totalCount;
    public int retryCount;
    public int errorCount;
    public int stalledCount;
    public int skippedFrames;
    public int droppedFrames;
    public long offset;
    public long duration;
    public int videoFrames;
    public int audioFrames;
    public boolean enabled;
    public boolean paused;
    public PipelineBuffer buffer=new PipelineBuffer();
    public PipelineData format;
    private boolean closed;
    /**
     * Private queue that only enqueue fills and only reset empties.
     */
    private PipelineQueue queue=new app.media.model.impl.DefaultPipelineQueue(4);
    /**
     * Once closed is true the data is dropped without any error.
     */
    public void enqueue(PipelineData data) {
      if(!closed)
        queue.add(data);
    }
    public int addTotal(int count) {
      totalCount+=count;
      return totalCount;
    }
    /**
     * Type codes 1, 6, 5, 4 and 7 select droppedFrames, skippedFrames, stalledCount, errorCount
     * and retryCount. Any other code changes nothing and returns 0, so a 0 result cannot tell an
     * unknown code from an empty counter. Example: with errorCount at 3, addCount(4, 2) returns 5.
     */
    public int addCount(int type,int count) {
      switch(type) {
        case 1: {
          droppedFrames+=count;
          return droppedFrames;
        }
        case 6: {
          skippedFrames+=count;
          return skippedFrames;
        }
        case 5: {
          stalledCount+=count;
          return stalledCount;
        }
        case 4: {
          errorCount+=count;
          return errorCount;
        }
        case 7: {
          retryCount+=count;
          return retryCount;
        }
      }
      return 0;
    }
    /**
     * offset, duration, videoFrames, audioFrames, enabled, buffer and format keep their values.
     * Only the queue clearing runs under the instance lock; the counter writes do not.
     */
    public void reset() {
      lastCount=totalCount;
      totalCount=0;
      retryCount=0;
      errorCount=0;
      stalledCount=0;
      skippedFrames=0;
      droppedFrames=0;
      startTime=0;
      lastTime=0;
      endTime=0;
      elapsed=0;
      paused=false;
      synchronized (this) {
        queue.clear();
      }
    }
    /**
     * A null argument is ignored. videoFrames, audioFrames, enabled, buffer, format and the queue
     * are not copied.
     */
    public void copyFrom(PipelineStats other) {
      if(other==null)return;
      lastCount=other.lastCount;
      droppedFrames=other.droppedFrames;
      skippedFrames=other.skippedFrames;
      stalledCount=other.stalledCount;
      errorCount=other.errorCount;
      retryCount=other.retryCount;
      totalCount=other.totalCount;
      startTime=other.startTime;
      endTime=other.endTime;
      lastTime=other.lastTime;
      paused=other.paused;
      elapsed=other.elapsed;
      offset=other.offset;
      duration=other.duration;
    }
  }
  void start(PipelineSink output,PipelineQueue queue,long offset,PipelineStats stats);
  void setLooping(boolean isLooping);
  void setListener(OutputListener listener);
  void setActive(boolean active);
  void setSource(PipelineSource byteChannel);
  void clear();
  void stop();
  void release();
}
