package stats;

/**
 * When collected statistics are sent.
 */
enum StatTrigger {
   APP_LAUNCH
}
