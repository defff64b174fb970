/*
 * Static statistics state: version and channel strings, timing values, a counter, concurrent maps
 * of timestamps and durations, and a reporter fetched once at class load.
 */
package stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.stats.mta.MtaConfig;
import app.stats.mta.MtaManager;

public class StatState {
   public static final int defaultCode = 0;
   private static volatile String appVersion = "";
   private static volatile String channel = "";
   private static volatile boolean running = true;
   private static volatile long startTime = 0;
   private static volatile long lastTime = 0;
   private static volatile int counter = 0;
   /**
    * ConcurrentHashMap rejects null keys and values, so every entry needs a non-null object and
    * time.
    */
   private static volatile Map<Object, Long> timestamps = new ConcurrentHashMap<Object, Long>();
   private static Map<String, Long> durations = new ConcurrentHashMap<String, Long>();
   private static MtaConfig reporter = MtaManager.getInstance();
   private static Thread.UncaughtExceptionHandler crashHandler = null;
}
