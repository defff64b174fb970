/*
 * Static statistics settings: log, packet, batch, retry and cache limits, a report interval, two
 * sessions, a reporter, a report endpoint and on/off flags. The two StatSession instances are
 * created at class load with types 2 and 1 and are shared across the package.
 */
package stats;

import app.stats.mta.MtaConfig;
import app.stats.mta.MtaManager;

public class StatsConfig {
   private static int maxLogs = 20;
   private static int maxPacketBytes = 1024;
   private static int batchSize = 30;
   private static int maxRetries = 3;
   private static int cacheLimit = 30;
   /**
    * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
    */
   private static long reportIntervalMs = 5 * 60 * 1000;
   static StatSession appSession = new StatSession(2);
   static StatSession userSession = new StatSession(1);
   private static MtaConfig reporter = MtaManager.getInstance();
   private static String appKey = null;
   private static String reportUrl = "http://pingma.qq.com:80/mstat/report";
   /**
    * One day in minutes: 24 × 60 = 1440.
    */
   private static int expireMinutes = 24 * 60;
   private static int maxBytes = 1024;
   static String hibernateTag = "__HIBERNATE__";
   private static StatTrigger trigger = StatTrigger.APP_LAUNCH;
   static String extraInfo = "";
   private static boolean realtimeEnabled = true;
   private static String userKey = null;
   private static long lastReportTime = 0;
   private static int bufferSize = 4096;
   private static boolean enabled = true;
   public static boolean crashReportEnabled = true;
   private static boolean debugEnabled = false;
   private static int sampleIntervalMs = 30000;
   private static int counter = 0;
   private static volatile int activeCount = 0;
   private static int errorCount = 0;
   private static boolean paused = false;
}
